/*
 * Feeds a RecyclerView with two fixed entries, camera and photo picker, followed by one tile per
 * image path or URL in gallerys, loaded with Glide. Positions 0 and 1 share one layout and forward
 * taps to onCameraClick and onPhotoClick. Every later position maps to gallerys[position - 2] and
 * reports that index to onItemClick or onDeleteClick. isEdit shows or hides the delete icon on
 * every tile, and changes to it or to the list appear only when rows are rebound.
 */
package com.solmevio.clotheschanger.scences.gallery.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.extensions.gone
import com.solmevio.clotheschanger.extensions.visible
import com.solmevio.clotheschanger.model.ItemViewHolder

class GalleryAdapter(
    var gallerys: ArrayList<String>,
    var isEdit: Boolean,
    val onItemGalleryListener: OnItemGalleryListener
) : RecyclerView.Adapter<ItemViewHolder>() {

    interface OnItemGalleryListener {
        fun onItemClick(position: Int)
        fun onDeleteClick(position: Int)
        fun onCameraClick()
        fun onPhotoClick()
    }

    /**
     * View type returned for positions 0 and 1, the camera and photos entries.
     */
    private val TYPE_CAMERA_PHOTO = 0
    private val TYPE_IMAGE = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Both leading entries use the same layout, so onBindViewHolder tells them apart by
        // position, not by view type.
        if (viewType == TYPE_CAMERA_PHOTO) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_camera_photos, parent, false)
            return ItemViewHolder(view)
        }
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_gallery, parent, false)
        return ItemViewHolder(view)
    }

    // Two extra leading items: the camera and photo picker entries
    override fun getItemCount(): Int {
        return gallerys.size + 2
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val view = holder.itemView
        when (position) {
            0 -> {
                view.findViewById<ImageView>(R.id.imgCameraPhotos).setImageResource(R.drawable.ic_camera)
                view.findViewById<TextView>(R.id.txtCameraPhotos).text = view.context.getString(R.string.txt_camera)
                view.setOnClickListener {
                    onItemGalleryListener.onCameraClick()
                }
            }
            1 -> {
                view.findViewById<ImageView>(R.id.imgCameraPhotos).setImageResource(R.drawable.ic_photos)
                view.findViewById<TextView>(R.id.txtCameraPhotos).text =
                    view.context.getString(R.string.txt_photos)
                view.setOnClickListener {
                    onItemGalleryListener.onPhotoClick()
                }
            }
            else -> {
                // The list is offset by the two leading entries: with three paths getItemCount is
                // 5, and positions 2, 3 and 4 read indices 0, 1 and 2.
                val data = gallerys[position - 2]
                // Visibility is set in both branches because a recycled holder keeps whatever
                // state its previous binding left.
                if (isEdit) {
                    view.findViewById<ImageView>(R.id.imgDelete).visible()
                } else {
                    view.findViewById<ImageView>(R.id.imgDelete).gone()
                }
                Glide.with(view.context).load(data).into(view.findViewById<ImageView>(R.id.imgGallery))
                view.findViewById<ImageView>(R.id.imgDelete).setOnClickListener {
                    // Passes the list index rather than the adapter position, so the listener can
                    // index gallerys directly.
                    onItemGalleryListener.onDeleteClick(position - 2)
                }
                view.findViewById<ImageView>(R.id.imgGallery).setOnClickListener {
                    onItemGalleryListener.onItemClick(position - 2)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Anything past the first two positions is an image tile, which matches the +2 in
        // getItemCount.
        return if (position > 1)
            TYPE_IMAGE else TYPE_CAMERA_PHOTO
    }
}
