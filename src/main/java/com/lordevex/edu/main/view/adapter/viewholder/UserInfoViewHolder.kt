/*
 * Holds the three views of the user header row and fills them from UserSession's stored user
 * whenever updateData is called.
 */
package com.lordevex.edu.main.view.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lordevex.edu.util.UserSession
import com.nd.base.util.StringUtils
import com.zalvarel.lordevex.R

/**
 * Shows the stored user: avatar, name and masked phone.
 */
class UserInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatarView: ImageView = itemView.findViewById(R.id.ivUserAvatar)
    private val nameView: TextView = itemView.findViewById(R.id.tvUserName)
    private val phoneView: TextView = itemView.findViewById(R.id.tvUserPhone)

    fun updateData() {
        // With no stored user, the views keep whatever they showed before.
        val user = UserSession.getUser() ?: return
        nameView.text = user.name
        phoneView.text = StringUtils.maskMobile(user.phone)
        // The avatar request runs only for a non-empty headImg; otherwise the layout's image
        // stays.
        if (!user.headImg.isNullOrEmpty()) {
            Glide.with(avatarView).load(user.headImg).into(avatarView)
        }
    }
}
