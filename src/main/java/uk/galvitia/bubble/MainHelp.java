/*
 * Shows the help screen. Its lostgame, if called, switches the screen to the lose layout and shows
 * the score and best. It reads and writes the same details.txt best-score file as the game and the
 * lose screen, so all three stay in step.
 */
package uk.galvitia.bubble;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MainHelp extends Activity {
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        
        setContentView( R.layout.activity_help );

	}
	
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        
    }
	
	/**
	 * The float score is cut to an int, e.g. 152.9 becomes 152. It is compared with the stored
	 * best, which is saved only when strictly higher, so a tie leaves the file untouched.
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
				
				// Replacing the content view drops the help layout; the two labels are looked up
				// in the new lose layout.
				setContentView(R.layout.activity_lose);
				TextView scoreTxt = (TextView) findViewById(R.id.textViewScoreFinal);
				TextView hiscoreTxt = (TextView) findViewById(R.id.textViewHiscoreFinal);
		
	        	scoreTxt.setText("Score: "+finalScore);
	        	hiscoreTxt.setText("Hiscore: "+high);
				Log.d("final", "final: "+scoreTxt);
	    		Log.d("final", "final: (high) "+high);
				
        	}
		});
	}
	
	/**
	 * A missing, unreadable, empty or non-numeric file gives 0.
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
	 * Overwrites the stored best with newHigh's decimal text; errors are printed only.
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
