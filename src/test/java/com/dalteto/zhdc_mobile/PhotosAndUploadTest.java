/*
 * Exercises, with native graphics, what a Cordova web page reaches through the IfcaPlugins plugin:
 * camera and album photos with marks and 100-pixel thumbnails, QR scanning, the photo editor, web
 * file inputs, and zipped uploads online and offline. openWebPage starts the web screen and keeps
 * its plugin; call runs an action and collects each PluginResult in answers. For other screens the
 * test takes the intent that was started, builds or plays the target, and returns its result with
 * receiveResult. Test pictures are solid blue, so marksAround and redIn can tell drawn marks from
 * background by colour.
 */
package com.dalteto.zhdc_mobile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.CordovaWebActivity;
import com.dalteto.zhdc_mobile.activity.EditPhotoActivity;
import com.dalteto.zhdc_mobile.activity.center.TaskManagerActivity;
import com.dalteto.zhdc_mobile.activity.center.TaskUploadListActivity;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.activity.main.LoginActivity;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.database.UploadCompleteTableOperation;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.SpUtils;
import com.dalteto.zhdc_mobile.widget.ColorSelectView;
import com.dalteto.zhdc_mobile.widget.ZoomImageView;
import com.dalteto.zhdc_mobile.widget.photoAlbum.ui.activity.PhotosSelectActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rexkell.zxinglib.CaptureActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos, scanning, the photo editor, web file inputs and upload packages, as web pages use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosAndUploadTest extends TestSupport {
    /**
     * The address the geocode answer must give for the location set in the camera test; the stored
     * location text and the editor text are checked against it.
     */
    private static final String SHANGHAI = "上海市浦东新区世纪大道100号";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every result sent to the callback made by call, in order; tests index it by how many calls
     * have answered so far.
     */
    private final List<PluginResult> answers = new ArrayList<>();
    /**
     * Set by openWebPage; null until a test calls it.
     */
    private CordovaWebActivity web;
    private CordovaPlugin plugin;

    /** FileProvider keeps the folders of its first use; each test has new ones. */
    @Before
    public void forgetProviderFolders() throws Exception {
        // sCache is private and static, so it is reached with reflection and read with get(null).
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void cameraPhotoIsMarkedWithPlaceAndThumbnailedOrGoesToEditor() throws Exception {
        // The camera app must be registered before the page starts ACTION_IMAGE_CAPTURE, or no
        // activity matches.
        playCameraApp();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SpUtils.put(app, "geocode_url", server.baseUrl());
        // With permission but no location set, the lookup stores the location-off text in
        // UserBaseInfo; the later camera call with isLocation must replace it with SHANGHAI.
        BaseRequestDataThreadPool.getInstance().getLocationInfo(app);
        waitFor("no fix", () -> "未开启定位".equals(UserBaseInfo.getInstance().getIsLocationInfo()));
        fix(121.5060, 31.2340);
        openWebPage();

        // the camera permission is asked first
        call("callCameraFunc", "{}");
        // Without CAMERA granted, tapping take photo only asks for the permission: the next
        // started activity is the prompt, and nothing follows it.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_take_photo).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(web).getNextStartedActivity(); // the permission prompt
        assertNull(shadowOf(web).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        // enabledphoto false hides the album entry in the popup.
        call("callCameraFunc", "{\"isTimeWaterMark\":true,\"waterMarkText\":\"Site A\",\"isLocation\":true,\"enabledphoto\":false}");
        waitFor("address", () -> SHANGHAI.equals(UserBaseInfo.getInstance().getIsLocationInfo()));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, popup.findViewById(R.id.tv_select_photo).getVisibility());
        popup.findViewById(R.id.tv_take_photo).performClick();
        File photo = takePicture(web, 273);
        waitFor("page answer", () -> !answers.isEmpty());
        JSONObject image = new JSONArray(answers.get(0).getMessage()).getJSONObject(0);
        assertEquals("ifcaimg://upload/" + photo.getName(), image.getString("bigimageUrl"));
        assertEquals(photo.getName(), image.getString("imageId"));
        Bitmap thumb = BitmapFactory.decodeFile(FileUtils.getTempDir() + image.getString("imageUrl").substring(17));
        // The 400 by 300 photo gives a 100 by 100 thumbnail.
        assertEquals(100, thumb.getWidth());
        assertEquals(100, thumb.getHeight());
        // the time (10dp from the bottom) and the text with the place (40dp) are both written on the picture
        Bitmap marked = BitmapFactory.decodeFile(photo.getPath());
        assertTrue(marksAround(marked, 10) > 20);
        assertTrue(marksAround(marked, 40) > 20);

        // with imageEdit the picture goes to the editor, with the text and the place
        call("callCameraFunc", "{\"imageEdit\":true,\"waterMarkText\":\"Site A\",\"isLocation\":true}");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_take_photo).performClick();
        takePicture(web, 273);
        // The editor is started plainly with a Bundle under the key Bundle; its text is the
        // watermark text and the address joined by a newline, and editing is switched on.
        Bundle bundle = shadowOf(web).getNextStartedActivity().getBundleExtra("Bundle");
        assertEquals("Site A\n" + SHANGHAI, bundle.getString(EditPhotoActivity.WATER_TEXT));
        assertTrue(bundle.getBoolean(EditPhotoActivity.EDITABLE));
    }

    @Test
    public void albumPicturesAreCopiedMarkedAndThumbnailed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the device's gallery: two pictures in MediaStore
        List<String> device = new ArrayList<>();
        // Inserting a row makes the content resolver give it a DATA path, and a real picture is
        // written there so the album finds files.
        for (String name : new String[]{"one.jpg", "two.jpg"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                device.add(picture(new File(c.getString(0)), 400, 300).getPath());
            }
        }
        // The first picture's bytes are kept to show later that marking works on a copy and leaves
        // the device file unchanged.
        byte[] original = Files.readAllBytes(new File(device.get(0)).toPath());
        openWebPage();
        // enabledcamera false hides take photo, leaving only the album.
        call("callCameraFunc", "{\"waterMarkText\":\"Site A\",\"enabledcamera\":false}");
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, popup.findViewById(R.id.tv_take_photo).getVisibility());
        popup.findViewById(R.id.tv_select_photo).performClick();
        IntentForResult album = shadowOf(web).getNextStartedActivityForResult();

        assertEquals(PhotosSelectActivity.class.getName(), album.intent.getComponent().getClassName());
        // visible() attaches the window so the grid can lay out rows; the wait covers the photos
        // arriving after setup.
        Activity select = Robolectric.buildActivity(PhotosSelectActivity.class, album.intent).setup().visible().get();
        RecyclerView grid = select.findViewById(R.id.rv_photos);
        waitFor("pictures", () -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        select.findViewById(R.id.tv_photos_done).performClick();
        // Done answers result code 2, not RESULT_OK; the test passes that code and intent on to
        // the web screen as the album's result.
        assertEquals(2, shadowOf(select).getResultCode());
        shadowOf(web).receiveResult(album.intent, 2, shadowOf(select).getResultIntent());

        waitFor("page answer", () -> !answers.isEmpty());
        JSONArray images = new JSONArray(answers.get(0).getMessage());
        assertEquals(2, images.length());
        for (int i = 0; i < 2; i++) {
            // Each answered image names a new file in the temp folder, marked in the band at 20dp
            // and with a 100-pixel-wide thumbnail.
            File big = new File(FileUtils.getTempDir() + images.getJSONObject(i).getString("imageId"));
            assertEquals("ifcaimg://upload/" + big.getName(), images.getJSONObject(i).getString("bigimageUrl"));
            assertTrue(marksAround(BitmapFactory.decodeFile(big.getPath()), 20) > 20);
            String thumb = images.getJSONObject(i).getString("imageUrl").substring(17);
            assertEquals(100, BitmapFactory.decodeFile(FileUtils.getTempDir() + thumb).getWidth());
        }
        assertArrayEquals(original, Files.readAllBytes(new File(device.get(0)).toPath()));
    }

    @Test
    public void editorDrawsWritesTextAndSavesOverTheFile() throws Exception {
        // 1600 pixels wide, so marksAround's unit here is 1600 / 320 = 5 pixels per dp.
        File photo = picture(new File(FileUtils.getTempDir(), "edit.jpg"), 1600, 1200);
        EditPhotoActivity editor = openEditor(photo);
        // The drawing board is the first child of the edit area; y is its middle row.
        View board = ((ViewGroup) editor.findViewById(R.id.linearlayout_edit_photo)).getChildAt(0);
        int y = board.getHeight() / 2;

        // editPen, resetPhoto and editText are called with null for their View argument.
        editor.editPen(null);
        editor.findViewById(R.id.color_view_red).performClick();
        drag(board, 10, y, board.getWidth() - 10, y);
        // resetPhoto clears the red line at y, so only the second line at y / 2 can remain; the
        // checks after saving depend on this.
        editor.resetPhoto(null);
        drag(board, 10, y / 2, board.getWidth() - 10, y / 2);

        // text in white: add it, then tap it to change it
        editor.findViewById(R.id.color_view_white).performClick();
        editor.editText(null);
        assertEquals(View.GONE, editor.findViewById(R.id.ray_edit_photo_color_tools).getVisibility());
        writeInPopup("Hello");
        // A drag with no movement is a tap; 2 pixels below the middle, it hits the text just added
        // and opens its popup again.
        drag(board, board.getWidth() / 2, y + 2, board.getWidth() / 2, y + 2);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow again = shadowOf(app).getLatestPopupWindow();
        assertEquals("Hello", ((EditText) again.getContentView().findViewById(R.id.edt_edit_text)).getText().toString());
        writeInPopup("Bye");

        // a save that cannot write the file keeps the edits and lets "complete" be tapped again
        assertTrue(photo.delete() && photo.mkdir());
        editor.findViewById(R.id.btn_edit_photo_complete).performClick();
        assertFalse(editor.isFinishing());
        assertTrue(editor.findViewById(R.id.btn_edit_photo_complete).isClickable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(photo.delete());

        // With the folder removed the save succeeds, answering 289 and the file path.
        editor.findViewById(R.id.btn_edit_photo_complete).performClick();
        assertEquals(289, shadowOf(editor).getResultCode());
        assertEquals(photo.getPath(), shadowOf(editor).getResultIntent().getStringExtra(EditPhotoActivity.FILE_URL));
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // Board rows map to picture rows in proportion: no red is left at the middle, and the line
        // at a quarter of the height spans more than half the width.
        assertEquals(0, redIn(saved, saved.getHeight() / 2));
        assertTrue(redIn(saved, saved.getHeight() / 4) > saved.getWidth() / 2);
        // The band at 8dp sits just above the bottom edge; the editor was opened with the time
        // watermark on.
        assertTrue(marksAround(saved, 8) > 20);

        // an unreadable picture: the editor opens empty and "complete" keeps it open
        File broken = new File(FileUtils.getTempDir(), "broken.jpg");
        // Plain text bytes make a file that does not decode as a picture.
        Files.write(broken.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        EditPhotoActivity empty = openEditor(broken);
        empty.findViewById(R.id.btn_edit_photo_complete).performClick();
        assertFalse(empty.isFinishing());
        assertTrue(empty.findViewById(R.id.btn_edit_photo_complete).isClickable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadTipReplacesTheLoadingDialog() {
        TaskManagerActivity manager = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        // showUploadTipDialog must dismiss the dialog opened by showLoading and show its own.
        manager.showLoading(manager.getString(R.string.tip_bitmap_create));
        Dialog loading = ShadowDialog.getLatestDialog();
        manager.showUploadTipDialog(manager.getString(R.string.tip_upload_package), null);
        assertFalse(loading.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void colorSwatchWrapsToItsDefaultSize() {
        ColorSelectView swatch = new ColorSelectView(app);
        int atMost = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST);
        swatch.measure(atMost, atMost);
        // Under an AT_MOST limit of 500 the swatch takes its own 20dp size; for example, at
        // density 1.5 that is 30 pixels a side.
        int size = Math.round(20 * app.getResources().getDisplayMetrics().density);
        assertEquals(size, swatch.getMeasuredWidth());
        assertEquals(size, swatch.getMeasuredHeight());
    }

    @Test
    public void zoomedPictureDragStartsAgainAtEachTouch() {
        ZoomImageView zoom = new ZoomImageView(app);
        // A 100 by 400 drawable in a 100 by 100 view; after onGlobalLayout the expected start is a
        // Y translation of -150, which is (400 - 100) / 2.
        GradientDrawable tall = new GradientDrawable();
        tall.setSize(100, 400);
        zoom.setImageDrawable(tall);
        int exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        zoom.measure(exactly, exactly);
        zoom.layout(0, 0, 100, 100);
        zoom.onGlobalLayout();
        // drag up 20 px and lift; then touch lower down and move 5 px, under the touch slop
        int[][] events = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_UP, 30},
                {MotionEvent.ACTION_DOWN, 80}, {MotionEvent.ACTION_MOVE, 75}, {MotionEvent.ACTION_UP, 75}};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < events.length; i++) {
            // x stays at 50 and events are 500 ms apart, so only y moves.
            zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, events[i][0], 50, events[i][1], 0));
        }
        float[] values = new float[9];
        zoom.getImageMatrix().getValues(values);
        // The first drag goes from 50 to 30, 20 px up, giving -170. If the second drag continued
        // from 30 instead of starting at its own down at 80, its move to 75 would add 45 more.
        assertEquals(-150 - 20, values[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void scannedCodeReachesPage() throws Exception {
        openWebPage();
        // Without CAMERA the scan starts nothing but the permission prompt.
        call("scanCodeFunc", null);
        assertEquals(Manifest.permission.CAMERA, shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(web).getNextStartedActivity(); // the permission prompt
        assertNull(shadowOf(web).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        call("scanCodeFunc", null);
        IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        // The scanner is started for a result with request code 277.
        assertEquals(277, scan.requestCode);
        // The QR matrix is painted pixel by pixel, black for set modules and white otherwise, then
        // saved as a PNG.
        BitMatrix code = new QRCodeWriter().encode("EQ-0042", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(app.getCacheDir(), "frame.png");
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The capture screen gets the PNG's path in the frame extra; its result code and intent go
        // back to the web screen, and the page's answer is the decoded text.
        Activity camera = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan.intent).putExtra("frame", file.getPath())).setup().get();
        shadowOf(web).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("EQ-0042", answers.get(0).getStrMessage());
    }

    @Test
    public void webFileInputsGetPopupCameraOrPickerOnWebScreenAndHomeTab() throws Exception {
        playCameraApp();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        openWebPage();
        // Checked first on the standalone web screen, then on the web view inside the home tab.
        fileInputs(web, web.findViewById(R.id.system_webview));

        // The home screen is built only after login and after its menus are stored; the idle lets
        // its fragment create the web view.
        logIn();
        waitFor("menus", () -> !AppMenuInfoTableOperation.getMenusByType(0).isEmpty());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        fileInputs(home, home.getSupportFragmentManager().findFragmentById(R.id.fl_home).getView().findViewById(R.id.system_webview));
    }

    /** An image input offers the popup (dismissing it cancels, the camera answers a picture), others the picker. */
    private void fileInputs(Activity host, SystemWebView view) throws Exception {
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        List<Uri[]> chosen = new ArrayList<>();
        // Each value the page's callback receives is added to chosen, so its size counts the
        // answers.
        ValueCallback<Uri[]> page = chosen::add;

        // Dismissing the popup without a choice answers null, as a cancel.
        chrome.onShowFileChooser(view, page, accept("image/*"));
        shadowOf(app).getLatestPopupWindow().dismiss();
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));

        chrome.onShowFileChooser(view, page, accept("image/*"));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_take_photo).performClick();
        // -1 makes takePicture skip its request-code check; the answered Uri ends with the photo's
        // file name.
        File photo = takePicture(host, -1);
        assertEquals(2, chosen.size());
        assertTrue(chosen.get(1)[0].toString().endsWith("/" + photo.getName()));

        // A non-image type skips the popup and starts ACTION_GET_CONTENT for that type; the picked
        // Uri reaches the page unchanged.
        chrome.onShowFileChooser(view, page, accept("application/pdf"));
        IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("application/pdf", picker.intent.getType());
        File pdf = new File(app.getCacheDir(), "report.pdf");
        Files.write(pdf.toPath(), new byte[]{1, 2, 3});
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        assertEquals(Uri.fromFile(pdf), chosen.get(2)[0]);
    }

    @Test
    public void onlineUploadIsZippedSentInBlocksAndAnswered() throws Exception {
        logIn();
        openWebPage();
        // Two files of 200000 seeded random bytes; the names in ImageCollection are relative to
        // the temp folder.
        noise(new File(FileUtils.getTempDir(), "a.jpg"), 200000);
        noise(new File(FileUtils.getTempDir(), "b.jpg"), 200000);
        call("uploadFileOnlineFunc", "{\"TaskTitle\":\"巡检\",\"AppId\":\"repair\",\"ImageCollection\":[\"a.jpg\",\"b.jpg\"],"
                + "\"BizData\":{\"Room\":\"3\"}}");
        waitFor("upload answer", () -> !answers.isEmpty());
        // The answer has status 200 and the zip's name; that zip is recorded once in the completed
        // table, and the pending task table is empty.
        JSONObject answer = new JSONObject(answers.get(0).getMessage());
        assertEquals(200, answer.getInt("statusCode"));
        String zipName = answer.getString("zipName");
        assertEquals(1, UploadCompleteTableOperation.queryAllTaskInfo().size());
        assertEquals(zipName, new File(UploadCompleteTableOperation.queryAllTaskInfo().get(0).filePath).getName());
        assertTrue(UploadTaskTableOperation.queryAllTaskInfo().isEmpty());
    }

    @Test
    public void offlineUploadKeepsTaskAndZipAndBadPicturesAnswerErrors() throws Exception {
        logIn();
        openWebPage();
        // With no active network the task is stored with status Uploading, and the page still gets
        // upload success.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        byte[] a = noise(new File(FileUtils.getTempDir(), "a.jpg"), 3000);
        call("uploadFileFunc", "{\"TaskTitle\":\"巡检\",\"AppId\":\"repair\",\"ImageCollection\":[\"a.jpg\"],"
                + "\"BizData\":{\"Room\":\"3\"}}");
        waitFor("stored task", () -> !UploadTaskTableOperation.queryAllTaskInfo().isEmpty());
        UploadTaskInfo task = UploadTaskTableOperation.queryAllTaskInfo().get(0);
        assertEquals("upload success", answers.get(0).getStrMessage());
        assertEquals("Uploading", task.status);
        // The zip sits in a folder named by AppId under the temp folder and is named by taskId.
        assertEquals(FileUtils.getTempDir() + "repair/" + task.taskId + ".zip", task.filePath);
        Map<String, byte[]> zip = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(task.filePath))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // On a ZipInputStream, readAllBytes reads only to the end of the current entry.
                zip.put(e.getName(), in.readAllBytes());
            }
        }
        // The zip holds a.jpg byte for byte and exactly one other entry, the BizData JSON with
        // Room 3.
        assertArrayEquals(a, zip.remove("a.jpg"));
        assertEquals(1, zip.size());
        assertEquals("3", new JSONObject(new String(zip.values().iterator().next(), StandardCharsets.UTF_8)).getString("Room"));

        // the tip's OK opens the task manager, whose row for the app (one pending) opens its upload lists
        waitFor("upload tip", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(web.getString(R.string.tip_upload_package),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_centent)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        Intent tasks = shadowOf(web).getNextStartedActivity();
        assertEquals(TaskManagerActivity.class.getName(), tasks.getComponent().getClassName());
        TaskManagerActivity manager = Robolectric.buildActivity(TaskManagerActivity.class, tasks).setup().get();
        RecyclerView rows = manager.findViewById(R.id.rv_task_manager);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The row's count shows the one pending task.
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item_task_manager_count)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent lists = shadowOf(manager).getNextStartedActivity();
        assertEquals(TaskUploadListActivity.class.getName(), lists.getComponent().getClassName());
        assertEquals("repair", lists.getStringExtra(TaskUploadListActivity.APP_ID));

        call("uploadFileFunc", "{\"TaskTitle\":\"t\",\"AppId\":\"repair\",\"ImageCollection\":[\"gone.jpg\"],\"BizData\":{}}");
        // A picture missing from the temp folder fails while zipping and is answered later, so the
        // test waits for it.
        waitFor("zip error", () -> answers.size() == 2);
        assertEquals("压缩文件失败", answers.get(1).getStrMessage());
        call("uploadFileFunc", "{\"TaskTitle\":\"t\",\"AppId\":\"repair\",\"ImageCollection\":[\"../a.jpg\"],\"BizData\":{}}");
        // A name with ../ is refused with a parameter error before call returns, and neither bad
        // call adds a task.
        assertEquals("图片参数格式错误", answers.get(2).getStrMessage());
        assertEquals(1, UploadTaskTableOperation.queryAllTaskInfo().size());
    }

    // ---------------------------------------------------------------- the host's part and helpers

    private void openWebPage() {
        // The page is web/repair/index.html on the server, and the plugin is found by its name,
        // IfcaPlugins, in the web view's plugin manager.
        Intent intent = new Intent(app, CordovaWebActivity.class)
                .putExtra(CordovaWebActivity.TAG_URL, server.baseUrl() + "web/repair/index.html");
        web = Robolectric.buildActivity(CordovaWebActivity.class, intent).setup().get();
        plugin = ((SystemWebView) web.findViewById(R.id.system_webview)).getCordovaWebView()
                .getPluginManager().getPlugin("IfcaPlugins");
    }

    private void call(String action, String options) throws Exception {
        // options goes in as one string element, not a parsed object, and null gives an empty
        // array. The context has id 1 and no web view, and only sendPluginResult is overridden, so
        // each result lands in answers. The idle afterwards runs the work the action posted to the
        // main thread.
        plugin.execute(action, options == null ? new JSONArray() : new JSONArray().put(options), new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answers.add(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edt_login_username)).setText("zhangwei");
        ((TextView) login.findViewById(R.id.edt_login_password)).setText("Passw0rd!");
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as done once the token in UserBaseInfo is not empty.
        waitFor("token", () -> !UserBaseInfo.getInstance().getToken().isEmpty());
    }

    /** A camera app on the device that answers ACTION_IMAGE_CAPTURE. */
    private void playCameraApp() {
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // An implicit intent passed to startActivity matches only filters that include
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** Plays the camera: writes a picture where EXTRA_OUTPUT points and answers RESULT_OK. */
    private File takePicture(Activity activity, int requestCode) throws Exception {
        // A negative requestCode skips the request-code check.
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        if (requestCode >= 0) {
            assertEquals(requestCode, capture.requestCode);
        }
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dalteto.mobile.pjcd.cmms.live.provider", out.getAuthority());
        // the provider's "external" root is the app's external files folder (res/xml/file_paths.xml)
        File file = picture(new File(app.getExternalFilesDir(null), out.getPath().substring("/external/".length())), 400, 300);
        // The result carries no intent: the picture is already at EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return file;
    }

    private static File picture(File file, int width, int height) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Solid blue, so marksAround and redIn can count anything with much red as a mark.
        picture.eraseColor(Color.BLUE);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static byte[] noise(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeded with the size, so the same size always gives the same bytes.
        new Random(size).nextBytes(bytes);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /** The device's last network location fix. */
    private void fix(double lng, double lat) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(lng);
        location.setLatitude(lat);
        location.setTime(System.currentTimeMillis());
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Enabling the network provider and setting its last known location lets a last-known
        // lookup for that provider find these coordinates.
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private static WebChromeClient.FileChooserParams accept(String type) {
        // Only the accept type varies; createIntent returns null.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    private EditPhotoActivity openEditor(File photo) {
        Bundle bundle = new Bundle();
        bundle.putString(EditPhotoActivity.FILE_URL, photo.getPath());
        // The editor opens with the time watermark on and Site A as its text; visible() and the
        // idle let the board lay out, which the drag coordinates need.
        bundle.putBoolean(EditPhotoActivity.IS_TIME_WATER_MARK, true);
        bundle.putString(EditPhotoActivity.WATER_TEXT, "Site A");
        Intent intent = new Intent(app, EditPhotoActivity.class).putExtra("Bundle", bundle);
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private void writeInPopup(String text) {
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.edt_edit_text)).setText(text);
        popup.findViewById(R.id.tv_edit_text_complete).performClick();
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Ten evenly spaced moves, 1 ms apart, between DOWN and UP; from x 10 to 1590, step 5
        // lands at 800. With equal ends the drag is a tap.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Pixels far from the blue background in the band around dp units above the bottom edge. */
    private static int marksAround(Bitmap bitmap, int dp) {
        int count = 0;
        // For a 400 by 300 picture and dp 10, unit is 1.25. Rows run from 300 - 19 × 1.25 =
        // 276.25, cut to 276, up to below 300 - 9 × 1.25 = 288.75, so rows 276 to 288. A pixel
        // counts when its red is over 60, which the blue background stays under.
        float unit = (float) bitmap.getWidth() / 320;
        int from = Math.max(0, (int) (bitmap.getHeight() - (dp + 9) * unit));
        for (int y = from; y < bitmap.getHeight() - (dp - 1) * unit; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                count += Color.red(c) > 60 ? 1 : 0;
            }
        }
        return count;
    }

    private static int redIn(Bitmap bitmap, int y) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Looks 4 rows above and below y, clamped to the picture, and counts the column once
            // if any of those pixels has red over 150 and blue under 120; the total is at most the
            // width.
            int best = 0;
            for (int dy = -4; dy <= 4; dy++) {
                int c = bitmap.getPixel(x, Math.min(bitmap.getHeight() - 1, Math.max(0, y + dy)));
                best = Math.max(best, Color.red(c) > 150 && Color.blue(c) < 120 ? 1 : 0);
            }
            count += best;
        }
        return count;
    }
}
