/*
 * Checks photo picking from both the page's openSystemPhoto message and PhotoChooseActivity's own
 * methods. It covers camera, album, boxing pickers, cropping, compression and the permission gate.
 * The helpers play the outside apps: cameraTakes writes a JPEG where the camera intent asked,
 * pickerGives answers a GET_CONTENT with clip data, and userAnswers answers the permission
 * request. The results are then read back from the photoCallback URL.
 */
package com.obneno.wlzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.google.gson.Gson;
import com.obneno.wlzy.AppTest;
import com.obneno.wlzy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The openSystemPhoto message and PhotoChooseActivity's picks, crops, compression and permission gate. */
public class PhotoTest extends AppTest {

    /**
     * The order matters, because userAnswers compares the requested names against this array in
     * order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Grants both permissions up front, so picks go straight to the camera or picker.
     */
    private void openGranted() {
        open("?#/publish");
        shadowOf(activity).grantPermissions(PERMISSIONS);
    }

    /**
     * Closes the given stream itself, including content resolver streams. The JPEG quality is 90.
     */
    private static void writeImage(OutputStream out, int width, int height) throws Exception {
        try (OutputStream stream = out) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
    }

    /**
     * Writes a 100x80 JPEG into the files dir and returns its file URI.
     */
    private Uri imageFile(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        writeImage(new FileOutputStream(file), 100, 80);
        return Uri.fromFile(file);
    }

    private ShadowActivity.IntentForResult next() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The camera writes a picture of that size where it was asked to and returns. */
    private void cameraTakes(int width, int height) throws Exception {
        ShadowActivity.IntentForResult camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app names the output location in EXTRA_OUTPUT, and the picture is written there
        // through the content resolver. RESULT_OK comes back with null data.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(activity.getContentResolver().openOutputStream(output), width, height);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
    }

    private void pickerGives(Activity from, Uri... uris) {
        ShadowActivity.IntentForResult picker = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The first URI seeds the clip and the rest are added as items. The result carries only
        // clip data, with no setData.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(from).receiveResult(picker.intent, Activity.RESULT_OK, result);
        idle();
    }

    /** What the page got through photoCallback. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> photos() {
        // The 14 skips the text photoCallback( and the trailing character dropped is its closing
        // parenthesis. The argument is a JSON string that wraps a JSON object, so it is decoded
        // twice; for example, a quoted {"tag":7} yields a map with tag 7.0.
        String argument = url().substring(url().indexOf("photoCallback(") + 14, url().length() - 1);
        return new Gson().fromJson(new Gson().fromJson(argument, String.class), Map.class);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> images() {
        return (List<Map<String, String>>) photos().get("images");
    }

    @Test
    public void openSystemPhotoTakesAPictureOrPicksFromTheAlbum() throws Exception {
        openGranted();
        Map<String, Object> photo = new HashMap<>();
        photo.put("source_type", "2");
        photo.put("tag", 7);
        send("openSystemPhoto", photo);
        cameraTakes(300, 200);
        // Gson reads untyped numbers as Double, so the sent tag 7 comes back as 7.0.
        assertEquals(7.0, photos().get("tag"));
        String picture = images().get(0).get("originalPath");
        assertTrue(picture.endsWith(".jpg") && new File(picture).length() > 0);

        // source_type "1" turns to the album with multiselect up to 3. The picked files keep their
        // own paths in order.
        photo.put("source_type", "1");
        photo.put("ismultiselect", "1");
        photo.put("max_number", "3");
        send("openSystemPhoto", photo);
        Uri a = imageFile("a.jpg"), b = imageFile("b.jpg");
        pickerGives(activity, a, b);
        assertEquals(a.getPath(), images().get(0).get("originalPath"));
        assertEquals(b.getPath(), images().get(1).get("originalPath"));
    }

    @Test
    public void photoSheetsOfferCameraAlbumAndCancel() {
        openGranted();
        activity.showPhotoChooseDialog(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next().intent.getAction());
        activity.showPhotoChooseDialog(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPhoto).performClick();
        // The single-photo sheet asks for one image. The multi sheet sets EXTRA_ALLOW_MULTIPLE and
        // dismisses itself after the tap.
        assertFalse(next().intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        activity.showMultiPhotoChooseDialog(4, false);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvPhoto).performClick();
        assertTrue(next().intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertFalse(sheet.isShowing());
        activity.showMultiPhotoChooseDialog(4, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cropCutsToEightHundredBySixHundredAndCompressionKeepsTheRaw() throws Exception {
        openGranted();
        // With crop on, a 1600x1000 picture comes back at exactly 800x600. The compressed copy
        // fits within 600 wide by 800 high and at most 500 KiB.
        activity.choosePhotoFromCamera(true);
        cameraTakes(1600, 1000);
        Map<String, String> image = images().get(0);
        Bitmap cropped = BitmapFactory.decodeFile(image.get("originalPath"));
        assertEquals(800, cropped.getWidth());
        assertEquals(600, cropped.getHeight());
        Bitmap compressed = BitmapFactory.decodeFile(image.get("compressPath"));
        assertTrue(compressed.getWidth() <= 600 && compressed.getHeight() <= 800);
        assertTrue(new File(image.get("compressPath")).length() <= 500 * 1024);
    }

    @Test
    public void boxingPicksVideoAndRawMultiPhotosIntoTheImagesExtra() throws Exception {
        openGranted();
        activity.chooseVideo();
        ShadowActivity.IntentForResult video = next();
        assertEquals(10010, video.requestCode);
        BoxingActivity videoPicker = Robolectric.buildActivity(BoxingActivity.class, video.intent).setup().get();
        assertEquals("video/*", shadowOf(videoPicker).getNextStartedActivityForResult().intent.getType());

        activity.multiPhotoWithRaw(3);
        ShadowActivity.IntentForResult boxing = next();
        assertEquals(1008, boxing.requestCode);
        BoxingActivity picker = Robolectric.buildActivity(BoxingActivity.class, boxing.intent).setup().get();
        pickerGives(picker, imageFile("c.jpg"), imageFile("d.jpg"));
        shadowOf(activity).receiveResult(boxing.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(2, images().size());
        // Every picked image gets both a non-empty original and a non-empty compressed file.
        assertTrue(new File(images().get(1).get("originalPath")).length() > 0);
        assertTrue(new File(images().get(1).get("compressPath")).length() > 0);
    }

    /** The user answers the permission request that the pick is waiting on. */
    private void userAnswers(int answer) {
        // The permission request shows up as an activity started for result that carries the
        // requested names. Both permissions get the same answer, and a grant is applied to the
        // shadow before the result is delivered.
        ShadowActivity.IntentForResult request = next();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(java.util.Arrays.asList(PERMISSIONS), java.util.Arrays.asList(names));
        int[] results = {answer, answer};
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(activity).grantPermissions(names);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void picksWaitForPermissionsAndFailWhenDenied() {
        open("?#/publish");
        activity.choosePhotoFromCamera(false);
        userAnswers(PackageManager.PERMISSION_DENIED);
        // After a denial no camera starts and the no-permission toast appears. A grant lets the
        // same call open the camera.
        assertNull(next());
        assertEquals("没有权限，无法选择图片", ShadowToast.getTextOfLatestToast());
        activity.choosePhotoFromCamera(false);
        userAnswers(PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next().intent.getAction());
    }
}
