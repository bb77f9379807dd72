/*
 * Lists the clothes of one category, configured through intent extras for id, total count, title
 * and premium flag, which are handed to ClothesAdapter. Tapping an item shows the loading dialog
 * and downloads the image to a file on an IO coroutine. Back on the main thread, it then either
 * opens GenerateClothesActivity with the file path under "path" or shows a retry alert. Premium
 * taps open PremiumActivity. BaseActivity.onCreate must run first because it creates the dialogs
 * used here.
 */
package com.solmevio.clotheschanger.scences.list_clothes

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.scences.base.BaseActivity
import com.solmevio.clotheschanger.scences.generate_clothes.GenerateClothesActivity
import com.solmevio.clotheschanger.scences.list_clothes.adapter.ClothesAdapter
import com.solmevio.clotheschanger.scences.premium.PremiumActivity
import com.solmevio.clotheschanger.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ListClothesActivity : BaseActivity(), ClothesAdapter.OnItemClothesListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_clothes)
        initData()
        handleEvents()
    }

    override fun onItemClick(url: String) {
        dialogLoading.show()
        val title = getString(R.string.txt_downloading_clothes)
        dialogLoading.updateTitle(title)
        // The download runs off the main thread, and both callbacks switch back to Main because
        // dismissing dialogs and starting activities touch the UI. In lifecycleScope, neither runs
        // once the screen is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            Utils.loadImageAndCreateFile(this@ListClothesActivity, url, { path ->
                lifecycleScope.launch(Dispatchers.Main) {
                    dialogLoading.dismiss()
                    val intent = Intent(this@ListClothesActivity, GenerateClothesActivity::class.java)
                    intent.putExtra("path", path)
                    startActivity(intent)
                }
            }, {
                lifecycleScope.launch(Dispatchers.Main) {
                    dialogLoading.dismiss()
                    dialogAlert.show()
                    val titleError = getString(R.string.txt_error)
                    val content = getString(R.string.txt_upload_error)
                    val yesTxt = getString(R.string.txt_retry)
                    // Retry calls onItemClick again with the same url, which shows the loading
                    // dialog and restarts the download. The other button closes the alert and
                    // leaves this screen.
                    dialogAlert.update(titleError, content, yesTxt, {
                        dialogLoading.show()
                        onItemClick(url)
                    }, {
                        dialogAlert.dismiss()
                        finish()
                    })
                }
            })
        }

    }

    override fun onPremiumClick() {
        val intent = Intent(this, PremiumActivity::class.java)
        startActivity(intent)
    }

    private fun initData() {
        // Through toString(), a missing extra becomes the text "null", so id and title are never
        // null values.
        val id = intent.getStringExtra("id").toString()
        val total = intent.getIntExtra("total", 0)
        val title = intent.getStringExtra("title").toString()
        // Absent extras fall back to 0 for total and false for premium.
        val isPremium = intent.getBooleanExtra("premium", false)
        findViewById<TextView>(R.id.txtTitle2).text = title
        val clothesAdapter =
            ClothesAdapter(id, total, isPremium, this)
        findViewById<RecyclerView>(R.id.rvClothes).adapter = clothesAdapter
    }

    private fun handleEvents() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }
}
