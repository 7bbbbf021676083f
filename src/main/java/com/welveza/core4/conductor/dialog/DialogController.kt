/*
 * Base for dialog-like screens shown as controllers pushed over other screens. show records the
 * caller as target controller and pushes this controller onto the router of the controller that
 * ConductorUtil.getRootController returns, using overlay change handlers. onCreateView wraps the
 * subclass layout in a full-screen clickable frame, and taps on it outside the content cancel the
 * dialog. Cancelling runs dismiss and then notifies an OnCancelListener target. Dismissing pops
 * the controller and notifies an OnDismissListener target. Tag and cancelable flag are read from
 * args.
 */
package com.welveza.core4.conductor.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import com.welveza.android.conductor.util.ConductorUtil
import com.welveza.core4.extensions.hideKeyboard
import com.welveza.core4.extensions.setOnDebounceClickListener
import com.welveza.core4.util.lazyFast
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.RouterTransaction
import java.lang.ref.WeakReference

/**
 * Supports screen navigation with Conductor so you can easily push a screen on top of another.
 */
abstract class DialogController(args: Bundle = Bundle()) : Controller(args) {
    interface OnDismissListener {
        fun onDialogDismissed(tag: String)
    }

    interface OnCancelListener {
        fun onDialogCancelled(tag: String)
    }

    companion object {
        const val ARG_CANCELABLE = "ARG_CANCELABLE"
        const val ARG_TAG = "ARG_TAG"
    }

    /**
     * Falls back to the class's simple name when ARG_TAG is absent. show passes the raw ARG_TAG
     * value, so the transaction tag can be null while listeners still receive the class name.
     */
    val tag by lazyFast { args.getString(ARG_TAG) ?: javaClass.simpleName }
    /**
     * Dialogs are cancelable unless args set ARG_CANCELABLE to false.
     */
    val isCancelable: Boolean by lazy { args.getBoolean(ARG_CANCELABLE, true) }

    /**
     * Stored in onCreateView and on each attach, so findView can still reach the last view when no
     * view is currently set.
     */
    private var viewReference: WeakReference<View?>? = null

    /**
     * Does nothing unless attached. The keyboard is hidden only after onDismiss has popped the
     * controller.
     */
    fun dismiss(hideKeyboard: Boolean = false) {
        if (!isAttached) return
        onDismiss()
        if (hideKeyboard) view?.hideKeyboard()
    }

    /**
     * When cancelable, the target hears onDialogDismissed first (via onCancel, dismiss and
     * onDismiss) and then onDialogCancelled.
     */
    fun cancel() {
        if (!isCancelable) return
        onCancel()
    }

    /**
     * Uses the current view first and then the weakly held one, and throws if neither exists. The
     * T type is not checked.
     */
    fun <T : View> findView(@IdRes id: Int): T =
            (view ?: viewReference?.get() ?: throw IllegalStateException("View not yet attached")).findViewById(id)

    /***********************************************************************************************
     * Content Layout
     **********************************************************************************************/

    abstract fun getLayoutResId(): Int

    open fun onViewCreated(view: View, savedViewState: Bundle? = null) {}

    /**
     * Inflate a given [@LayoutRes] layoutResId into a parent view to create the view for this
     * Controller. Override [onViewCreated] if you want some quick access to the layout root.
     */
    open fun inflateLayoutContent(inflater: LayoutInflater, container: ViewGroup): View {
        // The clickable root stops touches reaching views of controllers left underneath the overlay.
        val rootFrameLayout = FrameLayout(container.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            isClickable = true
        }

        // Runs before the content is added, so the root has no children yet. The default adds the
        // cancel-on-tap listener.
        onRootViewCreated(rootFrameLayout)

        // Inflated with attachToRoot false so the FrameLayout's layout params apply before the
        // view is added below.
        val contentLayout = LayoutInflater.from(rootFrameLayout.context)
                .inflate(getLayoutResId(), rootFrameLayout, false).apply {
                    // A clickable content view consumes its own taps, so only taps outside it
                    // reach the root's cancel listener.
                    isClickable = true
                }
        rootFrameLayout.addView(contentLayout)
        return rootFrameLayout
    }

    /**
     * Provides access to created root view.
     */
    open fun onRootViewCreated(rootView: View) {
        // A non-cancelable dialog gets no listener, but its root stays clickable, so outside taps
        // are still swallowed.
        if (isCancelable) {
            rootView.setOnDebounceClickListener { cancel() }
        }
    }

    /***********************************************************************************************
     * Callbacks
     **********************************************************************************************/

    @CallSuper
    open fun onDismiss() {
        // The target is notified only when it implements OnDismissListener; with no target,
        // nothing is notified.
        router.popController(this)
        (targetController as? OnDismissListener)?.onDialogDismissed(tag)
    }

    @CallSuper
    open fun onCancel() {
        // If the controller is no longer attached, dismiss skips the pop, but the cancel listener
        // is still called.
        this.dismiss()
        (targetController as? OnCancelListener)?.onDialogCancelled(tag)
    }

    /***********************************************************************************************
     * Controller
     **********************************************************************************************/

    override fun onAttach(view: View) {
        super.onAttach(view)
        viewReference = WeakReference(view)
    }

    /**
     * Always consumes back, so while this dialog is on top the event never reaches the screens
     * below it or the activity, even when the dialog is not cancelable.
     */
    override fun handleBack(): Boolean {
        if (isCancelable) cancel()
        return true
    }

    /**
     * Final, so subclasses shape the view through getLayoutResId, inflateLayoutContent and
     * onViewCreated. onViewCreated runs after the reference is stored, so findView works there.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
            inflateLayoutContent(inflater, container)
                    .also { viewReference = WeakReference(it) }
                    .also { onViewCreated(it, savedViewState) }

    /***********************************************************************************************
     * Show
     **********************************************************************************************/

    open fun show(targetController: Controller,
                  pushChangeHandler: ControllerChangeHandler = OverlayChangeHandler(),
                  popChangeHandler: ControllerChangeHandler = OverlayChangeHandler()) {
        // Set before the push so the target is known when the listeners run. Pushing on the root
        // controller's router puts the dialog over that router's whole stack.
        this.targetController = targetController
        ConductorUtil.getRootController(targetController).router.pushController(
                RouterTransaction.with(this)
                        .tag(args.getString(ARG_TAG))
                        .pushChangeHandler(pushChangeHandler)
                        .popChangeHandler(popChangeHandler))
    }
}
