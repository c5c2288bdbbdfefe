/*
 * An AppCompatButton subclass that adds nothing; its one constructor is the form layouts inflate
 * through.
 */
package com.drasara.ixnonix.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class AMButton extends AppCompatButton {

    public AMButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
