/*
 * Serves as the game area: it registers itself as its holder's callback and as an accelerometer
 * listener, and passes touches, sensor readings and the surface's lifetime to the GameThread set
 * with setThread. Every callback uses mThread, so setThread must come before the surface is
 * created or any touch arrives. The thread writes the status and score views it holds through
 * runOnUiThread.
 */
package uk.galvitia.bubble;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

/**
 * The game area. Runs the game thread's loop while its surface exists and hands it touches and
 * accelerometer readings.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener {

	GameThread mThread;

	TextView mStatusView;
	TextView mScoreView;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With this registration, creating the surface starts the loop and destroying it stops the
		// loop.
		getHolder().addCallback(this);
	}

	public void setThread(GameThread thread) {
		mThread = thread;
	}

	public void setStatusView(TextView statusView) {
		mStatusView = statusView;
	}

	public void setScoreView(TextView scoreView) {
		mScoreView = scoreView;
	}

	public void startSensor(SensorManager sm) {
		// SENSOR_DELAY_GAME asks for readings at a rate suited to games; startSensor and
		// removeSensor must be called in pairs.
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	public void removeSensor(SensorManager sm) {
		sm.unregisterListener(this);
	}

	/** Stops the game loop */
	public void cleanup() {
		mThread.stopLoop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mThread.doTouch(event);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The values are acceleration along x, y and z in m/s^2, handed to the game in that order.
		mThread.actionWhenPhoneMoved(event.values[0], event.values[1], event.values[2]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each new surface starts a fresh loop thread.
		mThread.startLoop();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Blocks until the loop thread has ended, so no frame is drawn on a destroyed surface.
		mThread.stopLoop();
	}
}
