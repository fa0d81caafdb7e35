/*
 * Holds the state of a post detail screen: the post being shown and two separate comment lists,
 * "suggest" and "time". Each list has its own page index, which starts at 1. A Boolean argument
 * picks which list and page counter a call reads or writes. setCurrentPost must run before
 * getCurrentPost. Appends change the held list in place, so LiveData observers are not notified.
 */
package com.welnevia.ui.post.fragment.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.welnevia.ui.post.model.Comment
import com.welnevia.ui.post.model.PostData

/**
 * 帖子详情ViewModel
 */
class PostDetailViewModel : ViewModel() {
    // 当前展示帖子
    private val currentPostViewModel : MutableLiveData<PostData> by lazy { MutableLiveData<PostData>() }
    // 推荐默认页码
    private val suggestPageIndexViewModel : MutableLiveData<Int> by lazy { MutableLiveData<Int>().apply { value = 1 } }
    // 最新默认页码
    private val timePageIndexViewModel : MutableLiveData<Int> by lazy { MutableLiveData<Int>().apply { value = 1 } }
    // 推荐
    private val suggestPostViewModel : MutableLiveData<MutableList<Comment>> by lazy { MutableLiveData<MutableList<Comment>>().apply { value = mutableListOf() } }
    // 最新
    private val timePostViewModel : MutableLiveData<MutableList<Comment>> by lazy { MutableLiveData<MutableList<Comment>>().apply { value = mutableListOf() } }

    /**
     * 设置当前展示帖子
     */
    fun setCurrentPost(postData : PostData) {
        currentPostViewModel.value = postData
    }

    /**
     * 获取当前展示帖子
     */
    fun getCurrentPost() : PostData {
        // Throws NullPointerException if setCurrentPost has not been called yet.
        return currentPostViewModel.value!!
    }

    /**
     * 获取页码
     */
    fun getPageIndex(isSuggest : Boolean) : Int {
        return if (isSuggest) {
            // The lazy initializer already sets 1, so the fallback only applies if null is stored
            // later.
            suggestPageIndexViewModel.value?:1
        } else {
            timePageIndexViewModel.value?:1
        }
    }

    /**
     * 设置页码
     */
    fun setPageIndex(isSuggest : Boolean, pageIndex : Int) {
        if (isSuggest) {
            suggestPageIndexViewModel.value = pageIndex
        } else {
            timePageIndexViewModel.value = pageIndex
        }
    }

    /**
     * 获取列表
     */
    fun getPostList(isSuggest : Boolean) : MutableList<Comment>? {
        return if (isSuggest) {
            // Returns the stored list itself, so changes made by the caller alter the state held
            // here.
            suggestPostViewModel.value
        } else {
            timePostViewModel.value
        }
    }

    /**
     * 追加列表
     */
    fun appendPostList(isSuggest : Boolean, postList: List<Comment>) {
        if (isSuggest) {
            // Adds in place: 10 held plus 20 loaded gives 30. The page index is not advanced here.
            suggestPostViewModel.value?.addAll(postList)
        } else {
            timePostViewModel.value?.addAll(postList)
        }
    }
}
