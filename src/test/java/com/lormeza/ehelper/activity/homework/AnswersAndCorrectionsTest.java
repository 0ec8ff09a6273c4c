/*
 * Tests zhaoliu's homework screens: answering items with photo, audio and video attachments,
 * choosing and submitting corrections, and a task whose answer pictures must be uploaded. The
 * tests open a task from the homework list and add a page photo through the gallery with
 * importPhoto. They crop it and set its number through the page adjust and preview screens with
 * processPage, then answer on the items page through its JavaScript bridge. After confirming they
 * read the test server's test-task-user record. Results are handed back screen by screen with
 * SubmitHomeworkActivityTest.giveResult, and tap and tapCell idle after each click.
 */
package com.lormeza.ehelper.activity.homework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.model.Information;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.singleton.UserCenter;

import fm.jiecao.jcvideoplayer_lib.JCFullScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Answering items (with photo, audio and video attachments), corrections and forced answer
 * pictures, each from zhaoliu's homework list; and a media comment's video.
 */
public class AnswersAndCorrectionsTest extends AppTestCase {

    @Test
    public void answersTheItemsAndSubmitsThemWithThePages() throws Exception {
        Activity main = logIn("zhaoliu", "666666");
        Activity sha = openTask(main, "第四章 数据的分析 课后练习");
        assertEquals("Next", text(sha, R.id.typeface_confirm));
        Activity items = toAnswerPage(sha);
        assertEquals(Constants.StudentTestItemChoiceUrl + "?access_token=" + UserCenter.getInstance().getToken()
                + "&test_item_gid=item-ans-1-1\u001citem-ans-1-2\u001citem-ans-1-3", page(items).getUrl());
        View bar = items.findViewById(R.id.itemscrollbar); // the item bar, too short for one label
        bar.layout(0, 0, 40, 20);
        // Drawing the 40 by 20 bar runs its layout when a label cannot fit; nothing is asserted
        // beyond it not throwing.
        bar.draw(new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));

        // Each item's tags come back as a JSON array of {tag, resources}; the open item starts
        // with one tag and no resources.
        assertEquals("[{\"tag\":\"解题过程\",\"resources\":[]}]", js(items, "getTestItemTags", "item-ans-1-3"));
        js(items, "setTestItemAnswer", "item-ans-1-1", 1);
        js(items, "setTestItemAnswer", "item-ans-1-2", 0);
        // Choosing option 2 after option 0 keeps both, and the server later stores them 1-based:
        // item 2 becomes "1,3", and option 1 of item 1 becomes "2".
        js(items, "setTestItemAnswer", "item-ans-1-2", 2);
        assertEquals(true, js(items, "is_option_selected", "item-ans-1-2", 2));
        assertFalse(items.findViewById(R.id.typeface_confirm).isEnabled()); // the open item has nothing yet
        // Item item-ans-1-3 at tag index 0 opens the resource sheet that holds the photo, audio
        // and video pickers.
        js(items, "addTestItemResources", "item-ans-1-3", 0);
        assertEquals(View.VISIBLE, items.findViewById(R.id.ll_resource_galley).getVisibility());
        importPhoto(items, R.id.btn_resource_photo_picker);
        waitUntil(() -> items.findViewById(R.id.typeface_confirm).isEnabled());
        JSONObject photo = new JSONArray((String) js(items, "getTestItemTags", "item-ans-1-3"))
                .getJSONObject(0).getJSONArray("resources").getJSONObject(0);
        // An imported photo is resource type 1, and its content is a path to a local file.
        assertEquals(1, photo.getInt("type"));
        assertTrue(new File(photo.getString("content")).exists());
        File shot = SubmitHomeworkActivityTest.photo("shot", false);
        File heic = new File(shot.getParentFile(), "shot.heic"); // a camera file of a kind the page does not take: kept
        shot.renameTo(heic);
        SubmitHomeworkActivityTest.mediaStore(heic);
        js(items, "addTestItemResources", "item-ans-1-3", 0);
        // Only the fact that the .heic file is still on disk after the camera step is checked.
        SubmitHomeworkActivityTest.systemCamera(items, R.id.btn_resource_photo_taking);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(heic.exists());

        tap(items, R.id.typeface_confirm);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_action1));
        SubmitHomeworkActivityTest.giveResult(items, sha); // 19: upload with the answers
        waitUntil(() -> shadowOf(sha).getResultCode() == Activity.RESULT_OK); // submitted
        SubmitHomeworkActivityTest.giveResult(sha, main);
        JSONObject ttu = server.testTaskUser("ttu-4-ans-1");
        // Status 2 is what the server records once the task has been submitted.
        assertEquals(2, ttu.getInt("status"));
        // Keys are 1-based item numbers. Only items 1 and 2 are choice items, so item 3 has no
        // entry here.
        assertEquals("{\"1\":\"2\",\"2\":\"1,3\"}", ttu.getJSONObject("answers").toString());
        // Screenshot entry 1 belongs to item 3; its comments take the form tag|type,resource id,
        // here with photo type 1.
        String comments = ttu.getJSONArray("answer_screenshots").getJSONObject(1).getString("comments");
        assertTrue(comments, comments.matches("解题过程\\|1,res-\\d+"));
    }

    @Test
    public void attachesAudioAndVideoWithinTheirLimitsAndPlaysTheVideo() throws Exception {
        Activity main = logIn("zhaoliu", "666666");
        Activity sha = openTask(main, "第四章 数据的分析 课后练习");
        Activity items = toAnswerPage(sha);
        js(items, "addTestItemResources", "item-ans-1-3", 0);

        // 301 s of audio and 181 s of video are refused with a toast, while exactly 300 s and 180
        // s are accepted, so each limit is inclusive.
        assertEquals("单个音频的大小不能超过300秒", pickMedia(items, R.id.btn_resource_audio_picker, "talk.mp3", 301));
        assertEquals("单个视频的大小不能超过180秒", pickMedia(items, R.id.btn_resource_video_picker, "lab.mp4", 181));
        pickMedia(items, R.id.btn_resource_audio_picker, "talk.mp3", 300);
        pickMedia(items, R.id.btn_resource_video_picker, "lab.mp4", 180);
        JSONArray resources = new JSONArray((String) js(items, "getTestItemTags", "item-ans-1-3"))
                .getJSONObject(0).getJSONArray("resources");
        assertEquals(2, resources.length());
        // The audio is type 2 and the video type 3. The video's content is a file with the picked
        // bytes, and it comes with a cover image file.
        assertEquals(2, resources.getJSONObject(0).getInt("type"));
        JSONObject video = resources.getJSONObject(1);
        assertEquals(3, video.getInt("type"));
        assertEquals("video", new String(java.nio.file.Files.readAllBytes(new File(video.getString("content")).toPath())));
        assertTrue(new File(video.getString("cover")).exists());

        js(items, "viewResource", "item-ans-1-3", 3, video.getString("content"));
        Activity player = follow(items);
        assertTrue(player instanceof JCFullScreenActivity);
        assertEquals("file://" + video.getString("content"), player.getIntent().getStringExtra("url"));
    }

    @Test
    public void theAnswerPageKeepsTheTagsOfTheItemsWhenOpenedAgain() throws Exception {
        Activity main = logIn("zhaoliu", "666666");
        Activity sha = openTask(main, "第四章 数据的分析 课后练习");
        Activity items = toAnswerPage(sha);
        js(items, "addTestItemResources", "item-ans-1-3", 0);
        importPhoto(items, R.id.btn_resource_photo_picker);
        // Back from the answer page after attaching a photo; the tags must survive reopening.
        items.onBackPressed();
        SubmitHomeworkActivityTest.giveResult(items, sha);

        tap(sha, R.id.typeface_confirm);
        server.setOffline(true); // the items' tags cannot be had: the no-data image offers a retry
        Activity again;
        try {
            again = follow(sha);
            waitForReplies();
        } finally {
            server.setOffline(false);
        }
        assertEquals(View.VISIBLE, again.findViewById(R.id.fresco_no_data).getVisibility());
        again.findViewById(R.id.fresco_no_data).performClick();
        waitForReplies();
        assertTrue(page(again).getUrl().startsWith(Constants.StudentTestItemChoiceUrl));
        // After the retry the item still has its one tag with the one photo added before.
        JSONArray tags = new JSONArray((String) js(again, "getTestItemTags", "item-ans-1-3"));
        assertEquals(1, tags.length());
        assertEquals(1, tags.getJSONObject(0).getJSONArray("resources").length());
    }

    @Test
    public void choosesTheCorrectedItemsOrFullMarks() throws Exception {
        Activity main = logIn("zhaoliu", "666666");
        Activity choice = openTask(main, "期中考试 数学 错题订正");
        GridView grid = (GridView) choice.findViewById(R.id.gv_correction_choice_list);
        View fullMarks = choice.findViewById(R.id.tv_choice_full_marks);
        // The grid lists two corrected items, and confirm stays off until something is chosen.
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(choice.findViewById(R.id.typeface_confirm).isEnabled());
        tapCell(grid, 1);
        assertTrue(choice.findViewById(R.id.typeface_confirm).isEnabled());
        tap(fullMarks); // full marks clears the chosen items
        assertTrue(fullMarks.isSelected());
        assertFalse(chosen(1));
        tapCell(grid, 0); // a chosen item clears full marks
        assertFalse(fullMarks.isSelected());
        // Tapping cell 0 again unchooses it, leaving neither an item nor full marks.
        tapCell(grid, 0);
        assertFalse(choice.findViewById(R.id.typeface_confirm).isEnabled()); // nothing chosen
        tapCell(grid, 1);
        tap(choice, R.id.typeface_confirm);
        Activity correction = follow(choice);
        assertTrue(correction instanceof SubmitCorrectionActivity);
        assertEquals("期中考试 数学 错题订正", text(correction, R.id.tv_title_bar_center));
    }

    @Test
    public void submitsTheCorrectionPagesWithTheirTypesAndTheCorrectedItems() throws Exception {
        Activity main = logIn("zhaoliu", "666666");
        Activity choice = openTask(main, "期中考试 数学 错题订正");
        tapCell((GridView) choice.findViewById(R.id.gv_correction_choice_list), 1);
        tap(choice, R.id.typeface_confirm);
        Activity correction = follow(choice);
        // Picker value 1 labels the page "原试卷" in the grid cell, and the server records that
        // page's type as "0".
        processPage(correction, importPhoto(correction, R.id.btn_submit_homework_import_photo), 1);
        View cell = ((GridView) correction.findViewById(R.id.gv_submit_homework_list)).getAdapter().getView(0, null, null);
        assertEquals("Page 1 (原试卷)", text(cell, R.id.tv_homework_image_page_num));
        tap(correction, R.id.typeface_confirm);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_action1));
        waitUntil(() -> shadowOf(correction).getResultCode() == Activity.RESULT_OK); // submitted
        SubmitHomeworkActivityTest.giveResult(correction, choice);
        // Once the correction is submitted, the choice screen finishes as well.
        assertTrue(choice.isFinishing());
        SubmitHomeworkActivityTest.giveResult(choice, main);

        JSONObject ttu = server.testTaskUser("ttu-4-corr-1");
        assertEquals(2, ttu.getInt("status"));
        assertEquals("0", ttu.getJSONArray("answer_screenshots").getJSONObject(0).getString("type"));
        // Only cell 1, item-corr-1-2, is sent as corrected.
        assertEquals("[\"item-corr-1-2\"]", ttu.getJSONArray("corrected_test_items").toString());
        assertEquals(Constants.TestTaskStatusFinished, row(main, "期中考试 数学 错题订正").getStatus());
    }

    @Test
    public void uploadsTheAnswerPicturesOfAForceUploadTask() throws Exception {
        Activity main = logIn("zhaoliu", "666666");
        Activity items = openTask(main, "第四章 数据的分析 答题卡");
        waitForReplies();
        // This task opens straight on the items page, whose query lists its two item gids.
        assertTrue(page(items).getUrl().endsWith("&test_item_gid=item-fup-1-1\u001citem-fup-1-2"));
        js(items, "setTestItemAnswer", "item-fup-1-1", 0);
        js(items, "addTestItemResources", "item-fup-1-2", 0);
        importPhoto(items, R.id.btn_resource_photo_picker);
        waitUntil(() -> items.findViewById(R.id.typeface_confirm).isEnabled());
        tap(items, R.id.typeface_confirm);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_action1));
        waitUntil(() -> shadowOf(items).getResultCode() == Activity.RESULT_OK); // submitted
        SubmitHomeworkActivityTest.giveResult(items, main);

        JSONObject ttu = server.testTaskUser("ttu-4-fup-1");
        assertEquals(2, ttu.getInt("status"));
        // Only item 1 was answered: option 0 is stored as "1".
        assertEquals("{\"1\":\"1\"}", ttu.getJSONObject("answers").toString());
        JSONArray pages = ttu.getJSONArray("answer_screenshots");
        String picture = pages.getJSONObject(0).getString("answer_screenshot"); // item 2 is not the first: pictures first
        // Bytes 1 to 3 of a PNG file spell "PNG", so the uploaded picture is a PNG image.
        assertEquals("PNG", new String(server.resource(picture), 1, 3, "ISO-8859-1"));
        // The second page is item 2's attachment entry, with its tag and gid.
        assertTrue(pages.getJSONObject(1).getString("comments").matches("实验视频\\|1,res-\\d+"));
        assertEquals("item-fup-1-2", pages.getJSONObject(1).getString("test_item_gid"));
    }

    // ------------------------------------------------------------------ steps

    /** Adds and processes a page, then goes on (Next) to the answer page. */
    private static Activity toAnswerPage(Activity sha) throws Exception {
        // -1 leaves the image type picker at its current value.
        processPage(sha, importPhoto(sha, R.id.btn_submit_homework_import_photo), -1);
        tap(sha, R.id.typeface_confirm);
        Activity items = follow(sha);
        waitForReplies();
        return items;
    }

    private static LeftFragmentTestTask row(Activity main, String name) {
        ListView list = homeworkList(main);
        // Rows that are not Information are skipped; a missing name fails the test.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Information && name.equals(((Information) item).getName())) {
                return (LeftFragmentTestTask) item;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Opens the media sheet's or the "+" cell's gallery button, picks the one photo the gallery
     * lists and returns the number of the grid cell it lands in (for a submit screen).
     */
    private static int importPhoto(final Activity screen, int button) throws Exception {
        SubmitHomeworkActivityTest.mediaStore(SubmitHomeworkActivityTest.photo("page", false));
        final GridView pages = (GridView) screen.findViewById(R.id.gv_submit_homework_list);
        // Screens without a page grid, such as the items page, skip the "+" cell and count 0.
        final int before = pages == null ? 0 : pages.getAdapter().getCount();
        if (pages != null) {
            tapCell(pages, before - 1); // the "+" cell
        }
        tap(screen, button);
        Activity gallery = follow(screen);
        final GridView cells = (GridView) gallery.findViewById(R.id.id_gridView);
        // The gallery loads in the background; wait until it lists the single photo registered
        // above.
        waitUntil(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 1);
        cells.getAdapter().getView(0, null, cells).findViewById(R.id.id_item_imageicon).performClick();
        tap(gallery, R.id.typeface_confirm);
        SubmitHomeworkActivityTest.giveResult(gallery, screen);
        // First any loading dialog must close, then the grid must have grown by one cell.
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> pages == null || pages.getAdapter().getCount() == before + 1);
        // The "+" cell was last, at before − 1, and the new photo takes that place. With only "+"
        // in the grid (count 1), it returns 0.
        return before - 1;
    }

    /**
     * Crops the photo in the cell to its page as the page adjust screen finds it, and sets the
     * next page number (and, for a correction, the image type by its place in the picker) in the
     * preview.
     */
    private static void processPage(Activity screen, int cell, int imageType) throws Exception {
        tapCell((GridView) screen.findViewById(R.id.gv_submit_homework_list), cell);
        final Activity adjust = follow(screen);
        // Wait for the loading dialog before drawing the adjust screen.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        screenshot(adjust, "page-adjust"); // the screen is drawn: the corners are placed
        tap(adjust, R.id.typeface_confirm);
        // Confirm does not start the preview at once; poll until it has started it.
        waitUntil(() -> shadowOf(adjust).peekNextStartedActivity() != null);
        Activity preview = follow(adjust);
        tap(preview, R.id.typeface_confirm);
        // After confirm, the type and number picker is the first fragment of the preview.
        DialogFragment picker = (DialogFragment) ((FragmentActivity) preview).getSupportFragmentManager().getFragments().get(0);
        if (imageType >= 0) {
            ((NumberPicker) picker.getDialog().findViewById(R.id.stringPicker_ImageType)).setValue(imageType);
        }
        tap(picker.getDialog().findViewById(R.id.okButton));
        SubmitHomeworkActivityTest.giveResult(preview, adjust);
        // Results go back in the order the screens opened: preview to adjust, then adjust to the
        // screen that opened it.
        SubmitHomeworkActivityTest.giveResult(adjust, screen);
    }

    /**
     * Picks a file of the given length in the audio or video chooser; returns the toast shown, if
     * any.
     */
    private static String pickMedia(Activity items, int button, String name, int seconds) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        // The file holds "video" or "audio" by its extension; its duration is given in
        // milliseconds, so 301 s becomes "301000".
        java.nio.file.Files.write(file.toPath(), (name.endsWith(".mp4") ? "video" : "audio").getBytes());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(seconds * 1000L));
        tap(items, button);
        Intent chooser = shadowOf(items).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser is answered directly with the file's URI, as a picked file would be.
        shadowOf(items).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        String before = toast();
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        idle();
        // It returns null when toast() gives back the same reference as before the pick, and the
        // new toast text otherwise.
        return toast() == before ? null : toast();
    }

    private static Object js(Activity web, String name, final Object... args) throws Exception {
        return js(page(web), name, args);
    }

    private static WebView page(Activity web) {
        return (WebView) web.findViewById(R.id.wb_progress);
    }

    private static void tapCell(GridView grid, int position) {
        // The cell view is built fresh from the adapter, and its position also serves as the item
        // id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    private static boolean chosen(int position) {
        // Reads the choice from TestTaskCenter's current task rather than from the grid's views.
        return TestTaskCenter.getInstance().getTestTask().getCorrectionChoices().get(position).isSelected();
    }

    private static void tap(View view) {
        // Idles after the click so that work posted by the click runs before the next step.
        view.performClick();
        idle();
    }

}
