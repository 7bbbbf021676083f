/*
 * Extends the app's edit text with an optional clear-text button shown as a compound drawable, an
 * IME Done callback, a content description that falls back to the hint, and a debounced report of
 * whether an input method is actively editing. init applies attribute styling, hands text, size
 * and single-line changes to an AutoFitViewDecorator, and installs this object as the framework's
 * editor-action and touch listener. The public setters only store the caller's listeners, which
 * are consulted first. Text, focus and drawable updates all lead to the clear button's visibility
 * check, and the touch detector's click callbacks clear the text.
 */
package com.welveza.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.AttrRes;
import androidx.annotation.StyleRes;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.welveza.android.text.font.FontManager;
import com.welveza.android.util.ImageUtil;
import com.welveza.android.util.ResourceUtil;
import com.welveza.android.util.StringUtil;
import com.welveza.android.util.ViewUtil;
import com.welveza.android.widget.support.AutoFitViewDecorator;
import com.welveza.android.widget.support.CompoundDrawableTouchDetector;
import com.welveza.core4.widget.support.SimpleTextWatcher;

public class EditText extends FlavouredEditText implements View.OnTouchListener, android.widget.TextView.OnEditorActionListener, CompoundDrawableTouchDetector.CompoundDrawableTouchListener {

    /**
     * Called only after editorActionListener, if set, declined the action; the boolean it returns
     * is not used.
     */
    private OnImeDoneActionListener imeDoneListener;
    /**
     * The caller's listeners are kept here because init gives the framework's listener slots to
     * this view itself; onTouch and onEditorAction chain to them.
     */
    private View.OnTouchListener touchListener;
    private android.widget.TextView.OnEditorActionListener editorActionListener;
    private EditingStateListener editingStateListener;
    /**
     * Null in layout-editor preview mode and while the superclass constructor runs, hence the null
     * checks in the forwarding overrides.
     */
    private AutoFitViewDecorator decorator;

    public EditText(Context context) { super(context); init(null, 0, 0); }
    public EditText(Context context, @StyleRes int style) { super(context); init(null, 0, style); }
    public EditText(Context context, AttributeSet attrs) { super(context, attrs); init(attrs, 0, 0); }
    public EditText(Context context, AttributeSet attrs, @AttrRes int defStyle) { super(context, attrs, defStyle); init(attrs, defStyle, 0); }
    @TargetApi(21) public EditText(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); init(attrs, defStyleAttr, defStyleRes); }

    protected void init(AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        if (!isInEditMode()) {
            if (attrs == null) ViewUtil.applyViewAttributes(this, defStyleAttr, defStyleRes);
            this.decorator = new AutoFitViewDecorator(this, attrs, defStyleAttr, defStyleRes);
            FontManager.get().applyFont(this, attrs, defStyleAttr, defStyleRes);
            ViewUtil.applyMaxWidthToView(this, attrs, defStyleAttr, defStyleRes);
        }

        // Read even in edit mode, so the clear-button settings also apply in previews; defaults
        // are focus-only display, right-hand placement, no button and no extra touch padding.
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.welveza.R.styleable.EditText, defStyleAttr, defStyleRes);

        // This runs before clearButtonOnLeft and the drawable are loaded, so its visibility check
        // sees no button; setClearTextButton repeats the check once all values are set.
        setShowClearOnlyOnFocus(a.getBoolean(com.welveza.R.styleable.EditText_showClearTextButtonOnlyFocused, true));
        this.clearButtonOnLeft = a.getBoolean(com.welveza.R.styleable.EditText_clearTextButtonOnLeft, false);
        setClearTextButton(a.getDrawable(com.welveza.R.styleable.EditText_clearTextButton));
        touchDetector.setExtraTouchPadding(a.getDimensionPixelSize(com.welveza.R.styleable.EditText_extraCompoundDrawableTouchPadding, 0));

        a.recycle();

        // Calls the superclass setters directly, because the overrides below only store the
        // caller's listener instead of registering it.
        super.setOnEditorActionListener(this);
        super.setOnTouchListener(this);
    }

    /**
     * Applies the FontManager font again after the appearance has set its own text styling.
     */
    @Override public void setTextAppearance(Context ctx, int textAppearance) { super.setTextAppearance(ctx, textAppearance); FontManager.get().applyFont(this, textAppearance); }
    public void setShowClearOnlyOnFocus(boolean val) { this.showClearOnlyOnFocus = val; checkShowClearTextButton(); }
    public void setEditingStateListener(EditingStateListener listener) { this.editingStateListener = listener; }
    @Override public void setOnEditorActionListener(android.widget.TextView.OnEditorActionListener listener) { this.editorActionListener = listener; }
    public void setOnImeDoneActionListener(OnImeDoneActionListener listener) { this.imeDoneListener = listener; }
    @Override public void setOnTouchListener(View.OnTouchListener touchListener) { this.touchListener = touchListener; }
    @Override protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) { if (decorator != null) decorator.onTextChanged(text, start, lengthBefore, lengthAfter); }
    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) { if (decorator != null) decorator.onSizeChanged(w, h, oldw, oldh); }
    @Override public void setSingleLine(boolean singleLine) { super.setSingleLine(singleLine); if (decorator != null) decorator.setSingleLine(singleLine); }
    /**
     * The caller's listener gets the action first, and returning true stops here. Otherwise Done
     * also notifies imeDoneListener, but false is still returned, so the framework's default Done
     * handling runs whatever onDone returns.
     */
    @Override public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) { if (editorActionListener != null && editorActionListener.onEditorAction(v, actionId, event)) return true; if (actionId == EditorInfo.IME_ACTION_DONE && imeDoneListener != null) imeDoneListener.onDone(this); return false; }
    /**
     * Falls back to the hint when no description is set or it is empty, so a field hinted Email
     * with no description is described as Email.
     */
    @Override public CharSequence getContentDescription() { return StringUtil.isNullOrEmpty(super.getContentDescription()) ? getHint() : super.getContentDescription(); }
    public boolean isEmpty() { return length() == 0; }
    public String getString() { return getText().toString(); }
    public String getTrimedStr() { return getString().trim(); }
    public void clear() { setText(""); }

    // Editing state changes reported by the input connection are debounced through this handler
    private Handler handler = new Handler(new Handler.Callback() {
        // Runs on the looper of the thread that built the view; every delivered message publishes
        // the latest pending state.
        @Override public boolean handleMessage(Message msg) {
            notifyEditingState();
            return true;
        }
    });
    /**
     * Last state given to the listener; null until the first notification, which is therefore
     * always sent.
     */
    private Boolean notifiedEditingState = null;
    /**
     * Latest state asked for by the input connection; it is set before each delayed message is
     * sent, so it is non-null whenever notifyEditingState runs.
     */
    private Boolean pendingEditingState = null;

    @Override
    public InputConnection onCreateInputConnection(EditorInfo info) {
        // Only a real connection is wrapped; a null from the superclass is passed on unchanged.
        InputConnection c = super.onCreateInputConnection(info);
        if (c != null)
            return new EditingInputConnection(c, true);
        return null;
    }

    /**
     * Treats the IME's queries about text around the cursor, the selection and caps mode as signs
     * of active editing, and finishComposingText as its end. Each call only schedules a state and
     * returns the wrapped connection's result unchanged.
     */
    private class EditingInputConnection extends InputConnectionWrapper {
        public EditingInputConnection(InputConnection target, boolean mutable) { super(target, mutable); }

        @Override public CharSequence getTextBeforeCursor(int length, int flags)  { scheduleEditingState(true); return super.getTextBeforeCursor(length, flags); }
        @Override public boolean finishComposingText() { scheduleEditingState(false); return super.finishComposingText(); }
        @Override public CharSequence getSelectedText(int flags) { scheduleEditingState(true); return super.getSelectedText(flags); }
        @Override public CharSequence getTextAfterCursor(int length, int flags) { scheduleEditingState(true); return super.getTextAfterCursor(length, flags); }
        @Override public int getCursorCapsMode(int reqModes) { scheduleEditingState(true); return super.getCursorCapsMode(reqModes); }
    }

    private void notifyEditingState() {
        // Both values come from autoboxed primitives, so they are Boolean.TRUE or Boolean.FALSE
        // and the reference comparison works as a value comparison.
        boolean changed = notifiedEditingState == null || (notifiedEditingState != pendingEditingState);
        if (changed) {
            notifiedEditingState = pendingEditingState;
            // The third argument tells the listener whether the configuration reports no hardware
            // keyboard.
            if (editingStateListener != null)
                editingStateListener.onEditingStateChanged(this, notifiedEditingState, hasNoHardKeyboard());
        }
    }

    private boolean hasNoHardKeyboard() { return getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS; }
    /**
     * Each call replaces the pending value and restarts a 20 ms delay, so a burst collapses into
     * one notification of the last value: true at 0 ms and then false at 5 ms give a single false
     * at about 25 ms.
     */
    private void scheduleEditingState(boolean editing) { pendingEditingState = editing; handler.removeMessages(0); handler.sendEmptyMessageDelayed(0, 20); }

    /**
     * Null disables the clear-button feature and detaches clearTextWatcher.
     */
    private Drawable clearTextButton;
    private boolean clearButtonOnLeft;
    private boolean showClearOnlyOnFocus  = true;
    /**
     * Built with this view; onTouch feeds it events, and this class implements its drawable-click
     * listener interface.
     */
    private final CompoundDrawableTouchDetector touchDetector = new CompoundDrawableTouchDetector(this);
    /**
     * Rechecks clear-button visibility through the callback passed as SimpleTextWatcher's third
     * argument; it is attached only while a button is set.
     */
    private final SimpleTextWatcher clearTextWatcher = new SimpleTextWatcher(null, null, s -> { checkShowClearTextButton(); return kotlin.Unit.INSTANCE; });


    /**
     * Helper methods to set the drawable clear button
     */
    public void setClearTextButton(int drawableId) {
        // Ids of zero or below mean no button, which removes the current one.
        setClearTextButton(drawableId > 0 ? ResourceUtil.getDrawable(getContext(), drawableId) : null);
    }

    public void setClearTextButton(Drawable drawable) {
        clearTextButton = drawable;

        // The watcher follows the button, so text changes only trigger visibility checks while
        // there is something to show.
        if (clearTextButton != null)
            addTextChangedListener(clearTextWatcher);
        else
            removeTextChangedListener(clearTextWatcher);

        checkShowClearTextButton();
    }

    @Override
    protected void onFocusChanged(boolean gained, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gained, direction, previouslyFocusedRect);
        // Focus decides visibility when showClearOnlyOnFocus is set, so the check runs after every
        // focus change.
        checkShowClearTextButton();
    }

    private boolean shouldShowClearButton() {
        // True only with a button and non-empty text, plus focus or focus-only mode turned off; in
        // focus-only mode, text abc in an unfocused field gives false.
        return clearTextButton != null && length() > 0 && ((showClearOnlyOnFocus && hasFocus()) || !showClearOnlyOnFocus);
    }


    /**
     * The button is placed only into an empty slot, so a drawable already set there is kept.
     * Removal happens once the button should be hidden, and only if the slot still holds this exact
     * instance.
     */
    protected void checkShowClearTextButton() {
        Drawable leftDrawable = ViewUtil.getCompoundDrawableLeft(this);
        Drawable rightDrawable = ViewUtil.getCompoundDrawableRight(this);
        boolean showButton = shouldShowClearButton();

        // The flag stops setCompoundDrawables from injecting the button again while this method
        // itself changes the slots.
        updatingClearButton = true;
        // At most one branch runs. With the button on the right, typing the first character into a
        // focused, empty field fills the empty right slot; deleting it hides the button, and the
        // last branch removes it because the slot still holds clearTextButton.
        if (showButton && clearButtonOnLeft && leftDrawable == null)
            ViewUtil.setCompoundDrawableLeft(this, clearTextButton, true);
        else if (showButton && !clearButtonOnLeft && rightDrawable == null)
            ViewUtil.setCompoundDrawableRight(this, clearTextButton, true);
        else if (!showButton && leftDrawable == clearTextButton)
            ViewUtil.removeCompoundDrawableLeft(this);
        else if (!showButton && rightDrawable == clearTextButton)
            ViewUtil.removeCompoundDrawableRight(this);

        updatingClearButton = false;
    }

    private boolean updatingClearButton = false;

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Outside checkShowClearTextButton, a caller replacing the drawables with the button's
        // slot empty while it should be visible gets the button put back into that slot.
        if (!updatingClearButton) {
            if (shouldShowClearButton() && ((left == null && clearButtonOnLeft) || (right == null && !clearButtonOnLeft))) {
                // setCompoundDrawables draws each drawable with its current bounds, so a button
                // with zero width is first given its intrinsic bounds.
                if (clearTextButton.getBounds().width() <= 0) ImageUtil.setDrawableIntrinsicBounds(clearTextButton);
                if (clearButtonOnLeft)
                    left = clearTextButton;
                else
                    right = clearTextButton;
            }
        }

        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The caller's listener comes first; if it consumes the event, the detector never sees it
        // and the clear button does not react to that event.
        if (touchListener != null && touchListener.onTouch(v, event))
            return true;
        return touchDetector.onTouch(v, event);
    }

    @Override public void onTopDrawableClicked(View v) { }
    @Override public void onBottomDrawableClicked(View v) { }
    /**
     * Clears only when the tapped drawable is this clear button on its configured side; any other
     * drawable in that slot leaves the text alone.
     */
    @Override public void onLeftDrawableClicked(View v) { if (clearTextButton != null && clearButtonOnLeft && ViewUtil.getCompoundDrawableLeft(this) == clearTextButton) clear(); }
    @Override public void onRightDrawableClicked(View v) { if (clearTextButton != null && !clearButtonOnLeft && ViewUtil.getCompoundDrawableRight(this) == clearTextButton) clear(); }

    public interface EditingStateListener { void onEditingStateChanged(EditText editText, boolean editing, boolean noHardKeyboard); }
    /**
     * The returned boolean is ignored by onEditorAction.
     */
    public interface OnImeDoneActionListener { boolean onDone(EditText editText); }
}
