/*
 * Carries a ContextWrapper in a public field as one token object.
 */
package com.talterel.library.music.service.expansion;

import android.content.ContextWrapper;

public class ServiceToken {
	public ContextWrapper mWrappedContext;

	public ServiceToken(ContextWrapper context) {
		mWrappedContext = context;
	}
}
