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

	public PlanetArrayAdapter(Context context, List<Planet> planetList) {
		super(context, R.layout.simple_row, R.id.rowTextView, planetList);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Planet planet = getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.simple_row, parent, false);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					((Planet) cb.getTag()).setChecked(cb.isChecked());
				}
			});
		}

		// A reused row is given the Planet it shows now, with that Planet's state.
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
		checkBox.setTag(planet);
		checkBox.setChecked(planet.isChecked());
		((TextView) convertView.findViewById(R.id.rowTextView)).setText(planet.getName());
		((ImageView) convertView.findViewById(R.id.rowImageView)).setImageDrawable(planet.getIcon());

		return convertView;
	}
}
