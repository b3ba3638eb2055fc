/*
 * Checks the bridge messages and WebView client hooks that touch storage, the network, the
 * download manager and other apps. Each test first calls open with a route, then sends a message
 * or invokes a hook. It then checks the latest toast, the intent that was started, a file on disk,
 * or the URL the page last received. A loopback HttpServer serves real bytes for the saves, and
 * Robolectric shadows play the scanner, download manager, file chooser and media retriever.
 */
package com.obneno.wlzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;

/** The bridge calls that reach files, the network and other apps. */
public class DeviceTest extends AppTest {

    /**
     * Builds a real but tiny PNG by compressing a 4x4 bitmap. PNG is lossless, so the quality of
     * 100 has no effect. The byte count becomes the expected size of the saved video below.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void saveImageDownloadsToTheGalleryAndVideosToAPath() throws Exception {
        byte[] body = png();
        // Port 0 lets the OS pick a free port, which is read back into base. The handler answers
        // every path with the same PNG bytes, so a.png and v.mp4 both download those bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The finally block stops the server even when an assertion fails, so its thread and port
        // do not outlive the test.
        try {
            open("?#/picDetail");
            send("saveImage", Collections.singletonMap("image_url", base + "/a.png"));
            // The image save finishes off the calling thread, so the test waits for the success
            // toast before asserting it.
            await(() -> "图片保存图库成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("图片保存图库成功", ShadowToast.getTextOfLatestToast());
            // A URL ending in .mp4 takes the video branch. It shows the downloading toast at once
            // and later a success toast with the saved path appended.
            send("saveImage", Collections.singletonMap("image_url", base + "/v.mp4"));
            assertEquals("下载中...", ShadowToast.getTextOfLatestToast());
            await(() -> ShadowToast.getTextOfLatestToast().startsWith("保存成功"));
            // Cuts the fixed prefix off the toast, leaving the absolute path. That path must end
            // in v.mp4 and hold exactly body.length bytes.
            String path = ShadowToast.getTextOfLatestToast().substring("保存成功,路径:".length());
            assertTrue(path.endsWith("v.mp4") && new File(path).length() == body.length);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void base64ImageIsWrittenUnderLb() {
        open("?#/picDetail");
        // NO_WRAP keeps the base64 on one line, so the data URL has no embedded line breaks.
        send("save_base64_img", "data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP));
        assertEquals("图片保存图库成功", ShadowToast.getTextOfLatestToast());
        // Exactly one .png is expected under an lb folder at the external storage root, so the
        // folder must start empty in each test.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "lb").listFiles();
        assertTrue(saved.length == 1 && saved[0].getName().endsWith(".png"));
        // A payload with no data URL header that does not decode to an image ends in the failure
        // toast.
        send("save_base64_img", "bm90IGFuIGltYWdl");
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrScanResultGoesToScanCallback() {
        open("?#/home");
        send("qrCodeLocal", null);
        // qrCodeLocal starts the ZXing SCAN action for a result. Replaying RESULT_OK with a
        // SCAN_RESULT extra must forward that text to scanCallback.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "abc"));
        idle();
        assertEquals(call("scanCallback", "abc"), url());
        // From here Robolectric refuses to start intents that nothing resolves. The second scan
        // request therefore takes the path that shows the no-scanner toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        send("qrCodeLocal", null);
        assertEquals("未检测到扫码客户端，请安装后重试。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadsTheApkAndInstallsIt() throws Exception {
        open("?#/user");
        // The update message carries a list whose first entry holds the APK url, and the app
        // queues it with DownloadManager.
        send("update", Collections.singletonList(Collections.singletonMap("url", "https://www.host.example/app.apk")));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        android.database.Cursor downloads = manager.query(new DownloadManager.Query());
        downloads.moveToFirst();
        // Looks up the queued request through the id in the first row of the download query.
        DownloadManager.Request request = shadowOf(manager).getRequest(downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals("https://www.host.example/app.apk", shadowOf(request).getUri().toString());
        File apk = new File(shadowOf(request).getDestination().getPath());
        // Writing a byte to the request's destination makes the file exist. Marking the request
        // successful and broadcasting DOWNLOAD_COMPLETE then drives the app's install step.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        // The install intent carries the APK MIME type and a content URI from the app's own
        // provider authority, not a file URI.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.obneno.wlzy.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(apk.getName()));
    }

    @Test
    public void fileInputGetsTheChosenFileOrNull() {
        open("?#/user");
        // A one-slot array lets the lambda hand back whatever the chooser callback receives.
        Uri[][] chosen = new Uri[1][];
        // Only the accept types matter here. createIntent returns null, and the test reads the
        // accept type from the EXTRA_INTENT wrapped inside the chooser the app starts.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, params);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
        assertEquals("file:///sdcard/a.png", chosen[0][0].toString());
        // A cancelled pick, with null result data, must still call back, and it passes null.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, params);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    @Test
    public void linksOpenOtherAppsOrSayTheyAreMissing() {
        open("?#/user");
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A weixin scheme is handed to another app through an intent with the same data, tel opens
        // ACTION_DIAL, and an https link to another host also leaves the app. Each returns true.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepay=1"));
        assertEquals("weixin://wap/pay?prepay=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.other.example/a"));
        assertEquals("https://www.other.example/a", shadowOf(activity).getNextStartedActivity().getDataString());
        // With nothing resolving, the alipays scheme cannot start and shows its error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(view, "alipays://platformapi/startApp");
        assertEquals("跳转支付宝支付异常", ShadowToast.getTextOfLatestToast());
        // URLs on the app's own site return false, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(view, SITE + "?#/home"));
    }

    @Test
    public void videoThumbnailGoesToThePage() throws Exception {
        open("?#/home");
        String video = "https://www.host.example/v.mp4";
        // Registers an 8x8 frame at time 1 for this URL with empty headers, so the shadow
        // retriever has a frame to return for the video.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video, new HashMap<>()), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        control.cutVideoThumbnail(video);
        await(() -> url().contains("videoThumbnailCallback"));
        // The greedy regex keeps the text between the last opening parenthesis and the final
        // closing one. Gson then unquotes that JSON string; for example, a quoted "/x/t.jpg"
        // argument becomes /x/t.jpg.
        String path = new com.google.gson.Gson().fromJson(url().replaceAll(".*\\((.*)\\)", "$1"), String.class);
        assertEquals(call("videoThumbnailCallback", path), url());
        // The thumbnail file must exist with content, not just be named.
        assertTrue(new File(path).length() > 0);
    }
}
