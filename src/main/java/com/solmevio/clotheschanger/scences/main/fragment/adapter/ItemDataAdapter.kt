/*
 * Binds the rows of the clothes list. Row 0 is a fixed add-photo entry. Every later row shows one
 * ItemClothes: an image that Glide loads from a path built from its id, its title, and a VIP
 * badge. Clicks go through OnItemDataListener, and clothes rows report their index into the list
 * rather than the adapter position.
 */
package com.solmevio.clotheschanger.scences.main.fragment.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.data.remote.api.model.ItemClothes
import com.solmevio.clotheschanger.extensions.gone
import com.solmevio.clotheschanger.extensions.visible
import com.solmevio.clotheschanger.model.ItemViewHolder
import com.solmevio.clotheschanger.utils.Constants

class ItemDataAdapter(
    val clothes: ArrayList<ItemClothes>,
    val onItemDataListener: OnItemDataListener) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Implemented by the owning screen; onItemClick receives an index into clothes, not an adapter
     * position.
     */
    interface OnItemDataListener{
        fun onItemAddPhotoClick()
        fun onItemClick(position: Int)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val layoutItemClothes = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_data, parent, false)
        return ItemViewHolder(layoutItemClothes)
    }

    // Position 0 is the "add photo" item, so one extra row precedes the clothes
    override fun getItemCount(): Int {
        return clothes.size + 1
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = holder.itemView
        if (position == 0){
            Glide.with(item.context)
                .load(R.drawable.ic_item_add_photo)
                .into(item.findViewById(R.id.imgItem))
            item.findViewById<TextView>(R.id.txtItem).text = item.context.getString(R.string.txt_add_photo)
            // Hidden explicitly because holders are recycled and may still show the badge from an
            // earlier premium row.
            item.findViewById<ImageView>(R.id.imgVip).gone()
            // A new listener replaces the one left from a previous binding of this holder.
            item.setOnClickListener {
                onItemDataListener.onItemAddPhotoClick()
            }
        } else {
            // Shifts past the add-photo row; for example, adapter position 3 shows clothes[2].
            val data = clothes[position - 1]
            val url = "${Constants.baseUrl}data/items/${data.id}/${data.id}_1.png"
            // Waits up to 15000 ms. On failure, the error request loads the same URL once more,
            // with the loading placeholder shown.
            Glide.with(item.context)
                .load(url)
                .timeout(15000)
                .error(Glide.with(item.context).load(url).placeholder(R.drawable.ic_loading_image))
                .placeholder(R.drawable.ic_loading_image)
                .into(item.findViewById(R.id.imgItem))
            item.findViewById<TextView>(R.id.txtItem).text = data.title
            // The badge shows only for premium items when the user is not premium. Both other
            // cases hide it, so recycled views never keep an old badge.
            if (data.premium){
                if (!Constants.isPremium){
                    item.findViewById<ImageView>(R.id.imgVip).visible()
                } else {
                    item.findViewById<ImageView>(R.id.imgVip).gone()
                }
            } else {
                item.findViewById<ImageView>(R.id.imgVip).gone()
            }
            item.setOnClickListener {
                onItemDataListener.onItemClick(position - 1)
            }
        }
    }
}
