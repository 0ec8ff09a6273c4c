/*
 * Robolectric tests that drive the homework submission screen from login to upload, building page
 * photos on the fly and feeding them in through the in-app camera, the gallery import and the
 * system camera. Helpers chain into one another: importPhotos fakes the media store, opens the
 * gallery, selects cells and returns its result; adjust opens page adjust and waits for corner
 * detection; confirmPage walks page adjust, preview and page picker, then hands results back
 * innermost first. The `main` field carries the logged-in main screen across helpers, and the
 * `server` field supplies the uploaded records and resources the submit tests check.
 */
package com.lormeza.ehelper.activity.homework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeza.ehelper.AppTestCase;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.homework.camera.CameraActivity;
import com.lormeza.ehelper.activity.homework.camera.CustomCameraFragment;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ImageUtil;
import com.lormeza.ehelper.view.detectorview.AvaliableAreaDetectorView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of submitting homework pages, from the homework list's row of task-hw-1 (two pages). */
public class SubmitHomeworkActivityTest extends AppTestCase {

    /** The page's corners in the photos below: top-left, top-right, bottom-right, bottom-left. */
    private static final float[] PAGE = {110, 90, 500, 120, 480, 700, 80, 680};

    /**
     * Set by openHomework and by the correction test; the submit test returns the finished
     * screen's result to it and then reads its homework list.
     */
    private Activity main;

    /** Logs in as zhangsan and opens the homework task-hw-1 from its row in the homework tab. */
    private Activity openHomework() throws Exception {
        main = logIn("zhangsan", "123456");
        return openTask(main, "第三章 一次函数 课后练习");
    }

    /** A photo of a page with lines of text on a dark desk, as the phone's camera saves it. */
    static File photo(String name, boolean blurred) throws Exception {
        // The canvas is 600 by 800, so every corner in PAGE lies inside it with desk showing
        // around the page.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(50, 45, 40));
        Path page = new Path();
        page.moveTo(PAGE[0], PAGE[1]);
        // Starts at index 2 because moveTo already used the first corner; close() then joins the
        // fourth corner back to the first.
        for (int i = 2; i < 8; i += 2) {
            page.lineTo(PAGE[i], PAGE[i + 1]);
        }
        page.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(235, 235, 228));
        canvas.drawPath(page, paint);
        paint.setColor(Color.rgb(40, 40, 40));
        // Draws 20 rows (y 160 to 616) of 17 dark blocks (x 150 to 438), each 12 by 10; every
        // block drops by (x - 150) / 12, so at x = 438 it sits 24 px lower and the rows slope.
        for (int y = 160; y < 640; y += 24) {
            for (int x = 150; x < 440; x += 18) {
                canvas.drawRect(x, y + (x - 150) / 12f, x + 12, y + 10 + (x - 150) / 12f, paint);
            }
        }
        if (blurred) {
            // Shrinking to a tenth per side (60 by 80) and scaling back up to 600 by 800 wipes out
            // the fine block edges while keeping the page's size and place.
            bitmap = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(bitmap, 60, 80, true), 600, 800, true);
        }
        // Saved under DCIM/Camera like a phone camera's shots; a second call with the same name
        // overwrites the file.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /** What the phone's media store lists. */
    static void mediaStore(final File... photos) {
        // Mounted state is set first so the screen sees external storage as usable before it
        // queries the store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The query ignores its uri, projection, selection and sort order and returns one DATA row
        // per given file, in the order passed.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                for (File photo : photos) {
                    cursor.addRow(new Object[] {photo.getPath()});
                }
                return cursor;
            }

            // The remaining provider methods are stubs: no type, no insert, and zero rows changed
            // by delete or update.
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /**
     * Taps a button that opens the system camera, which comes back with no result, as it does:
     * the screen then takes the newest photo from the media store. Returns the camera's intent.
     */
    static Intent systemCamera(Activity activity, int button) {
        tap(activity, button);
        // Takes the started intent off the shadow's queue, so each call sees the intent this tap
        // started.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers with RESULT_CANCELED and null data, so the screen must find the photo through
        // the media store rather than in the result.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        return camera;
    }

    private static GridView grid(Activity sha) {
        return (GridView) sha.findViewById(R.id.gv_submit_homework_list);
    }

    private static void tapCell(Activity sha, int position) {
        GridView grid = grid(sha);
        // Builds a fresh cell view from the adapter and passes the position as both position and
        // id; idle then runs the work the click queued.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    /** The activity has finished: its result goes back to the activity that started it. */
    static void giveResult(Activity finished, Activity caller) {
        closed(finished);
        // Passes the finished activity's own start intent with the result code and data its shadow
        // recorded, then idles so the caller handles it.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** Adds the photos to the homework from the phone's gallery. */
    private static void importPhotos(Activity sha, File... photos) throws Exception {
        mediaStore(photos);
        // The count includes the trailing add cell, so tapping before - 1 taps that cell; with no
        // pages yet, before is 1 and position 0 is tapped.
        int before = grid(sha).getAdapter().getCount();
        tapCell(sha, before - 1);
        tap(sha, R.id.btn_submit_homework_import_photo);
        final Activity gallery = follow(sha);
        final GridView cells = (GridView) gallery.findViewById(R.id.id_gridView);
        // The gallery loads its cells asynchronously; since the fake store lists exactly these
        // photos, the wait ends when every one is shown.
        waitUntil(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == photos.length);
        for (int i = 0; i < photos.length; i++) {
            cells.getAdapter().getView(i, null, cells).findViewById(R.id.id_item_imageicon).performClick();
        }
        tap(gallery, R.id.typeface_confirm);
        giveResult(gallery, sha);
        // The grid grows by one cell per photo, for example from 1 to 3 when two photos are
        // imported.
        waitUntil(() -> grid(sha).getAdapter().getCount() == before + photos.length);
    }

    /** The message of the latest dialog while it shows, or "". */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or hidden dialog, or one without a message view, yields "", which lets callers
        // poll for a dialog appearing or closing.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Opens the page adjust screen of the grid's photo and waits until its page is found. */
    private static PageAdjustActivity adjust(Activity sha, int position) throws Exception {
        tapCell(sha, position);
        final PageAdjustActivity adjust = (PageAdjustActivity) follow(sha);
        final AvaliableAreaDetectorView view = (AvaliableAreaDetectorView) adjust.findViewById(R.id.image_src_view);
        // Made while detection is still running, this drag must leave no corners behind.
        drag(view, 10, 10, 20, 20); // a touch before the page is found does nothing
        waitUntil(() -> {
            // Each poll draws the view into a throwaway bitmap of its own size; the loop ends once
            // corners are set or a dialog shows, the latter being the blurred-photo case.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            return view.getPoints() != null || !"".equals(dialogText());
        });
        return adjust;
    }

    /** Confirms the page in page adjust, then page number (0-based) in the preview; the grid gets the page. */
    private static void confirmPage(Activity sha, PageAdjustActivity adjust, int page) throws Exception {
        tap(adjust, R.id.typeface_confirm);
        // Saving the cropped page is asynchronous, so the preview is followed only once its intent
        // has been started.
        waitUntil(() -> shadowOf(adjust).peekNextStartedActivity() != null);
        Activity preview = follow(adjust);
        tap(preview, R.id.typeface_confirm);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.stringPicker_PageNum)).setValue(page);
        picker.findViewById(R.id.okButton).performClick();
        idle();
        // Results go back innermost first: preview to page adjust, then page adjust to the submit
        // screen.
        giveResult(preview, adjust);
        giveResult(adjust, sha);
    }

    @Test
    public void opensTheHomeworkWithItsPaper() throws Exception {
        Activity sha = openHomework();
        assertEquals("第三章 一次函数 课后练习", ((TextView) sha.findViewById(R.id.tv_title_bar_center)).getText().toString());
        // Neither of the paper's two pages is numbered yet, so the count starts at 0 and confirm
        // stays disabled.
        assertEquals("0/2", ((TextView) sha.findViewById(R.id.tv_submit_status_count)).getText().toString());
        assertFalse(sha.findViewById(R.id.typeface_confirm).isEnabled());
        // The single cell is the trailing add cell.
        assertEquals(1, grid(sha).getAdapter().getCount());
    }

    @Test
    public void addsPagesFromTheCameraTheGalleryAndTheSystemCamera() throws Exception {
        Activity sha = openHomework();
        File originals = new File(ImageUtil.getOriginalDirectory("paper-hw-1"));
        int kept = originals.exists() ? originals.list().length : 0; // the folder is the app's, as earlier tests left it

        // Registers a back-facing camera at index 0 so the custom camera screen has a camera to
        // open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        tapCell(sha, 0);
        tap(sha, R.id.btn_submit_homework_custom_taking_photo);
        Activity camera = follow(sha);
        assertTrue(camera instanceof CameraActivity);
        CustomCameraFragment fragment = (CustomCameraFragment) ((CameraActivity) camera).getSupportFragmentManager()
                .findFragmentByTag(CustomCameraFragment.TAG);
        SurfaceHolder holder = ((android.view.SurfaceView) camera.findViewById(R.id.camera_preview_view)).getHolder();
        // Called directly because no real surface is ever created under the test runner.
        fragment.surfaceCreated(holder);
        tap(camera, R.id.custom_capture_image_button);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The drawn photo is decoded and re-encoded into JPEG bytes, which are handed over as if
        // the camera had just taken them.
        BitmapFactory.decodeFile(photo("shot", false).getPath()).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        fragment.onPictureTaken(jpeg.toByteArray(), null);
        waitUntil(() -> fragment.getPhotos().size() == 1);
        Activity turned = recreate(camera); // the photo outlives a rotation
        tap(turned, R.id.typeface_confirm);
        giveResult(turned, sha);
        // One photo cell plus the add cell.
        assertEquals(2, grid(sha).getAdapter().getCount());

        File picked = photo("picked", false);
        importPhotos(sha, picked, photo("picked2", false));
        // An imported gallery photo stays where it is; only a copy lands in the originals folder,
        // making three new files with the camera shot.
        assertTrue(picked.exists());
        assertEquals(kept + 3, originals.list().length);

        File taken = photo("taken", false);
        mediaStore(taken);
        // Cell 3 is the add cell after three photos.
        tapCell(sha, 3);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
                systemCamera(sha, R.id.btn_submit_homework_taking_photo).getAction());
        waitUntil(() -> grid(sha).getAdapter().getCount() == 5);
        // Unlike a gallery import, the system camera's photo is removed from DCIM once copied.
        assertFalse(taken.exists());
        assertEquals(kept + 4, originals.list().length);
        // Photos are added, but none has a page number yet, so the count stays at 0.
        assertEquals("0/2", ((TextView) sha.findViewById(R.id.tv_submit_status_count)).getText().toString());

        File unreadable = new File(taken.getParentFile(), "unreadable.jpg"); // cannot be copied: kept, not added
        // A directory named like a photo is listed by the store but cannot be copied; a dialog
        // shows while it is tried and then closes.
        unreadable.mkdir();
        mediaStore(unreadable);
        tapCell(sha, 4);
        systemCamera(sha, R.id.btn_submit_homework_taking_photo);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(unreadable.exists());
        // Still four photos and the add cell.
        assertEquals(5, grid(sha).getAdapter().getCount());
    }

    @Test
    public void pageAdjustFindsThePageLetsItBeDraggedAndTurnedAndSavesItCropped() throws Exception {
        Activity sha = openHomework();
        importPhotos(sha, photo("page", false));
        PageAdjustActivity adjust = adjust(sha, 0);
        AvaliableAreaDetectorView view = (AvaliableAreaDetectorView) adjust.findViewById(R.id.image_src_view);
        float[] found = view.getPoints();
        for (int i = 0; i < 8; i++) {
            // Each detected corner coordinate must lie within 6 px of where photo() drew it.
            assertEquals("corner value " + i, PAGE[i], found[i], 6);
        }

        float[] topLeft = {found[0], found[1]};
        // Corners are kept in image pixels; mapping through the image matrix gives the touch
        // position in view pixels.
        view.getImageMatrix().mapPoints(topLeft);
        // mapRadius(1) is the number of view pixels per image pixel, so the drag covers 20 by 30
        // image pixels whatever the zoom.
        float scale = view.getImageMatrix().mapRadius(1);
        drag(view, topLeft[0], topLeft[1], topLeft[0] + 20 * scale, topLeft[1] + 30 * scale);
        assertEquals(found[0] + 20, view.getPoints()[0], 1);
        assertEquals(found[1] + 30, view.getPoints()[1], 1);

        tap(adjust, R.id.container_rotate);
        assertEquals(90, view.getRotation(), 0);
        tap(adjust, R.id.typeface_confirm);
        waitUntil(() -> shadowOf(adjust).peekNextStartedActivity() != null);
        String name = shadowOf(adjust).peekNextStartedActivity().getStringExtra("filename");
        Bitmap saved = BitmapFactory.decodeFile(ImageUtil.getImagePath("paper-hw-1", name));
        // The 600 by 800 portrait page turned by 90 degrees must come out wider than tall.
        assertTrue("turned to lie sideways", saved.getWidth() > saved.getHeight());
        // Samples a pixel 2 or 3 px in from each corner of the crop; red above 150 means page
        // (235) rather than desk (50).
        for (int[] corner : new int[][] {{2, 2}, {saved.getWidth() - 3, 2}, {2, saved.getHeight() - 3},
                {saved.getWidth() - 3, saved.getHeight() - 3}}) {
            assertTrue("page, not desk, at the crop's corner", Color.red(saved.getPixel(corner[0], corner[1])) > 150);
        }
    }

    @Test
    public void aBlurredPhotoIsNotClear() throws Exception {
        Activity sha = openHomework();
        importPhotos(sha, photo("blurred", true));
        PageAdjustActivity adjust = adjust(sha, 0);
        // The blurred photo raises the not-clear dialog instead of corners.
        assertEquals(adjust.getString(R.string.activity_view_picture_not_clear), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action1).performClick();
        giveResult(adjust, sha);
        // Leaving through the dialog keeps the photo: one photo cell besides the add cell, still
        // marked unprocessed.
        assertEquals(1, grid(sha).getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, cell(sha, 0).findViewById(R.id.tv_homework_image_unprocessed).getVisibility());
    }

    @Test
    public void previewSetsThePageNumberAndTheGridShowsThePageInItsPlace() throws Exception {
        Activity sha = openHomework();
        // Imported in this order, so cell 0 is the photo named second and is set to index 1.
        importPhotos(sha, photo("second", false), photo("first", false));
        confirmPage(sha, adjust(sha, 0), 1);
        View cell = cell(sha, 0);
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.tv_homework_image_unprocessed).getVisibility());
        assertEquals("Page 2", ((TextView) cell.findViewById(R.id.tv_homework_image_page_num)).getText().toString());
        // One of the two pages is now numbered.
        assertEquals("1/2", ((TextView) sha.findViewById(R.id.tv_submit_status_count)).getText().toString());
    }

    private static View cell(Activity sha, int position) {
        return grid(sha).getAdapter().getView(position, null, grid(sha));
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one down time, with the move and the lift 50 and 100 ms later;
        // the move jumps straight to the target in one step.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** Adds two photos and sets them as the given pages (0-based). */
    private static Activity withPages(Activity sha, int first, int second) throws Exception {
        importPhotos(sha, photo("p1", false), photo("p2", false));
        // Both calls adjust the cell at position 1, so the second relies on the grid's order once
        // the first page is confirmed.
        confirmPage(sha, adjust(sha, 1), first);
        confirmPage(sha, adjust(sha, 1), second);
        return sha;
    }

    @Test
    public void pagesAreViewedFullScreenRenumberedAndDeleted() throws Exception {
        // The two photos become pages 1 and 2.
        Activity sha = withPages(openHomework(), 0, 1);
        tapCell(sha, 1);
        Activity full = follow(sha);
        assertEquals("FullScreenImageGalleryActivity", full.getClass().getSimpleName());
        // The full-screen gallery opens at the tapped cell and gets both pages.
        assertEquals(1, full.getIntent().getIntExtra("selectedPosition", -1));
        assertEquals(2, full.getIntent().getParcelableArrayListExtra("answers").size());

        // Tapping the page label reopens the picker; index 0 renumbers the second cell to page 1.
        cell(sha, 1).findViewById(R.id.tv_homework_image_page_num).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.stringPicker_PageNum)).setValue(0);
        picker.findViewById(R.id.okButton).performClick();
        idle();
        assertEquals("Page 1", ((TextView) cell(sha, 1).findViewById(R.id.tv_homework_image_page_num)).getText().toString());

        String[] originals = new File(ImageUtil.getOriginalDirectory("paper-hw-1")).list();
        String[] pages = new File(ImageUtil.getImageDirectory("paper-hw-1")).list();
        // Deleting a cell removes one file from the originals folder and one from the cropped
        // pages folder, leaving one photo and the add cell.
        cell(sha, 1).findViewById(R.id.tv_homework_image_close).performClick();
        idle();
        assertEquals(2, grid(sha).getAdapter().getCount());
        assertEquals(originals.length - 1, new File(ImageUtil.getOriginalDirectory("paper-hw-1")).list().length);
        assertEquals(pages.length - 1, new File(ImageUtil.getImageDirectory("paper-hw-1")).list().length);
        assertEquals("1/2", ((TextView) sha.findViewById(R.id.tv_submit_status_count)).getText().toString());

        tap(sha, R.id.typeface_back); // leaving asks first, as OK deletes the pages
        assertTrue(dialogText(), dialogText().contains("deleted"));
        // Confirming the leave removes both folders of the paper and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action1).performClick();
        idle();
        assertFalse(new File(ImageUtil.getImageDirectory("paper-hw-1")).exists());
        assertFalse(new File(ImageUtil.getOriginalDirectory("paper-hw-1")).exists());
        closed(sha);
    }

    @Test
    public void theCheckBeforeSubmittingRefusesAMissingAndRepeatedPage() throws Exception {
        // Both photos are set to the first page, so one page repeats and the other is missing.
        Activity sha = withPages(openHomework(), 0, 0);
        tap(sha, R.id.typeface_confirm);
        assertTrue(dialogText(), dialogText().contains("第2页试卷缺失") && dialogText().contains("第1页试卷重复"));
        // The check stops the submit before anything reaches the server record.
        assertEquals(null, server.testTaskUser("ttu-1-hw-1").optJSONArray("answer_screenshots"));
    }

    @Test
    public void submitUploadsThePagesFinishesTheTaskAndOffersTheRecommendedTask() throws Exception {
        // Pages are set in reverse order: the first photo becomes page 2.
        Activity sha = withPages(openHomework(), 1, 0);
        tap(sha, R.id.typeface_confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action1).performClick();
        waitUntil(() -> dialogText().equals("选择题有错，推荐你做一份巩固练习。"));
        JSONObject submitted = server.testTaskUser("ttu-1-hw-1");
        // Status 2 is what the server record holds once the task is submitted.
        assertEquals(2, submitted.getInt("status"));
        org.json.JSONArray screenshots = submitted.getJSONArray("answer_screenshots");
        assertEquals("two pages, then the open item", 3, screenshots.length());
        assertEquals("item-hw-1-4", screenshots.getJSONObject(2).getString("test_item_gid"));
        for (int i = 0; i < 2; i++) {
            byte[] page = server.resource(screenshots.getJSONObject(i).getString("answer_screenshot"));
            // Each uploaded page decodes 600 px wide.
            assertEquals("page " + i + " as cropped", 600, BitmapFactory.decodeByteArray(page, 0, page.length).getWidth());
        }
        // After the upload, the cropped pages folder is removed.
        assertFalse(new File(ImageUtil.getImageDirectory("paper-hw-1")).exists());

        // Accepting the offered practice sends the recommended action to the server before the
        // screen closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action1).performClick();
        waitForReplies();
        assertEquals("ra-hw-1-go", server.recommandActions().get(0).getString("recommand_action_gid"));
        giveResult(sha, main);
        homeworkList(main).setSelection(1);
        idle();
        // The child index subtracts the first visible position, because list children are only the
        // rows on screen.
        assertEquals("Not marked", ((TextView) homeworkList(main).getChildAt(1 - homeworkList(main).getFirstVisiblePosition())
                .findViewById(R.id.tv_homework_status)).getText().toString());
        Intent practice = shadowOf(main).getNextStartedActivity();
        assertEquals("一次函数 巩固练习", practice.getStringExtra("Title"));
        // With three arguments the first is only the failure message; the practice URL must match
        // the paper detail address with the current token.
        assertEquals(server.testTaskUser("ttu-1-hw-1").toString(), com.lormeza.ehelper.constants.Constants.ExplorationUrl
                + "testpaper/detail?test_paper_gid=paper-hw-1&access_token=" + UserCenter.getInstance().getToken(),
                practice.getStringExtra("Url"));
    }

    @Test
    public void theFloatingButtonOpensThePaperDetailPage() throws Exception {
        Activity sha = openHomework();
        ViewGroup buttons = (ViewGroup) sha.findViewById(R.id.v_floating_button);
        View button = ((ListView) buttons).getAdapter()
                .getView(0, null, buttons).findViewById(R.id.sd_fButton);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        button.performClick();
        Intent detail = shadowOf(sha).getNextStartedActivity();
        assertEquals("试卷讲解", detail.getStringExtra("Title"));
        assertEquals(com.lormeza.ehelper.constants.Constants.ExplorationUrl + "testpaper/explain?test_task_gid=task-hw-1&access_token="
                + UserCenter.getInstance().getToken(), detail.getStringExtra("Url"));
    }

    @Test
    public void aCorrectionOpenedBeforeLeavesTheHomeworkItsPageCount() throws Exception {
        main = logIn("zhangsan", "123456");
        Activity choice = openTask(main, "期中考试 数学 错题订正");
        // Marking full marks and confirming moves on to the correction screen, which is left at
        // once without submitting.
        tap(choice, R.id.tv_choice_full_marks);
        tap(choice, R.id.typeface_confirm);
        Activity correction = follow(choice);
        assertTrue(correction instanceof SubmitCorrectionActivity);
        tap(correction, R.id.typeface_back);
        giveResult(correction, choice);
        tap(choice, R.id.typeface_back);
        closed(choice);
        Activity sha = openTask(main, "第三章 一次函数 课后练习");
        importPhotos(sha, photo("one", false));
        // After the correction screen was opened and left, the homework still counts against its
        // own two pages.
        assertEquals("0/2", ((TextView) sha.findViewById(R.id.tv_submit_status_count)).getText().toString());
    }
}
