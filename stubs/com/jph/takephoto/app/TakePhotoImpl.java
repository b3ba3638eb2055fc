/*
 * Stand-in for the TakePhoto library (com.jph.takephoto), which Maven Central does not serve: a
 * small working replacement. It hands on to the system camera (ACTION_IMAGE_CAPTURE into the given
 * Uri) and picker (ACTION_GET_CONTENT), reads an "images" extra of multipleimageselect Images where
 * one is given, and crops and compresses with Android's own Bitmap code.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.darsh.multipleimageselect.models.Image;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoImpl implements TakePhoto {
    public static final int RC_CAPTURE = 1001;
    public static final int RC_PICK = 1005;
    public static final int RC_PICK_MULTIPLE = 1008;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private int limit = 1;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        onPickFromCaptureWithCrop(outPutUri, null);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Uri shared = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(outPutUri.getPath()));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, shared)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, RC_CAPTURE);
    }

    @Override
    public void onPickFromGallery() {
        onPickFromGalleryWithCrop(null, null);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        pick(outPutUri, options, 1, RC_PICK);
    }

    @Override
    public void onPickMultiple(int limit) {
        onPickMultipleWithCrop(limit, null);
    }

    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        pick(null, options, limit, RC_PICK_MULTIPLE);
    }

    private void pick(Uri outPutUri, CropOptions options, int limit, int requestCode) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        this.limit = limit;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CAPTURE && requestCode != RC_PICK && requestCode != RC_PICK_MULTIPLE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        try {
            List<String> paths = new ArrayList<>();
            if (requestCode == RC_CAPTURE) {
                paths.add(outPutUri.getPath());
            } else if (data.hasExtra("images")) {
                for (Image image : data.<Image>getParcelableArrayListExtra("images")) {
                    paths.add(image.path);
                }
            } else if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                for (int i = 0; i < clipData.getItemCount() && i < limit; i++) {
                    paths.add(toFile(clipData.getItemAt(i).getUri()));
                }
            } else {
                paths.add(toFile(data.getData()));
            }
            List<TImage> images = new ArrayList<>();
            for (String path : paths) {
                if (cropOptions != null) {
                    path = crop(path, outPutUri != null ? outPutUri.getPath() : newCacheFile().getPath());
                }
                images.add(new TImage(path, compressConfig == null ? null : compress(path)));
            }
            listener.takeSuccess(new TResult(images));
        } catch (IOException e) {
            listener.takeFail(null, e.getMessage());
        } finally {
            cropOptions = null;
        }
    }

    /**
     * @return the path of a file: Uri, or of a copy in the cache folder of other content
     */
    private String toFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = newCacheFile();
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("cannot read " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }

    private File newCacheFile() {
        return new File(activity.getCacheDir(), "takephoto_" + System.nanoTime() + ".jpg");
    }

    private static Bitmap decode(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) throw new IOException("not an image: " + path);
        return bitmap;
    }

    private static void write(Bitmap bitmap, File file, int quality) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    /**
     * Cuts the middle of the image to the options' aspect ratio, scales it to their size and
     * writes it to target.
     */
    private String crop(String path, String target) throws IOException {
        Bitmap source = decode(path);
        int outX = cropOptions.getOutputX(), outY = cropOptions.getOutputY();
        // Unlike TakePhoto, which opens a crop screen where the user picks the region, this always
        // cuts the largest centred region with the outX:outY shape, with no user choice. For
        // example, a 4000x3000 photo cropped to 800x800 gives width min(4000, 3000) = 3000 and
        // height min(3000, 4000) = 3000; the cut starts at x 500, y 0 and is then scaled to
        // 800x800.
        int width = Math.min(source.getWidth(), source.getHeight() * outX / outY);
        int height = Math.min(source.getHeight(), source.getWidth() * outY / outX);
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        write(Bitmap.createScaledBitmap(cut, outX, outY, true), new File(target), 100);
        return target;
    }

    /**
     * Scales the image down within the Luban options' width and height and lowers the JPEG quality
     * until it fits their size in kilobytes. The raw file is deleted unless it is to be kept or
     * is not this library's own.
     */
    private String compress(String path) throws IOException {
        LubanOptions options = compressConfig.getLubanOptions();
        Bitmap bitmap = decode(path);
        float scale = Math.min(1f, Math.min((float) options.getMaxWidth() / bitmap.getWidth(), (float) options.getMaxHeight() / bitmap.getHeight()));
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        File file = newCacheFile();
        int quality = 90;
        write(bitmap, file, quality);
        while (file.length() > options.getMaxSize() * 1024L && quality > 10) {
            write(bitmap, file, quality -= 10);
        }
        boolean own = path.startsWith(activity.getCacheDir().getPath()) || (outPutUri != null && path.equals(outPutUri.getPath()));
        if (!compressConfig.isEnableReserveRaw() && own) {
            new File(path).delete();
        }
        return file.getPath();
    }
}
