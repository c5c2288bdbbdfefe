/*
 * Hosts the search bar in a small BaseActivity screen and drives SearchBarSubFragment. Typing
 * followed by the search action reaches the callback, and the filter button opens a dialog whose
 * labels come from the given function. A picked filter reaches the callback and changes the hint.
 * Host also records network callbacks for BaseActivityTest.
 */
package com.renlevio.Component;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.renlevio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchBarSubFragmentTest {

	/** A screen that shows the search bar, as the app's screens would, and notes the network events. */
	public static class Host extends BaseActivity {
		View searchBar;
		final List<String> networkEvents = new ArrayList<>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The bar is inflated without a parent and used as the whole content view, so the test
			// can find the bar's views through this field.
			searchBar = getLayoutInflater().inflate(R.layout.search_bar, null);
			setContentView(searchBar);
		}

		@Override
		public void onNetworkConnected() {
			networkEvents.add("connected");
		}

		@Override
		public void onNetworkDisconnected() {
			networkEvents.add("disconnected");
		}
	}

	@Test
	public void searchesAndPicksAFilter() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		final List<String> calls = new ArrayList<>();
		// The filters are plain strings here. The dialog shows each one through the label function
		// passed last, so Job role reads as the Job role.
		ArrayList<Object> filters = new ArrayList<Object>(Arrays.asList("Name", "Job role"));
		SearchBarSubFragment searchBar = SearchBarSubFragment.instanceWithFilter(host, host, host.searchBar, filters, null,
				new SearchBarSubFragment.SearchCallBack() {
					@Override
					public void onSearch(String key) {
						calls.add("search " + key);
					}

					@Override
					public void onFilterSelected(Object item, int option) {
						calls.add("filter " + item + " " + option);
					}
				}, item -> "the " + item);
		EditText edit = host.searchBar.findViewById(R.id.search_edit);
		assertEquals(host.getString(R.string.search), edit.getHint().toString());

		edit.setText("Jo");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The done action is ignored; only the search action sends the key.
		assertTrue(calls.isEmpty());
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("search Jo"), calls);
		assertEquals("Jo", searchBar.searchKey);

		host.searchBar.findViewById(R.id.search_bar_filter_button).performClick();
		// Runs the main looper so the click's work is done before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("the Job role", dialog.getListView().getAdapter().getItem(1).toString());
		shadowOf(dialog.getListView()).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The callback gets the filter object itself with its position, not its label. The hint
		// puts the label after the search-by text.
		assertEquals(Arrays.asList("search Jo", "filter Job role 1"), calls);
		assertEquals(host.getString(R.string.search_by) + " the Job role", edit.getHint().toString());
		assertFalse(dialog.isShowing());

		// Opened again, the list marks the filter in use.
		host.searchBar.findViewById(R.id.search_bar_filter_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
	}
}
