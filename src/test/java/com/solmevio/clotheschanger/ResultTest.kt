/*
 * Tests the result screen and the saved screen that follows it. The result screen is opened with a
 * generated image URL and an original image URL, both served by the mock server. Download must
 * write a JPEG into filesDir and copy it to the public Pictures folder, and pressing the flip
 * image must fetch the original. HD is for premium users only: it sends a create call, then polls
 * a query call until an image URL appears, and a server error or dropped connection ends in an
 * alert. The last test checks that sharing a saved file uses a content URI from the app's file
 * provider.
 */
package com.solmevio.clotheschanger

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import com.solmevio.clotheschanger.scences.premium.PremiumActivity
import com.solmevio.clotheschanger.scences.result.ResultActivity
import com.solmevio.clotheschanger.scences.saved.SavedActivity
import com.solmevio.clotheschanger.utils.Constants
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultTest : AppTest() {
    private fun open(): ResultActivity {
        val intent = Intent().putExtra("url", server.url("/result.png").toString())
            .putExtra("url_original", server.url("/original.png").toString())
        return Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
    }

    /**
     * HD counts as shown when the second result tab's background is the selected drawable.
     */
    private fun hdSelected(activity: ResultActivity) =
        shadowOf(activity.findViewById<TextView>(R.id.txtResult2).background).createdFromResId == R.drawable.bg_select_result_select

    @Test
    fun downloadSavesJpegAndOpensSaved() {
        // Both result.png and original.png get an image; any other path gets 404.
        serve { path -> if (path.endsWith(".png")) png() else MockResponse().setResponseCode(404) }
        val activity = open()
        click(activity.findViewById<TextView>(R.id.btnDownload))
        val saved = File(nextScreen(activity, SavedActivity::class.java).getStringExtra("path")!!)
        // The saved file must sit in filesDir's SolmeVioResult folder, and the Pictures copy must
        // have the same name and length.
        assertEquals(File(activity.filesDir, "SolmeVioResult"), saved.parentFile)
        assertTrue(saved.length() > 0)
        val copy = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.name)
        assertEquals(saved.length(), copy.length())
    }

    @Test
    fun holdingFlipShowsTheOriginal() {
        serve { png() }
        val activity = open()
        val flip = activity.findViewById<ImageView>(R.id.imgFlip)
        val now = SystemClock.uptimeMillis()
        flip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        idleUntil("original requested") {
            // takeRequest with a zero timeout returns null once the queue is empty, which ends
            // generateSequence. Each poll therefore drains the requests recorded so far and
            // consumes them.
            generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }.any { it.path == "/original.png" }
        }
        flip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // After the finger lifts, the flip image is back at full opacity.
        assertEquals(1f, flip.alpha)
    }

    @Test
    fun hdNeedsPremium() {
        val activity = open()
        click(activity.findViewById<TextView>(R.id.txtResult2))
        assertEquals(PremiumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun hdPollsUntilItsLinkComes() {
        Constants.isPremium = true
        var queries = 0
        // The first query answers with an empty imageUrls list and the second with the HD link.
        // queries therefore reaches 2 only if the screen polls again after an empty answer.
        serve { path ->
            when (path) {
                "/api/super_resolution/create" -> json("""{"c":0,"d":{"async":true,"jobId":"j1"},"m":"ok"}""")
                "/api/super_resolution/query" ->
                    json("""{"c":0,"d":{"async":true,"jobId":"j1","imageUrls":[${if (++queries < 2) "" else "\"${server.url("/hd.png")}\""}]}}""")
                else -> png()
            }
        }
        val activity = open()
        click(activity.findViewById<TextView>(R.id.txtResult2))
        idleUntil("HD shown") { hdSelected(activity) }
        assertEquals(2, queries)
        // Drains every recorded request, in arrival order, so the create and query calls can be
        // inspected.
        val requests = generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }.toList()
        val create = requests.first { it.path == "/api/super_resolution/create" }
        // The create body carries the result URL, and its headers carry the package name, a
        // 64-character token and a user id that the query must repeat.
        assertEquals("""{"imageUrls":["${server.url("/result.png")}"]}""", create.body.readUtf8())
        assertEquals("com.solmevio.clotheschanger", create.getHeader("package"))
        assertEquals(64, create.getHeader("token")!!.length)
        val query = requests.first { it.path == "/api/super_resolution/query" }
        assertEquals("""{"jobId":"j1"}""", query.body.readUtf8())
        assertEquals(create.getHeader("user_id"), query.getHeader("user_id"))
    }

    @Test
    fun failedHdShowsAlert() {
        Constants.isPremium = true
        serve { path -> if (path.startsWith("/api/")) MockResponse().setResponseCode(500) else png() }
        val activity = open()
        click(activity.findViewById<TextView>(R.id.txtResult2))
        idleUntil("alert") { activity.dialogAlert.isShowing }
        assertTrue(!hdSelected(activity))
    }

    @Test
    fun droppedHdConnectionShowsAlert() {
        Constants.isPremium = true
        var created = false
        var queried = false
        serve { path ->
            when {
                // While created is false, create falls through to the disconnect branch, so the
                // first tap fails at create. After the retry, create succeeds and the query drops,
                // and queried records a drop that happened after a successful create.
                path == "/api/super_resolution/create" && created -> json("""{"c":0,"d":{"async":true,"jobId":"j1"},"m":"ok"}""")
                path.startsWith("/api/") -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START).also { queried = created }
                else -> png()
            }
        }
        val activity = open()
        click(activity.findViewById<TextView>(R.id.txtResult2))
        idleUntil("create alert") { activity.dialogAlert.isShowing }
        created = true
        click(activity.dialogAlert.findViewById(R.id.btnAction))
        // Requiring queried stops the first alert from satisfying this wait.
        idleUntil("query alert") { queried && activity.dialogAlert.isShowing }
        assertTrue(!hdSelected(activity))
    }

    @Test
    fun savedSharesThroughTheProvider() {
        // A plain activity is built only to reach filesDir, so the file exists before
        // SavedActivity starts.
        val app = Robolectric.buildActivity(android.app.Activity::class.java).get()
        val file = File(File(app.filesDir, "SolmeVioResult").apply { mkdirs() }, "solmevio_1.jpg").apply { writeText("jpeg") }
        val activity = Robolectric.buildActivity(SavedActivity::class.java, Intent().putExtra("path", file.path)).setup().get()
        click(activity.findViewById<TextView>(R.id.btnShare))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The expected URI puts the file under the provider path "results" of the package's
        // ".provider" authority, keeping its name.
        assertEquals("content://com.solmevio.clotheschanger.provider/results/solmevio_1.jpg", uri.toString())
    }
}
