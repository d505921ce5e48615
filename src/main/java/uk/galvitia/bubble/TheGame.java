/*
 * Implements the bubble rules on GameThread's hooks. updateGame adds a bubble every 0.8 s, moves
 * every bubble up and sideways by tilt, and removes bubbles that pass the top, taking a life for
 * those worth points. actionOnTouch pops the first bubble under the finger. pop then acts on the
 * bubble's points: a negative value takes a life, zero gives one back, and a positive value scores
 * and counts specials toward the bonus. When the loop or doTouch calls these methods, they hold
 * the holder lock, so only one thread at a time uses mBubbles. All UI changes go through
 * MainActivity.
 */
package uk.galvitia.bubble;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

/**
 * The bubble game. Bubbles rise from the bottom and a touch pops them; a normal or special one
 * that leaves the top costs a life, and the game ends with the last life.
 */
public class TheGame extends GameThread {

	/** Bubble types, which are also indices into COLOURS */
	static final int NORMAL = 0, SPECIAL = 1, LIFE = 2, BAD = 3;
	/**
	 * ARGB colours, picked by bubble type.
	 */
	private static final int[] COLOURS = { 0xFF4FC3F7, 0xFFFFC107, 0xFF66BB6A, 0xFFE53935 };

	/** Points for a complete set of the four specials */
	private static final int BONUS = 1000;

	/** The first heart: its width is the size of a bubble */
	private ImageView mHeart;

	ArrayList<Bubble> mBubbles = new ArrayList<Bubble>();
	private Random mRandom = new Random();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * mPopped counts pops of bubbles worth points, mSpecials counts special pops, and mBonusBars
	 * counts complete sets.
	 */
	int mScore, mLives, mPopped, mSpecials, mBonusBars;
	/** Specials 1-4 found in the current set, as the icons show them */
	private boolean[] mFound = new boolean[5];
	/** Seconds played, seconds to the next bubble, sideways tilt */
	private float mTime, mNextBubble, mTilt;

	public TheGame(GameView gameView, MainActivity activity, ImageView firstHeart) {
		super(gameView, activity);
		mHeart = firstHeart;
	}

	@Override
	protected void setupBeginning() {
		mBubbles.clear();
		mScore = 0;
		mLives = 3;
		mPopped = 0;
		mSpecials = 0;
		mBonusBars = 0;
		mTime = 0;
		mNextBubble = 0;
		// Shows hearts 0 to 2, one for each of the three lives.
		for (int i = 0; i < 3; i++) {
			mActivity.addLife(i);
		}
		showScore();
		mActivity.hideBarry();
	}

	float radius() {
		// A heart that is not laid out yet has width 0, so the 32 floor keeps the radius at least
		// 16; a heart 48 px wide gives 24.
		return Math.max(mHeart.getWidth(), 32) / 2f;
	}

	@Override
	protected void updateGame(float secondsElapsed) {
		int width = mGameView.getWidth();
		mTime += secondsElapsed;
		// mNextBubble starts at 0, so the first update of a game adds a bubble at once.
		mNextBubble -= secondsElapsed;
		if (mNextBubble <= 0) {
			mNextBubble = 0.8f;
			addBubble(width, mGameView.getHeight());
		}
		// The loop also stops once the mode leaves 4, so a frame in which the last life is lost
		// cannot take lives below zero.
		for (Iterator<Bubble> it = mBubbles.iterator(); it.hasNext() && getMode() == 4;) {
			Bubble b = it.next();
			b.setY(b.getY() - b.getSpeed() * secondsElapsed);
			// Tilt 5 for 0.5 s moves a bubble 5*20*0.5 = 50 px left; x is kept between 0 and the
			// view width.
			b.setX(Math.max(0, Math.min(width, b.getX() - mTilt * 20 * secondsElapsed)));
			// The bubble is removed only when its whole circle is above the top edge.
			if (b.getY() < -radius()) {
				it.remove();
				// Only normal and special bubbles cost a life when they escape; life (0) and bad
				// (-1) bubbles leave freely.
				if (b.getPoints() > 0) {
					loseLife();
				}
			}
		}
	}

	/** A new bubble below the bottom edge; later in a game they rise faster. */
	private void addBubble(int width, int height) {
		int pick = mRandom.nextInt(20);
		// Out of 20 picks, 14 are normal, 2 special, 1 life and 3 bad.
		int type = pick < 14 ? NORMAL : pick < 16 ? SPECIAL : pick < 17 ? LIFE : BAD;
		// A normal bubble is worth 10, 20 or 30 points.
		int points = type == NORMAL ? 10 * (1 + mRandom.nextInt(3)) : type == SPECIAL ? 50 : type == LIFE ? 0 : -1;
		// At the start a bubble crosses the screen in about 5 s, so on a 1000 px view speed is 200
		// px/s; after 60 s of play it is 400 px/s.
		float speed = height / 5f * (1 + mTime / 60);
		// The bubble starts one radius below the bottom edge so it rises into view; a special gets
		// a number from 1 to 4, and other types get 0.
		mBubbles.add(new Bubble(mRandom.nextFloat() * width, height + radius(), type, speed, points,
				type == SPECIAL ? 1 + mRandom.nextInt(4) : 0));
	}

	@Override
	protected void doDraw(Canvas canvas) {
		canvas.drawColor(0xFF0D1B2A);
		for (Bubble b : mBubbles) {
			mPaint.setColor(COLOURS[b.getType()]);
			canvas.drawCircle(b.getX(), b.getY(), radius(), mPaint);
		}
	}

	@Override
	protected void actionOnTouch(float x, float y) {
		for (Bubble b : mBubbles) {
			// The first bubble in list order within the radius wins, and each touch pops at most
			// one.
			if (Math.hypot(b.getX() - x, b.getY() - y) <= radius()) {
				// Returning right after the remove keeps the for-each loop from going on over a
				// changed list, which would throw ConcurrentModificationException.
				mBubbles.remove(b);
				pop(b, x, y);
				return;
			}
		}
	}

	private void pop(Bubble b, float x, float y) {
		int points = b.getPoints();
		// Adds the view's top so the text appears at the touch point in the parent's coordinates.
		mActivity.disp_hide_txt(x, y + mGameView.getTop(), points);
		if (points < 0) {
			loseLife();
			return;
		}
		if (points == 0) {
			mActivity.playGain();
			// Lives stay at 3 or fewer; with 2 lives, heart 2 is shown and the count becomes 3.
			if (mLives < 3) {
				mActivity.addLife(mLives);
				mLives++;
			}
			return;
		}
		mActivity.playPop();
		mScore += points;
		mPopped++;
		int special = b.getSpec();
		if (special > 0) {
			mSpecials++;
			mActivity.specialFound(special);
			mFound[special] = true;
			// Index 0 of mFound is never set; a set is complete when specials 1 to 4 have all been
			// found, in any order.
			if (mFound[1] && mFound[2] && mFound[3] && mFound[4]) {
				mScore += BONUS;
				mBonusBars++;
				// Clears the set, so the next bonus needs all four specials again.
				Arrays.fill(mFound, false);
			}
		}
		showScore();
	}

	private void loseLife() {
		mActivity.playLost();
		mLives--;
		// Removes the heart by the new count, so going from 3 lives to 2 hides heart 2.
		mActivity.removeLife(mLives);
		if (mLives == 0) {
			// State 1 stops updateGame. The stats are then saved and the game-over screen opened,
			// posted to the UI thread.
			setState(1);
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActivity.updateFile(mPopped, mSpecials, mBonusBars);
					mActivity.lostgame(mScore);
				}
			});
		}
	}

	private void showScore() {
		// The score is read on this thread before posting, so the UI shows its value at this
		// moment.
		final String score = String.valueOf(mScore);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mGameView.mScoreView.setText(score);
			}
		});
	}

	@Override
	protected void actionWhenPhoneMoved(float xDirection, float yDirection, float zDirection) {
		// Only the sideways reading is kept; y and z are ignored.
		mTilt = xDirection;
	}
}
