package com.norravio.appshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/** Shows each Planet as a simple_row: icon, label and a check box that ticks the Planet. */
public class PlanetArrayAdapter extends ArrayAdapter<Planet> {

	private LayoutInflater inflater;

	// Ticking a row's check box ticks the Planet that the row shows now.
	private final View.OnClickListener tick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v;
			((Planet) cb.getTag()).setChecked(cb.isChecked());
		}
	};

	public PlanetArrayAdapter(Context context, List<Planet> planetList) {
		super(context, R.layout.simple_row, R.id.rowTextView, planetList);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Planet planet = getItem(position);

		// Rows are reused as the list scrolls and filters, so each shows its new Planet's state.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.simple_row, parent, false);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
		checkBox.setOnClickListener(tick);
		checkBox.setTag(planet);
		checkBox.setChecked(planet.isChecked());
		((TextView) convertView.findViewById(R.id.rowTextView)).setText(planet.getName());
		((ImageView) convertView.findViewById(R.id.rowImageView)).setImageDrawable(planet.getIcon());

		return convertView;
	}
}
