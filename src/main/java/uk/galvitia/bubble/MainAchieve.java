/*
 * Shows an achievements screen for eleven fixed goals, built from three counters stored as
 * comma-separated text in the app-private file achieve.txt. onCreate sets up the window and a
 * banner ad, then has to call loadFile, loadValues and displayAchieve in that order. loadFile
 * fills fileContents, or writes a "0,0,0" file when none exists. loadValues parses that text into
 * the three count fields, and displayAchieve turns each goal's title and percentage into a row of
 * the mainLL layout. The counts are only read here and never written back.
 */
package uk.galvitia.bubble;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MainAchieve extends Activity {

    private AdView mAdView;

    /**
     * Raw text of achieve.txt with line breaks dropped by loadFile. It stays null when the file
     * was missing or unreadable, and loadValues then keeps the zero defaults.
     */
    String fileContents;

    /**
     * Counts start at zero, so a missing, new or empty file shows every goal at 0%.
     */
    int number_normal_bubbles = 0;
    int number_special_bubbles = 0;
    int number_bonus_bars = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this line
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_achieve);

        // The ads SDK is initialised before the banner in ad_view builds and loads its request.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Order matters: loadValues reads the fileContents that loadFile sets, and displayAchieve
        // reads the counts that loadValues sets.
        loadFile();
        loadValues();
        displayAchieve();

    }

    /**
     * Appends one horizontal row per goal to mainLL, so calling this again would add duplicate
     * rows. A goal counts as complete only when getPercent returns exactly "100%"; the clamp there
     * makes that the result for any count at or past the target. Complete rows get the medal image
     * and good_blue colours, and the others get medal_no and bad_blue.
     */
    private void displayAchieve() {
        // 11 total achievements

        // create linear layout and add achievements

        LinearLayout parent_LL = (LinearLayout) findViewById(R.id.mainLL);

        // The range 0 to 10 has to match the cases in getTitle and getPercent; ids outside them
        // would show the default title at 0%.
        for (int i = 0; i < 11; i++) {

            String title = getTitle(i);
            String percent = getPercent(i);

            if (percent.equals("100%")) {
                //add gold medal

                LinearLayout child_LL = new LinearLayout(MainAchieve.this); // make child LL to add linear layout to
                child_LL.setBackgroundColor(getResources().getColor(R.color.good_blue));
                child_LL.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams LLParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                LLParams.topMargin = 10;
                LLParams.gravity = Gravity.CENTER_HORIZONTAL;
                // A weight sum of 6 is split as 1 for the medal, 4 for the title and 1 for the
                // percentage.
                child_LL.setWeightSum(6);
                child_LL.setLayoutParams(LLParams);
                child_LL.setPadding(5, 5, 5, 5);

                ImageView medal = new ImageView(MainAchieve.this);

                medal.setImageResource(R.drawable.medal);

                TextView txtTitle = new TextView(MainAchieve.this);
                txtTitle.setText(title);
                txtTitle.setTextAppearance(MainAchieve.this, android.R.style.TextAppearance_Large);
                txtTitle.setTextColor(getResources().getColor(R.color.good_blue_txt));
                txtTitle.setGravity(Gravity.CENTER);

                TextView txtPercent = new TextView(MainAchieve.this);
                // The literal equals the percent string, which this branch has already checked is
                // "100%".
                txtPercent.setText("100%");
                txtPercent.setTextAppearance(MainAchieve.this, android.R.style.TextAppearance_Medium);
                txtPercent.setTextColor(getResources().getColor(R.color.good_blue_txt));
                txtPercent.setGravity(Gravity.CENTER);

                // A zero width lets LinearLayout share the row by weight, so the medal and the
                // percentage each take one sixth and the title four sixths.
                LayoutParams LL_weight_one = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                LL_weight_one.weight = 1;
                LL_weight_one.gravity = Gravity.CENTER;

                LayoutParams LL_weight_four = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                LL_weight_four.weight = 4;
                LL_weight_four.gravity = Gravity.CENTER;

                medal.setLayoutParams(LL_weight_one);
                txtTitle.setLayoutParams(LL_weight_four);
                txtPercent.setLayoutParams(LL_weight_one);

                child_LL.addView(medal);
                child_LL.addView(txtTitle);
                child_LL.addView(txtPercent);

                parent_LL.addView(child_LL); // add child linear layout to parent
            } else {
                //add no medal

                LinearLayout child_LL = new LinearLayout(MainAchieve.this); // make child LL to add linear layout to
                child_LL.setBackgroundColor(getResources().getColor(R.color.bad_blue));
                child_LL.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams LLParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                LLParams.topMargin = 10;
                LLParams.gravity = Gravity.CENTER_HORIZONTAL;
                child_LL.setWeightSum(6);
                child_LL.setLayoutParams(LLParams);
                child_LL.setPadding(5, 5, 5, 5);

                ImageView medal = new ImageView(MainAchieve.this);

                medal.setImageResource(R.drawable.medal_no);

                TextView txtTitle = new TextView(MainAchieve.this);
                txtTitle.setText(title);
                txtTitle.setTextAppearance(MainAchieve.this, android.R.style.TextAppearance_Large);
                txtTitle.setTextColor(getResources().getColor(R.color.bad_blue_txt));
                txtTitle.setGravity(Gravity.CENTER);

                TextView txtPercent = new TextView(MainAchieve.this);
                txtPercent.setText(percent);
                txtPercent.setTextAppearance(MainAchieve.this, android.R.style.TextAppearance_Medium);
                txtPercent.setTextColor(getResources().getColor(R.color.bad_blue_txt));
                txtPercent.setGravity(Gravity.CENTER);

                LayoutParams LL_weight_one = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                LL_weight_one.weight = 1;
                LL_weight_one.gravity = Gravity.CENTER;

                LayoutParams LL_weight_four = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                LL_weight_four.weight = 4;
                LL_weight_four.gravity = Gravity.CENTER;

                medal.setLayoutParams(LL_weight_one);
                txtTitle.setLayoutParams(LL_weight_four);
                txtPercent.setLayoutParams(LL_weight_one);

                child_LL.addView(medal);
                child_LL.addView(txtTitle);
                child_LL.addView(txtPercent);

                parent_LL.addView(child_LL); // add child linear layout to parent
            }

        }
    }

    /**
     * Ids 0 to 3 and 4 to 7 use targets of 1000 to 1,000,000, and ids 8 to 10 use 10 to 1000,
     * matching getPercent. An id outside 0 to 10 matches no case and keeps the first title.
     */
    private String getTitle(int achieve_id) {
        // 11 total achievements

        //0 - 3
        // 1000, 10000, 100000 and 1000000
        //4-7
        // 1000, 10000, 100000 and 1000000
        //8-10
        // 10, 100, 1000

        String returnTxt = "Pop 1000 bubbles";
        switch (achieve_id) {
            //bubbles
            case 0:
                returnTxt = "Pop 1000 bubbles";
                break;
            case 1:
                returnTxt = "Pop 10,000 bubbles";
                break;
            case 2:
                returnTxt = "Pop 100,000 bubbles";
                break;
            case 3:
                returnTxt = "Pop 1,000,000 bubbles";
                break;
            //special bubbles
            case 4:
                returnTxt = "Pop 1000 special bubbles";
                break;
            case 5:
                returnTxt = "Pop 10,000 special bubbles";
                break;
            case 6:
                returnTxt = "Pop 100,000 special bubbles";
                break;
            case 7:
                returnTxt = "Pop 1,000,000 special bubbles";
                break;
            //bonus bar
            case 8:
                returnTxt = "Fill 10 bonus bars";
                break;
            case 9:
                returnTxt = "Fill 100 bonus bars";
                break;
            case 10:
                returnTxt = "Fill 1000 bonus bars";
                break;
        }
        return returnTxt;
    }

    /**
     * The division is done in int before the result reaches the float, so fractions are dropped.
     * For example, with 1234 normal bubbles, id 1 gives 123400 / 10000 = 12, not 12.34, and id 0
     * gives 123, which is clamped to 100. An id outside 0 to 10 leaves percent at 0 and returns
     * "0%".
     */
    private String getPercent(int id) {
        // 11 total achievements

        //0 - 3
        // 1000, 10000, 100000 and 1000000
        //4-7
        // 1000, 10000, 100000 and 1000000
        //8-10
        // 10, 100, 1000

        float percent = 0;

        Log.d("percent", "percent: id: " + id);

        switch (id) {
            case 0:
                percent = ((number_normal_bubbles * 100) / 1000);
                Log.d("percent", "percent: 1: " + percent);
                if (percent > 100) {
                    percent = 100;
                }
                break;
            case 1:
                percent = ((number_normal_bubbles * 100) / 10000);
                if (percent > 100) {
                    percent = 100;
                }
                break;
            case 2:
                percent = ((number_normal_bubbles * 100) / 100000);
                if (percent > 100) {
                    percent = 100;
                }
                break;
            case 3:
                percent = ((number_normal_bubbles * 100) / 1000000);
                if (percent > 100) {
                    percent = 100;
                }
                break;
            case 4:
                percent = ((number_special_bubbles * 100) / 1000);
                if (percent > 100) {
                    percent = 100;
                }
                break;
            case 5:
                percent = ((number_special_bubbles * 100) / 10000);
                if (percent > 100) {
                    percent = 100;
                }
                break;
            case 6:
                percent = ((number_special_bubbles * 100) / 100000);
                if (percent > 100) {
                    percent = 100;
                }
                break;
            case 7:
                percent = ((number_special_bubbles * 100) / 1000000);
                if (percent > 100) {
                    percent = 100;
                }
                break;
            case 8:
                percent = ((number_bonus_bars * 100) / 10);
                if (percent > 100) {
                    percent = 100;
                }
                break;
            case 9:
                percent = ((number_bonus_bars * 100) / 100);
                if (percent > 100) {
                    percent = 100;
                }
                break;
            case 10:
                percent = ((number_bonus_bars * 100) / 1000);
                if (percent > 100) {
                    percent = 100;
                }
                break;
        }

        Log.d("percent", "percent: " + percent);

        // The cast only removes the ".0", because every value is already a whole number from 0 to
        // 100.
        int percentInt = (int) percent;
        String s = String.valueOf(percentInt);

        return s + "%";
    }

    /**
     * Reads achieve.txt into fileContents. readLine strips line breaks and the lines are appended
     * with no separator, so "0,0,0\n" becomes "0,0,0".
     */
    private void loadFile() {
        try {
            InputStream inputStream = openFileInput("achieve.txt");

            // Both failure cases fall back to writing a fresh file, but fileContents stays null
            // for this visit.
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String recieveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((recieveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(recieveString);
                }
                bufferedReader.close();

                String ret = stringBuilder.toString();

                fileContents = ret;

            } else {
                //call create file

                createBlankFile();

            }

        } catch (FileNotFoundException e) {
            Log.e("file error", "File not found: " + e.toString());
            // The new file is only written, not re-read, so the counts stay at zero until the next
            // time this screen opens.
            createBlankFile();
        } catch (IOException e) {
            // A read error leaves fileContents as it was and writes no new file.
            Log.e("file error", "Cannot read file: " + e.toString());
        }


    }

    /**
     * Expects at least three comma-separated integers in the order normal, special, bonus. For
     * example, "12,3,1" sets the counts to 12, 3 and 1, and any parts after the third are ignored.
     * Fewer parts or non-numeric text throw from the array index or from parseInt, since nothing
     * here catches them.
     */
    private void loadValues() {
        String original = fileContents;

        if (original == null || original.isEmpty()) {
            // use defaults

        } else {

            String CSV_Parts[] = original.split(",");

            number_normal_bubbles = Integer.parseInt(CSV_Parts[0]);
            number_special_bubbles = Integer.parseInt(CSV_Parts[1]);
            number_bonus_bars = Integer.parseInt(CSV_Parts[2]);

            Log.d("achieve", "achieve: " + number_normal_bubbles + "," + number_special_bubbles + "," + number_bonus_bars);

        }
    }

    /**
     * Writes "0,0,0" so that later visits parse three zero counts. MODE_PRIVATE replaces any
     * existing file rather than appending to it.
     */
    private void createBlankFile() {

        String FILE_NAME = "achieve.txt";
        String File_aText = "0,0,0";

        try {
            FileOutputStream fileOS = openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileOS);
            outputWriter.write(File_aText);
            // Closing the writer flushes the buffered text to the file; without it the file could
            // be left empty.
            outputWriter.close();
        } catch (Exception e) {
            // Write failures are only printed, and the screen still shows zero counts.
            e.printStackTrace();
        }

    }
}
