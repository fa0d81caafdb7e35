/*
 * Merges two lists without duplicates, keeping first-seen order, and copies into an ArrayList only
 * when needed.
 */
package com.welnevia.utils

// 将两个list合并，并过滤掉重复的元素
fun <T> mergeAndRemoveDuplicates(list1: List<T>, list2: List<T>): ArrayList<T> {
    val mergedList = list1.toSet().union(list2).toList() // 合并集合并去重
    return mergedList.toArrayList()
}

fun <T> List<T>.toArrayList(): ArrayList<T> {
    return if (this is ArrayList<T>) this else ArrayList(this)
}
