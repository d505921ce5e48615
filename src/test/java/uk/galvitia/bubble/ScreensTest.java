/*
 * Tests the screens outside the game with Robolectric: the start screen's buttons and achievements
 * file, the help text, the achievements list, and the game-over screen's best score. The static
 * helpers write, read and click are shared with GameTest. click returns the intent a button
 * started, and a test follows it by building the next activity from that intent.
 */
package uk.galvitia.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** The start, help, achievements and game-over screens, reached as MainStart reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static void write(Activity activity, String name, String text) throws IOException {
		// MODE_PRIVATE replaces any old content in the app's private files folder, the folder that
		// read finds through getFileStreamPath.
		FileOutputStream out = activity.openFileOutput(name, Activity.MODE_PRIVATE);
		// Uses the default charset; the files here hold digits and commas.
		out.write(text.getBytes());
		out.close();
	}

	static String read(Activity activity, String name) throws IOException {
		return new String(Files.readAllBytes(activity.getFileStreamPath(name).toPath()));
	}

	/** Clicks a button and returns the intent that it started. */
	static Intent click(Activity activity, int button) {
		activity.findViewById(button).performClick();
		// getNextStartedActivity removes the intent it returns, so each click gets its own intent;
		// it gives null if nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startScreenOpensEachScreenAndCreatesTheAchieveFileOnce() throws IOException {
		MainStart start = Robolectric.setupActivity(MainStart.class);
		// The first launch creates the file with zero stats.
		assertEquals("0,0,0", read(start, "achieve.txt"));
		assertEquals(MainActivity.class.getName(), click(start, R.id.buttonTry).getComponent().getClassName());
		assertEquals(MainHelp.class.getName(), click(start, R.id.buttonHelp).getComponent().getClassName());
		assertEquals(MainAchieve.class.getName(), click(start, R.id.buttonAchieve).getComponent().getClassName());
		// More apps opens a view intent for a store search.
		Intent more = click(start, R.id.buttonMoreApp);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:ExampleStudio", more.getDataString());

		// A second launch leaves an existing file as it is.
		write(start, "achieve.txt", "5,6,7");
		Robolectric.setupActivity(MainStart.class);
		assertEquals("5,6,7", read(start, "achieve.txt"));
	}

	@Test
	public void helpScreenShowsHowToPlay() {
		MainStart start = Robolectric.setupActivity(MainStart.class);
		MainHelp help = Robolectric.buildActivity(MainHelp.class, click(start, R.id.buttonHelp)).setup().get();
		ViewGroup content = help.findViewById(android.R.id.content);
		// The help text is the first child of the layout's first child.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("How to play"));
		assertTrue(text.getText().toString().contains("1000 bonus points"));
	}

	@Test
	public void achievementsShowElevenRowsWithTheirProgress() throws IOException {
		MainStart start = Robolectric.setupActivity(MainStart.class);
		// 1500 popped, 250 specials and 5 sets; row 0, "Pop 1000 bubbles", shows 100% and not
		// 150%.
		write(start, "achieve.txt", "1500,250,5");
		MainAchieve achieve = Robolectric.buildActivity(MainAchieve.class, click(start, R.id.buttonAchieve)).setup().get();
		LinearLayout rows = achieve.findViewById(R.id.mainLL);
		assertEquals(11, rows.getChildCount());
		// The first row lies on screen.
		assertTrue(rows.getChildAt(0).getGlobalVisibleRect(new Rect()));
		String[] percents = { "100%", "15%", "1%", "0%", "25%", "2%", "0%", "0%", "50%", "5%", "0%" };
		for (int i = 0; i < 11; i++) {
			LinearLayout row = (LinearLayout) rows.getChildAt(i);
			assertEquals(percents[i], ((TextView) row.getChildAt(2)).getText().toString());
			// Only row 0 is complete, so only it gets good_blue and the medal.
			int colour = achieve.getResources().getColor(i == 0 ? R.color.good_blue : R.color.bad_blue);
			assertEquals(colour, ((ColorDrawable) row.getBackground()).getColor());
			int medal = i == 0 ? R.drawable.medal : R.drawable.medal_no;
			assertEquals(medal, shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId());
		}
		assertEquals("Pop 1000 bubbles", ((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(1)).getText().toString());
	}

	@Test
	public void gameOverShowsScoreAndKeepsTheBest() throws IOException {
		// The score comes as a float extra and is shown without decimals.
		Intent lost = new Intent(RuntimeEnvironment.getApplication(), MainLost.class).putExtra("current_score", 120f);
		MainLost first = Robolectric.buildActivity(MainLost.class, lost).setup().get();
		assertEquals("Score: 120", ((TextView) first.findViewById(R.id.textViewScoreFinal)).getText().toString());
		assertEquals("Best: 120", ((TextView) first.findViewById(R.id.textViewHiscoreFinal)).getText().toString());

		// This changes the same Intent, so later builds from lost also get 50; a lower score keeps
		// the best at 120, saved in details.txt.
		MainLost second = Robolectric.buildActivity(MainLost.class, lost.putExtra("current_score", 50f)).setup().get();
		assertEquals("Score: 50", ((TextView) second.findViewById(R.id.textViewScoreFinal)).getText().toString());
		assertEquals("Best: 120", ((TextView) second.findViewById(R.id.textViewHiscoreFinal)).getText().toString());
		assertEquals("120", read(second, "details.txt"));

		// With an empty details file, the current 50 becomes the best.
		write(second, "details.txt", "");
		MainLost third = Robolectric.buildActivity(MainLost.class, lost).setup().get();
		assertEquals("Best: 50", ((TextView) third.findViewById(R.id.textViewHiscoreFinal)).getText().toString());

		Intent more = click(second, R.id.buttonMore);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:ExamplePublisher", more.getDataString());
		assertEquals(MainActivity.class.getName(), click(second, R.id.buttonTry).getComponent().getClassName());
		// Try again also closes the game-over screen.
		assertTrue(second.isFinishing());
	}
}
