/*
 * Tests the feedback screen opened from the My tab. Text below the minimum length is refused, and
 * typing past 240 characters is cut back with a warning; neither reaches the server. Accepted text
 * is stored by the test server with the user's id and type, and the screen then closes.
 */
package com.lormeza.ehelper.activity.my;

import android.app.Activity;
import android.widget.EditText;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;

import org.json.JSONObject;
import org.junit.Test;

import static com.lormeza.ehelper.fragment.FragmentMyTest.openMyTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommentsActivityTest extends AppTestCase {

    private static Activity openScreen() throws Exception {
        Activity main = openMyTab("zhangsan", "123456");
        main.findViewById(R.id.ll_item_feedback).performClick();
        return follow(main);
    }

    @Test
    public void tooShortIsRefusedAndTypingPast240IsCutBack() throws Exception {
        Activity screen = openScreen();
        EditText text = (EditText) screen.findViewById(R.id.edt_comments);
        // Short text padded with spaces is refused with the length warning when confirmed.
        text.setText("  九个字还不够长吧  ");
        screen.findViewById(R.id.typeface_confirm).performClick();
        assertEquals(screen.getString(R.string.activity_comments_warning), toast());

        StringBuilder full = new StringBuilder();
        // Appends ten digits at a time up to exactly 240 characters, in 24 blocks.
        while (full.length() < 240) {
            full.append("0123456789");
        }
        text.setText(full);
        // With the cursor at the end, the insert below acts like typing one more character.
        text.setSelection(240);
        text.getText().insert(text.getSelectionStart(), "x"); // the 241st character typed
        idle();
        // The extra character is removed, leaving the original 240.
        assertEquals(full.toString(), text.getText().toString());
        assertEquals(screen.getString(R.string.activity_comments_max_warning), toast());
        // Neither attempt reached the server.
        assertTrue(server.feedbacks().isEmpty());
    }

    @Test
    public void goodFeedbackIsStoredByTheServer() throws Exception {
        Activity screen = openScreen();
        ((EditText) screen.findViewById(R.id.edt_comments)).setText("作业拍照后希望能旋转图片");
        screen.findViewById(R.id.typeface_confirm).performClick();
        waitUntil(() -> screen.getString(R.string.activity_comments_submit_successful).equals(toast()));
        // Moves the clock 100 ms after the success toast before checking that the screen is
        // finishing.
        advance(100);
        assertTrue(screen.isFinishing());
        JSONObject stored = server.feedbacks().get(0);
        assertEquals("作业拍照后希望能旋转图片", stored.getString("message"));
        // The stored entry carries the logged-in user's id stu-1 and type 1.
        assertEquals("stu-1", stored.getString("user_gid"));
        assertEquals("1", stored.getString("type"));
    }
}
