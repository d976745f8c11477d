/*
 * Builds, in code, a full-size white vertical layout that shows an image above a grey caption for
 * empty or error states. The init block creates both children and adds them in order. setData then
 * fills them from one of the fixed Type objects, each pairing a drawable resource with its
 * message. The secondary constructor runs the full init first, then pushes the image down by a top
 * margin and switches to horizontal-only centring.
 */
package com.lordevex.edu.main.view.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalvarel.lordevex.R
import com.nd.base.DisplayUtil

/**
 * 空布局视图
 */
class EmptyLayout@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val ivNoData: ImageView
    val tvNoData: TextView

    init {
        //整体是竖向线性布局
        gravity = Gravity.CENTER
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        //ImageView
        ivNoData = ImageView(context).apply {
            adjustViewBounds = true
            // Converts 160 dp to pixels, rounding by adding 0.5 before truncating. At density 2.75
            // this gives 440 + 0.5 = 440.5, which becomes 440.
            val width = (160 * context.resources.displayMetrics.density +0.5f).toInt()
            layoutParams = LayoutParams(width, LayoutParams.WRAP_CONTENT)
        }
        //TextView
        tvNoData = TextView(context).apply {
            setTextColor(Color.parseColor("#999999"))
            textSize = 12f
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            // Adds 30 dp below the caption, so the centred image-and-text group sits higher than
            // true centre.
            setPadding(0, 0, 0, DisplayUtil.dpIntToPx(30))
        }
        removeAllViews()
        addView(ivNoData)
        addView(tvNoData)
    }

    /**
     * [topMargin] 图片的上边距，此时内容只做水平居中
     */
    constructor(topMargin: Int, context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : this(context, attrs, defStyleAttr) {
        (ivNoData.layoutParams as ViewGroup.MarginLayoutParams).topMargin = topMargin
        // The cast holds because the image's params are LinearLayout.LayoutParams, a
        // MarginLayoutParams subclass. Dropping vertical centring lets topMargin place the image
        // measured from the top.
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * [img] 文字上面的图片资源
     * [text]  文字内容
     */
    sealed class Type (val img: Int, val text: String) {

        /**
         * Drawables are shared between types; NoOneStar, NoOneCollect and NoStar all use
         * default_no_one_star.
         */
        object NoOneFollow :Type(R.drawable.default_no_one_follow, "还没有人关注噢～")

        object NoOneStar :Type(R.drawable.default_no_one_star, "你还没有收到点赞噢～")

        object NoFollow :Type(R.drawable.default_no_star, "你还没有关注噢～")

        object NoCollect :Type(R.drawable.default_no_follow, "你还没有任何收藏噢～")

        object NoOneCollect :Type(R.drawable.default_no_one_star, "你还没有收到收藏噢～")

        object NoAskAnswer :Type(R.drawable.default_pic_9,"还没有问答哦～")

        object NoComment :Type(R.drawable.default_pic_9,"还没有评论噢～")

        object NoMessage :Type(R.drawable.default_no_message,"你还没有收到任何消息～")

        object NoStar :Type(R.drawable.default_no_one_star,"你还没有点赞噢～")

        object NoKid :Type(R.drawable.default_no_kid,"还没添加孩子噢～")

        object Server404 :Type(R.drawable.default_404,"哎呀！网络出问题了！")

        object ServerError :Type(R.drawable.default_server_error,"哎呀！服务器出错啦！")

        object NoSearchResult :Type(R.drawable.default_no_search_result,"哎呀！暂无任何数据！")

    }

    /**
     * Can be called repeatedly to switch between states. It replaces only the image and text,
     * leaving visibility and layout unchanged.
     */
    fun setData(type: Type) {
        ivNoData.setImageResource(type.img)
        tvNoData.text = type.text
    }
}
