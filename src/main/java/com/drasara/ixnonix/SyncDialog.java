/*
 * Dialog that, when its button is pressed, downloads baseline data and then tests into local
 * caches, showing progress and a success or error message. newInstance stores an optional dismiss
 * callback, which onDismiss forwards to after the framework's own handling. onCreateView inflates
 * the layout into mRootView, and onActivityCreated then calls init, which sizes the window and
 * looks up the views, so init depends on mRootView already being set. The background SyncTask
 * fetches, validates and saves the baseline, then keeps fetching and saving tests while
 * CachedTests asks for more. Its result decides whether the dialog closes itself or re-enables the
 * button.
 */
package com.drasara.ixnonix;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixnonix.R;
import com.rennoza.serviceclasses.results.GetCurrentBaselineResult;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.drasara.ixnonix.ModelDB.CachedBaseData;
import com.drasara.ixnonix.ModelDB.CachedTests;
import com.drasara.ixnonix.Service.PreCacheService;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.apis.ApiResponse;
import com.renlevio.CommonLib.Util;
import com.natasa.progresspercent.LineProgress;

import org.json.JSONObject;

public class SyncDialog extends DialogFragment {

    /**
     * This is set only through newInstance; a dialog built any other way has it null, and
     * onDismiss then skips the call.
     */
    DialogInterface.OnDismissListener onDismissListener;

    private ViewGroup mRootView;

    View sync_button;
    TextView error_text;
    LineProgress collateral_progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = (ViewGroup) inflater.inflate(R.layout.sync_dialog, container);

        return mRootView;
    }

    public static SyncDialog newInstance(DialogInterface.OnDismissListener onDismissAction) {
        SyncDialog dialog = new SyncDialog();
        dialog.onDismissListener = onDismissAction;
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public void init() {
        // The width is fixed at 360 dp converted to pixels, while the height wraps the content.
        getDialog().getWindow().setLayout(Util.dpToPx(360,getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
        sync_button=mRootView.findViewById(R.id.sync_button);
        error_text=(TextView)mRootView.findViewById(R.id.error_text);
        collateral_progressBar = (LineProgress)mRootView.findViewById(R.id.collateral_progressBar);

        sync_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                syncTest();
                // The button is disabled and dimmed while a sync runs, so a second SyncTask can't
                // start; onPostExecute re-enables it only on failure.
                sync_button.setEnabled(false);
                sync_button.setAlpha(0.3f);
            }
        });
    }

    void syncTest(){
        // Any message from a previous failed attempt is hidden before retrying.
        error_text.setVisibility(View.INVISIBLE);
        new SyncTask().execute();
    }


    private class SyncTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            ApiResponse responseBaseLine;
            try {
                // Any exception while fetching or parsing the baseline ends the task with false.
                responseBaseLine = IxnonixApi.instance().getBaseline(getContext());
                GetCurrentBaselineResult result = new GetCurrentBaselineResult(new JSONObject(responseBaseLine.Body));

                // An invalid baseline returns false before anything is cached or any progress is
                // published.
                if (!PreCacheService.isBaselineResultValid(result))
                    return false;
                CachedBaseData.saveData(result);
                // The value passed is ignored, because onProgressUpdate recomputes the bar from
                // the caches; the argument-less publishProgress in the loop works the same way.
                publishProgress(1);

                // The loop has no count of its own. It stops only when CachedTests reports that no
                // more tests are needed, or when a fetch fails, which ends the whole task with
                // false.
                while(CachedTests.shouldCacheMoreTest()){

                    try {
                        ApiResponse apiResponse = IxnonixApi.instance().GetTest(getContext());
                        LoadNewTestPageResult loadTestResult = new LoadNewTestPageResult(new JSONObject(apiResponse.Body));
                        CachedTests.saveData(loadTestResult);
                        publishProgress();
                    } catch (Exception e) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Progress can arrive after the dialog has left its activity; in that case the views
            // are not touched.
            if(isDetached() || getActivity()==null)return;
            if(CachedBaseData.readBaselineData()==null)
                collateral_progressBar.setProgress(0);
            else{
                // Ten cached tests fill the bar: 3 tests give 3 / 10.0 * 100 = 30, and 12 tests
                // give 120, which is capped to 100 below.
                int progress = (int) ((CachedTests.readTestCount() / 10.0f) * 100);
                if(progress > 100)
                    progress = 100;
                collateral_progressBar.setProgress(progress);
            }
        }

        protected void onPostExecute(Boolean result) {
            if(isDetached() || getActivity()==null)return;
            // On success the text turns blue, the bar is forced to 100, and the dialog dismisses
            // itself 800 ms later through runLaterNoCheck, so the host activity must be an
            // AMSuperActivity.
            if(result){
                error_text.setVisibility(View.VISIBLE);
                error_text.setTextColor(getResources().getColor(R.color.basic_blue));
                error_text.setText(R.string.am_synced_info);
                collateral_progressBar.setProgress(100);
                ((AMSuperActivity)getActivity()).runLaterNoCheck(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 800L);
            }else{
                // On failure the button is restored so the user can try again, and the error text
                // turns red.
                sync_button.setEnabled(true);
                sync_button.setAlpha(1.0f);
                error_text.setVisibility(View.VISIBLE);
                error_text.setText(R.string.am_sync_error);
                error_text.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }
}
