/*
 * Binds one row per plan name and fills three more text views from parallel lists at the same
 * position. The names list backs the ArrayAdapter, so the row count and getItem come from it.
 */
package com.garveno.jetlagbegone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garveno.jetlagbegone.R;

import java.util.List;

/**
 * One row per plan: its name, departure, arrival and sleep lines.
 */
public class PlanListAdapter extends ArrayAdapter<String> {

	private final Activity activity;
	/**
	 * Raw lists that run parallel to names: each needs a String at every index names has, or
	 * getView throws.
	 */
	private final List departureLines;
	private final List arrivalLines;
	private final List sleepLines;

	@SuppressWarnings("unchecked")
	public PlanListAdapter(Activity activity, List names, List departureLines,
			List arrivalLines, List sleepLines) {
		super(activity, R.layout.row_plan_list, names);
		this.activity = activity;
		this.departureLines = departureLines;
		this.arrivalLines = arrivalLines;
		this.sleepLines = sleepLines;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Recycled rows keep their old text, so all four views are set again below.
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.row_plan_list, parent, false);
		}
		((TextView) row.findViewById(R.id.planRowName)).setText(getItem(position));
		((TextView) row.findViewById(R.id.planRowDeparture)).setText((String) departureLines.get(position));
		((TextView) row.findViewById(R.id.planRowArrival)).setText((String) arrivalLines.get(position));
		((TextView) row.findViewById(R.id.planRowSleep)).setText((String) sleepLines.get(position));
		return row;
	}
}
