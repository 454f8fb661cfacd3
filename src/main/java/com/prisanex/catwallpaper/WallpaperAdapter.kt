/*
 * Shows wallpaper thumbnails in a RecyclerView from a private list that setWallpapers replaces as
 * a whole. Each bound item loads its thumb through Glide with a placeholder and reports taps by
 * position to the listener given at construction. That listener can look the item up with
 * getWallpaper, which returns null for an out-of-range position.
 */
package com.prisanex.catwallpaper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class WallpaperAdapter(private val onClickWallpaperListener: OnClickWallpaperListener) :
    RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder>() {
    private val mWallpapers = ArrayList<Wallpaper>()

    fun getWallpaper(position:Int):Wallpaper?{
        return if(position in mWallpapers.indices)mWallpapers[position] else null
    }
    fun setWallpapers(wallpapers: List<Wallpaper>) {
        mWallpapers.clear()
        mWallpapers.addAll(wallpapers)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallpaperViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_wallpaper, parent, false)
        return WallpaperViewHolder(view)
    }

    override fun onBindViewHolder(holder: WallpaperViewHolder, position: Int) {
        val wallpaper: Wallpaper = mWallpapers[position]
        Glide.with(holder.itemView.context)
            .load(wallpaper.thumb)
            .placeholder(R.drawable.cat_placeholder)
            .into(holder.img)

        holder.img.setOnClickListener {
            // The position captured at bind time is reported. It matches the list because the list
            // only changes in setWallpapers, and its notifyDataSetChanged call rebinds the items.
            onClickWallpaperListener.onClickWallpaper(position)
        }
    }

    override fun getItemCount(): Int {
        return mWallpapers.size
    }

    interface OnClickWallpaperListener {
        fun onClickWallpaper(position: Int)
    }

    class WallpaperViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.img)
    }


}
