/*
 * Runs a game loop on its own thread that, about every 16 ms, advances the game (only in state 4)
 * and draws it on the surface's canvas. Both steps hold a lock on the SurfaceHolder, the same lock
 * the UI thread takes in doTouch, doStart, unpause and setState, so a touch never changes the game
 * in the middle of a frame. Subclasses supply the game through the abstract hooks. setState stores
 * the mode under the lock and then posts the status-text change to the UI thread. startLoop makes
 * a new thread each time, and stopLoop blocks until that thread has ended.
 */
package uk.galvitia.bubble;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

/**
 * Game loop and game states: 1 lost/stopped, 2 paused, 3 ready, 4 running. The loop runs on its
 * own thread while the surface exists; the game only moves while running.
 */
public abstract class GameThread implements Runnable {

	/** Status text for each state, by mode number */
	private static final int[] STATUS_TEXT = { 0, R.string.mode_lose, R.string.mode_pause, R.string.mode_ready };

	protected GameView mGameView;
	protected MainActivity mActivity;
	/** Guards the game between the loop and the UI thread */
	protected SurfaceHolder mSurfaceHolder;

	/**
	 * Holds 0 until the first setState call, then one of the four state numbers.
	 */
	private int mMode;
	/**
	 * Volatile so that the loop thread sees the false written by stopLoop on another thread and
	 * leaves its while loop.
	 */
	private volatile boolean mRun = false;
	/**
	 * Null whenever no loop thread has been started since the last stopLoop.
	 */
	private Thread mLoop;

	public GameThread(GameView gameView, MainActivity activity) {
		mGameView = gameView;
		mActivity = activity;
		mSurfaceHolder = gameView.getHolder();
	}

	/** A new game: score, lives and bubbles back to the start */
	protected abstract void setupBeginning();

	/** Moves the game on by the seconds given */
	protected abstract void updateGame(float secondsElapsed);

	protected abstract void doDraw(Canvas canvas);

	/** A touch while the game runs */
	protected abstract void actionOnTouch(float x, float y);

	/** Accelerometer reading, in m/s^2 */
	protected abstract void actionWhenPhoneMoved(float xDirection, float yDirection, float zDirection);

	public void doStart() {
		synchronized (mSurfaceHolder) {
			setupBeginning();
			// The holder's lock is reentrant, so setState can take it again while doStart already
			// holds it.
			setState(4);
		}
	}

	public void unpause() {
		synchronized (mSurfaceHolder) {
			// Only a paused game resumes; a stopped, ready or running game is left as it is.
			if (mMode == 2) {
				setState(4);
			}
		}
	}

	public int getMode() {
		return mMode;
	}

	public void setState(int mode) {
		setState(mode, null);
	}

	/** Sets the state and shows its status text, after the message if one is given; hidden while running. */
	public void setState(final int mode, final CharSequence message) {
		synchronized (mSurfaceHolder) {
			mMode = mode;
		}
		// Views may only be changed on the UI thread, so the text change is posted there; it can
		// run a little after mMode has already changed.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				TextView status = mGameView.mStatusView;
				if (mode == 4) {
					status.setVisibility(View.INVISIBLE);
					return;
				}
				// State 4 returned above, so the index here is 1 to 3 when the method is called
				// with a state number.
				CharSequence text = mActivity.getText(STATUS_TEXT[mode]);
				// For example, a message of "Stopped" in state 1 shows "Stopped", a line break,
				// then the lose text.
				status.setText(message == null ? text : message + "\n" + text);
				status.setVisibility(View.VISIBLE);
			}
		});
	}

	/** Ready or stopped: a touch starts a game; paused: it resumes; running: the game takes it. */
	public boolean doTouch(MotionEvent event) {
		// Moves and ups still return true, which tells Android the gesture was handled, so the
		// view keeps getting the later events of the same gesture.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}
		synchronized (mSurfaceHolder) {
			// A touch in state 1 or 3 starts a full new game through setupBeginning.
			if (mMode == 1 || mMode == 3) {
				doStart();
			} else if (mMode == 2) {
				unpause();
			} else {
				actionOnTouch(event.getX(), event.getY());
			}
		}
		return true;
	}

	public void startLoop() {
		mRun = true;
		// A Thread can be started only once, so each start builds a new one on this Runnable.
		mLoop = new Thread(this);
		mLoop.start();
	}

	public void stopLoop() {
		mRun = false;
		if (mLoop != null) {
			try {
				// Waits for the current frame and its sleep of up to 16 ms to finish, so no draw
				// runs after this returns; an interrupt stops the wait early and is ignored.
				mLoop.join();
			} catch (InterruptedException e) {
			}
			mLoop = null;
		}
	}

	@Override
	public void run() {
		long last = System.currentTimeMillis();
		while (mRun) {
			long now = System.currentTimeMillis();
			// A long gap (a pause, a slow frame) moves the game on by a tenth of a second at most.
			float elapsed = Math.min((now - last) / 1000f, 0.1f);
			// For example, after a 500 ms gap elapsed is 0.5, which is capped to 0.1.
			last = now;
			// The canvas is null when the surface cannot be drawn on; the game still updates but
			// nothing is drawn.
			Canvas canvas = mSurfaceHolder.lockCanvas();
			try {
				synchronized (mSurfaceHolder) {
					if (mMode == 4) {
						updateGame(elapsed);
					}
					if (canvas != null) {
						doDraw(canvas);
					}
				}
			} finally {
				// Runs in finally so that an exception in drawing cannot leave the surface locked.
				if (canvas != null) {
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				// Limits the loop to about 60 frames a second; movement uses the measured time, so
				// a longer sleep slows the frame rate but not the game.
				Thread.sleep(16);
			} catch (InterruptedException e) {
			}
		}
	}
}
