/*
 * Binds one row per label, taking an icon and a description from parallel lists at the same
 * position. The labels list backs the ArrayAdapter and sets the row count.
 */
package com.garveno.jetlagbegone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garveno.jetlagbegone.R;

import java.util.List;

/**
 * One row per plan result: its icon, date and time, and action.
 */
public class PlanResultsAdapter extends ArrayAdapter<String> {

	private final Activity activity;
	private final List<String> descriptions;
	/**
	 * Drawable resource ids: each is unboxed for setImageResource, so a null entry throws.
	 */
	private final List<Integer> icons;

	public PlanResultsAdapter(Activity activity, List<String> labels,
			List<String> descriptions, List<Integer> icons) {
		super(activity, R.layout.row_plan_result, labels);
		this.activity = activity;
		this.descriptions = descriptions;
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Inflated with parent so its layout params apply, but not attached, because the list
			// adds the row itself.
			row = activity.getLayoutInflater().inflate(R.layout.row_plan_result, parent, false);
		}
		((ImageView) row.findViewById(R.id.resultRowIcon)).setImageResource(icons.get(position));
		((TextView) row.findViewById(R.id.resultRowLabel)).setText(getItem(position));
		((TextView) row.findViewById(R.id.resultRowDescription)).setText(descriptions.get(position));
		return row;
	}
}
