package com.solmevio.clotheschanger

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.solmevio.clotheschanger.scences.generate_clothes.GenerateClothesActivity
import com.solmevio.clotheschanger.scences.list_clothes.ListClothesActivity
import com.solmevio.clotheschanger.scences.premium.PremiumActivity
import java.io.File
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListClothesTest : AppTest() {
    private fun open(premium: Boolean): ListClothesActivity {
        val intent = Intent().putExtra("id", "f1").putExtra("title", "Dresses").putExtra("total", 3)
            .putExtra("premium", premium)
        return Robolectric.buildActivity(ListClothesActivity::class.java, intent).setup().get()
    }

    @Test
    fun pictureDownloadsAndOpensGenerate() {
        serve { path -> if (path == "/data/items/f1/f1_2.png") png() else MockResponse().setResponseCode(404) }
        val activity = open(premium = false)
        val list = activity.findViewById<RecyclerView>(R.id.rvClothes)
        assertEquals(3, list.adapter!!.itemCount)
        click(row(list, 1))
        val next = nextScreen(activity, GenerateClothesActivity::class.java)
        assertTrue(File(next.getStringExtra("path")!!).length() > 0)
    }

    @Test
    fun failedDownloadShowsAlertWhoseRetryDownloadsAgain() {
        var up = false
        serve { if (up) png() else MockResponse().setResponseCode(500) }
        val activity = open(premium = false)
        click(row(activity.findViewById(R.id.rvClothes), 0))
        idleUntil("alert") { activity.dialogAlert.isShowing }
        up = true
        click(activity.dialogAlert.findViewById(R.id.btnAction))
        nextScreen(activity, GenerateClothesActivity::class.java)
    }

    @Test
    fun premiumCategoryNeedsPremium() {
        val activity = open(premium = true)
        click(row(activity.findViewById(R.id.rvClothes), 0))
        assertEquals(PremiumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
