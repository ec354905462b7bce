/*
 * Checks DebugActivity, which shows the board from game.json as a 7 by 7 grid of "type:score"
 * boxes plus ball, level and counter fields. It colours each box as it is edited, and on save
 * writes the board back and puts the counters into the engine's preference file. The board keeps
 * eight slots of seven boxes, so one slot is always hidden, and rowIndex decides which slot each
 * screen line shows.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import com.ballz.brick.breaker.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final File gameFile = new File(app.getFilesDir(), "game.json");
    private final SharedPreferences prefs = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);

    @Before
    public void runTheGameFirst() {
        // The game sets up the engine's helper that the debug screen reads its counters through.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static EditText box(Activity activity, int row, int column) {
        // Box ids are looked up by name, with rows and columns counted from 1; an unknown name
        // gives id 0 and so a null box.
        int id = activity.getResources().getIdentifier("box_" + row + "_" + column, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static int color(EditText box) {
        // This assumes the activity paints each box with a plain ColorDrawable; any other
        // background throws ClassCastException here.
        return ((ColorDrawable) box.getBackground()).getColor();
    }

    /** Slot k of the board holds boxes of type k % 3 and score 10 * k + column. */
    private static JSONObject board(int rowIndex) throws Exception {
        JSONArray rows = new JSONArray();
        for (int k = 0; k < 8; k++) {
            JSONArray row = new JSONArray();
            for (int j = 0; j < 7; j++) {
                row.put(new JSONObject().put("type", k % 3).put("score", 10 * k + j));
            }
            rows.put(row);
        }
        // Ten balls and the given level; eight slots, one more than the screen's seven lines.
        return new JSONObject().put("totalBalls", 10).put("rowIndex", rowIndex).put("boxRowArray", rows);
    }

    @Test
    public void loadsTheBoardAndCountersAndSavesEdits() throws Exception {
        try (FileOutputStream out = new FileOutputStream(gameFile)) {
            out.write(board(3).toString().getBytes());
        }
        prefs.edit().putInt("GOLD", 120).putInt("PROPS_HAMMER_COUNTER", 3).commit();

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals("10", field(debug, R.id.debug_balls_edt).getText().toString());
        assertEquals("3", field(debug, R.id.debug_level_edt).getText().toString());
        // Level 3: the top line (box_7_*) shows slot 5, each line below the next slot.
        for (int i = 0; i < 7; i++) {
            int slot = (i + 5) % 8;
            for (int j = 0; j < 7; j++) {
                // Going up from the bottom line, level 3 shows slots 3, 2, 1, 0, 7, 6, 5, so slot
                // 4 is the hidden one.
                assertEquals(slot % 3 + ":" + (10 * slot + j), box(debug, 7 - i, j + 1).getText().toString());
            }
        }
        // box_5_1 is line i = 2, which is slot 7, so type 1 with score 70 gives color_box.
        assertEquals(app.getColor(R.color.color_box), color(box(debug, 5, 1)));
        assertEquals("120", field(debug, R.id.debug_gold_edt).getText().toString());
        assertEquals("3", field(debug, R.id.debug_hammer_edt).getText().toString());
        // Nothing is stored for reflection or rollback, so both show the default 1.
        assertEquals("1", field(debug, R.id.debug_reflection_edt).getText().toString());
        assertEquals("1", field(debug, R.id.debug_rollback_edt).getText().toString());

        // box_1_1 is the bottom line. Save maps lines by the level typed at that moment, so with
        // level 4 this box lands in slot 4.
        box(debug, 1, 1).setText("2:1");
        field(debug, R.id.debug_level_edt).setText("4");
        field(debug, R.id.debug_gold_edt).setText("500");
        debug.findViewById(R.id.debug_save_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(debug).getResultCode());
        assertTrue(debug.isFinishing());
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(gameFile.toPath())));
        assertEquals(4, saved.getInt("rowIndex"));
        assertEquals(10, saved.getInt("totalBalls"));
        JSONArray rows = saved.getJSONArray("boxRowArray");
        assertEquals(8, rows.length());
        // Level 4: the top line goes to slot 6, the bottom line (box_1_*) to slot 4, slot 5 is hidden.
        assertEquals(50, rows.getJSONArray(6).getJSONObject(0).getInt("score"));
        // The edited text "2:1" becomes type 2 with score 1.
        assertEquals(2, rows.getJSONArray(4).getJSONObject(0).getInt("type"));
        assertEquals(1, rows.getJSONArray(4).getJSONObject(0).getInt("score"));
        // Slot 5, hidden at level 4, is written as zeros. The score 50 it held at level 3 survives
        // only because its line moved to slot 6.
        for (int j = 0; j < 7; j++) {
            assertEquals(0, rows.getJSONArray(5).getJSONObject(j).getInt("type"));
            assertEquals(0, rows.getJSONArray(5).getJSONObject(j).getInt("score"));
        }
        assertEquals(500, prefs.getInt("GOLD", 0));
        assertEquals(3, prefs.getInt("PROPS_HAMMER_COUNTER", 0));
        // The read default of 0 shows that the displayed 1 for rollback was written, although
        // nothing was stored before.
        assertEquals(1, prefs.getInt("PROPS_ROLLBACK_COUNTER", 0));
    }

    @Test
    public void boxesAreColouredByTypeAndScoreAsTheyAreTyped() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // The colour follows every setText, with no save needed.
        EditText box = box(debug, 4, 4);
        String[] texts = {"0:5", "1:3", "1:0", "2:1", "abc:1", "5:1"};
        // Type 0 is empty whatever the score, and type 1 is empty only at score 0. Type 2 is a new
        // ball, while a non-number type or type 5 is an error.
        int[] colors = {R.color.color_empty, R.color.color_box, R.color.color_empty, R.color.color_new_ball,
                R.color.color_error, R.color.color_error};
        for (int i = 0; i < texts.length; i++) {
            box.setText(texts[i]);
            assertEquals(texts[i], app.getColor(colors[i]), color(box));
        }
        // Text without exactly one colon leaves the colour as it was.
        box.setText("2:1");
        box.setText("1");
        box.setText("1:2:3");
        assertEquals(app.getColor(R.color.color_new_ball), color(box));
    }

    @Test
    public void withoutGameFileTheGridStaysEmptyAndCountersStillSave() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // With no file every box stays blank, yet gold and hammer still show their defaults, 0 and
        // 1.
        for (int row = 1; row <= 7; row++) {
            for (int column = 1; column <= 7; column++) {
                assertEquals("", box(debug, row, column).getText().toString());
            }
        }
        assertEquals("0", field(debug, R.id.debug_gold_edt).getText().toString());
        assertEquals("1", field(debug, R.id.debug_hammer_edt).getText().toString());

        field(debug, R.id.debug_hammer_edt).setText("9");
        // A cleared or non-numeric counter keeps its stored value.
        field(debug, R.id.debug_gold_edt).setText("");
        field(debug, R.id.debug_rollback_edt).setText("x");
        debug.findViewById(R.id.debug_save_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(debug).getResultCode());
        assertEquals(9, prefs.getInt("PROPS_HAMMER_COUNTER", 0));
        // The -1 default shows that the displayed 0 was written, not merely left unset.
        assertEquals(0, prefs.getInt("GOLD", -1));
        assertEquals(1, prefs.getInt("PROPS_ROLLBACK_COUNTER", -1));
        // With no board loaded, save writes no game.json.
        assertFalse(gameFile.exists());
    }
}
