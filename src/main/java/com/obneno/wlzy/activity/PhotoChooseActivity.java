/*
 * Gives subclasses ways to get photos and videos. A bottom-sheet dialog offers camera, gallery or
 * cancel, and the chosen path runs through a lazily built TakePhoto instance or through Boxing's
 * picker activity. Each TakePhoto call goes through a permission proxy that calls invoke here.
 * When that check answers WAIT, the call's parameters are kept in invokeParam so
 * onRequestPermissionsResult can resume it. Results come back through onActivityResult, which
 * reshapes Boxing multi-select results and then hands every result to TakePhoto, which reports to
 * the TakeResultListener this activity implements.
 */
package com.obneno.wlzy.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.BoxingFileHelper;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.obneno.wlzy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public abstract class PhotoChooseActivity extends RxAppCompatActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Created on first use by getTakePhoto. Every pick shares this one instance, so the
     * compression set by enableCompress stays on it for later picks.
     */
    private TakePhoto takePhoto;
    /**
     * Holds the pending call only while a permission request is outstanding. invoke overwrites it,
     * and onRequestPermissionsResult hands it back to PermissionManager.
     */
    private InvokeParam invokeParam;

    /**
     * Wraps the instance in TakePhotoInvocationHandler bound to this activity, so each call on the
     * returned proxy first runs invoke for a permission check. This activity is both the result
     * listener and the invoke listener.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * Returns a new file Uri on each call, named by the current millisecond. For example, time 123
     * gives temp/123.jpg under external storage.
     */
    protected Uri getImageUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        // Creates the temp directory when it is missing, so the camera or cropper has a folder to
        // write into.
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

    /**
     * Crop output is 800 by 600 pixels. A new options object is built per call and shared by every
     * crop variant below.
     */
    protected CropOptions getDefaultCropOption() {
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setOutputX(800).setOutputY(600);
        builder.setWithOwnCrop(true);//true 调用第三方裁剪工具；false 调用系统裁剪界面
        return builder.create();
    }

    /**
     * @method 调起照片选择界面
     */
    public void showPhotoChooseDialog(boolean isEdit) {
        // Camera and gallery each pick one photo, cropped only when isEdit is true. Each button
        // dismisses the sheet after starting its action.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_photo_layout, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // After the sheet is shown, the next line clears its container view's background, so only
        // the inflated layout draws one.
        dialog.show();
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        view.findViewById(R.id.tvCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhotoFromCamera(isEdit);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tvPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhotoFromGallery(isEdit);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * @method 调起照片选择界面，相册可多选
     */
    public void showMultiPhotoChooseDialog(int count, boolean isEdit) {
        // Same sheet as showPhotoChooseDialog, except the gallery button opens multi-select capped
        // at count images. The camera still takes a single photo.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_photo_layout, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        view.findViewById(R.id.tvCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhotoFromCamera(isEdit);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tvPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMultiPhoto(count, isEdit);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void chooseImage(boolean isCamera) {
        if (isCamera) {
            choosePhotoFromCamera(true);
        } else {
            choosePhotoFromGallery(true);
        }
    }

    /**
     * @param isCrop 是否编辑图片，即是否裁剪图片
     * @method 拍照获取照片
     */
    public void choosePhotoFromCamera(boolean isCrop) {
        // Compression is configured before each pick, so it applies whichever branch runs.
        enableCompress();//压缩
        if (isCrop) {
            // Cropping needs a target, so the capture goes to a fresh temp Uri and is cropped with
            // the 800 by 600 options.
            getTakePhoto().onPickFromCaptureWithCrop(getImageUri(), getDefaultCropOption());//需要裁剪，进入裁剪界面
        } else {
            getTakePhoto().onPickFromCapture(getImageUri());//不裁剪，返回原图
        }
    }

    /**
     * @param isCrop 是否编辑图片，即是否裁剪图片
     * @method 走系统相册选择
     */
    public void choosePhotoFromGallery(boolean isCrop) {
        enableCompress();//压缩
        if (isCrop) {
            // Only the crop branch creates a temp Uri. Without crop, no target file is made here.
            getTakePhoto().onPickFromGalleryWithCrop(getImageUri(), getDefaultCropOption());//单选需要裁剪，进入裁剪界面
        } else {
            getTakePhoto().onPickFromGallery();//单选不裁剪，返回原图
        }
    }

    /**
     * @param isCrop 是否编辑图片，即是否裁剪图片
     * @method 选取多图
     */
    public void chooseMultiPhoto(int count, boolean isCrop) {
        enableCompress();
        if (isCrop) {
            getTakePhoto().onPickMultipleWithCrop(count, getDefaultCropOption());
        } else {
            getTakePhoto().onPickMultiple(count);
        }
    }

    /**
     * 走boxing多媒体选择，获取视频
     */
    protected void chooseVideo() {
        // Opens Boxing's video picker with request code 10010. onActivityResult has no special
        // case for this code and only forwards it to TakePhoto.
        Boxing.of(new BoxingConfig(BoxingConfig.Mode.VIDEO)).withIntent(this, BoxingActivity.class).start(this, 10010);
    }

    private void singlePhotoChoose(boolean isCrop) {
        enableCompress();
        if (isCrop) {
            singlePhotoWithCrop();
        } else {
            singlePhotoWithoutCrop();
        }
    }

    /**
     * @method 调取相册进行单选，不裁剪
     */
    private void singlePhotoWithoutCrop() {
        Boxing.of(new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG)).withIntent(this, BoxingActivity.class).start(this, 1004);
    }

    /**
     * @method 调起相册进行单选，并进行裁剪
     */
    private void singlePhotoWithCrop() {
        String path = BoxingFileHelper.getCacheDir(this);
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this.getApplicationContext(), "未检测到存储卡", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri destUri = new Uri.Builder()
                .scheme("file")
                .appendPath(path)
                .appendPath(String.format(Locale.US, "%s.jpg", System.currentTimeMillis()))
                .build();
        BoxingCropOption cropOption = new BoxingCropOption(destUri);
        cropOption.withMaxResultSize(800, 600);
        Boxing.of(new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).needCamera(0).needGif().withCropOption(cropOption)).withIntent(this, BoxingActivity.class).start(this, 1004);
    }

    /**
     * @param maxCount 选择图片的最大数目
     * @method 多选原图
     */
    protected void multiPhotoWithRaw(int maxCount) {
        // Sets TakePhoto compression, then opens Boxing's multi-image picker capped at maxCount
        // under request code 1008, the code that onActivityResult converts through wrapImages.
        enableCompress();
        Boxing.of(new BoxingConfig(BoxingConfig.Mode.MULTI_IMG).withMaxCount(maxCount)).withIntent(this, BoxingActivity.class).
                start(this, 1008);
    }


    /**
     * @method 设置压缩大小
     */
    private void enableCompress() {
        // Luban compression is capped at 800 high, 600 wide and a max size of 500.
        // enableReserveRaw keeps the uncompressed file as well.
        LubanOptions option = new LubanOptions.Builder().setMaxHeight(800).setMaxWidth(600).setMaxSize(500).create();
        CompressConfig config = CompressConfig.ofLuban(option);
        config.enableReserveRaw(true);
        getTakePhoto().onEnableCompress(config, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful 1008 results are rewritten. Cancelled results and every other request
        // code pass through unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1008) {
                wrapImages(data);
            }
        }
        // Runs after wrapImages, so for code 1008 the Intent handed to TakePhoto already carries
        // the images extra. Every request code is forwarded here.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void wrapImages(Intent data) {
        final ArrayList<BaseMedia> medias = Boxing.getResult(data);
        // A null or empty selection leaves the Intent exactly as it was.
        if (medias == null || medias.isEmpty()) {
            return;
        }
        ArrayList<Image> images = new ArrayList<>(medias.size());
        for (BaseMedia media : medias) {
            // Each media id must be a decimal string, because Long.parseLong throws otherwise. The
            // name is passed as an empty string.
            images.add(new Image(Long.parseLong(media.getId()), "", media.getPath(), true));
        }
        data.putParcelableArrayListExtra("images", images);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // A WAIT result means a permission request is under way, so the parameters are stored for
        // onRequestPermissionsResult to resume.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Maps the system's answer to a permission type, then lets PermissionManager continue or
        // report the stored invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }
}
