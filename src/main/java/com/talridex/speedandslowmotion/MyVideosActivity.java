/*
 * Builds its screen in code with no layout file: it makes the FastAndSlow_Motion folder under
 * external storage if it is missing, then lists that folder through MyVideosAdapter in a grid
 * whose column count fits the width.
 */
package com.talridex.speedandslowmotion;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;

import java.io.File;

/**
 * Shows the videos in the folder that NewVideoActivity converts into.
 */
public class MyVideosActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File convertDirectory = new File(
				Environment.getExternalStorageDirectory()
				+ "/FastAndSlow_Motion");
		if (!convertDirectory.exists()) {
			convertDirectory.mkdir();
		}
		GridView grid = new GridView(this);
		grid.setNumColumns(GridView.AUTO_FIT);
		// 120 dp per column; at density 2 that is 240 px, so a 1080 px wide grid fits 4 columns.
		grid.setColumnWidth((int) (120 * getResources().getDisplayMetrics().density));
		grid.setAdapter(new MyVideosAdapter(this, convertDirectory));
		setContentView(grid);
	}
}
