/*
 * Turns an existing search bar view into a search control: pressing the keyboard's search action
 * hands the typed text to a SearchCallBack, and an optional filter button opens a single-choice
 * dialog over a list of filter objects. The constructor looks up the views and installs every
 * listener. instanceWithFilter then fills in the filter list, the current selection and the title
 * callback. The listeners read these fields only when they fire, so values set after construction
 * still take effect. A filter choice is stored, reported to the callback, and shown in the hint
 * text.
 */
package com.renlevio.Component;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renlevio.Component.Dialog.ThemedSingleListDialog;
import com.renlevio.R;
import com.renlevio.ViewBase.ListAdapterCallback;

import java.util.ArrayList;

public class SearchBarSubFragment extends BaseSubFragment {

    /**
     * Holds the last key passed to onSearch, and stays null until the first search.
     */
    public String searchKey;

    SearchCallBack searchCallBack;
    ListAdapterCallback<Object> mListAdapterCallback;
    EditText search_edit;
    View search_bar_filter_button;
    BaseActivity mBaseActivity;
    View search_bar;
    Object mSelectedObject;
    ArrayList<Object> dataList;

    public static SearchBarSubFragment instanceWithFilter(BaseController baseController,
                                                          final BaseActivity baseActivity, View search_bar, ArrayList<Object> dataList,
                                                          Object selectedObject, SearchCallBack searchCallBack,
                                                          ListAdapterCallback<Object> mListAdapterCallback) {
        // The constructor runs first, so the filter fields below are still null while the
        // listeners are being installed.
        SearchBarSubFragment searchBarSubFragment = new SearchBarSubFragment(
                baseController, baseActivity, search_bar, searchCallBack);
        searchBarSubFragment.dataList = dataList;
        searchBarSubFragment.mSelectedObject = selectedObject;
        searchBarSubFragment.mListAdapterCallback = mListAdapterCallback;
        // Must run after mListAdapterCallback is assigned, because a non-null selection with no
        // title callback leaves the hint unchanged.
        searchBarSubFragment.setSearchHintWithFilter(selectedObject);
        return searchBarSubFragment;
    }

    public void hideKeyboard(){
        mBaseActivity.hideKeyboard(search_edit);
    }

    void onSearch(String key){
        // Focus is cleared and the keyboard hidden before the callback runs, so the callback sees
        // the input already closed.
        search_edit.clearFocus();
        mBaseActivity.hideKeyboard(search_edit);
        searchKey=key;
        if(searchCallBack!=null)
            searchCallBack.onSearch(key);

    }

    public void setSearchHint(String title){
        // Only sets the hint when the edit field was found.
        if(search_edit!=null)
            search_edit.setHint(title);
    }

    public SearchBarSubFragment(BaseController baseController, final BaseActivity baseActivity, final View search_bar, SearchCallBack searchCallBack) {
        super(baseController, baseActivity);
        mBaseActivity=baseActivity;
        this.searchCallBack=searchCallBack;
        this.search_bar=search_bar;
        search_edit = (EditText) search_bar.findViewById(R.id.search_edit);
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Only the search action is consumed (returns true). Other editor actions return
                // false, so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key  = view.getText().toString();
                    onSearch(key);
                    return true;
                }
                return false;
            }
        });

        search_edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SearchBarSubFragment.this.search_bar.setEnabled(true);
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                // Returns false so the touch is not consumed and the EditText still gets it for
                // the cursor and the keyboard.
                return false;
            }
        });

        search_bar_filter_button = search_bar.findViewById(R.id.search_bar_filter_button);
        // Search bar layouts without a filter button get no filter dialog.
        if( search_bar_filter_button!=null) {
            search_bar_filter_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    ThemedSingleListDialog themedSingleListDialog = ThemedSingleListDialog.newInstance(dataList, mSelectedObject, baseActivity.getString(R.string.search_by_title), false, new ThemedSingleListDialog.Callback<Object>() {
                        @Override
                        public void callBack(Object item, int option) {
                            // The selection is stored before the callback runs, so the next dialog
                            // opens with this item pre-selected.
                            mSelectedObject = item;
                            if (SearchBarSubFragment.this.searchCallBack != null)
                                SearchBarSubFragment.this.searchCallBack.onFilterSelected(item, option);
                            setSearchHintWithFilter(mSelectedObject);
                        }
                    }, mListAdapterCallback);
                    themedSingleListDialog.show(mBaseController.getCurrentFragmentManager(), "searchfilter");
                }

            });
        }

    }
    void setSearchHintWithFilter(Object selectedObject){
        if(selectedObject==null)
            search_edit.setHint(mBaseActivity.getString(R.string.search));
        else if(null!=mListAdapterCallback){
            String filterTitle = mListAdapterCallback.getTitleText(selectedObject);
            // Falls back to the object's toString when the title text is null or empty. For
            // example, a title of "Author" produces the hint search_by + " Author".
            if(filterTitle==null || filterTitle.length()==0){
                filterTitle = selectedObject.toString();
            }
            if(filterTitle!=null && filterTitle.length()>0){
                String searchHint = mBaseActivity.getString(R.string.search_by)+" "+filterTitle;
                search_edit.setHint(searchHint);
            } else {
                search_edit.setHint(mBaseActivity.getString(R.string.search));
            }
        }

    }

    /**
     * A class with empty methods rather than an interface, so callers override only the events
     * they need.
     */
    public static class SearchCallBack {
        public void onSearch(String key){

        }
        public void onFilterSelected(Object item, int option){

        }
    }
}
