/*
 * Settings screen whose rows each start one action: opening the premium screen, composing a
 * feedback email, sharing a store link to this app, or opening the privacy policy. handleEvents
 * binds every row once, in onCreate. Each of the three helpers builds an implicit Intent and
 * catches the failure when it cannot be started. A device without a matching app then gets a toast
 * or a printed stack trace instead of a crash. The premium row starts an explicit activity of this
 * app and has no such catch.
 */
package com.solmevio.clotheschanger.scences.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import com.solmevio.clotheschanger.R
import com.solmevio.clotheschanger.extensions.showShort
import com.solmevio.clotheschanger.scences.base.BaseActivity
import com.solmevio.clotheschanger.scences.premium.PremiumActivity

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        handleEvents()
    }

    private fun handleEvents() {
        findViewById<RelativeLayout>(R.id.btnPremium).setOnClickListener {
            startActivity(Intent(this, PremiumActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.btnFeedback).setOnClickListener {
            sendFeedbackEmail(this)
        }
        findViewById<LinearLayout>(R.id.btnShareFriend).setOnClickListener {
            shareApp()
        }
        findViewById<LinearLayout>(R.id.btnPolicy).setOnClickListener {
            openUrl("https://privacy.example/privacy-policy.html")
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }


    /**
     * ACTION_SENDTO with a bare "mailto:" data URI limits the targets to email apps. The
     * recipient, subject and body travel as extras rather than inside the URI.
     */
    private fun sendFeedbackEmail(context: Context) {
        val emailIntent =
            Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf("feedback@mail.example")
        )
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback SolmeVio")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Feedback Content")
        // If starting the chooser throws ActivityNotFoundException, a short message is shown and
        // the screen stays open.
        try {
            context.startActivity(
                Intent.createChooser(
                    emailIntent,
                    "Feedback SolmeVio"
                )
            )
        } catch (ex: ActivityNotFoundException) {
            showShort(this, "Email application not found.")
        }
    }

    /**
     * The catch takes any Exception, not only a missing handler. A malformed URI or a device with
     * no browser both end in the long toast plus a printed stack trace.
     */
    private fun openUrl(urlString: String) {
        try {
            val url = Uri.parse(urlString)
            startActivity(Intent(Intent.ACTION_VIEW, url))
        } catch (anf: Exception) {
            Toast.makeText(
                this,
                "No application can handle this request. Please install a webbrowser",
                Toast.LENGTH_LONG
            )
                .show()
            anf.printStackTrace()
        }
    }

    /**
     * Shares plain text, a greeting followed by a store link built from this app's packageName,
     * through a chooser. The subject is the app_name string. Any exception is only printed.
     */
    private fun shareApp() {
        try {
            val i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            i.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
            val sAux =
                "\nHi! I Just checked this app in play store, You must try it out:\n\n"
            val linkPlaystore =
                "https://play.google.com/store/apps/details?id=" + packageName
            // trimIndent drops the blank first line that comes from the leading "\n". It finds no
            // common indent, because the link line has none. The shared text therefore starts with
            // "Hi!", then has a blank line, then the link.
            i.putExtra(Intent.EXTRA_TEXT, (sAux + linkPlaystore).trimIndent())
            startActivity(Intent.createChooser(i, "Share App"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
