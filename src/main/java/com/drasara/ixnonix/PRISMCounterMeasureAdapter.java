/*
 * Fills a list with one checkbox row per countermeasure description and tags each row with the
 * matching countermeasure id, so click handlers can read the id from the view. The description
 * list and the id list are indexed in parallel and must be the same length.
 */
package com.drasara.ixnonix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonix.R;

import java.util.ArrayList;

public class PRISMCounterMeasureAdapter extends ArrayAdapter<String> {

    ArrayList<String> counterMeasures;
    ArrayList<Integer> counterMeasureIds;
    LayoutInflater inflater;

    public PRISMCounterMeasureAdapter(AppCompatActivity context, ArrayList<String> counterMeasures, ArrayList<Integer> counterMeasureIds) {
        super(context, R.layout.prism_countermeasure, counterMeasures);
        this.counterMeasures = counterMeasures;
        this.counterMeasureIds = counterMeasureIds;
        this.inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if(rowView == null) {
            rowView = inflater.inflate(R.layout.prism_countermeasure, null);
        }
        // The cast requires the root of the prism_countermeasure layout to be a CheckBox; a
        // recycled row gets its text and id overwritten.
        CheckBox result = (CheckBox) rowView;
        result.setText(this.counterMeasures.get(position));
        rowView.setId(this.counterMeasureIds.get(position));

        return rowView;
    }
}
