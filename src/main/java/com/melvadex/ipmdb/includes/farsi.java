/*
 * Returns one Typeface loaded from a bundled font asset. It is created on the first call and
 * reused afterwards, so the file is read only once.
 */
package com.melvadex.ipmdb.includes;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The font of list rows and titles, whose names may be Persian or Arabic. It is loaded once from
 * the assets.
 */
public class farsi {

	private static Typeface font;

	/**
	 * The context is used only on the first call. Later calls return the cached font whatever
	 * context is passed.
	 */
	public static Typeface GetFarsiFont(Context context)
	{
		if (font == null)
			font = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
		return font;
	}
}
