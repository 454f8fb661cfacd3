/*
 * Stores wallpapers in one SQLite table keyed by image path, with a thumbnail and a favorite flag.
 * addWallpaper inserts a row, allWallpapers reads every row back into Wallpaper objects, and
 * updateWallpaper changes only the favorite flag of the row with the given path. Each call opens
 * the database itself and closes it before returning, so no connection is held between calls.
 */
package com.prisanex.catwallpaper.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.prisanex.catwallpaper.Wallpaper
import com.prisanex.catwallpaper.common.COLUMN_CAT_IS_FAVORITE
import com.prisanex.catwallpaper.common.COLUMN_CAT_PATH
import com.prisanex.catwallpaper.common.COLUMN_CAT_THUMB
import com.prisanex.catwallpaper.common.DATABASE_NAME
import com.prisanex.catwallpaper.common.DATABASE_VERSION
import com.prisanex.catwallpaper.common.TABLE_CAT

/**
 * onUpgrade only runs once DATABASE_VERSION is raised.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {

    override fun onCreate(db: SQLiteDatabase?) {
        // Path is the primary key, so inserting a path that is already stored fails, insert
        // returns -1 and the stored row is left unchanged.
        val sql = ("CREATE TABLE $TABLE_CAT (" + "$COLUMN_CAT_PATH TEXT PRIMARY KEY, " +
                "$COLUMN_CAT_THUMB TEXT, $COLUMN_CAT_IS_FAVORITE BOOLEAN)")
        db?.execSQL(sql)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Upgrading drops every stored row, favorites included, then recreates the empty table.
        db?.execSQL("DROP TABLE IF EXISTS $TABLE_CAT")
        onCreate(db)
    }

    fun addWallpaper(wallpaper: Wallpaper) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(COLUMN_CAT_PATH, wallpaper.path)
        values.put(COLUMN_CAT_THUMB, wallpaper.thumb)
        values.put(COLUMN_CAT_IS_FAVORITE, wallpaper.isFavorite)
        db.insert(TABLE_CAT, null, values);
        db.close()
    }

    val allWallpapers: List<Wallpaper> get() {
        val list = mutableListOf<Wallpaper>()
        val db = this.writableDatabase
        val selectQuery = "SELECT  * FROM $TABLE_CAT"
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        // An empty table skips the loop and yields an empty list.
        if (cursor?.moveToFirst()!!) {
            do {
                val wallpaper = Wallpaper()
                wallpaper.path = cursor.getString(0)
                wallpaper.thumb = cursor.getString(1)
                // Any nonzero stored value reads as a favorite; indices 0, 1 and 2 follow the
                // CREATE TABLE column order.
                wallpaper.isFavorite = cursor.getInt(2) > 0
                list.add(wallpaper)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return list
    }

    fun updateWallpaper(wallpaper: Wallpaper) {
        val isFavorite = if (wallpaper.isFavorite) 1 else 0
        val db = this.writableDatabase
        val selectQuery = ("UPDATE $TABLE_CAT SET $COLUMN_CAT_IS_FAVORITE = ? WHERE $COLUMN_CAT_PATH = ?")
        val cursor = db.rawQuery(selectQuery, arrayOf("$isFavorite", wallpaper.path))
        // The statement only runs once the cursor is stepped
        cursor.moveToFirst()
        cursor.close()
        db.close()
    }
}
