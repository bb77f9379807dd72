/*
 * Binds the `total` pictures of one category, {id}_{n}.png with n from 1 on the server. A premium
 * category reports onPremiumClick to a non-premium user, else onItemClick with the picture's URL.
 */
package com.solmevio.clotheschanger.scences.list_clothes.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.model.ItemViewHolder
import com.solmevio.clotheschanger.utils.Constants

/**
 * id names the category's folder and file prefix. total is the picture count, used as given.
 */
class ClothesAdapter(
    val id: String,
    val total: Int,
    val isPremium: Boolean,
    val onItemClothesListener: OnItemClothesListener
) : RecyclerView.Adapter<ItemViewHolder>() {

    interface OnItemClothesListener {
        fun onItemClick(url: String)
        fun onPremiumClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_clothes, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * One row per picture; a total of 0 gives an empty list.
     */
    override fun getItemCount(): Int {
        return total
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = holder.itemView
        // Positions count from 0 and file numbers from 1. For id f1, position 0 loads baseUrl +
        // data/items/f1/f1_1.png.
        val url = "${Constants.baseUrl}data/items/$id/${id}_${position + 1}.png"
        Glide.with(item.context)
            .load(url)
            .timeout(15000)
            .placeholder(R.drawable.ic_loading_image)
            .into(item.findViewById<ImageView>(R.id.imgClothes))
        item.setOnClickListener {
            // Constants.isPremium is read at tap time, so a change takes effect without rebinding
            // the rows.
            if (isPremium && !Constants.isPremium) {
                onItemClothesListener.onPremiumClick()
            } else {
                onItemClothesListener.onItemClick(url)
            }
        }
    }
}
