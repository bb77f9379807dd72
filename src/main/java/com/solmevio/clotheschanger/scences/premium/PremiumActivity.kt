/*
 * Runs a subscription paywall on Google Play Billing with weekly, monthly and yearly plans.
 * onCreate calls initData, which builds the billing client with a purchase listener and connects.
 * After a successful connection, showSubProducts fetches the three products, stores them in the
 * three detail fields and fills in the price labels. Tapping a plan row or the subscribe button
 * launches the purchase flow for the chosen plan; mIndex carries the choice from the rows to the
 * button. Purchases come back through the listener, or through the onResume query, and are then
 * acknowledged; on success the global premium flag is set and the screen closes.
 */
package com.solmevio.clotheschanger.scences.premium

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.bumptech.glide.Glide
import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.extensions.gone
import com.solmevio.clotheschanger.extensions.visible
import com.solmevio.clotheschanger.scences.base.BaseActivity
import com.solmevio.clotheschanger.utils.Constants

class PremiumActivity : BaseActivity(){
    /**
     * Selected plan: 1 is weekly and 2 is monthly; the btnSub handler treats any other value, here
     * 3, as yearly. Starting at 2 makes monthly the default for btnSub.
     */
    private var mIndex = 2
    /**
     * The three detail fields stay null until showSubProducts receives results, so plan taps
     * before then change the highlight but launch nothing.
     */
    private var mSubProductDetails1: ProductDetails? = null
    private var mSubProductDetails2: ProductDetails? = null
    private var mSubProductDetails3: ProductDetails? = null
    /**
     * Assigned in initData during onCreate, which always runs before onResume and onDestroy read
     * it.
     */
    private lateinit var billingClient: BillingClient
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)
        initData()
        handleEvents()
    }

    override fun onResume() {
        super.onResume()
        // Each resume re-queries owned subscriptions, so a purchase finished while this listener
        // was not attached still gets acknowledged here.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build(),
        ) { billingResult,
            list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in list) {
                    // Only completed, unacknowledged purchases are passed on. A PENDING purchase
                    // is skipped until a later query reports it as PURCHASED.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                        handleBuyCodePurchase(purchase)
                    }
                }
            }
        }
    }

    private fun initData() {
        // Receives the result of every launchBillingFlow. Any non-OK response, or a null list, is
        // ignored, so the screen simply stays open.
        val purchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (purchase in purchases) {
                        handleBuyCodePurchase(purchase)
                    }
                }
            }
        // enablePendingPurchases lets slow payment methods report purchases as PENDING instead of
        // failing them.
        billingClient =
            BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build()
        // Connecting is asynchronous; product details and prices load only after setup reports OK.
        establishConnection()

        Glide.with(this).load("${Constants.baseUrl}data/solmevio/premium/premium.webp").into(findViewById(R.id.imgTop))
        // Constants.isPremium is the global flag that purchaseSuccess sets. When it is already
        // true, the purchase controls are swapped for the pro layout, but billing still connects
        // and loads prices.
        if (Constants.isPremium) {
            findViewById<LinearLayout>(R.id.layoutBottom).gone()
            findViewById<LinearLayout>(R.id.layoutPro).visible()
        }
    }

    private fun handleEvents() {
        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            finish()
        }
        // Each plan row both moves the highlight to itself and starts the purchase for that plan
        // straight away, if its details have loaded.
        findViewById<RelativeLayout>(R.id.btnWeekly).setOnClickListener {
            mIndex = 1
            findViewById<RelativeLayout>(R.id.btnWeekly).setBackgroundResource(R.drawable.bg_item_premium_selected)
            findViewById<RelativeLayout>(R.id.btnMonthly).setBackgroundResource(R.drawable.bg_item_premium_regular)
            findViewById<RelativeLayout>(R.id.btnYearly).setBackgroundResource(R.drawable.bg_item_premium_regular)
            // The best-price badge uses its highlighted background only while monthly is selected;
            // the weekly and yearly handlers switch it to the regular one.
            findViewById<TextView>(R.id.txtBestPrice).setBackgroundResource(R.drawable.bg_text_best_price_regular)
            findViewById<ImageView>(R.id.imgCheckWeekly).setImageResource(R.drawable.ic_checked)
            findViewById<ImageView>(R.id.imgCheckMonthly).setImageResource(R.drawable.ic_unchecked)
            findViewById<ImageView>(R.id.imgCheckYearly).setImageResource(R.drawable.ic_unchecked)
            mSubProductDetails1?.let { it1 -> launchPurchaseFlowSub(it1) }
            findViewById<ImageView>(R.id.imgCheckWeekly).setImageResource(R.drawable.ic_checked)
        }
        findViewById<RelativeLayout>(R.id.btnMonthly).setOnClickListener {
            mIndex = 2
            findViewById<RelativeLayout>(R.id.btnMonthly).setBackgroundResource(R.drawable.bg_item_premium_selected)
            findViewById<RelativeLayout>(R.id.btnWeekly).setBackgroundResource(R.drawable.bg_item_premium_regular)
            findViewById<RelativeLayout>(R.id.btnYearly).setBackgroundResource(R.drawable.bg_item_premium_regular)
            findViewById<TextView>(R.id.txtBestPrice).setBackgroundResource(R.drawable.bg_text_best_price)
            findViewById<ImageView>(R.id.imgCheckMonthly).setImageResource(R.drawable.ic_checked)
            findViewById<ImageView>(R.id.imgCheckWeekly).setImageResource(R.drawable.ic_unchecked)
            findViewById<ImageView>(R.id.imgCheckYearly).setImageResource(R.drawable.ic_unchecked)
            mSubProductDetails2?.let { it1 -> launchPurchaseFlowSub(it1) }
        }
        findViewById<RelativeLayout>(R.id.btnYearly).setOnClickListener {
            mIndex = 3
            findViewById<RelativeLayout>(R.id.btnYearly).setBackgroundResource(R.drawable.bg_item_premium_selected)
            findViewById<RelativeLayout>(R.id.btnMonthly).setBackgroundResource(R.drawable.bg_item_premium_regular)
            findViewById<RelativeLayout>(R.id.btnWeekly).setBackgroundResource(R.drawable.bg_item_premium_regular)
            findViewById<TextView>(R.id.txtBestPrice).setBackgroundResource(R.drawable.bg_text_best_price_regular)
            findViewById<ImageView>(R.id.imgCheckYearly).setImageResource(R.drawable.ic_checked)
            findViewById<ImageView>(R.id.imgCheckMonthly).setImageResource(R.drawable.ic_unchecked)
            findViewById<ImageView>(R.id.imgCheckWeekly).setImageResource(R.drawable.ic_unchecked)
            mSubProductDetails3?.let { it1 -> launchPurchaseFlowSub(it1) }
        }
        // Re-launches the purchase for the plan last chosen. With the default mIndex of 2 and no
        // row tapped, this buys monthly.
        findViewById<CardView>(R.id.btnSub).setOnClickListener {
            when (mIndex) {
                1 -> {
                    mSubProductDetails1?.let { it1 -> launchPurchaseFlowSub(it1) }
                }

                2 -> {
                    mSubProductDetails2?.let { it1 -> launchPurchaseFlowSub(it1) }
                }

                else -> {
                    mSubProductDetails3?.let { it1 -> launchPurchaseFlowSub(it1) }
                }
            }
        }
    }

    private fun establishConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any non-OK setup result leaves the detail fields null, so every purchase button
                // does nothing.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    showSubProducts()
                }
            }

            // Reconnect whenever the billing service drops
            override fun onBillingServiceDisconnected() {
                // Retries immediately on every disconnect, with no delay and no retry limit.
                establishConnection()
            }
        })
    }

    private fun launchPurchaseFlow(productDetails: ProductDetails) {
        val productDetailsParamsList =
            listOf(
                ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build(),
            )
        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
        billingClient.launchBillingFlow(
            this,
            billingFlowParams,
        )
    }

    /**
     * Subscriptions need an offer token; the first offer in subscriptionOfferDetails is always
     * used. A null offer list fails the !! and an empty one fails [0]. Both exceptions are caught
     * and printed, so no billing flow opens.
     */
    private fun launchPurchaseFlowSub(productDetails: ProductDetails) {
        try {
            productDetails.subscriptionOfferDetails
            val productDetailsParamsList =
                listOf(
                    ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(productDetails.subscriptionOfferDetails!![0].offerToken)
                        .build(),
                )

            val billingFlowParams =
                BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()
            // Launch the billing flow
            billingClient.launchBillingFlow(this, billingFlowParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Purchases are acknowledged here. An already acknowledged purchase makes this method do
     * nothing, so it never sets the premium flag.
     */
    private fun handleBuyCodePurchase(purchases: Purchase) {
        if (!purchases.isAcknowledged) {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchases.purchaseToken)
                    .build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only the first product ID of the purchase is checked, against the same three
                    // IDs queried in showSubProducts. Any other ID is acknowledged without setting
                    // premium.
                    when (purchases.products[0]) {
                        "solmevio_weekly", "solmevio_monthly", "solmevio_yearly" -> {
                            purchaseSuccess()
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag lives in the shared Constants object, so it outlasts this activity; finish returns
     * to the previous screen.
     */
    private fun purchaseSuccess() {
        Constants.isPremium = true
        finish()
    }

    /**
     * Requests details for the three subscription IDs in one query. The result fills the detail
     * fields that the buttons and the purchase flow read.
     */
    fun showSubProducts() {
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("solmevio_weekly")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("solmevio_monthly")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("solmevio_yearly")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    ),
                )
                .build()
        // The loop runs over the returned list without checking billingResult, and each product is
        // matched by ID, not by position. An ID missing from the list leaves its field null and
        // its price label unchanged.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            for (productDetails in productDetailsList) {
                when (productDetails.productId) {
                    "solmevio_weekly" -> {
                        mSubProductDetails1 = null
                        mSubProductDetails1 = productDetails
                        // post queues the label update on the view's UI thread, since it is made
                        // from inside the billing callback.
                        findViewById<TextView>(R.id.txtWeeklyPrice).post {
                            // Shows the formatted price of the first pricing phase of the first
                            // offer. For example, an offer whose first phase is priced "$4.99"
                            // puts "$4.99" on the weekly label.
                            findViewById<TextView>(R.id.txtWeeklyPrice).text =
                                mSubProductDetails1!!.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
                        }
                    }

                    "solmevio_monthly" -> {
                        mSubProductDetails2 = null
                        mSubProductDetails2 = productDetails
                        findViewById<TextView>(R.id.txtMonthlyPrice).post {
                            findViewById<TextView>(R.id.txtMonthlyPrice).text =
                                mSubProductDetails2!!.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
                        }

                    }

                    "solmevio_yearly" -> {
                        mSubProductDetails3 = null
                        mSubProductDetails3 = productDetails
                        findViewById<TextView>(R.id.txtYearlyPrice).post {
                            findViewById<TextView>(R.id.txtYearlyPrice).text =
                                mSubProductDetails3!!.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
                        }
                    }
                }
            }
        }
    }

    /**
     * endConnection is wrapped so that an exception from the billing client cannot escape
     * onDestroy; it is only printed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            billingClient.endConnection()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
