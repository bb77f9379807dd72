/*
 * Drives the clothes list screen under Robolectric against the mock web server from AppTest,
 * opening it with the id, title, total and premium extras that a category tap supplies. The tests
 * cover four cases: a tapped row downloads its picture and passes the file path to the generate
 * screen; a failed download shows an alert whose button tries again; a screen destroyed
 * mid-download starts nothing; and a premium category sends the user to the premium screen.
 */
package com.solmevio.clotheschanger

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.solmevio.clotheschanger.scences.generate_clothes.GenerateClothesActivity
import com.solmevio.clotheschanger.scences.list_clothes.ListClothesActivity
import com.solmevio.clotheschanger.scences.premium.PremiumActivity
import java.io.File
import java.util.concurrent.CountDownLatch
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ListClothesTest : AppTest() {
    /**
     * A total of 3 is what the first test checks as the adapter's item count.
     */
    private fun open(premium: Boolean): ActivityController<ListClothesActivity> {
        val intent = Intent().putExtra("id", "f1").putExtra("title", "Dresses").putExtra("total", 3)
            .putExtra("premium", premium)
        return Robolectric.buildActivity(ListClothesActivity::class.java, intent).setup()
    }

    @Test
    fun pictureDownloadsAndOpensGenerate() {
        // Only this one path answers, so reaching the generate screen proves that row 1 asked for
        // f1_2.png and not some other file.
        serve { path -> if (path == "/data/items/f1/f1_2.png") png() else MockResponse().setResponseCode(404) }
        val activity = open(premium = false).get()
        val list = activity.findViewById<RecyclerView>(R.id.rvClothes)
        assertEquals(3, list.adapter!!.itemCount)
        click(row(list, 1))
        val next = nextScreen(activity, GenerateClothesActivity::class.java)
        assertTrue(File(next.getStringExtra("path")!!).length() > 0)
    }

    @Test
    fun failedDownloadShowsAlertWhoseRetryDownloadsAgain() {
        var up = false
        // The server thread reads `up` on each request, so setting it after the alert appears
        // makes only the retry succeed.
        serve { if (up) png() else MockResponse().setResponseCode(500) }
        val activity = open(premium = false).get()
        click(row(activity.findViewById(R.id.rvClothes), 0))
        idleUntil("alert") { activity.dialogAlert.isShowing }
        up = true
        click(activity.dialogAlert.findViewById(R.id.btnAction))
        nextScreen(activity, GenerateClothesActivity::class.java)
    }

    @Test
    fun leavingDuringTheDownloadOpensNothing() {
        val answer = CountDownLatch(1)
        // The server thread blocks on the latch, which keeps the download pending while the screen
        // is torn down.
        serve { answer.await(); png() }
        val screen = open(premium = false)
        val activity = screen.get()
        click(row(activity.findViewById(R.id.rvClothes), 0))
        screen.pause().stop().destroy()
        answer.countDown()
        // A clothes_ file in the cache shows that the download finished after destroy; the sleep
        // and the main-looper idle then let any late callback run before the check that nothing
        // was started.
        idleUntil("download") { activity.cacheDir.list()!!.any { it.startsWith("clothes_") } }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun premiumCategoryNeedsPremium() {
        val activity = open(premium = true).get()
        click(row(activity.findViewById(R.id.rvClothes), 0))
        assertEquals(PremiumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
