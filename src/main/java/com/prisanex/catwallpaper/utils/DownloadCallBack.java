/*
 * Two no-argument hooks, one for success and one for failure.
 */
package com.prisanex.catwallpaper.utils;

public interface DownloadCallBack {
    void onSuccess();
    void onFail();
}
