/*
 * Supplies a ViewPager with one page per wallpaper. instantiateItem inflates a page, loads the
 * wallpaper's path through Glide with a 20% thumbnail first, and adds the page to the container.
 * It returns the view itself as the page key, which isViewFromObject matches and destroyItem
 * removes.
 */
package com.prisanex.catwallpaper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide

class ViewPagerAdapter(private val wallpapers: ArrayList<Wallpaper>) :
    PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return wallpapers.size
    }

    fun getWallpaper(position: Int): Wallpaper {
        // Out-of-range positions fall back to the first item, but an empty list still throws.
        return if (position in wallpapers.indices) wallpapers[position] else wallpapers[0]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View =
            LayoutInflater.from(container.context).inflate(R.layout.item_viewpager, container, false)
        val imgPhoto = view.findViewById<ImageView>(R.id.imgPhoto)
        Glide.with(container.context)
            .load(wallpapers[position].path)
            .thumbnail(0.2f)
            .into(imgPhoto)
        container.addView(view)
        return view
    }

    /**
     * This clears and refills the list passed to the constructor, so the caller's list changes
     * too.
     */
    fun setWallpapers(wallpapers: List<Wallpaper>) {
        this.wallpapers.clear()
        this.wallpapers.addAll(wallpapers)
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
