/*
 * Holds state that post screens share as LiveData, so a setter called from one screen reaches
 * observers on the others. Follow state takes a set path: setConfirmedFollowState and
 * syncFollowToNative record a per-user following flag, and setDetailPost later rewrites the post's
 * follow code from it, so the flag must be recorded before the detail post is set. Every setter
 * assigns value directly, so calls belong on the main thread.
 */
package com.welnevia.ui.post.fragment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.model.Topic

class PostViewModel : ViewModel() {
    /**
     * Last known following flag per user id, written only for non-blank ids and read by
     * setDetailPost; no code here removes entries.
     */
    private val confirmedFollowingByUserId = mutableMapOf<String, Boolean>()
    /**
     * Works as a counter: each setFollowingUpdate call raises it by one, so observers get a new
     * value on every call even though the value carries no follow data.
     */
    private val followingUpdate by lazy { MutableLiveData<Int>().apply { value = 0 } }
    private val switchPostPage by lazy { MutableLiveData<Int>().apply { value = 0 } }
    private val topicDataLiveData by lazy { MutableLiveData<List<Topic>>().apply { value = emptyList() } }
    private val interactionPostLiveData by lazy { MutableLiveData<PostData>().apply { value = null } }
    private val syncFollowToNativeLiveData by lazy { MutableLiveData<PostFollowSyncData?>().apply { value = null } }
    private val removeCommentLiveData by lazy { MutableLiveData<String>().apply { value = "" } }
    private val removePostLiveData by lazy { MutableLiveData<String>().apply { value = "" } }
    private val detailPostLiveData by lazy { MutableLiveData<PostData>() }
    private val tagLiveData = MutableLiveData<Pair<String, String>>()

    fun setFollowingUpdate() {
        followingUpdate.value = (followingUpdate.value ?: 0) + 1
    }

    val followingUpdateLiveData: LiveData<Int>
        get() = followingUpdate

    fun setPostPage(page: Int) {
        switchPostPage.value = page
    }

    val postPageLiveData: LiveData<Int>
        get() = switchPostPage

    fun setTopicData(data: List<Topic>) {
        topicDataLiveData.value = data
    }

    val topicData: LiveData<List<Topic>>
        get() = topicDataLiveData

    fun setInteractionPostData(postData: PostData?) {
        // A null argument leaves the current post in place instead of clearing it.
        if (postData != null) {
            interactionPostLiveData.value = postData
        }
    }

    fun setConfirmedFollowState(postData: PostData) {
        val userId = postData.master.userId
        if (userId.isNotBlank()) {
            // The flag comes from the post's own follow code, so a post with code 3 records true.
            confirmedFollowingByUserId[userId] = isFollowing(postData.master.follow)
        }
        // The post is published even when the user id is blank and no flag was recorded.
        interactionPostLiveData.value = postData
    }

    val interactionPostData: LiveData<PostData>
        get() = interactionPostLiveData

    fun syncFollowToNative(userId: String, isFollow: Boolean) {
        if (userId.isBlank()) {
            return
        }

        // The flag is stored before it is published, so a detail post set afterwards reflects this
        // change too.
        confirmedFollowingByUserId[userId] = isFollow
        syncFollowToNativeLiveData.value = PostFollowSyncData(userId, isFollow)
    }

    fun getSyncFollowToNativeLiveData(): LiveData<PostFollowSyncData?> {
        return syncFollowToNativeLiveData
    }

    fun setRemoveCommentId(comment: String) {
        removeCommentLiveData.value = comment
    }

    val removeComment: LiveData<String>
        get() = removeCommentLiveData

    fun setRemovePostId(comment: String) {
        removePostLiveData.value = comment
    }

    val removePost: LiveData<String>
        get() = removePostLiveData

    fun setDetailPost(postData: PostData) {
        // A user with no recorded flag keeps the follow code the post arrived with; when a flag
        // exists, the passed post object itself is changed.
        confirmedFollowingByUserId[postData.master.userId]?.let { isFollowing ->
            postData.master.follow = resolveFollowState(postData.master.follow, isFollowing)
        }
        detailPostLiveData.value = postData
    }

    fun getDetailPost(): PostData? {
        return detailPostLiveData.value
    }

    fun setTag(id: String, name: String) {
        tagLiveData.value = Pair(id, name)
    }

    fun getTagLiveData(): LiveData<Pair<String, String>> {
        return tagLiveData
    }

    private val destroyPostViewModel = MutableLiveData(false)

    fun setDestroyPost(isDestroy: Boolean) {
        destroyPostViewModel.value = isDestroy
    }

    fun getDestroyPostViewModel(): LiveData<Boolean> {
        return destroyPostViewModel
    }

    private val hidePostViewModel = MutableLiveData(false)

    fun setHidePost(isDestroy: Boolean) {
        hidePostViewModel.value = isDestroy
    }

    fun getHidePostViewModel(): LiveData<Boolean> {
        return hidePostViewModel
    }

    // follow codes 1 and 3 both count as following
    private fun isFollowing(follow: Int): Boolean {
        return follow == 1 || follow == 3
    }

    /**
     * Keeps whether the code was 2 or 3 and changes only the following part: current 2 with
     * isFollowing true gives 3, and current 1 with false gives 0.
     */
    private fun resolveFollowState(currentFollow: Int, isFollowing: Boolean): Int {
        return if (isFollowing) {
            if (currentFollow == 2 || currentFollow == 3) {
                3
            } else {
                1
            }
        } else {
            if (currentFollow == 2 || currentFollow == 3) {
                2
            } else {
                0
            }
        }
    }
}
