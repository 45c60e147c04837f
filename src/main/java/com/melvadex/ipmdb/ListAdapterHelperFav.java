/*
 * Draws one row per favorite name, with the typeface from farsi.GetFarsiFont and a count badge
 * when the favorite has dashboards. Row views are reused through a ViewHolder kept as the view's
 * tag, so child lookups happen only when a row is inflated. The count lookup indexes the static id
 * vectors of FavoriteLists by row position, so the names passed in must follow the same order as
 * the vector that isFvSearch selects.
 */
package com.melvadex.ipmdb;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvadex.ipmdb.includes.dbSqliteHelper;
import com.melvadex.ipmdb.includes.farsi;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A Custom Adapter to provide the Separate layout for the Frag List to Set in
 * the respective ListViews.
 */
public class ListAdapterHelperFav extends ArrayAdapter<String> {


	Vector<String> Tmp_rf_Array;

	static Vector favListId;

	public class ViewHolder {
		public TextView listTextView;
		public TextView countnumTxt;
		public ImageView notesImageView;
		public LinearLayout countlay;
	}

	Context fvlContex;
	int id;
	private List<String> favlists = new ArrayList<String>();

	public ListAdapterHelperFav(final Context context, final List<String> favnames) {
		super(context, R.layout.favoritelists, favnames);
		this.fvlContex = context;
		favlists = favnames;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		View rowView = convertView;

		ViewHolder holder;
		// reuse views
		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) fvlContex
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.favlistrow, parent, false);

			TextView listTextView = (TextView) rowView.findViewById(R.id.fav_list_row);
			ImageView notesImageView = (ImageView) rowView.findViewById(R.id.notesImage);

			// configure view holder
			holder = new ViewHolder();
			holder.listTextView = listTextView;
			holder.notesImageView = notesImageView;
			holder.countlay = (LinearLayout) rowView.findViewById(R.id.dsbCountLinLay);
			holder.countnumTxt = (TextView) rowView.findViewById(R.id.countnum);
			rowView.setTag(holder);

		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// Font, text and badge are set on every call, because a recycled row may still show
		// another position's values.
		Typeface farsiFont = farsi.GetFarsiFont(this.getContext());
		holder.listTextView.setTypeface(farsiFont);
		holder.listTextView.setText(favlists.get(position));

		int dbsbCount = 0;
		// With a filter active, position k indexes searchfvlIdArray, which FavoriteLists fills
		// together with the filtered names; otherwise it indexes fvlIdArray.
		if (FavoriteLists.isFvSearch == 1) {
			dbsbCount = dbSqliteHelper
					.getUserDsbCountforFav(Integer.parseInt(FavoriteLists.searchfvlIdArray.get(position).toString()));
		} else {
			dbsbCount = dbSqliteHelper
					.getUserDsbCountforFav(Integer.parseInt(FavoriteLists.fvlIdArray.get(position).toString()));
		}

		// A count of 0 hides the badge, so a reused row does not keep another favorite's number.
		if (dbsbCount >= 1) {
			holder.countlay.setVisibility(View.VISIBLE);
			holder.countnumTxt.setText(dbsbCount + "");
		} else {
			holder.countlay.setVisibility(View.GONE);
		}

		return rowView;
	}
}
