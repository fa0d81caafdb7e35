/*
 * Keeps one process-wide SimpleCache, created lazily with a size set by device level. It builds
 * progressive media sources that read through this cache with an HTTP upstream. getMediaSource
 * initializes the cache on first use, so callers need not call initCache first. The cache
 * directory sits on external storage when it is mounted, and in internal files otherwise.
 */
package com.welnevia.ui.post.media3

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.selteto.common.helper.DeviceHelper
import java.io.File

private const val TAG = "Media3Helper"
/**
 * Shared by all sources; a single instance matters because SimpleCache rejects a second instance
 * on the same folder.
 */
private var simpleCache: SimpleCache? = null
/**
 * 初始化ExoPlayer缓存
 */
fun initCache(context: Context){
    // Only the first call builds the cache; e.g. level 4 gives 100 * 1024 * 1024 = 104857600
    // bytes, beyond which least recently used content is evicted.
    if (simpleCache == null){
        val cacheSize: Long
        if (DeviceHelper.judgeDeviceLevel() > 3) {
            cacheSize = 100 * 1024 * 1024L // 高端机型 100MB
        } else {
            cacheSize = 50 * 1024 * 1024L // 低端机型 50MB
        }
        val leastRecentlyUsedCacheEvictor = LeastRecentlyUsedCacheEvictor(cacheSize)
        simpleCache = SimpleCache(getCacheDir(context), leastRecentlyUsedCacheEvictor, StandaloneDatabaseProvider(context))
    }
}

/**
 * 获取MediaSource
 */
fun getMediaSource(context: Context,
                   mediaItem: MediaItem): MediaSource {
    // Makes the non-null assertion on simpleCache below hold.
    if (simpleCache == null){ initCache(context) }
    // 网络数据源工厂（超时+自定义UA）
    val dataSourceFactory = DefaultHttpDataSource.Factory()
        .setAllowCrossProtocolRedirects(true) // 允许跨协议重定向
        .setConnectTimeoutMs(8000)            // 连接超时：8秒
        .setReadTimeoutMs(8000)               // 读取超时：8秒
        .setUserAgent("ShortVideo/1.0")       // 自定义UA
    //配置缓存数据源
    val cacheDataSourceFactory = CacheDataSource.Factory()
        .setCache(simpleCache!!)
        .setUpstreamDataSourceFactory(DefaultDataSourceFactory(context, dataSourceFactory))
        .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR) //缓存被占用时阻塞，忽略缓存错误
        .setCacheWriteDataSinkFactory(null)     //禁用缓存写
    return ProgressiveMediaSource.Factory(cacheDataSourceFactory)
        .createMediaSource(mediaItem)
}
private fun getCacheDir(context: Context): File {
    Log.e(TAG, "${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}:  ${context.filesDir}", )
    // When mounted, the path is Media3Cache under the app's external Downloads files dir;
    // otherwise it falls back to Media3Cache under filesDir.
    return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState())
        File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Media3Cache")
    else
        File(context.filesDir, "Media3Cache")
}
