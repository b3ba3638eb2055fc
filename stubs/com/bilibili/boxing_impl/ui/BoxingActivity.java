/*
 * Stand-in for the Boxing media picker's screen (com.bilibili.boxing_impl), which Maven Central
 * does not serve: hands on to the system picker for its mode (one image, up to max_count images,
 * or a video), copies what was picked into the app's cache folder and returns it as Boxing's result.
 */
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BoxingActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        BoxingConfig.Mode mode = BoxingConfig.Mode.valueOf(getIntent().getStringExtra(Boxing.EXTRA_MODE));
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mode == BoxingConfig.Mode.VIDEO ? "video/*" : "image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mode == BoxingConfig.Mode.MULTI_IMG);
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData == null) {
            uris.add(data.getData());
        } else {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        }
        int max = getIntent().getIntExtra(Boxing.EXTRA_MAX_COUNT, 1);
        ArrayList<BaseMedia> medias = new ArrayList<>();
        try {
            // The system picker sets no limit on a multiple pick, so picks beyond max_count are
            // dropped here without telling the user.
            for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
                long id = System.nanoTime();
                // Each pick is copied to a new cache file, so the path returned is that copy
                // rather than the media's own file as the library gives, and its id is a nanoTime
                // stamp rather than a media store id.
                File file = new File(getCacheDir(), "boxing_" + id);
                try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                medias.add(new BaseMedia(String.valueOf(id), file.getPath()));
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Boxing.EXTRA_RESULT, medias));
        finish();
    }
}
