/*
 * A GL surface view that gives the soft keyboard a BlammoInputConnection while reporting itself as
 * not a text editor.
 */
package com.nordanix.blammo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

class BlammoGLView extends GLSurfaceView {
    public BlammoGLView(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.d("KEYBOARD", "onCreateInputConnection");
        // The connection is not a full editor, so text the keyboard commits reaches commitText and
        // becomes key events.
        return new BlammoInputConnection(this, false);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        Log.e("KEYBOARD", "onCheckIsTextEditor");
        return false;
    }
}
