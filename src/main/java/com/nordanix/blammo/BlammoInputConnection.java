package com.nordanix.blammo;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Input connection for generating key events
 */
class BlammoInputConnection extends BaseInputConnection {
    private static final String TAG = "BlammoInputConnection";

    public BlammoInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // Committed text is forwarded as a single multi-character key event
        sendKeyEvent(new KeyEvent(System.currentTimeMillis(), text.toString(), 
                     -55, KeyEvent.FLAG_SOFT_KEYBOARD));
        return true;
    }
}
