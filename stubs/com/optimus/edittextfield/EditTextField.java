// Replacement for EditTextField (com.optimus.edittextfield, not served): the text field the app
// types its nickname into.
package com.optimus.edittextfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextField extends EditText {
    public EditTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
