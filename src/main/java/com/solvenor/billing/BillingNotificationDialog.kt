/*
 * Turns a Play Billing result into a notification dialog with a title, a message, a coloured
 * header and an optional action button. with() inflates the layout first, so billingCode() can
 * fill the bound views. billingCode() picks the strings, colour and action code from the response
 * code, and for some codes from the purchase state or from the pending list in BillingCache.
 * show() then creates the AlertDialog that both button handlers dismiss. Listeners are attached
 * through chained setters that return this.
 */
package com.solvenor.billing

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.solvenor.billinglibrary.R

class BillingNotificationDialog private constructor(context: Context) {
    private val builder: AlertDialog.Builder = AlertDialog.Builder(context)
    private var rootView: View? = null
    /**
     * Assigned in show() and dismissed by both button handlers, which can only fire once the
     * dialog is visible.
     */
    private lateinit var dialog: AlertDialog

    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var btnAction: Button
    private lateinit var btnClose: Button
    private lateinit var lnTitle: LinearLayout
    private lateinit var lnContent: LinearLayout

    /**
     * These defaults are used when billingCode() gets a response code with no branch: a generic
     * title and message, a red header, and action code 0, which hides the button. A later call
     * with such a code keeps whatever the previous call set.
     */
    private var titleResId = R.string.billing_notification
    private var messageResId = R.string.some_thing_went_wrong
    private var billingActionCode = 0
    /**
     * Read only when the action code is not NOT_THING, and every branch that sets such a code also
     * sets this.
     */
    private var actionResId = R.string.some_thing_went_wrong
    private var statusColorResId = R.color.red_error

    private var onDialogCloseListener: OnDialogCloseListener? = null
    private var onPerformActionListener: OnPerformActionListener? = null

    @SuppressLint("InflateParams")
    fun inflateView() {
        // The view is inflated and set on the builder only on the first call, so repeated calls
        // reuse the same views.
        if (rootView == null) {
            rootView = LayoutInflater.from(builder.context)
                .inflate(R.layout.dlg_billing_notification_dialog, null)
            builder.setView(rootView)
        }
        // A View can have only one parent, so a view still attached to an earlier dialog is
        // detached before the builder's next create() adds it again.
        if (rootView?.parent != null) {
            (rootView?.parent as ViewGroup?)?.removeView(rootView)
        }
        tvTitle = rootView!!.findViewById(R.id.tvTitle)
        tvMessage = rootView!!.findViewById(R.id.tvMessage)
        btnAction = rootView!!.findViewById(R.id.btnPerformAction)
        btnClose = rootView!!.findViewById(R.id.btnClose)
        lnTitle = rootView!!.findViewById(R.id.ln_title)
        lnContent = rootView!!.findViewById(R.id.ln_content)
        // Listeners are read when the click happens, so setters called after with() still take
        // effect.
        btnClose.setOnClickListener {
            dialog.dismiss()
            onDialogCloseListener?.onClose()
        }
        // The action button passes the stored action code to the action listener after dismissing,
        // for example 1 after SERVICE_DISCONNECTED.
        btnAction.setOnClickListener {
            dialog.dismiss()
            onPerformActionListener?.onPerformAction(billingActionCode)
        }
        // Rounds the content container with a radius of 8 passed through DisplayUtils.dp2px.
        makeRound(lnContent, 8)

    }

    private fun makeRound(view: View, radius: Int) {
        view.outlineProvider = object : ViewOutlineProvider() {
            // The rectangle is rebuilt from the view's current width and height each time the
            // outline is requested, so it follows layout changes.
            override fun getOutline(view: View, outline: Outline?) {
                outline?.setRoundRect(0, 0, view.width, view.height, DisplayUtils.dp2px(radius))
            }
        }
        // Without clipping, the outline would only shape the shadow, and children would draw past
        // the rounded corners.
        view.clipToOutline = true
    }

    companion object {
        fun with(context: Context): BillingNotificationDialog {
            val billingNotificationDialog = BillingNotificationDialog(context)
            billingNotificationDialog.inflateView()
            return billingNotificationDialog
        }
    }

    /**
     * Show billing error message
     *
     * @param billingResult: error while processing billing service
     * @param purchase Purchase object
     * @param sku product sku
     */
    fun billingCode(
        billingResult: BillingResult,
        purchase: Purchase?,
        sku: SkuDetails
    ): BillingNotificationDialog {
        // Each branch sets the action code, title, message and header colour. Branches with no
        // action leave actionResId untouched because the button is hidden.
        when (billingResult.responseCode) {

            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                billingActionCode = BillingActionCode.RECONNECT_BILLING_SERVICE
                titleResId = R.string.service_disconnect
                messageResId = R.string.service_disconnect_message
                actionResId = R.string.retry
                statusColorResId = R.color.red_error
            }

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                billingActionCode = BillingActionCode.RETRY
                titleResId = R.string.service_unavailable
                messageResId = R.string.service_unavailable_message
                actionResId = R.string.retry
                statusColorResId = R.color.red_error
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                billingActionCode = BillingActionCode.NOT_THING
                titleResId = R.string.billing_unavailable
                messageResId = R.string.billing_unavailable_message
                statusColorResId = R.color.red_error
            }

            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                billingActionCode = BillingActionCode.NOT_THING
                titleResId = R.string.feature_not_support
                messageResId = R.string.feature_not_support_message
                statusColorResId = R.color.red_error
            }

            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                billingActionCode = BillingActionCode.NOT_THING
                titleResId = R.string.item_unavailable
                messageResId = R.string.item_unavailable_message
                statusColorResId = R.color.red_error
            }

            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                billingActionCode = BillingActionCode.NOT_THING
                titleResId = R.string.develop_error
                messageResId = R.string.develop_error_message
                statusColorResId = R.color.red_error
            }

            BillingClient.BillingResponseCode.ERROR -> {
                billingActionCode = BillingActionCode.NOT_THING
                titleResId = R.string.error
                messageResId = R.string.error_message
                statusColorResId = R.color.red_error
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                billingActionCode = BillingActionCode.NOT_THING
                titleResId = R.string.purchase_canceled
                messageResId = R.string.purchase_canceled_by_user
                statusColorResId = R.color.amber_500
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Example: if a cached pending purchase lists this product id, the dialog reports
                // it as pending in amber with no button. Otherwise it reports ownership in green
                // with an Open on Google Play action (code 2).
                if (BillingCache.getInstance().isPending(sku.sku)) {
                    billingActionCode = BillingActionCode.NOT_THING
                    titleResId = R.string.purchase_pending
                    messageResId = R.string.purchase_pending_message
                    statusColorResId = R.color.amber_500
                } else {
                    billingActionCode = BillingActionCode.OPEN_PLAY_STORE_SUBSCRIPTION
                    titleResId = R.string.item_already_owned
                    messageResId = R.string.item_already_owned_message
                    actionResId = R.string.open_on_google_play
                    statusColorResId = R.color.green_success

                }
            }

            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                billingActionCode = BillingActionCode.OPEN_PLAY_STORE_SUBSCRIPTION
                titleResId = R.string.item_not_owned
                messageResId = R.string.item_not_owned_message
                actionResId = R.string.open_on_google_play
                statusColorResId = R.color.amber_500
            }

            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                billingActionCode = BillingActionCode.RETRY
                titleResId = R.string.timeout_title
                messageResId = R.string.service_timeout_message
                actionResId = R.string.retry
                statusColorResId = R.color.red_error
            }

            // A success code alone does not decide the text: it depends on the purchase, and a
            // null purchase is reported as a generic error.
            BillingClient.BillingResponseCode.OK -> {
                billingActionCode = BillingActionCode.NOT_THING
                if (purchase == null) {
                    titleResId = R.string.error
                    messageResId = R.string.error_message
                    statusColorResId = R.color.red_error
                } else {
                    when (purchase.purchaseState) {
                        Purchase.PurchaseState.PENDING -> {
                            titleResId = R.string.purchase_pending
                            messageResId = R.string.purchase_pending_message
                            statusColorResId = R.color.amber_500
                        }
                        Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                            titleResId = R.string.purchase_unspecified_state
                            messageResId = R.string.purchase_unspecified_state_message
                            statusColorResId = R.color.amber_500
                        }
                        else -> {
                            // Any other state, such as PURCHASED, is shown as a successful
                            // purchase in green.
                            titleResId = R.string.purchase_success
                            messageResId = R.string.purchase_success_message
                            statusColorResId = R.color.green_success
                        }
                    }
                }
            }
            else -> {

            }
        }
        // The views are updated at once, so this works before or after show(), as long as with()
        // has inflated them.
        tvTitle.setText(titleResId)
        tvMessage.setText(messageResId)
        lnTitle.setBackgroundResource(statusColorResId)
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        if (billingActionCode != BillingActionCode.NOT_THING) {
            btnAction.visibility = View.VISIBLE
            btnAction.setText(actionResId)
        } else {
            btnAction.visibility = View.GONE
        }
        return this
    }

    fun show() {
        // A new dialog is created from the builder on each call, reusing the single inflated view.
        dialog = builder.create()
        // The title feature must be requested before the dialog's content is set, which happens
        // when it is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the rounded container's corners show instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Any dismissal, including a back press or an outside touch, notifies the close listener.
        dialog.setOnDismissListener {
            onDialogCloseListener?.onClose()
        }
        dialog.show()
    }

    interface OnDialogCloseListener {
        fun onClose()
    }

    interface OnPerformActionListener {
        fun onPerformAction(actionCode: Int)
    }

    /**
     * Codes passed to onPerformAction. 0 means no action and hides the button; the others show the
     * action button and are handed to the listener when it is tapped.
     */
    class BillingActionCode {
        companion object {
            const val NOT_THING = 0
            const val OPEN_PLAY_STORE_SUBSCRIPTION = 2
            const val RECONNECT_BILLING_SERVICE = 1
            const val RETRY = 3
        }


    }

    fun getOnDialogCloseListener(): OnDialogCloseListener? {
        return onDialogCloseListener
    }

    fun getOnPerformActionListener(): OnPerformActionListener? {
        return onPerformActionListener
    }

    fun setOnDialogCloseListener(listener: OnDialogCloseListener): BillingNotificationDialog {
        this.onDialogCloseListener = listener
        return this
    }

    fun setOnPerformActionListener(listener: OnPerformActionListener): BillingNotificationDialog {
        this.onPerformActionListener = listener
        return this
    }
}
