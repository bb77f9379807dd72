/*
 * Shows one saved image, whose path arrives as the "path" string extra, and lets the user share
 * that file. onCreate loads the layout and then calls initData, which stores the path in a field
 * and loads it into the view. Only after that does handleEvents wire the buttons. The share
 * listener reads the same field when tapped, so initData has to run before any click can happen.
 */
package com.solmevio.clotheschanger.scences.saved

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.extensions.showShort
import com.solmevio.clotheschanger.scences.base.BaseActivity
import java.io.File

class SavedActivity : BaseActivity() {
    private var path = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved)
        initData()
        handleEvents()
    }

    private fun initData() {
        // A missing extra does not stay null: toString turns it into the text "null", which is
        // then used as the path.
        path = intent.getStringExtra("path").toString()
        Glide.with(this)
            .load(path)
            .placeholder(R.drawable.ic_loading_image)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(findViewById<ImageView>(R.id.imgResult))
    }

    private fun handleEvents() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btnShare).setOnClickListener {

            // The authority is the package name plus ".provider" and has to match a FileProvider
            // declared in the manifest. If the file lies outside that provider's configured paths,
            // getUriForFile throws IllegalArgumentException.
            val imageUri: Uri? = FileProvider.getUriForFile(
                applicationContext,
                "${applicationContext.packageName}.provider",
                File(path)
            )

            if (imageUri != null) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/*"
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                startActivity(Intent.createChooser(shareIntent, "Share photos using"))
            } else showShort(this, "Sharing error")
        }
    }
}
