/*
 * Builds a full-screen, untitled dialog for editing the auth and API URLs, kiosk mode and a
 * staging toggle, and for clearing cached tests. Stored preferences set the initial field and
 * switch states, and the staging switch fills both fields with the fixed staging URLs or empties
 * them. Save writes the trimmed fields and the kiosk flag to AppPreference, then calls
 * AppUtils.updateUrls, so edits are only stored when Save is pressed.
 */
package com.drasara.ixnonix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.ixnonix.R;
import com.drasara.ixnonix.ModelDB.CachedTests;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.AppUtils;

public class LoginAdvancedDialog extends DialogFragment {

    EditText editAuth;
    EditText editApi;
    Switch switchKiosk;
    Switch switchStaging;
    /**
     * Fixed staging endpoints; the field text is compared to these by exact string match to set
     * the staging switch's initial state.
     */
    private final String STAGING_API = "https://api-host.example/employeemobileservice";
    private final String STAGING_AUTH = "https://api-host.example/auth";
    Button bt_clear_cache;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.login_advanced_dialog);
        dialog.show();

        View bt_cancel = dialog.findViewById(R.id.bt_cancel);
        View bt_save = dialog.findViewById(R.id.bt_save);
        editAuth = dialog.findViewById(R.id.et_auth_url);
        editApi = dialog.findViewById(R.id.et_api_url);
        switchKiosk = dialog.findViewById(R.id.switch_kiosk);
        switchStaging = dialog.findViewById(R.id.switch_staging);
        bt_clear_cache = dialog.findViewById(R.id.clear_cache);

        // AppUtils holds the URLs currently in use, while the entered_* preferences only decide
        // whether the fields are filled at all.
        String default_auth_url = AppUtils.getInstance().authUrl;
        String default_api_url = AppUtils.getInstance().apiUrl;

        String entered_auth_url = AppPreference.getInstance(getContext()).getString("entered_auth_url");
        String entered_api_url = AppPreference.getInstance(getContext()).getString("entered_api_url");

        boolean kiosk_mode = AppPreference.getInstance(getContext()).getBoolean("kiosk_mode");

        if (kiosk_mode) {
            switchKiosk.setChecked(true);
        } else {
            switchKiosk.setChecked(false);
        }

        // When a non-empty custom auth URL was saved, the field shows the URL in use rather than
        // the stored string; with none saved, it stays blank.
        if (entered_auth_url != null && entered_auth_url.length() > 0) {
            editAuth.setText(default_auth_url);
            boolean staging =editAuth.getText().toString().compareTo(STAGING_AUTH) == 0;
            switchStaging.setChecked(staging);
        } else {
            editAuth.setText("");
        }
        // This check runs after the auth check, so when both URLs were saved, the API match
        // decides the staging switch. The switch listener is attached further down, so these
        // setChecked calls do not overwrite the fields.
        if (entered_api_url != null && entered_api_url.length() > 0) {
            editApi.setText(default_api_url);
            boolean staging = editApi.getText().toString().compareTo(STAGING_API) ==0;
            switchStaging.setChecked(staging);
        } else {
            editApi.setText("");
        }

        bt_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CachedTests.clearAllData();
                Toast toast = Toast.makeText(getActivity(), "Cache Cleared", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 40);
                toast.show();
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Blank fields are stored as empty strings, which the loading logic above treats as no
        // custom URL.
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String auth_str = editAuth.getText().toString().trim();
                String api_str = editApi.getText().toString().trim();
                AppPreference.getInstance(getContext()).putdata("entered_auth_url", auth_str);
                AppPreference.getInstance(getContext()).putdata("entered_api_url", api_str);
                AppPreference.getInstance(getContext()).putdata("kiosk_mode", switchKiosk.isChecked());
                AppUtils.getInstance().updateUrls(getContext());

                dismiss();
            }
        });

        switchStaging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecking clears both fields, so saving afterwards stores empty URLs.
                if (isChecked) {
                    editApi.setText(STAGING_API);
                    editAuth.setText(STAGING_AUTH);
                }
                else {
                    editApi.setText("");
                    editAuth.setText("");
                }
            }
        });
        editAuth.requestFocus();
        showKeyboard(editAuth);
        return dialog;
    }

    /**
     * Requests the soft keyboard for the given view 200 ms later, through a Handler on the calling
     * thread, after onCreateDialog has already requested focus.
     */
    void showKeyboard(final View view) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }
}
