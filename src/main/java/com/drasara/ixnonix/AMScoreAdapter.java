/*
 * Binds each ScoreData row to the score list layout, filling in the date and time text and a
 * status label, colour and icon taken from the row's percent string. Rows are recycled through a
 * ViewHolder kept in the view's tag, so each call must set every field an earlier row may have
 * changed.
 */
package com.drasara.ixnonix;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonix.R;
import com.drasara.ixnonix.util.DateUtil;
import com.drasara.ixnonix.util.LocaleUtil;

import java.text.ParseException;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class AMScoreAdapter extends ArrayAdapter<ScoreData> {

    static class ViewHolder {
        protected TextView tv_date;
        protected TextView tv_time;
        protected TextView tv_score;
        protected ImageView iv_results_icon;
    }

    /**
     * Holds the list passed to the constructor; getView reads items from it by position.
     */
    private ArrayList<ScoreData> modelItems = new ArrayList<ScoreData>();
    private LayoutInflater inflator;

    public AMScoreAdapter(AppCompatActivity context, ArrayList<ScoreData> modelList) {
        super(context, R.layout.score_list_row, modelList);

        this.modelItems = modelList;
        inflator = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Reuse view if already created // Improve performance
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {

            rowView = inflator.inflate(R.layout.score_list_row, null);
            // create view holder to store reference to child views

            viewHolder = new ViewHolder();
            viewHolder.tv_date = (TextView) rowView.findViewById(R.id.tv_date);
            viewHolder.tv_time = (TextView) rowView.findViewById(R.id.tv_time);
            viewHolder.tv_score = (TextView) rowView.findViewById(R.id.tv_score);
            viewHolder.iv_results_icon = (ImageView) rowView.findViewById(R.id.icon_results);
            rowView.setTag(viewHolder);
        }
        else
            // Just use the the view already created before.
            viewHolder = (ViewHolder) rowView.getTag();

        ScoreData model;
        model = modelItems.get(position);
        DateTime testdate = model.dateTime;

        // The date and time strings are recomputed from dateTime every time the row is bound and
        // written back into the model.
        model.setTestdate(DateUtil.getFormatDateString(testdate));
        model.setTesttime(DateUtil.dateToTimeString(testdate));

        viewHolder.tv_date.setText(model.getTestdate());
        viewHolder.tv_time.setText(model.getTesttime());

        String strScore;
        try {
        // Scores arrive as a percent string such as "86.4%" or a bare "-"; the percent sign is
        // dropped before parsing.
        if(model.getTestscore() == "-"){
            strScore = "-";
        }
        else{
            strScore = model.getTestscore();
            strScore = strScore.substring(0, strScore.length()-1);
        }
            // Reset for every row because a recycled view may still carry the hidden icon from a
            // "-" row.
            viewHolder.iv_results_icon.setVisibility(View.VISIBLE);
        if(strScore == "-"){
            viewHolder.tv_score.setText("-");
            viewHolder.tv_score.setTextColor(Color.WHITE);
                viewHolder.iv_results_icon.setVisibility(View.INVISIBLE);
        }
            else if ( LocaleUtil.parseDecimal(strScore) < getContext().getResources().getInteger(R.integer.guardedThreshold)) { // ONR
            viewHolder.tv_score.setText("ONR");
            viewHolder.tv_score.setTextColor(Color.RED);
            viewHolder.iv_results_icon.setImageResource(R.mipmap.warning_icon);
        } else if (LocaleUtil.parseDecimal(strScore)  < getContext().getResources().getInteger(R.integer.okThreshold)) { // Guarded
            viewHolder.tv_score.setText("Guarded");
            viewHolder.tv_score.setTextColor(Color.YELLOW);
            viewHolder.iv_results_icon.setImageResource(R.mipmap.caution_icon);
        } else { // OK
            viewHolder.tv_score.setText("OK");
            viewHolder.tv_score.setTextColor(Color.GREEN);
            viewHolder.iv_results_icon.setImageResource(R.mipmap.ok_icon);
        }
        }
        catch(ParseException e) {
            System.out.println("Exception trying to parse stringScore");
        }

        return rowView;
    }
}
