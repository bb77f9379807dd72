/*
 * Checks the main screen, which is a ViewPager2 with one category page per gender. The gender
 * buttons switch pages and also reflect swipes. Rows lead out to settings, to a category's clothes
 * list, and, for the add-photo row, to the premium screen or the gallery. Each test gets a fresh
 * MainActivity, built after Constants.itemData is filled from the catalogue helper.
 * Constants.isPremium decides which route the add-photo row takes.
 */
package com.solmevio.clotheschanger

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.solmevio.clotheschanger.scences.gallery.GalleryActivity
import com.solmevio.clotheschanger.scences.generate_clothes.GenerateClothesActivity
import com.solmevio.clotheschanger.scences.list_clothes.ListClothesActivity
import com.solmevio.clotheschanger.scences.main.MainActivity
import com.solmevio.clotheschanger.scences.premium.PremiumActivity
import com.solmevio.clotheschanger.scences.settings.SettingsActivity
import com.solmevio.clotheschanger.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {
    private lateinit var activity: MainActivity

    @Before
    fun openMainScreen() {
        // This is set before the activity is built, so the pages have categories to list when they
        // are created.
        Constants.itemData = catalogue()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * FragmentStateAdapter tags each page fragment with "f" plus its item id, which is the
     * position by default. The page's list is therefore found through that tag, and the loop idles
     * until the fragment has created its view.
     */
    private fun page(position: Int): RecyclerView {
        var list: RecyclerView? = null
        idleUntil("page $position") {
            list = activity.supportFragmentManager.findFragmentByTag("f$position")?.view?.findViewById(R.id.rvClothes)
            list != null
        }
        return list!!
    }

    /**
     * Compares the drawable resource the background came from. A view with no background counts as
     * unselected, because null never equals the resource id.
     */
    private fun selected(view: View) = view.background?.let { shadowOf(it).createdFromResId } == R.drawable.bg_gender_selected

    @Test
    fun pagesListEachGenderAndButtonsSwitchThem() {
        val female = page(0)
        // The female page has three rows, and row 1 is "Dresses"; row 0 is the add-photo entry
        // that the later tests tap.
        assertEquals(3, female.adapter!!.itemCount)
        assertEquals("Dresses", row(female, 1).findViewById<TextView>(R.id.txtItem).text)
        val btnFemale = activity.findViewById<TextView>(R.id.btnFemale)
        val btnMale = activity.findViewById<TextView>(R.id.btnMale)
        assertTrue(selected(btnFemale) && !selected(btnMale))

        click(btnMale)
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals("Shirts", row(page(1), 1).findViewById<TextView>(R.id.txtItem).text)
        assertTrue(selected(btnMale) && !selected(btnFemale))

        // a swipe shows the selection too
        activity.findViewById<ViewPager2>(R.id.viewPager).currentItem = 0
        // Setting currentItem directly acts like a swipe. The button highlight may update later,
        // so this waits instead of asserting at once.
        idleUntil("female selected") { selected(btnFemale) && !selected(btnMale) }
    }

    @Test
    fun settingsEntryOpensSettings() {
        click(activity.findViewById<ImageView>(R.id.imgUser))
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun categoryTapOpensItsClothesWithVipBadgeForNonPremium() {
        // Row 2 of the female page is the premium "Party" category, with id f2 and two items. It
        // shows the VIP badge because the user is not premium, while row 1 has no badge.
        val premiumRow = row(page(0), 2)
        assertEquals(View.VISIBLE, premiumRow.findViewById<ImageView>(R.id.imgVip).visibility)
        assertEquals(View.GONE, row(page(0), 1).findViewById<ImageView>(R.id.imgVip).visibility)
        click(premiumRow)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ListClothesActivity::class.java.name, intent.component?.className)
        assertEquals("f2", intent.getStringExtra("id"))
        assertEquals("Party", intent.getStringExtra("title"))
        assertEquals(2, intent.getIntExtra("total", 0))
        assertEquals(true, intent.getBooleanExtra("premium", false))
    }

    @Test
    fun addPhotoNeedsPremium() {
        click(row(page(0), 0))
        assertEquals(PremiumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun addPhotoForPremiumPicksClothesPhotoAndGenerates() {
        Constants.isPremium = true
        click(row(page(0), 0))
        val gallery = shadowOf(activity).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component?.className)
        // A false is_model tells the gallery this pick is a clothes photo; the default of true
        // makes a missing extra fail the check.
        assertFalse(gallery.getBooleanExtra("is_model", true))
        // receiveResult hands the gallery's answer back as if the picker had returned, and the
        // picked path must reach the generate screen unchanged.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().putExtra("path_gallery", "/x/shirt.png"))
        val generate = shadowOf(activity).nextStartedActivity
        assertEquals(GenerateClothesActivity::class.java.name, generate.component?.className)
        assertEquals("/x/shirt.png", generate.getStringExtra("path"))
    }
}
