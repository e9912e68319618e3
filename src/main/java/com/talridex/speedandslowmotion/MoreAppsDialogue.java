/*
 * Dialog with two buttons that both end in dismiss: open_store first asks the passed activity to
 * show a store search for the publisher, and close_more_apps only closes. Intents go through the
 * activity, not the dialog's own context.
 */
package com.talridex.speedandslowmotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Dialog that sends the user to the publisher's other apps in the store.
 */
public class MoreAppsDialogue extends Dialog implements
		android.view.View.OnClickListener {
	Activity activity;

	public MoreAppsDialogue(Activity a) {
		super(a);
		this.activity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_apps_dialogue);
		findViewById(R.id.open_store).setOnClickListener(this);
		findViewById(R.id.close_more_apps).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.open_store) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:Talridex")));
			} catch (ActivityNotFoundException anfe) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/search?q=pub:Talridex")));
			}
		}
		dismiss();
	}
}
