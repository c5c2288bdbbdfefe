/*
 * Score-info screen with a single Done button that finishes the activity and returns to the
 * previous screen.
 */
package com.drasara.ixnonix;

import android.os.Bundle;
import android.view.View;

import com.ixnonix.R;

public class AMInfoScoreActivity extends AMSuperActivity {

    protected void initActivity(Bundle savedInstanceState) {

        super.initActivity(savedInstanceState);

        setContentView(R.layout.activity_info_score);

        findViewById(R.id.bt_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
