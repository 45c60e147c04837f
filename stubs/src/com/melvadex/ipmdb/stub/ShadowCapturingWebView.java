/*
 * Stand-in for the host's page capture. Robolectric's WebView renders no page, so capturePicture()
 * answers null and the app's export code would stop there. This shadow keeps everything the host's
 * ShadowWebView records and answers capturePicture() with a plain empty Picture (nothing is drawn),
 * so the app's own export code runs to its end. Registered in src/test/resources/robolectric.properties.
 */
package com.melvadex.ipmdb.stub;

import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * capturePicture returns an empty Picture here, unlike Android's WebView, which records the
 * displayed page.
 */
@Implements(WebView.class)
public class ShadowCapturingWebView extends ShadowWebView {

	@Implementation
	protected Picture capturePicture() {
		return new Picture();
	}
}
