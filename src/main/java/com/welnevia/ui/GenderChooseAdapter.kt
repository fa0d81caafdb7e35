package com.welnevia.ui

import com.welnevia.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

/**
 * A banner adapter whose items are drawable resource ids; each page inflates item_gender_choose
 * and shows its id as the image.
 */
class GenderChooseAdapter : BaseBannerAdapter<Int>() {

    override fun bindData(holder: BaseViewHolder<Int>, data: Int, position: Int, pageSize: Int) {
        holder.setImageResource(R.id.gender_choose_item_img, data)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_gender_choose
    }
}
