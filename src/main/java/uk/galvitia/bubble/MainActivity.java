/*
 * Runs one game session: it builds the screen, loads the sounds and the stored achievement totals,
 * then creates the game thread and hands it this activity. Other code calls the public methods
 * here to change hearts, special icons, floating score text and sounds; the view changes are
 * posted to the UI thread where needed. Two small text files in app-private storage hold state
 * across sessions: achieve.txt holds three comma-separated running totals, and details.txt holds
 * the best score. Losing starts MainLost with the score and closes this activity. onPause and
 * onDestroy pause or tear down the thread, the sensor and the SoundPool.
 */
package uk.galvitia.bubble;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MainActivity extends Activity {

	/** Main Game-thread */
	private GameThread mGameThread;

	/** Main game-view */
	private GameView mGameView;
	
	/** Main layout */
	RelativeLayout mainLayout;
	
	/** Lives Left */
	ImageView heart1, heart2, heart3;

	/**
	 * Up to 3 simultaneous streams, played on the music stream.
	 */
	private SoundPool sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Sample IDs returned by SoundPool.load, indexed 0 = pop, 1 = lost life, 2 = gained life; the
	 * play methods below depend on this order.
	 */
	private int soundId[] = new int[3];

	/** Specials found flags */
	private int foundOne = 0;
	/**
	 * Each flag is 0 until its special icon is shown and 1 after; specialFound resets all four to
	 * 0 once they are all 1.
	 */
	private int foundTwo = 0;
	private int foundThree = 0;
	private int foundFour = 0;
	
	/** Retrieve achievement info */
	String file_contents = "";
	/**
	 * Totals parsed from achieve.txt at startup, in the file's order: bubbles, specials, bonus;
	 * updateFile adds session counts to them.
	 */
	int number_bubbles = 0;
	int number_specials = 0;
	int number_bonus = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_main);
		
		//Load sounds
		soundId[0] = sp.load(this, R.raw.popone, 1);
		soundId[1] = sp.load(this, R.raw.lostlife, 1);
		soundId[2] = sp.load(this, R.raw.gainedlife, 1);

		mGameView = (GameView) findViewById(R.id.gamearea);
		mGameView.setStatusView((TextView) findViewById(R.id.text));
		mGameView.setScoreView((TextView) findViewById(R.id.score));
		
		//Layout views
		mainLayout = (RelativeLayout) findViewById(R.id.gameLayout);
		// The three heart images show lives left; removeLife and addLife toggle their visibility
		// by index.
		heart1 = (ImageView) findViewById(R.id.imageLife1);
		heart2 = (ImageView) findViewById(R.id.imageLife2);
		heart3 = (ImageView) findViewById(R.id.imageLife3);

		//Retrieve previous achievements
		splitFile();
		// splitFile must run first, because loadFile only parses the text that splitFile leaves in
		// file_contents.
		loadFile();

		// Runs after the hearts and layout are bound, since the game object is built with the
		// first heart view.
		startGame(mGameView, mGameThread, savedInstanceState);

	}
	
	/**
	 * Needs at least three comma-separated integers, as in "12,3,1" giving 12 bubbles, 3 specials
	 * and 1 bonus; fewer parts or non-numeric text make the indexing or parseInt throw. Empty text
	 * leaves all three counters at 0.
	 */
	private void loadFile() {
		String[] CSV_Parts;

		if (!file_contents.isEmpty()) {
			CSV_Parts = file_contents.split(",");

			for (int i=0;i<CSV_Parts.length;i++) {
				number_bubbles = Integer.parseInt(CSV_Parts[0]);
				number_specials = Integer.parseInt(CSV_Parts[1]);
				number_bonus = Integer.parseInt(CSV_Parts[2]);
			}
		}
	}
	
	/**
	 * Reads achieve.txt whole into file_contents; a missing file is replaced by a "0,0,0" file.
	 */
	private void splitFile() {

		try {
		    InputStream inputStream = openFileInput("achieve.txt");

		    if ( inputStream != null ) {
		        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		        String recieveString = "";
		        StringBuilder stringBuilder = new StringBuilder();

		        // readLine drops line breaks, so a file split over several lines is joined into
		        // one string before parsing.
		        while ( (recieveString = bufferedReader.readLine()) != null ) {
		            stringBuilder.append(recieveString);
		        }
		        bufferedReader.close();

		        file_contents = stringBuilder.toString();
		    }
		}
		catch (FileNotFoundException e) {
		    Log.e("File error", "File not found: " + e.toString());
		    // Only the file is written; file_contents stays empty, so the counters stay 0 for this
		    // session.
		    createBlankFile();
		} catch (IOException e) {
		    Log.e("File error", "Cannot read file: " + e.toString());
		}



	}
	
	/**
	 * Writes stored total plus session count for each of the three values, e.g. 40 stored bubbles
	 * plus 7 popped gives "47,…". The number_* fields are not changed, so every call sums with the
	 * values read in onCreate.
	 */
	public void updateFile(int poppedBub, int poppedSpec, int bonusBar) {
		int newBubbles = number_bubbles+poppedBub;
		int newSpecials = number_specials+poppedSpec;
		int newBonusBars = number_bonus+bonusBar;

		String FILE_NAME = "achieve.txt";
		String FILE_CONTENTS = newBubbles+","+newSpecials+","+newBonusBars;
		
		Log.d("here here", "here here: "+FILE_CONTENTS);

		try {
		    // MODE_PRIVATE replaces the file's contents instead of appending, so the file only
		    // ever holds the latest line.
		    FileOutputStream fileOS = openFileOutput(FILE_NAME, MODE_PRIVATE);
		    OutputStreamWriter outputWriter = new OutputStreamWriter(fileOS);
		    outputWriter.write(FILE_CONTENTS);
		    outputWriter.close();
		}
		//catches exception
		catch (Exception e) {
		    e.printStackTrace();
		}
		
	}
	
	/**
	 * Seeds achieve.txt with zero totals so that later reads find a well-formed file.
	 */
	private void createBlankFile() {
		String FILE_NAME = "achieve.txt";
		String File_aText = "0,0,0";

		try {
		    FileOutputStream fileOS = openFileOutput(FILE_NAME, MODE_PRIVATE);
		    OutputStreamWriter outputWriter = new OutputStreamWriter(fileOS);
		    outputWriter.write(File_aText);
		    outputWriter.close();
		}
		//catches exception
		catch (Exception e) {
		    e.printStackTrace();
		}
}

	/** Starts a new game */
	private void startGame(GameView gView, GameThread gThread,
			Bundle savedInstanceState) {

		ImageView img1 = (ImageView) findViewById(R.id.imageLife1);
		// The game object gets the view, this activity and the first heart image.
		mGameThread = new TheGame(mGameView, this, img1);
		mGameView.setThread(mGameThread);

		// 3 = ready state
		mGameThread.setState(3);
		
		// The sensor listener registered here is removed in onDestroy.
		mGameView.startSensor((SensorManager)getSystemService(SENSOR_SERVICE));

		setSizes();
	}
	
	/**
	 * Sizes the top and bottom bars and the hearts from the top bar's current width each time
	 * focus changes.
	 */
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
        //Top and bottom Bars
		final LinearLayout layout = (LinearLayout) findViewById(R.id.toplayout);
		Log.d("layout","L: "+layout);
		LinearLayout layoutBtm = (LinearLayout) findViewById(R.id.bottomlayout);

		int testWidth = layout.getWidth();

		// Bar height is a fixed fraction of the width: a width of 1000 px gives (int) 157.38 = 157
		// px for both bars.
		int testHeight = (int) (testWidth*0.1573849878934625);

		layout.getLayoutParams().height = testHeight;
		layoutBtm.getLayoutParams().height = testHeight;

		// Each heart is about a tenth of the bar width: 1000 px gives (int) 100.89 = 100 px.
		int imageWidth = (int) (testWidth*0.1008878127522195);

		heart1.getLayoutParams().width = imageWidth;
		heart2.getLayoutParams().width = imageWidth;
		heart3.getLayoutParams().width = imageWidth;
	}

	public float convertToDp(float px){
	    // Divides pixels by densityDpi / 160; at 320 dpi the factor is 2, so 300 px becomes 150
	    // dp.
	    return px / ((float)getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}
	
	/**
	 * runOnUiThread lets a caller on any thread change the views. x = 2 hides the third heart and
	 * x = 1 the second; every other value, including 0 or negative, hides the first.
	 */
	public void removeLife(final int x) {
		runOnUiThread(new Runnable() {
        	public void run() {
        		if(x == 2)
        		    heart3.setVisibility(View.INVISIBLE);
        		else if(x == 1)
        		    heart2.setVisibility(View.INVISIBLE);
        		else
        		    heart1.setVisibility(View.INVISIBLE);
        	}
        });
	}

	/**
	 * x of 1, 2 or 3 marks that special; any other value counts as the fourth. An icon already
	 * found is not redrawn, so repeats change nothing until the set is complete.
	 */
	public void specialFound(final int x) {
		runOnUiThread(new Runnable() {
        	public void run() {
        		if (x==1) {
        			if (foundOne==0) {
        				ImageView img = (ImageView) findViewById(R.id.imgSpecone);
        				img.setImageResource(R.drawable.specialone);
        				foundOne=1;
        			}
        		} else if (x==2) {
        			if (foundTwo==0) {
        				ImageView img = (ImageView) findViewById(R.id.imgSpectwo);
        				img.setImageResource(R.drawable.specialtwo);
        				foundTwo=1;
        			}
        		} else if (x==3) {
        			if (foundThree==0) {
        				ImageView img = (ImageView) findViewById(R.id.imgSpecthree);
        				img.setImageResource(R.drawable.specialthree);
        				foundThree=1;
        			}
        		} else {
        			if (foundFour==0) {
        				ImageView img = (ImageView) findViewById(R.id.imgSpecfour);
        				img.setImageResource(R.drawable.specialfour);
        				foundFour=1;
        			}
        		}
        		
        		// Once all four are found, a centred, full-screen "BONUS" label is shown; it is
        		// display only, since nothing here changes the score.
        		if (foundOne==1 && foundTwo ==1 && foundThree==1 && foundFour==1) {
        			//Show bonus points
        			final TextView newText = new TextView(MainActivity.this);
        			newText.setText("BONUS: 1000 points");
        			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        			        RelativeLayout.LayoutParams.MATCH_PARENT,
        			        RelativeLayout.LayoutParams.MATCH_PARENT);
        			newText.setLayoutParams(layoutParams);
        			newText.setTextAppearance(MainActivity.this,R.style.pointtext);
        			newText.setGravity(Gravity.CENTER);
        			mainLayout.addView(newText);
        			
        			// The label is hidden after 2500 ms but stays attached to mainLayout.
        			newText.postDelayed(new Runnable() {
        				public void run() {
        					newText.setVisibility(View.INVISIBLE);
        				}
        				}, 2500);
        			
        			//Now change the images back...
            		ImageView img1 = (ImageView) findViewById(R.id.imgSpecone);
            		// Resetting icons and flags to the blank state lets a new set of four be
            		// collected and rewarded again.
            		img1.setImageResource(R.drawable.specialoneblank);
            		foundOne=0;
            		
            		ImageView img2 = (ImageView) findViewById(R.id.imgSpectwo);
            		img2.setImageResource(R.drawable.specialtwoblank);
            		foundTwo=0;
            		
            		ImageView img3 = (ImageView) findViewById(R.id.imgSpecthree);
            		img3.setImageResource(R.drawable.specialthreeblank);
            		foundThree=0;
	
            		ImageView img4 = (ImageView) findViewById(R.id.imgSpecfour);
            		img4.setImageResource(R.drawable.specialfourblank);
        			foundFour=0;

        		}
        	}
        });
	}
	public void addLife(final int x) {
		runOnUiThread(new Runnable() {
        	public void run() {
        		if(x == 2)
        		    heart3.setVisibility(View.VISIBLE);
        		else if(x == 1)
        		    heart2.setVisibility(View.VISIBLE);
        		else
        		    heart1.setVisibility(View.VISIBLE);
        	}
        });
	}

	/**
	 * Text chosen by score sign: positive shows "+score", zero shows "+1Life!", negative shows
	 * "Whoops!". Views are changed directly, so callers must be on the UI thread.
	 */
	public void disp_hide_txt(float x, float y, int score) {
		final TextView newText = new TextView(this);
		if (score>0)
			newText.setText("+"+score);
		else if (score==0)
			newText.setText("+1Life!");
		else
			newText.setText("Whoops!");
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		int x_Cast = (int) x;
		int y_Cast = (int) y;
		// Left and top margins place the label's top-left corner at (x, y), with the floats cut to
		// whole pixels.
		layoutParams.setMargins(x_Cast, y_Cast, 0, 0);
		newText.setLayoutParams(layoutParams);

		newText.setTextAppearance(this,R.style.pointtext);
		mainLayout.addView(newText);
		
		// The label disappears after 300 ms.
		newText.postDelayed(new Runnable() {
			public void run() {
				newText.setVisibility(View.INVISIBLE);
			}
			}, 300);
	}
	
	public void playPop() {
		// Full volume on both channels, priority 1, no loop, and playback rate 2, so the pop plays
		// at double speed; the other two sounds use rate 1.
		sp.play(soundId[0], 1, 1, 1, 0, 2);
	}
	
	public void playLost() {
		sp.play(soundId[1], 1, 1, 1, 0, 1);
	}
	
	public void playGain() {
		sp.play(soundId[2], 1, 1, 1, 0, 1);
	}
	
	
	/**
	 * Fades out and hides the image with id mainBarryImg on the UI thread.
	 */
	public void hideBarry() {
		runOnUiThread(new Runnable() {
        	public void run() {
        		ImageView barryImg = (ImageView) findViewById(R.id.mainBarryImg);
        		fadeOutAndHideImage(barryImg);
        	}
        });
	}

	private void fadeOutAndHideImage(final ImageView img)
	{
	    Animation fadeOut = new AlphaAnimation(1, 0);
	    fadeOut.setInterpolator(new AccelerateInterpolator());
	    fadeOut.setDuration(1000);

	    fadeOut.setAnimationListener(new Animation.AnimationListener()
	    {
	        public void onAnimationEnd(Animation animation)
	        {
	        	// An AlphaAnimation does not keep its end state by default, so without GONE here
	        	// the image would snap back to full opacity.
	        	img.setVisibility(View.GONE);
	        }
	        public void onAnimationRepeat(Animation animation) {}
	        public void onAnimationStart(Animation animation) {}
	    });

	    img.startAnimation(fadeOut);
	}

	
	/**
	 * The score goes in as a float extra under "current_score", which MainLost reads with
	 * getFloat. finish() removes this activity, so Back does not return to the ended game.
	 */
	public void lostgame(float score) {
		Intent i = new Intent(getApplicationContext(), MainLost.class);
		i.putExtra("current_score",score);
	    startActivity(i);
	    finish();
		
	}

	/**
	 * Returns the best score from details.txt; a missing file, read error or non-numeric text (an
	 * empty file included) gives 0.
	 */
	public int getHigh() {
        int high = 0;

        try {
            InputStream inputStream = openFileInput("details.txt");

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String recieveString = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ( (recieveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(recieveString);
            }
            bufferedReader.close();

            high = Integer.parseInt(stringBuilder.toString());


        }
        catch (FileNotFoundException e) {
        } catch (IOException | NumberFormatException e) {
        }

        return high;
    }

	/**
	 * Overwrites details.txt with the decimal text of newHigh; failures are only printed.
	 */
	public void rewriteScore (int newHigh) {

		String FILE_NAME = "details.txt";
		String dText = String.valueOf(newHigh);

		try {
		    FileOutputStream fileos = openFileOutput(FILE_NAME, MODE_PRIVATE);
		    OutputStreamWriter outputWriter = new OutputStreamWriter(fileos);
		    outputWriter.write(dText);
			outputWriter.close();
		}
		//catches exception
		catch (Exception e) {
		    e.printStackTrace();
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		// not used
	}

	public void setSizes() {
		
	}

	@Override
    protected void onPause( )
    {
    	super.onPause( );
    	// 4 = running, 2 = paused
    	if(mGameThread.getMode() == 4)
    	{
    		// Only a running game is paused; games that are ready, paused or stopped keep their
    		// state.
    		mGameThread.setState(2);
    	}
    }

    @Override
    protected void onDestroy( )
    {
    	// The view is cleaned up and the sensor unregistered before the SoundPool is released and
    	// the references are cleared.
    	super.onDestroy( );
    	mGameView.cleanup();
    	mGameView.removeSensor((SensorManager)getSystemService(SENSOR_SERVICE));
    	sp.release();
    	mGameThread = null;
    	mGameView = null;
    	
    }

    // ///////////////////////////////////////////////////////////////////////
    // Menu Code
    // ///////////////////////////////////////////////////////////////////////

    
    /* Menu commands */
    private static final int MENU_RESUME = 1;
    private static final int MENU_START = 2;
    private static final int MENU_STOP = 3;

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        super.onCreateOptionsMenu( menu );
        // Items are added start, stop, resume, so they are listed in that order; the IDs only
        // route the choice in onOptionsItemSelected.
        menu.add( 0, MENU_START, 0, R.string.menu_start );
        menu.add( 0, MENU_STOP, 0, R.string.menu_stop );
        menu.add( 0, MENU_RESUME, 0, R.string.menu_resume );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
    	// false for unknown items lets the framework handle them.
    	boolean retval = true;
        switch ( item.getItemId( ) )
        {
            case MENU_START:
                mGameThread.doStart( );
                break;
            case MENU_STOP:
                // 1 = lost/stopped state
                mGameThread.setState( 1, getText(R.string.message_stopped) );
                break;
            case MENU_RESUME:
                mGameThread.unpause( );
                break;
            default:
            	retval = false;
        }
        return retval;
    }
    
}
