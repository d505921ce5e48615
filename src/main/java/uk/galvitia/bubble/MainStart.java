/*
 * Serves as the start menu. onCreate keeps the screen on, shows the start layout and wires four
 * buttons: one starts the game, one opens help, one opens achievements and one opens a store
 * search. It then makes sure the achievements file exists. lostgame handles the end of a game: it
 * compares the final score with the best score kept in details.txt (read by getHigh), stores a new
 * best with rewriteScore and switches to the lose layout. Both files are plain text in app-private
 * storage.
 */
package uk.galvitia.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MainStart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_start);
		Button tryAgain = (Button) findViewById(R.id.buttonTry);
		tryAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goMain = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(goMain);
			}
		});
		
		Button HelpBtn = (Button) findViewById(R.id.buttonHelp);
		HelpBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goHelp = new Intent(getApplicationContext(),
						MainHelp.class);
				startActivity(goHelp);
			}
		});
		
		Button AchieveBtn = (Button) findViewById(R.id.buttonAchieve);
		AchieveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goAchieve = new Intent(getApplicationContext(),
						MainAchieve.class);
				startActivity(goAchieve);
			}
		});
		
		Button MoreBtn = (Button) findViewById(R.id.buttonMoreApp);
		MoreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW with a market: URI passes the search to whichever installed app
				// handles that scheme.
				intent.setData(Uri.parse("market://search?q=pub:ExampleStudio"));
				startActivity(intent);
			}
		});

		checkFiles();
	}

	/**
	 * achieve.txt is created only when it is missing, so an existing file is never reset to zeros.
	 */
	public void checkFiles() {
		// Create the achievements file if it does not already exist:
		
		File file_ACHIEVE = this.getFileStreamPath("achieve.txt");
		if (!file_ACHIEVE.exists()) {
			create_blank_achieve();
		}
	}

	/**
	 * Writes three comma-separated zero fields. MODE_PRIVATE replaces any existing content, and
	 * any failure is only printed.
	 */
	private void create_blank_achieve() {
		String FILE_NAME = "achieve.txt";
		String File_aText = "0,0,0";
		FileOutputStream fileOS;
		try {
			fileOS = openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			OutputStreamWriter outputWriter = new OutputStreamWriter(fileOS);
			outputWriter.write(File_aText);
			outputWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSizes() {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * May be called from any thread, because all view work is posted with runOnUiThread.
	 */
	public void lostgame(float score) {
		Log.d("final", "final: " + score);
		runOnUiThread(new Runnable() {
			public void run() {
				// The cast truncates the float, so a score of 12.9 becomes 12.
				int finalScore = (int) score;
				int currentHighScore = getHigh();
				// The check is strictly greater, so tying the best score leaves the file
				// untouched. When the new score wins, it is also the hiscore shown.
				if (finalScore > currentHighScore) {
				rewriteScore(finalScore);
				currentHighScore = finalScore;}
				// This replaces the start layout, so the text views looked up below come from
				// activity_lose.
				MainStart.this.setContentView(R.layout.activity_lose);
				TextView scoreTxt = (TextView) findViewById(R.id.textViewScoreFinal);
				TextView hiscoreTxt = (TextView) findViewById(R.id.textViewHiscoreFinal);
				scoreTxt.setText("Score: " + finalScore);
				hiscoreTxt.setText("Hiscore: " + currentHighScore);
				Log.d("final", "final: " + scoreTxt);
				Log.d("final", "final: (high) " + currentHighScore);
				
				
			}
		});
	}

	/**
	 * Joins every line of details.txt and parses the result as one int. A missing file, an empty
	 * file (an empty string fails to parse) or non-numeric text all give 0.
	 */
	public int getHigh() {
		int high = 0;
		try {
		    InputStream inputStream = openFileInput("details.txt");
		    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		    String receiveString = "";
		    StringBuilder stringBuilder = new StringBuilder();
		    while ( (receiveString = bufferedReader.readLine()) != null ) {
		        stringBuilder.append(receiveString);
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
	 * MODE_PRIVATE truncates the file, so it holds only the latest best as digits, for example
	 * "42", which getHigh parses back.
	 */
	public void rewriteScore(int newHigh){
		String FILE_NAME = "details.txt";
		String dText = String.valueOf(newHigh);
		FileOutputStream fileos;
		try {
			fileos = openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			OutputStreamWriter outputWriter = new OutputStreamWriter(fileos);
			outputWriter.write(dText);
			outputWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
