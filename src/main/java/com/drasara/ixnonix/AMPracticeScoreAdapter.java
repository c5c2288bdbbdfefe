/*
 * Adapter that draws one row per TestScore. Each row shows a green check or a red cross chosen by
 * AppUtils.getResultCorrect, and a "Test N" label with a 1-based number. Rows follow the
 * view-holder pattern: both TextViews are found once and kept in the row's tag, so recycled rows
 * skip the lookups. The list given to the constructor is the one read in getView.
 */
package com.drasara.ixnonix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonix.R;
import com.drasara.ixnonix.util.AppUtils;

import java.util.ArrayList;

public class AMPracticeScoreAdapter extends ArrayAdapter<TestScore>
{
	private LayoutInflater	inflator;
	private ArrayList<TestScore> modelItems = new ArrayList<TestScore>();

	public AMPracticeScoreAdapter(AppCompatActivity context, ArrayList<TestScore> modelItems)
	{
		super(context, R.layout.practice_score_list_row, modelItems);
		// The same list reference given to super, so getCount and the get(position) below always
		// agree.
		this.modelItems = modelItems;
		this.inflator = context.getLayoutInflater();
	}

	static class ViewHolder
	{
		protected TextView score_result;
		protected TextView score_text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;

		// Only a newly inflated row gets a holder. A recycled convertView already has its holder
		// in its tag.
		if (rowView == null) {
			rowView = inflator.inflate(R.layout.practice_score_list_row, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.score_result = (TextView)rowView.findViewById(R.id.score_result);
			viewHolder.score_text = (TextView)rowView.findViewById(R.id.score_text);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder)rowView.getTag();

		TestScore score = modelItems.get(position);

		// Both branches set the icon text and its color, so a recycled row never keeps the
		// previous score's look.
		if (!AppUtils.getResultCorrect(score))
		{
			holder.score_result.setTextColor(getContext().getResources().getColor(R.color.am_red));
			holder.score_result.setText(getContext().getString(R.string.fa_times));
		}
		else
		{
			holder.score_result.setTextColor(getContext().getResources().getColor(R.color.am_green));
			holder.score_result.setText(getContext().getString(R.string.fa_check));
		}

		// Rows are numbered from 1: position 0 reads "Test 1", followed by the memory label for
		// pages of that type.
		int index = position + 1;

		// memory test pages get an extra label
		if (score.testItemHolder.pageType == 101803)
			holder.score_text.setText(getContext().getString(R.string.am_test) + " " + index + " " + getContext().getString(R.string.am_memory));
		else
			holder.score_text.setText(getContext().getString(R.string.am_test) + " " + index);

		return rowView;
	}
}
