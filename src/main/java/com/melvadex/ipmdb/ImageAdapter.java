package com.melvadex.ipmdb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for the home menu grid. Icons are fixed by position, 0 to 3. Any further position shows
 * its label with the layout's default image.
 */
public class ImageAdapter extends BaseAdapter {
	private final String[] gridValues;
	private Context context;

	public ImageAdapter(final Context c, final String[] webServerArray) {
		this.context = c;
		this.gridValues = webServerArray;
	}

	@Override
	public int getCount() {
		return gridValues.length;
	}

	/**
	 * getItem always returns null and getItemId always returns 0, so callers must work from the
	 * position alone.
	 */
	@Override
	public Object getItem(final int arg0) {
		return null;

	}

	@Override
	public long getItemId(final int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View gridView;

		// A view is inflated only when none is given; label and icon are set on every call, since a
		// recycled convertView may come from another position.
		if (convertView == null) {
			// get layout from griditem.xml
			gridView = inflater.inflate(R.layout.griditem, null);

		} else {
			gridView = convertView;
		}

		// set value into textview
		TextView textView = (TextView) gridView.findViewById(R.id.grid_item_label);
		textView.setText(gridValues[position]);

		// set image based on position
		ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);

		if (position == 0) {
			imageView.setImageResource(R.drawable.homefavourite);
		}
		if (position == 1) {
			imageView.setImageResource(R.drawable.homesetting);
		}
		if (position == 2) {
			imageView.setImageResource(R.drawable.homehelp);
		}
		if (position == 3) {
			imageView.setImageResource(R.drawable.homeabout);
		}

		return gridView;
	}
}
