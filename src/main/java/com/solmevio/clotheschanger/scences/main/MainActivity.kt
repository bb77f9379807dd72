/*
 * The main screen: a two-page pager of clothes categories (female, male), the gender buttons that
 * switch it and show which page is selected, and the settings entry.
 */
package com.solmevio.clotheschanger.scences.main

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.scences.base.BaseActivity
import com.solmevio.clotheschanger.scences.main.adapter.MainViewPagerAdapter
import com.solmevio.clotheschanger.scences.settings.SettingsActivity

class MainActivity : BaseActivity() {
    private lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initData()
        handleEvents()
    }

    private fun initData() {
        viewPager = findViewById(R.id.viewPager)
        viewPager.adapter = MainViewPagerAdapter(this)
        // Swipes and button taps both land here, so the buttons always show the current page.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                showSelected(position)
            }
        })
    }

    private fun handleEvents() {
        findViewById<TextView>(R.id.btnFemale).setOnClickListener {
            viewPager.currentItem = 0
        }
        findViewById<TextView>(R.id.btnMale).setOnClickListener {
            viewPager.currentItem = 1
        }
        findViewById<ImageView>(R.id.imgUser).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }

    private fun showSelected(position: Int) {
        findViewById<TextView>(R.id.btnFemale).setBackgroundResource(if (position == 0) R.drawable.bg_gender_selected else 0)
        findViewById<TextView>(R.id.btnMale).setBackgroundResource(if (position == 1) R.drawable.bg_gender_selected else 0)
    }
}
