// Stand-in for the ad service's interstitial (not served on Maven Central): every load succeeds at
// once with an ad that shows nothing and closes straight away.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {

	private AdListener listener;

	/**
	 * The context is not kept.
	 */
	public PublisherInterstitialAd(Context context) {
	}

	/**
	 * The ID is ignored and never checked; the library needs it set before loadAd, or loadAd
	 * fails.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	/** Reports the load on the main thread, so a listener set after this call still hears it. */
	public void loadAd(PublisherAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	/**
	 * Shows nothing and reports the close at once, even if nothing was loaded; the library shows a
	 * full-screen ad only after a load and calls onAdClosed when the user closes it.
	 */
	public void show() {
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
