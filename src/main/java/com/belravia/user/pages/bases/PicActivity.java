/*
 * Lets a screen take a picture with the camera or pick one from the gallery. showPicDialog records
 * whether to crop and opens a three-item chooser; the choice launches the camera or the picker. On
 * API 23 and up, camera permission is requested first. onActivityResult decodes the returned
 * image, optionally centre-crops it to a square, scales it so its longer side is at most MAX_SIZE
 * and passes it to resetBitmap. The isCrop field carries the crop choice from the dialog to the
 * result.
 */
package com.belravia.user.pages.bases;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * 选择图片界面基类：showPicDialog提供拍照和从相册选择，选中的图片通过resetBitmap交给子类
 */
public class PicActivity extends UserBaseActivity {

    /**
     * REQUEST_CAMERA serves as both the permission request code and the activity request code.
     * onRequestPermissionsResult and onActivityResult both match on it.
     */
    private static final int REQUEST_CAMERA = 2001;
    private static final int REQUEST_ALBUM = 2002;
    /**
     * 图片最大边长（px）
     */
    private static final int MAX_SIZE = 300;
    /**
     * 是否裁剪为正方形
     */
    private boolean isCrop;

    /**
     * 弹出选择图片方式
     *
     * @param isCrop 是否把图片居中裁剪为正方形（头像）
     */
    public void showPicDialog(boolean isCrop) {
        this.isCrop = isCrop;
        new AlertDialog.Builder(this).setItems(new String[]{"拍照", "从相册选择", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Index 2, the cancel entry, only closes the dialog.
                if (which == 0) {
                    toCamera();
                } else if (which == 1) {
                    toAlbum();
                }
            }
        }).show();
    }

    private void toCamera() {
        // 声明了相机权限时须先取得授权
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The method returns here; if the user grants access, onRequestPermissionsResult calls
            // toCamera again.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        startPicActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    private void toAlbum() {
        startPicActivity(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
    }

    private void startPicActivity(Intent intent, int requestCode) {
        // startActivityForResult throws ActivityNotFoundException when no app handles the intent.
        // The catch shows a toast instead of crashing.
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            toastMessage("无法打开");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the camera only when the first result is a grant. A denial or an empty result
        // does nothing more.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick ends here, and resetBitmap is not called.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            // 未指定输出文件时相机返回缩略图
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
            bitmap = decodeUri(data.getData());
        }
        // If neither branch produced a bitmap, for example because decoding failed, subclasses are
        // not notified.
        if (bitmap != null) {
            resetBitmap(changeBitmap(bitmap));
        }
    }

    /**
     * 按最大边长缩小读取相册图片
     */
    private Bitmap decodeUri(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample while the shorter side divided by the next sample is still at
            // least MAX_SIZE. For a 4000x3000 photo: 3000/2=1500, 3000/4=750 and 3000/8=375 all
            // pass, but 3000/16=187 stops the loop. The sample is therefore 8, and the decode is
            // about 500x375.
            while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 需要裁剪时居中裁剪为正方形，并缩小到最大边长以内
     */
    private Bitmap changeBitmap(Bitmap bitmap) {
        if (isCrop) {
            // Crop example: 400x300 gives size 300 with offsets x=(400-300)/2=50 and y=0, keeping
            // the centre square.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max > MAX_SIZE) {
            // Scaling example: 500x375 has max 500, so the result is 500*300/500=300 by
            // 375*300/500=225. The aspect ratio is kept, and integer division rounds down.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIZE / max, bitmap.getHeight() * MAX_SIZE / max, true);
        }
        return bitmap;
    }

    /**
     * 选中的图片，子类处理显示与上传
     */
    protected void resetBitmap(Bitmap bitmap) {
    }
}
