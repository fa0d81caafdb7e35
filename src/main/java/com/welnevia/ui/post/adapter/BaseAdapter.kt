/*
 * Adapts a list of data items to a RecyclerView and lets extra rows be pinned at fixed adapter
 * positions, each with its own view type and bind data. Subclasses map each item to a view type,
 * and the ViewHolderFactory registered for that type builds the holder. Pinned rows sit between
 * data rows, so every lookup converts positions. getAdjustedPosition turns an adapter position
 * into a data index, and toAdapterPosition does the reverse. Both are computed from the current
 * specialPositionHolders. A factory must be registered for a view type before the RecyclerView
 * asks for it, or creating the holder throws.
 */
package com.welnevia.ui.post.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 数据源
    private val items: MutableList<T> = mutableListOf()
    /**
     * Returns the live list, so a subclass that changes it must send its own notify calls. Indices
     * into it are data indices, not adapter positions.
     */
    protected fun getItems(): MutableList<T> = items

    // 存储 ViewType 和创建函数的映射
    private val viewHolderFactories: MutableMap<Int, ViewHolderFactory> = mutableMapOf()

    // 特殊位置的ViewHolder映射：位置 -> Pair(ViewType, 数据)
    private val specialPositionHolders: MutableMap<Int, Pair<Int, Any?>> = mutableMapOf()

    /**
     * 注册 ViewHolder 工厂
     * @param viewType 视图类型
     * @param factory 创建 ViewHolder 的工厂函数
     */
    fun registerViewHolderFactory(
        viewType: Int,
        factory: ViewHolderFactory
    ) {
        viewHolderFactories[viewType] = factory
    }

    /**
     * 添加特殊位置的ViewHolder
     * @param position 位置
     * @param viewType 视图类型
     * @param data 绑定的数据（可选）
     */
    fun addSpecialViewHolder(position: Int, viewType: Int, data: Any? = null) {
        // Keys are adapter positions. Each key adds one row to getItemCount, and data rows at or
        // after it shift down by one.
        specialPositionHolders[position] = Pair(viewType, data)
        notifyItemInserted(position)
    }

    /**
     * 移除特殊位置的ViewHolder
     * @param position 位置
     */
    fun removeSpecialViewHolder(position: Int) {
        if (specialPositionHolders.containsKey(position)) {
            specialPositionHolders.remove(position)
            notifyItemRemoved(position)
        }
    }

    fun setItems(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun addItems(newItems: List<T>) {
        val start = items.size
        items.addAll(newItems)
        notifyItemRangeInserted(toAdapterPosition(start), newItems.size)
    }

    fun addItem(item: T) {
        items.add(item)
        notifyItemInserted(toAdapterPosition(items.size - 1))
    }

    fun addItem(position: Int, item: T) {
        items.add(position, item)
        notifyItemInserted(toAdapterPosition(position))
    }

    /**
     * 根据数据索引，计算对应的适配器位置（跳过特殊位置）
     */
    protected fun toAdapterPosition(dataIndex: Int): Int {
        var position = dataIndex
        // Example with special rows at 0 and 3: dataIndex 2 starts at 2 (adjusted 1, too low),
        // moves to 3 (special), then to 4 (adjusted 2), so it returns 4.
        while (specialPositionHolders.containsKey(position) || getAdjustedPosition(position) < dataIndex) {
            position++
        }
        return position
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size + specialPositionHolders.size
    }

    override fun getItemViewType(position: Int): Int {
        // 检查是否是特殊位置
        val specialHolder = specialPositionHolders[position]
        if (specialHolder != null) return specialHolder.first

        // 计算普通数据的索引（考虑特殊位置的存在）
        val dataIndex: Int = getAdjustedPosition(position)

        val item = items[dataIndex]
        return getItemViewTypeForData(item)
    }

    /**
     * 获取数据项的ViewType（子类必须实现）
     */
    protected abstract fun getItemViewTypeForData(item: T): Int

    /**
     * index is an adapter position and is first turned into a data index.
     */
    protected fun getItemData(index: Int): T {
        val dataIndex = getAdjustedPosition(index)
        return items[dataIndex]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolderFactory = viewHolderFactories[viewType]
        viewHolderFactory?.createViewHolder(parent)?.let { return it }

        // Reached when no factory is registered for viewType or when the factory returns null.
        throw IllegalArgumentException("未注册的 ViewType: $viewType")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 检查是否是特殊位置
        val specialHolder = specialPositionHolders[position]
        if (specialHolder != null) {
            val (_, data) = specialHolder
            // Holders that do not implement BaseViewHolder are left unbound here.
            if (holder is BaseViewHolder<*>) {
                (holder as? BaseViewHolder<Any>)?.bind(data)
            }

            return

        }//if

        // 计算普通数据的索引（考虑特殊位置的存在）
        val adjustedPosition = getAdjustedPosition(position)

        val item: T = items[adjustedPosition]
        if (holder is BaseViewHolder<*>) {
            val any = holder as? BaseViewHolder<T>
            any?.bind(item)
        }
    }

    /**
     * 根据当前位置，计算调整后的数据索引（考虑特殊位置的存在）
     */
    protected fun getAdjustedPosition(position: Int): Int {
        var adjustedPosition = position
        var specialCount = 0

        // Counts the pinned rows at or before position. With special rows at 0 and 3, position 4
        // maps to data index 2.
        for ((specialPos, _) in specialPositionHolders) {
            if (specialPos <= position) {
                specialCount++
            }
        }

        adjustedPosition -= specialCount
        return adjustedPosition
    }


    interface ViewHolderFactory {
        fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder?
    }

    interface BaseViewHolder<T> {
        fun bind(data: T?)
        fun refresh()
    }
}
