/*
 * Startup screen that first sets the premium flag from the user's subscriptions, then downloads
 * item data and moves on. checkPurchase resets the flag and connects the billing client, and every
 * callback path ends in loadData. The network request therefore runs after the billing outcome is
 * known, whether that outcome is success, error or disconnect. loadData stores the response in
 * Constants and through Utils, then either asks for an update or opens MainActivity. A failed
 * request or an empty body shows a dialog that can rerun loadData. Back presses are ignored, so
 * the screen is left only through those dialogs or the next screen.
 */
package com.solmevio.clotheschanger.scences.splash

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.solmevio.clotheschanger.BuildConfig
import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.data.remote.api.client.RetrofitClientData
import com.solmevio.clotheschanger.data.remote.api.model.ItemData
import com.solmevio.clotheschanger.scences.base.BaseActivity
import com.solmevio.clotheschanger.scences.main.MainActivity
import com.solmevio.clotheschanger.utils.Constants
import com.solmevio.clotheschanger.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : BaseActivity() {
    private lateinit var billingClient: BillingClient
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        checkPurchase()
    }

    private fun checkPurchase() {
        // create instance of billingClient
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener { billingResult, list -> }
            .build()
        // The flag is reset before connecting, so it stays false unless the query below finds a
        // qualifying subscription.
        Constants.setIsPremium(false)
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // initiate querying to get purchases
                    val purchase = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                    billingClient.queryPurchasesAsync(purchase) { billingResult, list ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                            // A purchase counts only if it is PURCHASED and its first product id
                            // is one of the three listed ids. The first match sets the flag and
                            // stops the loop. Example: with a pending weekly purchase and a
                            // purchased yearly one, the weekly is skipped and the yearly sets
                            // premium.
                            for (item in list) {
                                val productID = item.products[0]
                                if (item.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    if (productID == "solmevio_weekly" || productID == "solmevio_monthly" || productID == "solmevio_yearly") {
                                        Constants.setIsPremium(true)
                                        break
                                    }
                                }
                            }
                            loadData()
                        } else loadData()
                    }
                } else {
                    loadData()
                }
            }

            // When the service disconnects, startup goes on without waiting to reconnect, and the
            // flag keeps whatever value it already has.
            override fun onBillingServiceDisconnected() {
                loadData()
            }
        })


    }

    private fun loadData() {
        // The request passes the app's SHA-256 signature from Utils. enqueue runs it
        // asynchronously, and Retrofit on Android delivers the callbacks on the main thread, where
        // the dialogs are built.
        RetrofitClientData.getInstance().getItemClothes(Utils.getSignatureSHA256(this))
            .enqueue(object : Callback<ItemData> {
                override fun onResponse(call: Call<ItemData>, response: Response<ItemData>) {
                    // A non-success status and a null body both lead to the same retry dialog as a
                    // network failure.
                    if (response.isSuccessful) {
                        val data = response.body()
                        if (data != null) {
                            Constants.itemData = data
                            Utils.saveItemData(this@SplashActivity, data)
                            // a newer version than this build is available
                            if (BuildConfig.VERSION_CODE < data.version) {
                                showUpdateDialog()
                            }else gotoNextScreen()
                        }else showFailDialog()
                    }else showFailDialog()
                }
                override fun onFailure(call: Call<ItemData>, t: Throwable) {
                    showFailDialog()
                }
            })

    }

    private fun gotoNextScreen(){
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }
    /**
     * The dialog cannot be cancelled, so the user must pick retry or exit. Retry sends a fresh
     * request, and if that also fails, a new dialog appears.
     */
    private fun showFailDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.txt_connect_error))
        builder.setMessage(getString(R.string.txt_content_connect_error))
        builder.setCancelable(false)

        builder.setPositiveButton(getString(R.string.txt_retry)) { dialog, _ ->
            dialog.dismiss()
            loadData()
        }
        builder.setNegativeButton(getString(R.string.txt_exit)) { dialog, _ ->
            dialog.dismiss()
            // Exit kills this process and then calls System.exit, which ends the app at once
            // instead of only finishing activities.
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(1)
        }
        builder.setCancelable(false)
        builder.show()

    }

    private fun showUpdateDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.txt_title_update))
        builder.setMessage(getString(R.string.txt_content_update))
        builder.setCancelable(false)

        builder.setPositiveButton(getString(R.string.txt_update)) { dialog, _ ->
            dialog.dismiss()
            // Opens the store page for this package and then finishes the splash, so the app does
            // not continue to the main screen.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
            finish()
        }
        builder.setNegativeButton(getString(R.string.txt_later)) { dialog, _ ->
            dialog.dismiss()
            // finishAffinity closes every activity of this task, so choosing later leaves the app
            // instead of continuing.
            finishAffinity()
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * The empty override disables Back during startup.
     */
    override fun onBackPressed() {}
    override fun onDestroy() {
        super.onDestroy()
        // endConnection is wrapped in a try block, and any exception it throws is only printed, so
        // teardown still completes.
        try {
            billingClient.endConnection()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
