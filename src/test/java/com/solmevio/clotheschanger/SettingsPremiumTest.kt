/*
 * Covers the settings screen and the premium screen. Each settings entry fires its own intent
 * (premium screen, feedback mail chooser, share chooser, policy link), and the back button
 * finishes the screen. The premium tests check that the three plan prices appear and that tapping
 * a plan moves the check mark and highlight without charging. They also check that an existing
 * premium user sees the pro layout, and that an acknowledged purchase sets Constants.isPremium and
 * closes the screen.
 */
package com.solmevio.clotheschanger

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.solmevio.clotheschanger.scences.premium.PremiumActivity
import com.solmevio.clotheschanger.scences.settings.SettingsActivity
import com.solmevio.clotheschanger.utils.Constants
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SettingsPremiumTest : AppTest() {
    @Test
    fun settingsEntriesFireTheirIntents() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Clicks one entry and returns the intent it started. nextStartedActivity removes the
        // intent it returns, so each call sees only its own click's intent.
        fun next(id: Int): Intent {
            click(activity.findViewById<View>(id))
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals(PremiumActivity::class.java.name, next(R.id.btnPremium).component?.className)
        // Feedback and sharing start choosers, so the intent that matters sits in EXTRA_INTENT.
        val mail = next(R.id.btnFeedback).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val share = next(R.id.btnShareFriend).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.solmevio.clotheschanger"))
        assertEquals("https://privacy.example/privacy-policy.html", next(R.id.btnPolicy).dataString)
        click(activity.findViewById<ImageView>(R.id.btnBack))
        assertTrue(activity.isFinishing)
    }

    private fun openPremium(): PremiumActivity {
        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        // The yearly price text becoming non-empty marks the screen as loaded before any assertion
        // runs.
        idleUntil("prices") { activity.findViewById<TextView>(R.id.txtYearlyPrice).text.isNotEmpty() }
        return activity
    }

    /**
     * Check marks are told apart by the drawable resource each was created from.
     */
    private fun checked(activity: PremiumActivity, id: Int) =
        shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId == R.drawable.ic_checked

    @Test
    fun pricesShowAndSelectionMovesButStaysUnpaid() {
        val activity = openPremium()
        assertEquals("$2.99", activity.findViewById<TextView>(R.id.txtWeeklyPrice).text)
        assertEquals("$7.99", activity.findViewById<TextView>(R.id.txtMonthlyPrice).text)
        assertEquals("$39.99", activity.findViewById<TextView>(R.id.txtYearlyPrice).text)
        click(activity.findViewById<RelativeLayout>(R.id.btnYearly))
        assertTrue(checked(activity, R.id.imgCheckYearly))
        assertFalse(checked(activity, R.id.imgCheckMonthly) || checked(activity, R.id.imgCheckWeekly))
        assertEquals(R.drawable.bg_item_premium_selected,
            shadowOf(activity.findViewById<RelativeLayout>(R.id.btnYearly).background).createdFromResId)
        // Subscribing with the default store leaves the user unpaid and the screen open.
        click(activity.findViewById<CardView>(R.id.btnSub))
        assertFalse(Constants.isPremium)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun premiumUserSeesProLayout() {
        Constants.isPremium = true
        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        assertEquals(View.GONE, activity.findViewById<LinearLayout>(R.id.layoutBottom).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<LinearLayout>(R.id.layoutPro).visibility)
    }

    /**
     * PaidStore replaces BillingClient's purchase query and acknowledgement. instrumentedPackages
     * lets Robolectric apply that shadow to the billing library's classes.
     */
    @Test
    @Config(shadows = [StartTest.PaidStore::class], instrumentedPackages = ["com.android.billingclient.api"])
    fun acknowledgedPurchaseMakesUserPremium() {
        // Just opening the screen is enough here: the held purchase is found and acknowledged, and
        // then the screen finishes.
        val activity = openPremium()
        assertTrue(Constants.isPremium)
        assertTrue(activity.isFinishing)
    }
}
