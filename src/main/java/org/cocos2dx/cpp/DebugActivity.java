/*
 * Debug editor for the saved game. It reads game.json from the app's files directory into a 7×7
 * grid of "type:score" fields plus ball-count and level fields, and shows four counters read from
 * Cocos2dxHelper's integer key store. onCreate binds the views, then loadGameData fills them and
 * keeps the parsed JSON in gameData. The save button runs saveGameData, which writes the grid back
 * into the file's ring of eight rows only when gameData was loaded, always stores the counters,
 * and then finishes with RESULT_OK. Each box recolors as its text changes.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ballz.brick.breaker.game.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class DebugActivity extends Activity {

    /**
     * Replaced in onCreate by the path under getFilesDir(), so this initial value is not the path
     * used for reading or writing.
     */
    private String mFilePath = "/data/user/0/com.lansaren.ballz.block/files/game.json";

    /**
     * Row 0 of the grid uses the box_7_* views and row 6 the box_1_* views. boxArray[i][j] is
     * bound to idArray[i][j], so grid row i shows the ring row read at offset i in loadGameData.
     */
    private int[][] idArray = {{R.id.box_7_1, R.id.box_7_2, R.id.box_7_3, R.id.box_7_4, R.id.box_7_5, R.id.box_7_6, R.id.box_7_7},
            {R.id.box_6_1, R.id.box_6_2, R.id.box_6_3, R.id.box_6_4, R.id.box_6_5, R.id.box_6_6, R.id.box_6_7},
            {R.id.box_5_1, R.id.box_5_2, R.id.box_5_3, R.id.box_5_4, R.id.box_5_5, R.id.box_5_6, R.id.box_5_7},
            {R.id.box_4_1, R.id.box_4_2, R.id.box_4_3, R.id.box_4_4, R.id.box_4_5, R.id.box_4_6, R.id.box_4_7},
            {R.id.box_3_1, R.id.box_3_2, R.id.box_3_3, R.id.box_3_4, R.id.box_3_5, R.id.box_3_6, R.id.box_3_7},
            {R.id.box_2_1, R.id.box_2_2, R.id.box_2_3, R.id.box_2_4, R.id.box_2_5, R.id.box_2_6, R.id.box_2_7},
            {R.id.box_1_1, R.id.box_1_2, R.id.box_1_3, R.id.box_1_4, R.id.box_1_5, R.id.box_1_6, R.id.box_1_7}};
    private EditText[][] boxArray;

    private EditText totalBallsInput;
    private EditText levelInput;

    private EditText goldInput;
    private EditText hammerInput;
    private EditText reflectionInput;
    private EditText rollbackInput;

    /**
     * Stays null when the file can't be parsed, which makes saveGameData skip the file write.
     */
    private JSONObject gameData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFilePath = getFilesDir().getAbsolutePath() + "/game.json";
        Log.d("DebugActivity", "onCreate mFilePath = " + mFilePath);
        setContentView(R.layout.activity_debug);
        totalBallsInput = findViewById(R.id.debug_balls_edt);
        levelInput = findViewById(R.id.debug_level_edt);
        // Listeners are attached before loadGameData runs, so its setText calls also trigger
        // recoloring.
        boxArray = new EditText[7][7];
        for (int i = 0; i < 7; i++){
            for (int j = 0; j < 7; j++){
                boxArray[i][j] = findViewById(idArray[i][j]);
                final EditText box = boxArray[i][j];
                boxArray[i][j].addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String boxString = editable.toString();
                        String[] data = boxString.split(":");
                        // Text that doesn't split into exactly two parts keeps its current color;
                        // for example "1:" loses its empty trailing part and yields one. A part
                        // that isn't an integer becomes -1, so "1:x" gives type 1 with score -1
                        // and the empty color, while "x:5" gives the error color.
                        if(data == null || data.length != 2) {
                            return;
                        }
                        int type = strToInt(data[0], -1);
                        int score = strToInt(data[1], -1);
                        setBoxColor(type, score, box);
                    }
                });
            }
        }
        Button saveBtn = findViewById(R.id.debug_save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK is set and the activity closes even when the file write failed; that
                // failure is only logged.
                saveGameData();
                setResult(RESULT_OK);
                finish();
            }
        });

        goldInput = findViewById(R.id.debug_gold_edt);
        hammerInput = findViewById(R.id.debug_hammer_edt);
        reflectionInput = findViewById(R.id.debug_reflection_edt);
        rollbackInput = findViewById(R.id.debug_rollback_edt);

        // Runs last because it writes into every view found above.
        loadGameData();
    }

    /**
     * Any parse failure, including empty text, returns defValue instead of throwing.
     */
    private int strToInt(String str, int defValue){
        int ret = defValue;
        try {
            ret = Integer.valueOf(str);
        }catch (Exception e){
            Log.e("DebugActivity", "strToInt error, numStr = " + str, e);
        }
        return ret;
    }

    private void loadGameData(){
        try{
            // readFile returns an empty string, not null, on failure. The JSON constructor then
            // throws, and the catch below handles a missing or unreadable file.
            String contentString = readFile(mFilePath);
            if(contentString != null){
                gameData = new JSONObject(contentString);
                int totalBalls = gameData.getInt("totalBalls");
                int rowIndex = gameData.getInt("rowIndex");
                levelInput.setText(String.format(Locale.ENGLISH, "%d", rowIndex));
                // rowIndex is shown unchanged as the level, but it also selects a window into the
                // eight-row ring boxRowArray: grid row i reads slot (i + (rowIndex + 2) % 8) % 8.
                // For rowIndex 5 the start is 7, so grid rows 0..6 read slots 7, 0, 1, 2, 3, 4, 5,
                // and slot 6 is not shown. A negative rowIndex gives a negative slot, and the
                // lookup throws.
                rowIndex = (rowIndex + 2)%8;
                totalBallsInput.setText(String.format(Locale.ENGLISH, "%d", totalBalls));
                JSONArray rowArray = gameData.getJSONArray("boxRowArray");
                for (int i = 0; i < 7; i++) {
                    JSONArray boxArray = rowArray.getJSONArray((i + rowIndex)%8);
                    // Only as many boxes as the stored row holds are filled; a row with more than
                    // seven throws and stops filling the grid.
                    for(int j = 0; j < boxArray.length(); j++) {
                        JSONObject data = boxArray.getJSONObject(j);
                        int type = data.getInt("type");
                        int score = data.getInt("score");
                        this.boxArray[i][j].setText(String.format(Locale.ENGLISH, "%d:%d", type, score));
                        setBoxColor(type, score, this.boxArray[i][j]);
                    }
                }
            }

        }catch (Exception e){
            Log.e("DebugActivity", "readGameData error", e);
        }

        // This sits outside the try, so the counters are shown even when the game file is missing
        // or bad. The defaults are 0 gold and 1 of each prop.
        int gold = Cocos2dxHelper.getIntegerForKey("GOLD", 0);
        int hammerCount = Cocos2dxHelper.getIntegerForKey("PROPS_HAMMER_COUNTER", 1);
        int reflectionCount = Cocos2dxHelper.getIntegerForKey("PROPS_REFLECTION_COUNTER", 1);
        int rollbackCount = Cocos2dxHelper.getIntegerForKey("PROPS_ROLLBACK_COUNTER", 1);
        goldInput.setText(String.format(Locale.ENGLISH, "%d", gold));
        hammerInput.setText(String.format(Locale.ENGLISH, "%d", hammerCount));
        reflectionInput.setText(String.format(Locale.ENGLISH, "%d", reflectionCount));
        rollbackInput.setText(String.format(Locale.ENGLISH, "%d", rollbackCount));
    }

    /**
     * Type 0 is empty. Type 1 is a box, shown filled only while its score is positive. Type 2 uses
     * the new-ball color. Any other type, including -1 from unparsable text, uses the error color.
     */
    private void setBoxColor(int type, int score, EditText box){
        if(type == 0){
            box.setBackgroundResource(R.color.color_empty);
        }else if(type == 1){
            if(score > 0){
                box.setBackgroundResource(R.color.color_box);
            }else{
                box.setBackgroundResource(R.color.color_empty);
            }
        }else if(type == 2){
            box.setBackgroundResource(R.color.color_new_ball);
        }else{
            box.setBackgroundResource(R.color.color_error);
        }
    }

    private String readFile(String fileName){
        String content = "";
        InputStream in = null;
        try {
            in = new FileInputStream(fileName);
            // The buffer is sized from available() and filled by one read. The bytes are decoded
            // with the platform default charset, which is also what writeFile encodes with.
            byte[] buffer = new byte[in.available()];
            in.read(buffer, 0, in.available());
            content = new String(buffer);
        } catch (Exception e) {
            Log.e("DebugActivity", "readString error", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Log.e("DebugActivity", "readString close in error", e);
            }
        }
        // Empty string when the file couldn't be opened or read.
        return content;
    }

    private void saveGameData() {
        // The grid is written back only when the file loaded; otherwise only the counters below
        // are stored.
        if(gameData != null) {
            try {
                String totalBallStr = totalBallsInput.getText().toString();
                String levelStr = levelInput.getText().toString();
                Log.d("DebugActivity", "saveGameData totalBallStr = " + totalBallStr + " levelStr = " + levelStr);
                // Integer.valueOf throws on empty or non-numeric text. The catch then skips the
                // whole write, leaving the file unchanged.
                int totalBalls = Integer.valueOf(totalBallStr);
                int rowIndex = Integer.valueOf(levelStr);
                gameData.remove("totalBalls");
                gameData.remove("rowIndex");
                gameData.put("totalBalls", totalBalls);
                gameData.put("rowIndex", rowIndex);
                // Mirrors the mapping in loadGameData, so each grid row goes back to the ring slot
                // it was read from. Boxes are rebuilt with only type and score, so any other
                // fields a stored box had are dropped.
                int startIndex = (rowIndex + 2) % 8;
                int arrayIndex = 0;
                JSONArray boxRowArray = new JSONArray();
                for (int i = 0; i < 7; i++) {
                    arrayIndex = (i + startIndex) % 8;
                    JSONArray boxArray = new JSONArray();
                    for (int j = 0; j < 7; j++) {
                        String editText = this.boxArray[i][j].getText().toString();
                        String[] data = editText.split(":");
                        // Each box must hold "type:score"; a box without a second part throws and
                        // aborts the write.
                        int type = Integer.valueOf(data[0]);
                        int score = Integer.valueOf(data[1]);
                        JSONObject boxObj = new JSONObject();
                        boxObj.put("type", type);
                        boxObj.put("score", score);
                        boxArray.put(j, boxObj);
                    }
                    Log.d("DebugActivity", "rowIndex = " + arrayIndex + " boxArray = " + boxArray);
                    // A put at an index past the end pads the gap with nulls, and later rows fill
                    // those gaps. With start 7 the first row goes to slot 7, and slots 0..5 are
                    // filled afterwards.
                    boxRowArray.put(arrayIndex, boxArray);
                }
                // The one slot the grid doesn't cover, (start + 7) % 8, is reset to seven empty
                // boxes; for start 7 that is slot 6. Together with the seven grid rows, this sets
                // all eight slots.
                arrayIndex = (startIndex + 7) % 8;
                JSONArray boxArray = new JSONArray();
                for (int j = 0; j < 7; j++) {
                    JSONObject boxObj = new JSONObject();
                    boxObj.put("type", 0);
                    boxObj.put("score", 0);
                    boxArray.put(j, boxObj);
                }
                Log.d("DebugActivity", "rowIndex = " + arrayIndex + " boxArray = " + boxArray);
                boxRowArray.put(arrayIndex, boxArray);
                gameData.remove("boxRowArray");
                gameData.put("boxRowArray", boxRowArray);

                Log.d("DebugActivity", "newGameStr = " + gameData.toString());
                // Top-level keys other than totalBalls, rowIndex and boxRowArray are kept from the
                // loaded object.
                writeFile(mFilePath, gameData.toString());

            } catch (Exception e) {
                Log.e("DebugActivity", "saveGameData error", e);
            }
        }

        // A counter field that is empty or not an integer keeps the stored value.
        int gold = strToInt(goldInput.getText().toString(), Cocos2dxHelper.getIntegerForKey("GOLD", 0));
        int hammerCount = strToInt(hammerInput.getText().toString(), Cocos2dxHelper.getIntegerForKey("PROPS_HAMMER_COUNTER", 1));
        int reflectionCount = strToInt(reflectionInput.getText().toString(), Cocos2dxHelper.getIntegerForKey("PROPS_REFLECTION_COUNTER", 1));
        int rollbackCount = strToInt(rollbackInput.getText().toString(), Cocos2dxHelper.getIntegerForKey("PROPS_ROLLBACK_COUNTER", 1));
        // The counters are stored whether or not the JSON part succeeded.
        Cocos2dxHelper.setIntegerForKey("GOLD", gold);
        Cocos2dxHelper.setIntegerForKey("PROPS_HAMMER_COUNTER", hammerCount);
        Cocos2dxHelper.setIntegerForKey("PROPS_REFLECTION_COUNTER", reflectionCount);
        Cocos2dxHelper.setIntegerForKey("PROPS_ROLLBACK_COUNTER", rollbackCount);
    }

    private String writeFile(String fileName, String content) {
        OutputStream out = null;
        try {
            // Opens in overwrite mode, so the file is replaced rather than appended to; errors are
            // only logged.
            out = new FileOutputStream(fileName, false);
            byte[] buffer = content.getBytes();
            out.write(buffer, 0, buffer.length);
            out.flush();
        } catch (Exception e) {
            Log.e("DebugActivity", "saveFileString error", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Log.e("DebugActivity", "saveFileString close in error", e);
            }
        }
        return "";
    }
}
