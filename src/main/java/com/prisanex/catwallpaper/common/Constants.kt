/*
 * Shared keys, a request code and the database, table and column names that DatabaseHelper builds
 * its schema and queries from.
 */
package com.prisanex.catwallpaper.common

const val TAG = "xxxx"
const val FOLDER_NAME = "CatWallpaper"
const val TYPE_FAVORITE = "type_favorite"
const val TYPE_ALL = "type_all"
const val TYPE_KEY = "type_key"
const val POSITION_KEY = "position_key"
const val RC_FAVORITE = 1001
const val MIN_SHOW_ADS = 60*1000
const val DATA_KEY = "data_key"


const val DATABASE_NAME = "catwallpaper"
const val DATABASE_VERSION = 1
const val TABLE_CAT = "cat"
/**
 * allWallpapers reads columns by index, so these must stay in the CREATE TABLE order: path, thumb,
 * favorite.
 */
const val COLUMN_CAT_PATH = "cat_path"
const val COLUMN_CAT_THUMB = "cat_thumb"
const val COLUMN_CAT_IS_FAVORITE = "cat_is_favorite"

/**
 * In-app product id of the donation in the Play Console.
 */
const val SKU_DONATE = "donate"
