package com.talridex.speedandslowmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void mediaStore() {
		Robolectric.setupContentProvider(VideoProvider.class, "media");
	}

	private MainMenu mainMenu() {
		return Robolectric.setupActivity(MainMenu.class);
	}

	/**
	 * Clicks the button, checks the started Intent targets the expected class, then sets that
	 * screen up fully from the same Intent, so whatever the app put in it arrives unchanged.
	 */
	private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private NewVideoActivity newVideoScreen() {
		return open(mainMenu(), R.id.new_video, NewVideoActivity.class);
	}

	/** Picks a video as the system's chooser would answer, its length given in ms. */
	private static void pick(NewVideoActivity screen, File video, String millis) {
		screen.findViewById(R.id.selectButton).performClick();
		// The chooser request must be GET_CONTENT for any video type; the same Intent is reused to
		// post the answer.
		Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
		assertEquals("video/*", ask.getType());
		// Keyed by file path, the same path VideoProvider returns for the Uri below; millis may be
		// null, giving a video with no duration.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
				MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
		shadowOf(screen).receiveResult(ask, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media" + video.getPath())));
	}

	private static String run(String... command) throws Exception {
		// Stderr is merged in so a failing command's message becomes the assert text; reading all
		// output before waitFor keeps the child from blocking on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes()).trim();
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	/**
	 * Down, move and up share one time stamp and the vertical centre; only x matters to
	 * RangeSeekBar.
	 */
	private static void drag(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static String operation(SpeedingDialogue dialog) {
		return dialog.currentOperation.getText().toString();
	}

	/** Runs the main thread until the dialog shows the operation. */
	private static void waitFor(SpeedingDialogue dialog, String expected) {
		// Idles the main looper in 100 ms steps of virtual time for at most 60 s of wall time, so
		// UI updates posted by the worker run; on timeout the assert shows what was last
		// displayed.
		long end = System.currentTimeMillis() + 60000;
		while (!expected.equals(operation(dialog)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(expected, operation(dialog));
	}

	/** Picks the video, 2 s long, and starts the conversion. */
	private static SpeedingDialogue start(NewVideoActivity screen, File video) {
		// 2000 ms matches the 2 s source made in convert.
		pick(screen, video, "2000");
		screen.findViewById(R.id.start_conv).performClick();
		// The cast fails if the click showed any other kind of dialog.
		return (SpeedingDialogue) ShadowDialog.getLatestDialog();
	}

	/** A pipe that ffmpeg blocks on until the source is fed into it, so the running state shows. */
	private File pipe() throws Exception {
		File pipe = new File(tmp.getRoot(), "clip.mkv");
		// Reads from a fifo block until a writer opens it; this needs mkfifo on the host.
		run("mkfifo", pipe.getPath());
		return pipe;
	}

	private File convert(int speed, boolean noAudio, String operation) throws Exception {
		File source = new File(tmp.getRoot(), "source.mkv");
		// Two seconds of a 160x120 test pattern at 10 fps with a sine tone, so the source has both
		// a video and an audio stream.
		run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi",
				"-i", "sine", "-t", "2", "-c:v", "mpeg4", "-c:a", "aac", source.getPath());
		NewVideoActivity screen = newVideoScreen();
		// Speed comes from the bar's max thumb: the tests use 2 for speeding up and -2 for slowing
		// down.
		screen.speedFactor.setSelectedMaxValue(speed);
		if (noAudio) {
			screen.findViewById(R.id.no_audio).performClick();
		}
		File pipe = pipe();
		SpeedingDialogue dialog = start(screen, pipe);
		waitFor(dialog, operation);
		// Feeding the pipe only now lets ffmpeg go on; closing the write end at the end of try
		// gives it end of file.
		try (OutputStream out = new FileOutputStream(pipe)) {
			Files.copy(source.toPath(), out);
		}
		waitFor(dialog, "Done");
		// Finished state: full progress, abort hidden, exit and both follow-up links shown.
		assertEquals("100%", dialog.pecentageIndicatorText.getText().toString());
		assertEquals(View.GONE, dialog.abort.getVisibility());
		assertEquals(View.VISIBLE, dialog.exit.getVisibility());
		assertEquals(View.VISIBLE, dialog.myVideosWrapper.getVisibility());
		assertEquals(View.VISIBLE, dialog.rateUsWrapper.getVisibility());
		// Exactly one file must land in the output folder, named clip plus three two-digit groups
		// and an mp4 or avi ending.
		File[] written = new File(screen.convertDirectoryLocation).listFiles();
		assertEquals(1, written.length);
		assertTrue(written[0].getName(), written[0].getName().matches("clip_\\d\\d_\\d\\d_\\d\\d\\.(mp4|avi)"));
		dialog.exit.performClick();
		assertFalse(dialog.isShowing());
		return written[0];
	}

	private static String streams(File video) throws Exception {
		// Prints each stream's codec_type on its own line, so a clip with sound gives video then
		// audio.
		return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
				video.getPath());
	}

	@Test
	public void launcherOpensBothScreens() {
		open(mainMenu(), R.id.new_video, NewVideoActivity.class);
		open(mainMenu(), R.id.my_videos, MyVideosActivity.class);
	}

	@Test
	public void startWithoutVideoAsksForOne() {
		newVideoScreen().findViewById(R.id.start_conv).performClick();
		assertEquals("PLEASE SELECT A VIDEO", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedVideoSetsTheTrimRange() {
		NewVideoActivity screen = newVideoScreen();
		// Before any pick the trim bar ends at 1000.
		assertEquals(1000, screen.partToTrim.getSelectedMaxValue());
		pick(screen, new File("/sdcard/DCIM/holiday.mp4"), "65432");
		assertEquals("holiday.mp4", screen.fileName);
		assertEquals(0, screen.partToTrim.getSelectedMinValue());
		// 65432 ms gives 65: the trim range is in whole seconds with the fraction dropped.
		assertEquals(65, screen.partToTrim.getSelectedMaxValue());
		// A pick with no duration still updates the file name.
		pick(screen, new File("/sdcard/DCIM/untimed.mkv"), null);
		assertEquals("untimed.mkv", screen.fileName);
		screen.findViewById(R.id.selectButton).performClick();
		// VideoProvider serves only the media authority; a Uri elsewhere leaves the previous file
		// name in place.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://elsewhere/video/7")));
		assertEquals("untimed.mkv", screen.fileName);
	}

	@Test
	public void noAudioTogglesTheSound() {
		NewVideoActivity screen = newVideoScreen();
		View noAudio = screen.findViewById(R.id.no_audio);
		noAudio.performClick();
		// convAudio flips between the strings NON and YES, the same words CommandsHandler takes as
		// its sound flag.
		assertEquals("NON", screen.convAudio);
		noAudio.performClick();
		assertEquals("YES", screen.convAudio);
	}

	@Test
	public void dragMovesTheNearerThumbAndMinStopsAtMax() {
		RangeSeekBar speed = newVideoScreen().speedFactor;
		// The bar must be laid out; with zero width every touch maps to the range's minimum.
		assertTrue(speed.getWidth() > 0);
		// From the centre both end thumbs are equally far and the tie goes to max, which ends at 8
		// while min stays at -8.
		drag(speed, speed.getWidth() / 2f, speed.getWidth());
		assertEquals(-8, speed.getSelectedMinValue());
		assertEquals(8, speed.getSelectedMaxValue());
		// From the left end min is nearer and stops at the centre, which maps to 0.
		drag(speed, 0, speed.getWidth() / 2f);
		assertEquals(0, speed.getSelectedMinValue());
		speed.setSelectedMaxValue(4);
		drag(speed, speed.getWidth() / 2f, speed.getWidth());
		// Min now sits at the centre, so a touch there takes it; dragged right, it stops at the
		// max of 4.
		assertEquals(4, speed.getSelectedMinValue());
	}

	@Test
	public void exitAndMenu() {
		NewVideoActivity screen = newVideoScreen();
		// clickMenuItem is true only if the activity handled the item.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.action_settings));
		screen.findViewById(R.id.exit).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void myVideosListsTheFolder() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "FastAndSlow_Motion");
		folder.mkdirs();
		// An empty file is enough; the grid shows its name.
		new File(folder, "clip_10_20_30.mp4").createNewFile();
		ViewGroup content = open(mainMenu(), R.id.my_videos, MyVideosActivity.class)
				.findViewById(android.R.id.content);
		// The grid is the content view's first child; the search finds the title of its first
		// cell.
		TextView title = content.getChildAt(0).findViewById(R.id.video_title);
		assertEquals("clip_10_20_30.mp4", title.getText().toString());
	}

	@Test
	public void speedUpWithSoundWritesAnMp4() throws Exception {
		File clip = convert(2, false, "Speeding Up");
		assertTrue(clip.getName().endsWith(".mp4"));
		assertEquals("video\naudio", streams(clip));
	}

	@Test
	public void slowDownWithoutSoundWritesAnAvi() throws Exception {
		File clip = convert(-2, true, "Slowing Down");
		assertTrue(clip.getName().endsWith(".avi"));
		// No_audio clicked, so only the video stream is left.
		assertEquals("video", streams(clip));
	}

	@Test
	public void backIsIgnoredWhileWorkingAndAbortEndsTheRun() throws Exception {
		// The pipe has no writer yet, so ffmpeg stays blocked and the run stays in its first step.
		SpeedingDialogue dialog = start(newVideoScreen(), pipe());
		waitFor(dialog, "Speeding Up");
		// Back is ignored while working, so the dialog must still show.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// Taken before abort so the test can wait for that thread to end.
		Thread worker = dialog.conversionService.worker;
		dialog.abort.performClick();
		assertFalse(dialog.isShowing());
		// Runs what the abort posted to the main thread before waiting for the worker.
		shadowOf(Looper.getMainLooper()).idle();
		worker.join(10000);
		assertFalse(worker.isAlive());
		// An aborted run leaves workDone false.
		assertFalse(dialog.conversionService.workDone);
	}

	@Test
	public void moreAppsAndRateUsOpenTheStore() {
		NewVideoActivity screen = newVideoScreen();
		// The source doesn't exist; only the dialog's buttons are used here.
		SpeedingDialogue dialog = start(screen, new File(tmp.getRoot(), "missing.mp4"));
		dialog.moreAppsButton.performClick();
		// The latest dialog is now the MoreAppsDialogue opened over the conversion dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.open_store).performClick();
		assertEquals("market://search?q=pub:Talridex",
				shadowOf(screen).getNextStartedActivity().getDataString());
		dialog.rateUsButton.performClick();
		assertEquals("market://details?id=com.talridex.speedandslowmotion",
				shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void rateUsWithoutStoreTriesTheWebThenToasts() {
		NewVideoActivity screen = newVideoScreen();
		SpeedingDialogue dialog = start(screen, new File(tmp.getRoot(), "missing.mp4"));
		// With checkActivities on, starting an Intent that no activity resolves throws
		// ActivityNotFoundException, as on a device without a store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		dialog.rateUsButton.performClick();
		// Neither the market: link nor its web form resolves, so rate us ends in a toast.
		assertEquals("You don't have any app that can open this link", ShadowToast.getTextOfLatestToast());
		String web = "http://play.google.com/store/apps/details?id=com.talridex.speedandslowmotion";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// With a browser registered for the web link, the second try starts it.
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		dialog.rateUsButton.performClick();
		assertEquals(web, shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
