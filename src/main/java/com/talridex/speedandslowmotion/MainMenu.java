/*
 * Launcher screen whose two buttons each start one screen by an explicit Intent with no extras:
 * new_video opens NewVideoActivity and my_videos opens MyVideosActivity. The menu never calls
 * finish, so it stays under the opened screen.
 */
package com.talridex.speedandslowmotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * The launcher activity: opens the new video screen or the list of converted videos.
 */
public class MainMenu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold views with the ids new_video and my_videos, or findViewById returns
		// null and onCreate throws.
		setContentView(R.layout.main_menu);
		findViewById(R.id.new_video).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainMenu.this, NewVideoActivity.class));
			}
		});
		findViewById(R.id.my_videos).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainMenu.this, MyVideosActivity.class));
			}
		});
	}
}
