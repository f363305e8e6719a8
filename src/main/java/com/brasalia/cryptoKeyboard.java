package com.brasalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.List;

public class cryptoKeyboard extends InputMethodService
{
    /**
     * Keyboard's codes for key with different functions
     */
    private static final int CodeDelete 	= Keyboard.KEYCODE_DELETE;
    private static final int CodeCancel 	= Keyboard.KEYCODE_CANCEL;
    private static final int CodeDone 		= 55005;	// Done: hide keyboard
    private static final int CodeSwitchNumeral = 55000;	// Switch mode to numeral keyboard/service keyboard
    private static final int CodeEngRus 	= 55007;	// Switch mode to russian keyboard
    private static final int CodeShift 		= 55006;	// Switch shift mode (Shift or Shift out)
    private static final int CodeCtrlBr 	= 55008;	// Add line break

    /**
     * Object for connection to the device's keyboard
     */
    private InputConnection currentInputConnection = null;

    /**
     * Resource ID of the base keyboard layout
     */
    protected int kbBase  = R.xml.date;
    /**
     * Popup attached to this keyboard
     */
    public PopupWindow popup = null;
    /**
     * Id of the key board's view
     */
    private int vId = -1;
    /**
     * The EditText attached to this keyboard.
     */
    public EditText attachedEditText = null;
    /**
     * Switch between alphabetic/numeric modes
     */
    private boolean modeNumeral = false;
    /**
     * Cyrillic (Russian-language mode)
     */
    private boolean modeCyrillic = false;
    /**
     * Switch between one-line/multi-line modes: if true than multi-line mode
     */
    private boolean modeText = false;

    /**
     * The KeyboardView object of this keyboard.
     */
    private KeyboardView inputView;
    /**
     * The Keyboard object.
     */
    private Keyboard keyboard;
    /**
     * UI-interface to the keyboard installed in the Activity
     */
    private Activity keyActivity;
    /**
     * UI-interface to the context of this keyboard (Context for sounds, vibrator e.t.c)
     */
    public Context keyContext;

    /**
     * Maximum of valid keys for alphabetic mode
     */
    private static final int maxNumberOfKeys = 12;
    /**
     * Maximum of valid keys for numeral mode
     */
    private static final int maxNumberOfNumeralKeys = 11;
    /**
     * Maximum of valid keys for Cyrillic mode
     */
    private static final int maxNumberOfCyrKeys = 13;

    /**
     * Return maximum number of valid keys for the current mode (numeral, Cyrillic or alphabetic).
     */
    public int getMaxValueOfNumberKeys() {
        // Numeral mode is checked first, so it wins over Cyrillic mode: 11, then 13, otherwise 12.
        if (modeNumeral) return maxNumberOfNumeralKeys; else if (modeCyrillic)  return maxNumberOfCyrKeys; else return maxNumberOfKeys;
    }

    /**
     * Get current display.
     */
    public static Display getDisplay(final Context ctx) {
        // Returns null when ctx is null or no WindowManager is available.
        if (ctx != null) {
            final WindowManager wm =
                    (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
            if(wm != null)
                return wm.getDefaultDisplay();
        }
        return null;
    }

    /**
     * Create an instance for XML description of the keyboard
     */
    public cryptoKeyboard(Activity activ, int resId, int xmlSource) {
        keyActivity = activ;
        // The base context is used for resources. keyActivity is still used for view lookup and
        // system services.
        keyContext = activ.getBaseContext();
        if (null != keyContext) {
            vId = resId;
            kbBase = xmlSource;
            keyboard = new Keyboard(activ, xmlSource);
            onCreateInputView();
        }
    }

    /**
     * Create an instance for KeyboardView descendant of the keyboard
     */
    public cryptoKeyboard(Context ctx, KeyboardView keyboardView, int xmlSource) {

        keyContext = ctx;
        if (keyContext == null) keyContext = keyboardView.getContext();

        if (null != keyContext) {
            // Register this keyboard as input view to process key input events
            kbBase  = xmlSource;
            // A negative view id is ignored. vId then stays -1 and onCreateInputView keeps the
            // view passed in.
            if (keyboardView.getId() >= 0) vId = keyboardView.getId();

            keyboard = new Keyboard(keyContext, xmlSource);
            inputView = keyboardView;
            onCreateInputView();
        }
    }

    /**
     * Initialization of the input view: attach keyboard and key listener, disable key preview.
     * @see android.inputmethodservice.InputMethodService#onCreateInputView()
     */
    @Override
    public View onCreateInputView() {
        // With an activity and a known id, the view is looked up again and replaces any current
        // inputView.
        if (keyActivity != null && -1 != vId)
            inputView = (KeyboardView)keyActivity.findViewById(vId);

        if (inputView != null) {
            inputView.setKeyboard(keyboard);
            inputView.setOnKeyboardActionListener(keyboardActionListener);
            // Preview stays off until showKeyboard turns it on.
            inputView.setPreviewEnabled(false);
        }
        return inputView;
    }

    /**
     * Update mode: new xml is source for this keyboard
     * @param kbResource new keyboard
     */
    public void keyboardUpdate(int kbResource, View parentView) {
        // A new Keyboard object is built, so shift state and relabelled keys from the old layout
        // are not carried over.
        hideKeyboard();
        keyboard = new Keyboard((keyActivity == null ? keyContext : keyActivity),kbResource);
        if (parentView != null) {
            inputView.setKeyboard(keyboard);
            inputView.invalidateAllKeys();

            // Re-registers the view as the attached EditText. This requires parentView to be an
            // EditText.
            registerEditText(-1, (EditText) parentView);
            showKeyboard(parentView);
        }
        // Re-applied because a freshly loaded layout has its Done key back.
        if (modeText) prepareKeyboardToMultiLine();
    }

    /**
     * Hide keyboard from user interface
     */
    public void hideKeyboard() {
        // Close popup
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }

        // Make keyboard invisible
        if(inputView != null) {
            // The cursor is hidden while the keyboard is hidden, and showKeyboard makes it visible
            // again.
            if (attachedEditText != null)
                attachedEditText.setCursorVisible(false);
            inputView.setVisibility(View.GONE);
            inputView.setEnabled(false);
        }
    }

    /**
     * Show keyboard on the user interface
     */
    public void showKeyboard(View anchorView) {
        if(inputView != null) {
            inputView.setEnabled(true);
            inputView.setPreviewEnabled(true);
            inputView.setVisibility(View.VISIBLE);
            if (anchorView != null) {
                anchorView.requestFocus();

                // Hide soft keyboard from device
                InputMethodManager imm;
                // Hides the system soft keyboard for the anchor's window, so that only this
                // keyboard shows.
                if (keyActivity != null) {
                    imm = (InputMethodManager) keyActivity.getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
                }
                else{
                    imm = (InputMethodManager) keyContext.getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
                }
            }
            if (attachedEditText != null)
                attachedEditText.setCursorVisible(true);
        }
    }

    /**
     * Return true if this keyboard is showing
     */
    public boolean isKeyboardVisible() { return (inputView != null) && (inputView.getVisibility() == View.VISIBLE); }

    /**
     *  Check for Ctrl + Break key (for multi-line mode)
     */
    public boolean checkForCtrlBrck() {
        boolean fReturn = false;
        keyboard = inputView.getKeyboard();
        if (keyboard != null) {
            List<Keyboard.Key> keysList = keyboard.getKeys();
            if (keysList != null) {
                for (Keyboard.Key currentKey : keysList)
                    if (CodeCtrlBr == currentKey.codes[0]) {
                        fReturn = true;
                        break;
                    }
            }
        }
        return fReturn;
    }

    /**
     *  Prepare keyboard to multi-line text entering mode
     */
    public void prepareKeyboardToMultiLine()
    {
        modeText = true;
        keyboard = inputView.getKeyboard();
        if (keyboard != null) {
            List<Keyboard.Key> keysList = keyboard.getKeys();
            Bitmap bmp; BitmapDrawable bmpDraw;
            if (keysList != null) {
                for (Keyboard.Key currentKey : keysList)
                    if (CodeDone == currentKey.codes[0]) {
                        // The Done key becomes a line-break key with an icon and no label. A
                        // second call finds no Done key and changes nothing. checkForCtrlBrck
                        // reports whether this has happened.
                        currentKey.codes[0] = CodeCtrlBr;
                        bmp = BitmapFactory.decodeResource(keyContext.getResources(), R.drawable.ic_ctrl_br);
                        bmpDraw = new BitmapDrawable(bmp);
                        currentKey.icon = bmpDraw;
                        currentKey.label = null;
                    }
            }
        }
    }

    /**
     *  Change shift key to corresponding icon for alphabetic + numeral keyboard
     */
    public void changeShiftToDown() {
        keyboard = inputView.getKeyboard();
        //skip if keyboard is null
        if (keyboard != null) {
            List<Keyboard.Key> keysList = keyboard.getKeys();
            Bitmap bmp; BitmapDrawable bmpDraw;
            if (keysList != null) {
                for (Keyboard.Key currentKey : keysList)
                    if (CodeShift == currentKey.codes[0]) {
                        // Shifted shows the down icon, otherwise the up icon, and the label is
                        // cleared so the icon is drawn.
                        if (keyboard.isShifted())
                            bmp = BitmapFactory.decodeResource(keyContext.getResources(), R.drawable.ic_down_switch);
                        else bmp = BitmapFactory.decodeResource(keyContext.getResources(), R.drawable.ic_switch_up);
                        bmpDraw = new BitmapDrawable(bmp);
                        currentKey.icon = bmpDraw;
                        currentKey.label = null;
                    }
            }
        }
    }

    /**
     * Processes key events of this keyboard: special keys (cancel, mode switches, shift, line break,
     * delete, done) and insertion of ordinary characters into the target EditText.
     */
    KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override public void onPress(int primaryCode) { }
        @Override public void onRelease(int primaryCode) { }
        @Override public void swipeUp() { }
        @Override public void swipeRight() { }
        @Override public void swipeLeft() { }
        @Override public void swipeDown() { }
        @Override public void onText(CharSequence text) { }

        @Override
        public void onKey(int primaryCode, int[] keyCodes)
        {
            // Close suggest window
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }

            // Get target EditText
            EditText activeView = null;
            if (keyActivity != null) {
                View curFocus = keyActivity.getWindow().getCurrentFocus();
                // Classes are compared exactly, so subclasses of these three types do not match
                // here.
                if (curFocus != null && EditText.class == curFocus.getClass())
                    activeView = (EditText) curFocus;
                if (activeView == null && curFocus != null && AutoCompleteTextView.class == curFocus.getClass())
                    activeView = (AutoCompleteTextView) curFocus;
                if (activeView == null && curFocus != null && AppCompatEditText.class == curFocus.getClass())
                    activeView = (AppCompatEditText) curFocus;
                if (curFocus != null && activeView == null) {
                    // If the focused view is not itself an editor, the editor is looked for among
                    // its children under the id search_src_text.
                    curFocus = curFocus.findViewById(R.id.search_src_text);
                    if (curFocus!= null && EditText.class == curFocus.getClass())
                        activeView = (EditText) curFocus;
                    if (activeView == null && curFocus != null && AutoCompleteTextView.class == curFocus.getClass())
                        activeView = (AutoCompleteTextView) curFocus;
                    if (activeView == null && curFocus != null && AppCompatEditText.class == curFocus.getClass())
                        activeView = (AppCompatEditText) curFocus;
                }
            }

            // Falls back to the registered EditText when no focused editor was found, including
            // when there is no activity.
            if (activeView == null && attachedEditText != null)
                activeView = attachedEditText;

            if (activeView != null) {
                // Get audio & vibration service
                AudioManager audioManager = (AudioManager) (keyActivity == null ? keyContext : keyActivity).getSystemService(Context.AUDIO_SERVICE);
                Vibrator vibrator = (Vibrator) (keyActivity == null ? keyContext : keyActivity).getSystemService(Context.VIBRATOR_SERVICE);

                // Make click-click-click
                vibrator.vibrate(50);
                audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);

                // Work
                Editable str = activeView.getText();
                // getSelectionStart returns -1 when there is no cursor: keys then go at the end.
                int selStart = 0 > activeView.getSelectionStart() ? str.length() : activeView.getSelectionStart();
                // Any exception thrown while editing is caught and ignored, and the key press then
                // has no further effect.
                try {
                    if (CodeCancel == primaryCode) {
                        // CANCEL -> clear text
                        if (str != null) str.clear();
                        hideKeyboard();
                    } else if (CodeSwitchNumeral == primaryCode) {
                        // Numeral mode flip
                        modeNumeral = !modeNumeral;
                        // Numeral mode takes precedence. Leaving it returns to the Cyrillic layout
                        // if that mode is on, otherwise to the base layout.
                        int kbResource = modeNumeral ? R.xml.symbols : modeCyrillic ? R.xml.cyrillic : kbBase;
                        keyboardUpdate(kbResource, activeView);
                    } else if (CodeEngRus == primaryCode) {
                        // Language flip
                        modeCyrillic = !modeCyrillic;
                        // The Cyrillic layout is used when the mode is on, otherwise the base
                        // layout.
                        int kbResource = modeCyrillic ?  R.xml.cyrillic : kbBase;
                        keyboardUpdate(kbResource, activeView);
                    } else if (CodeShift == primaryCode) {
                        // Change shift mode (default EN + NUM: SHIFT UP|SHIFT DOWN, RUS: LOW REGISTER|HIGER REGISTER)
                        if (inputView != null) {
                            keyboard = inputView.getKeyboard();
                            if (keyboard != null) {
                                // Re-setting the same keyboard between hide and show makes the
                                // view draw the changed labels and icons.
                                keyboard.setShifted(!keyboard.isShifted());
                                setKeyboardRegister();

                                hideKeyboard();
                                inputView.setKeyboard(keyboard);
                                showKeyboard(activeView);
                            }
                        }
                    } else if (CodeCtrlBr == primaryCode) {
                        // Multi-line mode: insert "new line" symbol
                        str.insert(selStart, "\n");
                    } else if (CodeDelete == primaryCode) {
                        // Removes the character before the cursor. Nothing happens at position 0.
                        if (str != null && selStart > 0)
                            str.delete(selStart - 1, selStart);
                    } else if (CodeDone == primaryCode) {
                        // Moves the cursor to the end, then hides the cursor and the keyboard.
                        activeView.setSelection(str.length());
                        activeView.setCursorVisible(false);
                        hideKeyboard();
                    } else {
                        // Codes not handled above are inserted at the cursor start as one UTF-16
                        // char. A selected range is not replaced.
                        str.insert(selStart, Character.toString((char) primaryCode));
                    }
                }
                catch (Throwable ignored) {}
            }
        }
    };

    /**
     * Change register of the letters on this keyboard
     */
    private void setKeyboardRegister()
    {
        changeShiftToDown();
        keyboard = inputView.getKeyboard();
        // Skip if keyboard is null
        if (keyboard != null) {
            List<Keyboard.Key> keysList = keyboard.getKeys();
            if (keysList != null) {
                for (Keyboard.Key currentKey : keysList)
                    if (currentKey.label != null && 1 == currentKey.label.length() &&
                            (-1 != "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(currentKey.label.charAt(0)) ||
                                    -1 != "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЬЫЪЭЮЯабвгдежзийклмнопрстуфхцчшщьыъэюя".indexOf(currentKey.label.charAt(0)))) {
                        // This assumes upper and lower case differ by 0x20 in both alphabets
                        // listed. For example 'a' (0x61) becomes 'A' (0x41), and 'а' (0x430)
                        // becomes 'А' (0x410). The label is rebuilt from the new code so what is
                        // shown matches what is typed.
                        if (keyboard.isShifted()) currentKey.codes[0] -= 0x20; else currentKey.codes[0] += 0x20;
                        currentKey.label = "" + (char) currentKey.codes[0];
                    } else {
                        // Keyboard.Key.onPressed toggles the key's pressed state, so the Shift
                        // key's look flips with each shift change.
                        if (CodeShift == currentKey.codes[0])
                            currentKey.onPressed();// Set correct SHIFT state (pressed or not)
                    }
            }
        }
    }

    /**
     * Select actual EditText on which register our EDIT_TEXT sensitive listeners (show keyboard at OnFocus, hide keyboard at loss focus)
     * @param editTextId resource id of the EditText, used when editText is null
     * @param editText EditText must be registered
     */
    public void registerEditText(int editTextId, EditText editText) {

        if (editText == null)
            editText = (EditText) keyActivity.findViewById(editTextId);
        attachedEditText = editText;

        // Plug InputConnection
        if (currentInputConnection == null)
            currentInputConnection = new BaseInputConnection(editText, true);

        // Add keyboard processor on Focus change
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Show keyboard and focus in current EditText
                    showKeyboard(v);
                    ((EditText) v).setError(null);
                    ((EditText) v).setCursorVisible(hasFocus);
                }
                else {
                    // Hide keyboard
                    hideKeyboard();
                }
            }
        });
        // Register EditText: add ClickListener: show keyboard and focus in current EditText
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-line mode with an activity, a click hides the keyboard and clears focus
                // instead of showing it.
                if (v.getVisibility() != View.VISIBLE || (null != keyActivity && modeText)) {
                    hideKeyboard();
                    if (v.getVisibility() == View.VISIBLE) v.clearFocus();
                } else {
                    showKeyboard(v);
                    ((EditText) v).setError(null);
                    if (modeText) prepareKeyboardToMultiLine();
                }
            }
        });
        // Register EditText: add TouchListener: if empty show keyboard and focus in current EditText
        editText.setOnTouchListener(new View.OnTouchListener() {
            int Offs;

            @Override
            @SuppressLint({"ClickableViewAccessibility", "NewApi"})
            public boolean onTouch(View v, MotionEvent me) {
                boolean fReturn = false;
                if (v.getVisibility() != View.VISIBLE) {
                    hideKeyboard();
                    if (v.getVisibility() == View.VISIBLE) v.clearFocus();
                } else {
                    EditText EdtTxt = (EditText) v;
                    // The touched field becomes the attached one, so later edits and cursor
                    // changes go to it.
                    if (attachedEditText.getId() != EdtTxt.getId())
                        attachedEditText = EdtTxt;
                    EdtTxt.setError(null);
                    if (!isKeyboardVisible())
                        showKeyboard(v);
                    if (modeText)
                        prepareKeyboardToMultiLine();
                    // With empty text, the touch is passed on while the input type is TYPE_NULL so
                    // the field takes focus without the system keyboard opening. The original type
                    // is then restored and the event is consumed.
                    if (EdtTxt.getText().toString().isEmpty()) {
                        int inType = EdtTxt.getInputType();
                        EdtTxt.setInputType( InputType.TYPE_NULL );
                        EdtTxt.onTouchEvent(me);
                        EdtTxt.setInputType(inType);
                        fReturn = true;
                    } else {
                        switch(me.getAction()){
                            case MotionEvent.ACTION_DOWN: {
                                try {
                                    final Layout layout = EdtTxt.getLayout();
                                    float x = me.getX() + EdtTxt.getScrollX();
                                    float y = me.getY() + EdtTxt.getScrollY();
                                    int line = layout.getLineForVertical((int)y);
                                    // Maps the touch point, shifted by the scroll position, to a
                                    // character offset. Only ACTION_DOWN sets Offs, and the field
                                    // keeps its value, so later move and up events reuse the
                                    // offset from the last down.
                                    Offs = layout.getOffsetForHorizontal(line, x);
                                }catch(Exception e){
                                    // Used if the layout is not ready. The cursor goes before the
                                    // last character, e.g. length 5 gives 4, and length 0 or 1
                                    // gives 0.
                                    Offs = 1 >= EdtTxt.getText().length() ? 0 :
                                            EdtTxt.getText().length()-1;
                                }
                                break;
                            }
                        }
                        if (0 <= Offs) {
                            Editable str = EdtTxt.getText();
                            if (str != null) {
                                // Clamped because the text may have shrunk since the offset was
                                // taken on ACTION_DOWN.
                                if (str.length() < Offs )
                                    Offs = str.length();
                                EdtTxt.setSelection(Offs);
                                fReturn = true;
                            }
                        }
                    }
                }
                return fReturn;
            }
        });
    }

    /**
     * Show suggestions popup for this keyboard (closed when the keyboard is hidden or a key is pressed)
     * @param window suggestions popup view
     */
    public void showSuggWindow(PopupWindow window) {
        // Any previous popup is dismissed before the new one is shown.
        if (popup != null) popup.dismiss();
        if (inputView != null && window != null) {
            popup = window;
            // Anchored at the bottom and raised by 1.5 times the keyboard height. For example, a
            // 400 px keyboard gives a 600 px offset.
            popup.showAtLocation(inputView, Gravity.BOTTOM, 0, (int) (inputView.getHeight() * 1.5));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        System.gc();
    }
}
