/*
 * Callback for login outcomes; onComplete gets the collected profile, possibly null.
 */
package com.miviren.voyager.library.sharesdk;

import com.miviren.voyager.library.sharesdk.carrier.ShareUserCarrier;

public interface ShareActionListener {
	void onComplete(ShareUserCarrier userCar);

	void onCancel();

	void onError();
}
