/*
 * Shows the end-of-game screen: it reads the score passed in the intent, updates the stored best
 * in details.txt, and shows both. It also requests an interstitial ad and shows it as soon as it
 * loads. Try Again starts a fresh MainActivity and closes this screen; the other button opens a
 * market search link.
 */
package uk.galvitia.bubble;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MainLost extends Activity {
	
	PublisherInterstitialAd mPublisherInterstitialAd;
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        
        setContentView( R.layout.activity_lose );
        
     // Create interstitial ad.
        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        // The ad unit ID comes from a string resource, so it can change without code edits.
        mPublisherInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

        // Create ad request.
        requestNewInterstitial();
        
        // Set an AdListener on the PublisherInterstitialAd.
        mPublisherInterstitialAd.setAdListener(new AdListener() {
            /** Called when an ad is loaded. */
            @Override
            public void onAdLoaded() {
                // The ad is shown the moment loading finishes, over the score screen.
                mPublisherInterstitialAd.show();
            }

            /** Called when the interstitial ad is closed. */
            @Override
            public void onAdClosed() {
            }
        });
        
        // With no extras the score is 0; with extras but no "current_score" key, getFloat also
        // returns 0.
        Bundle extras = getIntent().getExtras();
        
        if (extras != null) {
           float score = extras.getFloat("current_score");
            int score_int = (int) score;
            // onCreate is on the UI thread, so runOnUiThread inside lostgame runs at once, before
            // the buttons are looked up.
            lostgame(score_int);
        } else {
            lostgame(0);
        }

        // These lookups must follow lostgame, which calls setContentView again; buttons found
        // earlier would belong to the discarded layout and their listeners would never fire.
        final Button tryAgain = (Button) findViewById(R.id.buttonTry);
        final Button moreApps =  (Button) findViewById(R.id.buttonMore);

        tryAgain.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// A new MainActivity starts a new game; finish() keeps this screen off the back
        		// stack.
        		Intent i2 = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(i2);
				finish();
        	}
        });
        
		moreApps.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// ACTION_VIEW lets the system pick an app for the market link.
        		Intent i = new Intent(Intent.ACTION_VIEW);
        		i.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
        		startActivity(i);
        	}
        });
	}
	
	private void requestNewInterstitial() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

        mPublisherInterstitialAd.loadAd(adRequest);
    }

	
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        
    }
	
	/**
	 * The score is cut to an int, e.g. 87.6 becomes 87, and saved only when strictly above the
	 * stored best; the labels then read "Score:" and "Best:".
	 */
	public void lostgame(float score) {
		Log.d("final", "final: "+score);
		final int finalScore = (int)score;
		runOnUiThread(new Runnable() {
        	public void run() {
        		int high = getHigh();
		
				if (finalScore>high) {
					rewriteScore(finalScore);
					high = finalScore;
				}
				
				setContentView(R.layout.activity_lose);
				TextView scoreTxt = (TextView) findViewById(R.id.textViewScoreFinal);
				TextView hiscoreTxt = (TextView) findViewById(R.id.textViewHiscoreFinal);
		
	        	scoreTxt.setText("Score: "+finalScore);
	        	hiscoreTxt.setText("Best: "+high);
				Log.d("final", "final: "+scoreTxt);
	    		Log.d("final", "final: (high) "+high);
				
        	}
		});
	}
	
	/**
	 * Returns 0 when details.txt is missing, unreadable, empty or not a whole number.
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
	 * Replaces the file's contents with newHigh's decimal text; failures are only printed.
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
	public void setSizes() {
		
	}
	
}
