/*
 * Plain JUnit checks on the argument arrays that CommandsHandler builds for ffmpeg, read through
 * filter, which returns the word after an option. They fix how a speed step maps to the video's
 * PTS factor and the audio's atempo chain, that only the exact string YES keeps the sound, and the
 * fixed arrays of the other statements.
 */
package com.talridex.speedandslowmotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CommandsHandlerTest {

	private static String filter(String[] statement, String option) {
		List<String> words = Arrays.asList(statement);
		// Null when the option is absent; an option in last place would throw
		// IndexOutOfBoundsException.
		return words.contains(option) ? words.get(words.indexOf(option) + 1) : null;
	}

	@Test
	public void speedsMapToPtsAndTempo() {
		// Step 0 leaves timing unchanged; steps 1 and 2 give tempos 1.25 and 1.375.
		assertEquals("setpts=1.0*PTS", filter(CommandsHandler.speedUp("in", "out", "0", "5", "0", "YES"), "-filter:v"));
		assertEquals("atempo=1.25", filter(CommandsHandler.speedUp("in", "out", "0", "5", "1", "YES"), "-filter:a"));
		assertEquals("atempo=1.375", filter(CommandsHandler.speedUp("in", "out", "0", "5", "2", "YES"), "-filter:a"));
		String[] fast = CommandsHandler.speedUp("in", "out", "0", "5", "8", "YES");
		// Step 8 runs four times faster: PTS times 0.25, and the tempo of 4 is split into two 2.0
		// stages, since one atempo stage goes no higher than 2.0.
		assertEquals("setpts=0.25*PTS", filter(fast, "-filter:v"));
		assertEquals("atempo=2.0,atempo=2.0", filter(fast, "-filter:a"));
		String[] slow = CommandsHandler.slowDown("in", "out", "0", "5", "8", "YES");
		// Slowing by step 8 mirrors it: PTS times 4 and two 0.5 stages; step 4 needs a single 0.5
		// stage.
		assertEquals("setpts=4.0*PTS", filter(slow, "-filter:v"));
		assertEquals("atempo=0.5,atempo=0.5", filter(slow, "-filter:a"));
		assertEquals("atempo=0.5", filter(CommandsHandler.slowDown("in", "out", "0", "5", "4", "YES"), "-filter:a"));
	}

	@Test
	public void onlyYesKeepsTheSound() {
		for (String[] statement : new String[][] {
				CommandsHandler.speedUp("in", "out", "0", "5", "3", "NON"),
				CommandsHandler.slowDown("in", "out", "0", "5", "3", "yes")}) {
			assertTrue(Arrays.asList(statement).contains("-an"));
			assertFalse(Arrays.asList(statement).contains("-filter:a"));
		}
		assertFalse(Arrays.asList(CommandsHandler.speedUp("in", "out", "0", "5", "3", "YES")).contains("-an"));
	}

	@Test
	public void otherStatements() {
		assertArrayEquals(new String[] {"-i", "in", "-c:a", "aac", "-b:a", "128k", "-c:v", "libx264",
				"-crf", "19", "-preset", "ultrafast", "-strict", "experimental", "out"},
				CommandsHandler.convToMP4("in", "out"));
		// The info statement holds only -y and the input; the output and third argument do not
		// appear.
		assertArrayEquals(new String[] {"-y", "-i", "in"}, CommandsHandler.getVideoInfo("in", "out", null));
		// removeItem drops the matching word and keeps the others in order.
		assertArrayEquals(new String[] {"a", "c"}, CommandsHandler.removeItem(new String[] {"a", "b", "c"}, "b"));
	}
}
