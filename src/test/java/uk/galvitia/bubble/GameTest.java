/*
 * Tests the game screen with Robolectric. The screen is opened from MainStart's Play button with
 * an achievements file of "100,10,1", and the tests check states, pops, escapes, the bonus, menu
 * items, the path to game over and the real loop thread. Most tests put bubbles with zero speed
 * straight into mBubbles and touch them, so results do not depend on the random spawner. Touches
 * go through dispatchTouchEvent, so they pass through GameView and doTouch as real ones would.
 */
package uk.galvitia.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** The game screen, opened with Play from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;
	GameView view;
	TheGame game;
	SensorManager sensors;
	Sensor accelerometer;

	@Before
	public void openGame() throws Exception {
		// The shadow accelerometer is added before the activity starts, so getDefaultSensor has a
		// sensor to return and events can be sent to the game later.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MainStart start = Robolectric.setupActivity(MainStart.class);
		// Seeds the stats so theLastLifeEndsTheGame can check that the saved numbers are added to
		// them.
		ScreensTest.write(start, "achieve.txt", "100,10,1");
		controller = Robolectric.buildActivity(MainActivity.class, ScreensTest.click(start, R.id.buttonTry)).setup();
		controller.windowFocusChanged(true);
		activity = controller.get();
		view = activity.findViewById(R.id.gamearea);
		game = (TheGame) view.mThread;
	}

	void touch(float x, float y) {
		// Builds a down event at time 0 with no meta state; doTouch acts only on down events.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Places a bubble and pops it with a touch. */
	void pop(int type, int points, int special) {
		// Speed 0 keeps the bubble where the touch lands, even if an update runs.
		game.mBubbles.add(new Bubble(100, 200, type, 0, points, special));
		touch(100, 200);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	int image(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The text that the last pop showed */
	String shown() {
		RelativeLayout layout = activity.findViewById(R.id.gameLayout);
		// Depends on the latest pop text being the layout's last child.
		return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void opensReadyAndATouchStartsTheGame() {
		assertEquals(3, game.getMode());
		assertEquals(activity.getString(R.string.mode_ready), text(R.id.text));
		assertEquals(View.VISIBLE, visibility(R.id.imageLife3));
		assertEquals(R.drawable.specialoneblank, image(R.id.imgSpecone));
		assertEquals(View.VISIBLE, visibility(R.id.mainBarryImg));

		// A touch in the ready state starts the game.
		touch(10, 10);
		assertEquals(4, game.getMode());
		assertEquals(View.INVISIBLE, visibility(R.id.text));
		assertEquals("0", text(R.id.score));
		// Moves the main looper on by 2 s so delayed work posted there runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, visibility(R.id.mainBarryImg));
	}

	@Test
	public void eachKindOfBubblePops() {
		touch(10, 10);
		pop(TheGame.NORMAL, 20, 0);
		assertEquals("20", text(R.id.score));
		assertEquals("+20", shown());

		// A bad bubble hides heart 2 (imageLife3) and leaves the score at 20.
		pop(TheGame.BAD, -1, 0);
		assertEquals("Whoops!", shown());
		assertEquals(View.INVISIBLE, visibility(R.id.imageLife3));
		assertEquals("20", text(R.id.score));

		pop(TheGame.LIFE, 0, 0);
		assertEquals("+1Life!", shown());
		assertEquals(View.VISIBLE, visibility(R.id.imageLife3));

		// 20 + 50 = 70; only the icon for special 2 changes.
		pop(TheGame.SPECIAL, 50, 2);
		assertEquals("70", text(R.id.score));
		assertEquals(R.drawable.specialtwo, image(R.id.imgSpectwo));
		assertEquals(R.drawable.specialoneblank, image(R.id.imgSpecone));

		// A touch beside every bubble pops nothing.
		game.mBubbles.add(new Bubble(300, 300, TheGame.BAD, 0, -1, 0));
		touch(100, 100);
		// The bubble is still there, and lives are 3 again after the life bubble.
		assertEquals(1, game.mBubbles.size());
		assertEquals(3, game.mLives);
	}

	@Test
	public void escapesCostLivesAndAFullSpecialSetGivesTheBonus() {
		touch(10, 10);
		// With speed 100 for 0.5 s, these three rise from y 5 to y -45 and leave the top; only the
		// normal one costs a life, so lives go from 3 to 2.
		game.mBubbles.add(new Bubble(100, 5, TheGame.NORMAL, 100, 10, 0));
		game.mBubbles.add(new Bubble(150, 5, TheGame.BAD, 100, -1, 0));
		game.mBubbles.add(new Bubble(200, 5, TheGame.LIFE, 100, 0, 0));
		Bubble still = new Bubble(200, 300, TheGame.NORMAL, 0, 10, 0);
		game.mBubbles.add(still);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 5, 0, 9.8f }).build());
		// Tilt 5 moves still from x 200 to 200 - 5*20*0.5 = 150.
		game.updateGame(0.5f);
		assertEquals(150, still.getX(), 0.01);
		assertEquals(View.INVISIBLE, visibility(R.id.imageLife3));
		assertEquals(View.VISIBLE, visibility(R.id.imageLife2));
		assertEquals(2, game.mLives);

		for (int special = 1; special <= 4; special++) {
			pop(TheGame.SPECIAL, 50, special);
		}
		// 4 × 50 + 1000 bonus = 1200.
		assertEquals("1200", text(R.id.score));
		assertEquals(1, game.mBonusBars);
		assertEquals(4, game.mSpecials);
		// After a complete set, the icons go back to blank.
		assertEquals(R.drawable.specialfourblank, image(R.id.imgSpecfour));
	}

	@Test
	public void pauseAndMenuStopStartResume() {
		touch(10, 10);
		// Pausing the activity pauses the game, and menu item 1 then resumes it.
		controller.pause();
		assertEquals(2, game.getMode());
		assertEquals(activity.getString(R.string.mode_pause), text(R.id.text));
		shadowOf(activity).clickMenuItem(1);
		assertEquals(4, game.getMode());

		pop(TheGame.NORMAL, 10, 0);
		pop(TheGame.BAD, -1, 0);
		// Item 3 stops the game with a message; item 1 then leaves it stopped, since unpause acts
		// only on a paused game, and item 2 starts a new game with score 0 and all hearts.
		shadowOf(activity).clickMenuItem(3);
		assertEquals(1, game.getMode());
		assertTrue(text(R.id.text).startsWith(activity.getString(R.string.message_stopped)));
		shadowOf(activity).clickMenuItem(1);
		assertEquals(1, game.getMode());

		shadowOf(activity).clickMenuItem(2);
		assertEquals(4, game.getMode());
		assertEquals("0", text(R.id.score));
		assertEquals(View.VISIBLE, visibility(R.id.imageLife3));
	}

	@Test
	public void theLastLifeEndsTheGame() throws Exception {
		touch(10, 10);
		// Scores 80 (50 + 30) from two popped bubbles, one of them special; then three bad bubbles
		// take all three lives.
		pop(TheGame.SPECIAL, 50, 1);
		pop(TheGame.NORMAL, 30, 0);
		pop(TheGame.BAD, -1, 0);
		pop(TheGame.BAD, -1, 0);
		pop(TheGame.BAD, -1, 0);
		assertEquals(View.INVISIBLE, visibility(R.id.imageLife1));
		// The seeded 100,10,1 plus 2 popped, 1 special and 0 sets.
		assertEquals("102,11,1", ScreensTest.read(activity, "achieve.txt"));
		Intent lost = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainLost.class.getName(), lost.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		MainLost screen = Robolectric.buildActivity(MainLost.class, lost).setup().get();
		assertEquals("Score: 80", ((TextView) screen.findViewById(R.id.textViewScoreFinal)).getText().toString());
		assertEquals(MainActivity.class.getName(), ScreensTest.click(screen, R.id.buttonTry).getComponent().getClassName());
	}

	@Test
	public void theLoopRaisesBubblesWhileTheSurfaceLives() throws Exception {
		touch(10, 10);
		// Calls the callbacks of the shadow's fake holder, which starts the real loop thread.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		// In 500 ms the first update adds one bubble, and the next is due only at 0.8 s of game
		// time, so there is one bubble.
		Thread.sleep(500);
		// surfaceDestroyed joins the loop thread, so the assertions read state that no longer
		// changes.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(view.getHolder());
		}
		assertEquals(1, game.mBubbles.size());
		// The bubble has risen above its spawn height of view height plus radius.
		assertTrue(game.mBubbles.get(0).getY() < view.getHeight() + game.radius());
	}
}
