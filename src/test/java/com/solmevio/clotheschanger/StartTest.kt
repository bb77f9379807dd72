/*
 * Tests the splash screen's start-up. It fetches the catalogue from the mock server, saves it,
 * checks the subscription store and then opens the main screen. A newer version_code in the
 * catalogue shows an update dialog whose buttons either open the store page or leave the app. An
 * error status or an unparsable body shows a retry dialog that loads again. PaidStore, which
 * SettingsPremiumTest also uses, replaces BillingClient so the store reports a held,
 * unacknowledged monthly subscription.
 */
package com.solmevio.clotheschanger

import android.app.AlertDialog
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryPurchasesParams
import com.solmevio.clotheschanger.scences.main.MainActivity
import com.solmevio.clotheschanger.scences.splash.SplashActivity
import com.solmevio.clotheschanger.utils.Constants
import com.solmevio.clotheschanger.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    private fun nextActivity(activity: SplashActivity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun catalogueOpensMainScreenAndIsSaved() {
        Constants.isPremium = true // the unpaid store resets it
        server.enqueue(json(CATALOGUE))
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil("main screen") { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, nextActivity(activity)?.component?.className)
        assertEquals("Dresses", Constants.itemData!!.femaleClothes[0].title)
        assertFalse(Constants.isPremium)
        val request = server.takeRequest()
        assertEquals("/data/items/items.json?signature=", request.path)
        // the next start reads the saved catalogue back
        assertEquals(2, Utils.loadItemData(activity)!!.femaleClothes.size)
    }

    @Test
    fun newerVersionShowsUpdateDialog() {
        // Only version_code differs from the catalogue that opens the main screen, so that field
        // alone brings up the dialog.
        server.enqueue(json(CATALOGUE.replace("\"version_code\":9", "\"version_code\":10")))
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil("update dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.txt_title_update), shadowOf(dialog).title)
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        val store = nextActivity(activity)!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.data.toString().endsWith("id=com.solmevio.clotheschanger"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun laterLeavesTheApp() {
        server.enqueue(json(CATALOGUE.replace("\"version_code\":9", "\"version_code\":10")))
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil("update dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE))
        assertTrue(activity.isFinishing)
        assertEquals(null, nextActivity(activity))
    }

    @Test
    fun errorAnswerShowsRetryDialogThatLoadsAgain() {
        // Three answers queue in order: a 500, then a 200 whose body does not parse, then the
        // catalogue. Two error dialogs must therefore be retried, and a request count of 3
        // confirms exactly one request per attempt.
        server.enqueue(json("oops").setResponseCode(500))
        server.enqueue(json("not json"))
        server.enqueue(json(CATALOGUE))
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        for (attempt in 1..2) {
            // Checking isShowing stops the second round from picking up the first dialog, which
            // its button has already dismissed.
            idleUntil("error dialog $attempt") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(activity.getString(R.string.txt_connect_error), shadowOf(dialog).title)
            click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        }
        idleUntil("main screen") { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, nextActivity(activity)?.component?.className)
        assertEquals(3, server.requestCount)
    }

    @Test
    @Config(shadows = [PaidStore::class], instrumentedPackages = ["com.android.billingclient.api"])
    fun purchasedSubscriptionMakesUserPremium() {
        server.enqueue(json(CATALOGUE))
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil("main screen") { activity.isFinishing }
        assertTrue(Constants.isPremium)
    }

    /** Test code only: a store in which the user holds an unacknowledged monthly subscription. */
    @Implements(BillingClient::class)
    class PaidStore {
        @Implementation
        fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
            // purchaseState 1 together with acknowledged false gives the app a purchased but
            // unacknowledged subscription, which it must acknowledge.
            val purchase = Purchase(
                """{"productIds":["solmevio_monthly"],"purchaseState":1,"purchaseToken":"t1","acknowledged":false}""", "")
            listener.onQueryPurchasesResponse(ok(), mutableListOf(purchase))
        }

        @Implementation
        fun acknowledgePurchase(
            params: com.android.billingclient.api.AcknowledgePurchaseParams,
            listener: com.android.billingclient.api.AcknowledgePurchaseResponseListener
        ) {
            listener.onAcknowledgePurchaseResponse(ok())
        }

        companion object {
            /**
             * BillingResult's Int constructor is reached through reflection and made accessible,
             * to build a result carrying the OK code for both listeners.
             */
            fun ok(): BillingResult = BillingResult::class.java.getDeclaredConstructor(Int::class.java)
                .apply { isAccessible = true }.newInstance(BillingClient.BillingResponseCode.OK)
        }
    }
}
