/*
 * Asks the launcher to add a home-screen shortcut to a URL. It sends the request at most once,
 * gated by stored preferences. A "desktop_link" switch and a non-empty "desktop_link_url" must
 * both be set. An "added_shortcut" flag, written after the broadcast, stops any later call from
 * sending it again.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

public class DesktopShortcutHelper {
	
	public static void createDesktopShortcut(Context context) {
		if (context != null) {
			boolean link = PreferenceUtils.getBoolean(context, "desktop_link", false);
			String linkUrl = PreferenceUtils.getString(context, "desktop_link_url", "");
			if (link && !TextUtils.isEmpty(linkUrl)) {
				boolean hasShortCut = PreferenceUtils.getBoolean(context, "added_shortcut",
						false);
				if (!hasShortCut) {
					// Shortcut request goes out as a broadcast with the launcher's
					// install-shortcut action rather than through a shortcut API.
					Intent shortcut = new Intent(
							"com.android.launcher.action.INSTALL_SHORTCUT");
					// Asks the launcher not to create a second copy if one with the same name
					// already exists.
					shortcut.putExtra("duplicate", false);
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.baidu));
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							Intent.ShortcutIconResource.fromContext(context,
									R.drawable.ic_baidu));
					Uri content_url = Uri.parse(linkUrl);
					// Target intent carries only the parsed URL as data, with no action set.
					Intent intent1 = new Intent();
					intent1.setData(content_url);
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);

					context.sendBroadcast(shortcut);
					// Flag is written through AppUtils.getContext rather than the passed context,
					// and whatever the launcher does with the broadcast.
					PreferenceUtils.putBoolean(AppUtils.getContext(),
							"added_shortcut", true);
				}
			}
			
		}
	}
}
