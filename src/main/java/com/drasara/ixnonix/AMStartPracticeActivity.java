/*
 * Shows the practice-test start screen with a note whose opening is set in bold, a back button
 * that closes the screen and a start button that hands off to the inherited launchPracticeTest.
 */
package com.drasara.ixnonix;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.ixnonix.R;
import com.drasara.ixnonix.util.StringConstants;

public class AMStartPracticeActivity extends AMSuperActivity implements StringConstants {

    TextView bottom_text;
    View bt_back;
    @Override
    protected void initActivity(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState);
        setContentView(R.layout.activity_start_practice);

        bottom_text = (TextView) findViewById(R.id.bottom_text);
        String bodyText =  getString(R.string.am_note_colon) + " " + getString(R.string.am_practice_test_help_1);
        SpannableStringBuilder str = new SpannableStringBuilder(bodyText);
        // Bolds exactly the first five characters of the joined text, where the note label comes
        // first; the span length does not follow the label string's actual length.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        bottom_text.setText(str);
        bt_back = findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes this activity, returning to whichever screen opened it.
                finish();
            }
        });



        findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPracticeTest();
            }
        });
    }

}
