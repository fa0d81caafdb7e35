/*
 * Builds Coil image loaders that can decode animated images and keep a disk cache of downloaded
 * images under the app cache directory. Both functions set up the same decoder and cache, and each
 * call creates a new loader.
 */
package com.welnevia.config

import android.content.Context
import android.os.Build
import coil3.ImageLoader
import coil3.disk.DiskCache
import coil3.gif.AnimatedImageDecoder
import coil3.gif.GifDecoder
import okio.Path.Companion.toOkioPath

fun getCoilConfig(context: Context): ImageLoader {
    return ImageLoader.Builder(context)
        .components {
            // From API 28 (P) Coil's AnimatedImageDecoder, which relies on the platform
            // ImageDecoder, handles animation, and older devices fall back to GifDecoder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(AnimatedImageDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }
        .diskCache {
            // The image_cache folder sits under cacheDir, which Android may clear when storage
            // runs low.
            DiskCache.Builder()
                .directory(context.cacheDir.resolve("image_cache").toOkioPath())
                .maxSizePercent(0.02)  // 缓存占用磁盘 最大可用空间的百分比,一般2%合适
                .build()
        }
        .build()
}

/**
 * Configured the same way as getCoilConfig.
 */
fun getCoilImageLoader(context: Context): ImageLoader {
    return ImageLoader.Builder(context)
        .components {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(AnimatedImageDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }
        .diskCache {
            DiskCache.Builder()
                .directory(context.cacheDir.resolve("image_cache").toOkioPath())
                .maxSizePercent(0.02)  // 缓存占用磁盘 最大可用空间的百分比,一般2%合适
                .build()
        }
        .build()
}
