/*
 * Binds Planets to rows by letting the base ArrayAdapter inflate, recycle, set the label and
 * filter, then filling in each row's check box and icon itself. One shared click listener writes a
 * check box's state into whichever Planet its tag holds, so ticks are kept in the Planets and not
 * in the recycled views.
 */
package com.norravio.appshare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.List;

/** Shows each Planet as a simple_row: icon, label and a check box that ticks the Planet. */
public class PlanetArrayAdapter extends ArrayAdapter<Planet> {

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
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Planet planet = getItem(position);

		// ArrayAdapter inflates or reuses simple_row and sets rowTextView to the name (toString());
		// a reused row shows its new Planet's state too.
		View row = super.getView(position, convertView, parent);
		CheckBox checkBox = row.findViewById(R.id.CheckBox01);
		checkBox.setOnClickListener(tick);
		// The tag must be set on every bind, or a recycled row's check box would still tick the
		// Planet it showed before.
		checkBox.setTag(planet);
		checkBox.setChecked(planet.isChecked());
		((ImageView) row.findViewById(R.id.rowImageView)).setImageDrawable(planet.getIcon());

		return row;
	}
}
