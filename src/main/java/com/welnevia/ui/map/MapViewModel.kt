/*
 * Holds four map display flags, each a lazily built MutableLiveData exposed read-only as LiveData.
 * On first access, a flag is read from SPHelper under its key, with true passed as the default, so
 * observers find a value immediately. Each setter saves the new value to SPHelper before setting
 * the LiveData, keeping stored and observed state in step.
 */
package com.welnevia.ui.map

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.selteto.common.helper.SPHelper

class MapViewModel : ViewModel() {

    /**
     * Lazy, so the stored value is read only when the flag is first used. A setter called first
     * loads it and then overwrites it.
     */
    private val isHidingData by lazy {
        MutableLiveData<Boolean>().also {
            it.value = SPHelper.get(KEY_MAP_SET_HIDING, true)
        }
    }

    val isHiding: LiveData<Boolean>
        get() = isHidingData

    fun setHiding(hiding: Boolean) {
        SPHelper.save(KEY_MAP_SET_HIDING, hiding)
        // LiveData.setValue must be called on the main thread and notifies active observers
        // synchronously.
        isHidingData.value = hiding
    }

    private val isShowUserData by lazy {
        MutableLiveData<Boolean>().also {
            it.value = SPHelper.get(KEY_MAP_SET_SHOW_USER, true)
        }
    }

    val isShowUser: LiveData<Boolean>
        get() = isShowUserData

    fun setShowUser(showUser: Boolean) {
        SPHelper.save(KEY_MAP_SET_SHOW_USER, showUser)
        isShowUserData.value = showUser
    }

    private val isShowPostsData by lazy {
        MutableLiveData<Boolean>().also {
            it.value = SPHelper.get(KEY_MAP_SET_SHOW_POSTS, true)
        }
    }

    val isShowPosts: LiveData<Boolean>
        get() = isShowPostsData

    fun setShowPosts(showPosts: Boolean) {
        SPHelper.save(KEY_MAP_SET_SHOW_POSTS, showPosts)
        isShowPostsData.value = showPosts
    }

    private val isShowRoomsData by lazy {
        MutableLiveData<Boolean>().also {
            it.value = SPHelper.get(KEY_MAP_SET_SHOW_ROOM, true)
        }
    }

    val isShowRooms: LiveData<Boolean>
        get() = isShowRoomsData

    fun setShowRooms(showRoom: Boolean) {
        SPHelper.save(KEY_MAP_SET_SHOW_ROOM, showRoom)
        isShowRoomsData.value = showRoom
    }

}
