/*
 * Runs as a JUnit test only to report: it asks the package manager which activity of this package
 * answers MAIN with the LAUNCHER category, builds that class from the same Intent through a full
 * setup, then walks the window's views depth first. Each visible view with an id prints one line
 * with its resource entry name, class and any text.
 */
package com.talridex.speedandslowmotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (mvn test -Dtest=Launch): starts the launcher activity named in the manifest
 * and prints what its screen shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// resolveActivity gives null if the manifest names no launcher activity, which ends the
		// run with a NullPointerException.
		String name = context.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(
				Class.forName(name).asSubclass(Activity.class), main).setup().get();
		System.out.println("Started " + name);
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not visible ends its branch: none of its children print, even visible
		// ones.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id print nothing but their children are still walked; a line reads like
		// name (ClassName) followed by the quoted text.
		if (view.getId() != View.NO_ID) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + " ("
					+ view.getClass().getSimpleName() + ")" + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
