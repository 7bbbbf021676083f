package nz.co.obretor.ondemand.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import dialogs.DialogClickListener
import dialogs.NoOpLinkSpan
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.phone.android.R

/**
 * The app's alert: an optional title, a message, an optional link and buttons ordered by priority.
 * Clicks and cancels are posted as [AlertDialogEvent] on the app's event bus; the host tells its
 * dialogs apart by tag. Made with [Builder].
 */
class AlertDialog : DialogFragment() {

    /**
     * Told of each button and link click of one dialog, before the event is posted on the bus. It
     * is not kept when the dialog is recreated.
     */
    fun interface OnClickListenerAlertDialog {
        fun onClick(event: AlertDialogEvent)
    }

    private var listener: OnClickListenerAlertDialog? = null

    /** The Bundle given to [Builder.messageObject], for the click listener and event handlers. */
    val messageObject: Bundle?
        get() = arguments?.getBundle(ARG_MESSAGE_OBJECT)

    private val dismissOnButtonClick: Boolean
        get() = arguments?.getBoolean(ARG_DISMISS_ON_BUTTON_CLICK, true) ?: true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = arguments?.getBoolean(ARG_CANCELABLE, true) ?: true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = ComponentDialog(requireContext(), theme)
        // Back on a dialog that cannot be cancelled leaves it shown but still posts a cancel, so
        // the host can act on it (BaseActivity closes the app for some tags).
        if (!isCancelable) {
            dialog.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    OnDemandApp.postEvent(AlertDialogEvent(AlertDialogEvent.EventType.CANCEL, 0, this@AlertDialog))
                }
            })
        }
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        OnDemandApp.postEvent(AlertDialogEvent(AlertDialogEvent.EventType.CANCEL, 0, this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()

        val title = args.getCharSequence(ARG_TITLE) ?: textOrNull(args.getInt(ARG_TITLE_RES))
        bindText(ViewCompat.requireViewById(view, R.id.alert_dialog_title), title)
        bindText(ViewCompat.requireViewById(view, R.id.alert_dialog_message), textOrNull(args.getInt(ARG_MESSAGE_RES)))

        val linkView = ViewCompat.requireViewById<TextView>(view, R.id.alert_dialog_link)
        val linkRes = args.getInt(ARG_LINK_RES)
        val linkText = textOrNull(linkRes)
        if (linkText == null) {
            linkView.visibility = View.GONE
        } else {
            // The link text is styled as a link; the click is taken by the whole view. Its URL is
            // that of an <a href> in the string, else the string itself.
            val url = (linkText as? Spanned)?.getSpans(0, linkText.length, URLSpan::class.java)
                ?.firstOrNull()?.url ?: linkText.toString()
            linkView.text = SpannableString(linkText).apply {
                setSpan(NoOpLinkSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            linkView.visibility = View.VISIBLE
            linkView.setOnClickListener { onLinkClicked(it, linkRes, url) }
        }

        val buttonContainer = ViewCompat.requireViewById<LinearLayout>(view, R.id.alert_dialog_buttons)
        val ids = args.getIntArray(ARG_BUTTON_IDS) ?: IntArray(0)
        val texts = args.getIntArray(ARG_BUTTON_TEXTS) ?: IntArray(0)
        for (i in ids.indices) {
            val buttonId = ids[i]
            val button = Button(view.context)
            button.id = buttonId
            button.text = getText(texts[i])
            button.setOnClickListener { onButtonClicked(button, buttonId) }
            buttonContainer.addView(button, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        buttonContainer.visibility = if (args.getBoolean(ARG_HAS_BUTTONS) && ids.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Adds the dialog with a commit that is allowed after the activity saved its state; the dialog
     * may then be lost if the activity is recreated.
     */
    fun showAllowingStateLoss(activity: FragmentActivity, tag: String?) {
        activity.supportFragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    private fun textOrNull(@StringRes resId: Int): CharSequence? = if (resId != 0) getText(resId) else null

    /**
     * Null or empty text hides the view. Links (URLSpans) in the text post link events instead of
     * opening by themselves.
     */
    private fun bindText(textView: TextView, text: CharSequence?) {
        if (text.isNullOrEmpty()) {
            textView.visibility = View.GONE
            return
        }
        textView.visibility = View.VISIBLE
        if (text !is Spanned || text.getSpans(0, text.length, ClickableSpan::class.java).isEmpty()) {
            textView.text = text
            return
        }
        val spannable = SpannableString(text)
        for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            val flags = spannable.getSpanFlags(span)
            spannable.removeSpan(span)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onLinkClicked(widget, 0, span.url)
                }
            }, start, end, flags)
        }
        textView.text = spannable
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onLinkClicked(view: View, linkId: Int, url: String) {
        listener?.onClick(AlertDialogEvent(AlertDialogEvent.EventType.LINK_CLICKED, linkId, this,
            bundleOf(AlertDialogEvent.KEY_URL to url)))
        DialogClickListener(linkId, this, url, 0).onClick(view)
    }

    private fun onButtonClicked(button: Button, buttonId: Int) {
        listener?.onClick(AlertDialogEvent(AlertDialogEvent.EventType.BUTTON_CLICKED, buttonId, this))
        // Posts the event and dismisses the dialog; one that stays up has the button disabled
        // instead, so it cannot post twice.
        if (dismissOnButtonClick) {
            choice.DialogClickListener(buttonId, this).onClick(button)
        } else {
            DialogClickListener(buttonId, this, button, 1).onClick(button)
        }
    }

    /**
     * Collects what the dialog shows. Everything but the click listener goes into the dialog's
     * arguments, so it survives recreation.
     */
    class Builder {
        @StringRes
        var titleRes: Int = 0

        /** Title text; takes precedence over [titleRes]. */
        var title: CharSequence? = null

        @StringRes
        var messageRes: Int = 0

        /** Text shown as a link below the message. */
        @StringRes
        var linkRes: Int = 0

        /** False keeps the dialog up on Back and outside touches; Back still posts a cancel. */
        var cancelable: Boolean = true

        /** Whether the button row is shown; set by [addButton]. */
        var hasButtons: Boolean = false

        /** True dismisses the dialog after any button click; false leaves it up with that button disabled. */
        var dismissOnButtonClick: Boolean = true

        /** Any data for the click listener and the event handlers, read back as [AlertDialog.messageObject]. */
        var messageObject: Bundle? = null

        private var listener: OnClickListenerAlertDialog? = null

        private val buttons = ArrayList<ButtonSpec>()

        /**
         * Adds a button; [id] becomes its view id and the event's buttonId. Buttons are laid out
         * by ascending [priority], equal priorities in the order added.
         */
        fun addButton(@IdRes id: Int, @StringRes textRes: Int, priority: Int): Builder {
            buttons.add(ButtonSpec(id, textRes, priority))
            hasButtons = true
            return this
        }

        fun setOnClickListenerAlertDialog(listener: OnClickListenerAlertDialog?): Builder {
            this.listener = listener
            return this
        }

        fun build(): AlertDialog {
            val ordered = buttons.sortedBy { it.priority }
            return AlertDialog().also {
                it.arguments = bundleOf(
                    ARG_TITLE_RES to titleRes,
                    ARG_TITLE to title,
                    ARG_MESSAGE_RES to messageRes,
                    ARG_LINK_RES to linkRes,
                    ARG_CANCELABLE to cancelable,
                    ARG_HAS_BUTTONS to hasButtons,
                    ARG_DISMISS_ON_BUTTON_CLICK to dismissOnButtonClick,
                    ARG_BUTTON_IDS to ordered.map { b -> b.id }.toIntArray(),
                    ARG_BUTTON_TEXTS to ordered.map { b -> b.textRes }.toIntArray(),
                    ARG_MESSAGE_OBJECT to messageObject
                )
                it.listener = listener
            }
        }

        /**
         * Builds and shows the dialog, untagged, only if the activity can show it now: started,
         * not finishing and its state not saved. Otherwise nothing is shown.
         *
         * @return the dialog shown, or null
         */
        fun showIfReady(activity: FragmentActivity): AlertDialog? {
            val fragmentManager = activity.supportFragmentManager
            if (activity.isFinishing || fragmentManager.isDestroyed || fragmentManager.isStateSaved
                || !activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                return null
            }
            return build().also { it.show(fragmentManager, null) }
        }
    }

    private class ButtonSpec(val id: Int, val textRes: Int, val priority: Int)

    private companion object {
        const val ARG_TITLE_RES = "arg_title_res"
        const val ARG_TITLE = "arg_title"
        const val ARG_MESSAGE_RES = "arg_message_res"
        const val ARG_LINK_RES = "arg_link_res"
        const val ARG_CANCELABLE = "arg_cancelable"
        const val ARG_HAS_BUTTONS = "arg_has_buttons"
        const val ARG_DISMISS_ON_BUTTON_CLICK = "arg_dismiss_on_button_click"
        const val ARG_BUTTON_IDS = "arg_button_ids"
        const val ARG_BUTTON_TEXTS = "arg_button_texts"
        const val ARG_MESSAGE_OBJECT = "arg_message_object"
    }
}
