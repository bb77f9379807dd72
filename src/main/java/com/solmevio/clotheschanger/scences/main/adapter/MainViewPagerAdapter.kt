/*
 * Feeds a two-page pager: position 0 gets ClothesFragment.newInstance(0), and every other position
 * gets newInstance(1).
 */
package com.solmevio.clotheschanger.scences.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.solmevio.clotheschanger.scences.main.fragment.ClothesFragment

class MainViewPagerAdapter(fragment: FragmentActivity) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        // Any position other than 0 falls to type 1, so getItemCount and this branch must change
        // together.
        return if (position == 0) {
            ClothesFragment.newInstance(0)
        } else {
            ClothesFragment.newInstance(1)
        }
    }
}
