/*
 * Feeds a list of hair color swatches: each row shows a circular swatch filled with a parsed color
 * string and, beside it, the matching name. The item for a position is the color string itself.
 * The two arrays are read in parallel by position, so colorNames must be at least as long as
 * colorValues.
 */
package com.km.photomakeup.hairColorChanger.a;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.km.photomakeup.R;
import com.km.photomakeup.hairColorChanger.views.CircularColorView;

public class ColorListAdapter extends BaseAdapter {

    private String[] colorValues;
    private String[] colorNames;
    private LayoutInflater inflater;
    private Context context;

    public ColorListAdapter(Context context, String[] colorValues, String[] colorNames) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.colorValues = colorValues;
        this.colorNames = colorNames;
    }

    @Override
    public int getCount() {
        // The row count comes from colorValues alone.
        return colorValues.length;
    }

    @Override
    public Object getItem(int position) {
        return colorValues[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // A recycled row is reused as is and only a missing one is inflated; either way its
            // swatch and name are overwritten below.
            row = inflater.inflate(R.layout.adapter_hair_color, null);
        }

        CircularColorView colorImageView = row.findViewById(R.id.hair_color);
        TextView colorNameText = row.findViewById(R.id.textView_haircolorname);
        if (position <= colorValues.length) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // every entry of colorValues must be a valid color string.
            colorImageView.setColor(Color.parseColor(colorValues[position]));
            colorNameText.setText(colorNames[position]);
        }

        return row;
    }

}
