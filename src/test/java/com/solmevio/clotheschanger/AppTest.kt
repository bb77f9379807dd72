package com.solmevio.clotheschanger

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.solmevio.clotheschanger.data.remote.api.model.ItemData
import com.solmevio.clotheschanger.utils.Constants
import java.io.ByteArrayOutputStream
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, its clock moving with real time so that delayed polls come due, until done. */
fun idleUntil(what: String, seconds: Int = 15, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

fun click(view: View) {
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The screen that activity starts next, once it has started one; it must be of type. */
fun nextScreen(activity: Activity, type: Class<*>, seconds: Int = 15): Intent {
    var intent: Intent? = null
    idleUntil(type.simpleName, seconds) { intent = shadowOf(activity).nextStartedActivity; intent != null }
    assertEquals(type.name, intent!!.component?.className)
    return intent
}

/** The row at position of a list, once it is laid out. */
fun row(list: RecyclerView, position: Int): View {
    idleUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** A scripted server in place of the app's, and the app's state reset before each test. */
abstract class AppTest {
    lateinit var server: MockWebServer

    @Before
    fun startServer() {
        server = MockWebServer()
        server.start()
        Constants.baseUrl = server.url("/").toString()
        Constants.itemData = null
        Constants.isPremium = false
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    fun catalogue(): ItemData = Gson().fromJson(CATALOGUE, ItemData::class.java)

    /** Answers each request by its path, as the server would. */
    fun serve(answer: (String) -> MockResponse) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request.path!!)
        }
    }

    fun json(body: String): MockResponse = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    fun png(width: Int = 40, height: Int = 60): MockResponse {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(out.toByteArray()))
    }

    companion object {
        const val CATALOGUE = """{"female_clothes":[{"id":"f1","title":"Dresses","total":3,"premium":false},
            {"id":"f2","title":"Party","total":2,"premium":true}],
            "male_clothes":[{"id":"m1","title":"Shirts","total":2,"premium":false}],
            "version_code":9,"number_ads":3,"credit":5}"""
    }
}
