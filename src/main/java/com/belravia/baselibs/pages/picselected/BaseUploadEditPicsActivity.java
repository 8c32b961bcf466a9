/*
 * Manages an editable grid of pictures that mixes already uploaded images, given as parallel key
 * and URL lists, with new bitmaps from the camera or the gallery. On its first call, createView
 * fills the shared pics list and binds a PicAdapter to the subclass's GridView, or to a 4-column
 * GridView added inside the given container. After that, each add or remove edits pics and calls
 * refreshView to redraw and resize the grid. Camera and gallery results arrive in
 * onActivityResult, are decoded at reduced size and appended while the count stays below
 * isUseMultiple. getFiles and getoldPics then split pics into new files to upload and surviving
 * old keys.
 */
package com.belravia.baselibs.pages.picselected;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.vo.FileVO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片九宫格编辑界面：子类setContentView后调用createView建立图片格子（放在getGridViewContentId指定的GridView中）。
 * 可显示已上传的图片（imgs为逗号分隔的key，imgList为对应的图片地址），isDelete为true时可删除和添加（拍照或相册），
 * 图片总数不超过isUseMultiple；新添加的图片由getFiles取得，保留的已上传图片key由getoldPics取得
 */
public abstract class BaseUploadEditPicsActivity extends BaseActivity {
    /**
     * REQUEST_CAMERA serves both as the permission request code and as the capture request code.
     * The two never clash because they arrive through different callbacks.
     */
    private static final int REQUEST_CAMERA = 7301;
    private static final int REQUEST_ALBUM = 7302;
    /**
     * 新图片最长边
     */
    private static final int MAX_SIDE = 1280;

    /**
     * 一张图片：已上传的（key、url）或新添加的（file）
     */
    private static class Pic {
        /**
         * A Pic with file set counts as new, whatever its key. Otherwise it is an old image, and
         * only a non-null key carries into getoldPics.
         */
        String key;
        String url;
        FileVO file;
    }

    /**
     * Grid order. PicAdapter positions index straight into this list, and the add cell comes after
     * the last picture.
     */
    private final List<Pic> pics = new ArrayList<>();
    private GridView gridView;
    private PicAdapter adapter;
    /**
     * The MediaStore entry created for the current capture. It is kept from openCamera until the
     * result arrives, then cleared there.
     */
    private Uri cameraUri;
    /**
     * Increases with every added picture, so file names stay distinct even when two bitmaps arrive
     * within the same millisecond.
     */
    private int fileIndex = 0;

    /**
     * 图片格子（GridView）的id
     */
    protected abstract int getGridViewContentId();

    /**
     * 最多图片数
     */
    protected int isUseMultiple() {
        return 9;
    }

    /**
     * 是否可编辑（删除和添加），默认可以
     */
    protected boolean isDelete() {
        return true;
    }

    /**
     * 建立图片格子
     *
     * @param imgs    已上传图片的key，逗号分隔，可为null
     * @param imgList 已上传图片的地址，与imgs顺序一致，可为null
     */
    protected void createView(String imgs, List<?> imgList) {
        // Clears every picture, including new ones not yet uploaded, so a second createView resets
        // the grid.
        pics.clear();
        String[] keys = imgs == null ? new String[0] : imgs.split(",");
        int size = imgList == null ? 0 : imgList.size();
        for (int i = 0; i < size; i++) {
            Pic pic = new Pic();
            pic.url = imgList.get(i) == null ? null : String.valueOf(imgList.get(i));
            // Keys pair with URLs by index, and the URL list sets the count. For example, imgs
            // "a,,b" with three URLs gives keys a, null, b: the middle picture is shown but left
            // out of getoldPics. Keys beyond the URL list are ignored.
            pic.key = i < keys.length && keys[i].trim().length() > 0 ? keys[i].trim() : null;
            pics.add(pic);
        }
        // The grid, adapter and listener are set up only once; later calls only refresh.
        if (gridView == null) {
            View view = findViewById(getGridViewContentId());
            if (view instanceof GridView) {
                gridView = (GridView) view;
            } else {
                // If the id does not name a GridView, it must name a ViewGroup; a 4-column grid
                // with 5dp gaps is added inside it.
                gridView = new GridView(this);
                gridView.setNumColumns(4);
                int space = DensityUtil.dip2px(this, 5);
                gridView.setHorizontalSpacing(space);
                gridView.setVerticalSpacing(space);
                ((ViewGroup) view).addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            adapter = new PicAdapter();
            gridView.setAdapter(adapter);
            // 放在ScrollView中时GridView只显示一行，按行数设定高度
            gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Every layout change recomputes the height. resizeGridView posts a change
                    // only when the height differs, so the loop stops once the height is stable.
                    resizeGridView();
                }
            });
        }
        refreshView();
    }

    /**
     * 新添加、待上传的图片
     */
    public List<FileVO> getFiles() {
        List<FileVO> files = new ArrayList<>();
        for (Pic pic : pics) {
            if (pic.file != null) {
                files.add(pic.file);
            }
        }
        return files;
    }

    /**
     * 保留的已上传图片key，每个后面跟一个逗号，如"k1,k2,"
     */
    public StringBuffer getoldPics() {
        // Example: pics [old k1, new, old with null key, old k2] give "k1,k2,". The result is
        // empty when no old key remains.
        StringBuffer stringBuffer = new StringBuffer();
        for (Pic pic : pics) {
            if (pic.file == null && pic.key != null) {
                stringBuffer.append(pic.key).append(",");
            }
        }
        return stringBuffer;
    }

    /**
     * 是否还能添加
     */
    private boolean canAdd() {
        // PicAdapter.getCount uses this too, so when isDelete is false or the limit is reached,
        // the add cell disappears.
        return isDelete() && pics.size() < isUseMultiple();
    }

    private void refreshView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The height is recomputed here as well, because a change in item count does not
            // necessarily change the grid's bounds.
            resizeGridView();
        }
    }

    private void resizeGridView() {
        // Before the first layout the width is 0; onLayoutChange calls this again once the grid
        // has been measured.
        if (gridView == null || gridView.getWidth() == 0) {
            return;
        }
        int columns = gridView.getNumColumns() > 0 ? gridView.getNumColumns() : 4;
        int padding = gridView.getPaddingLeft() + gridView.getPaddingRight();
        // Example: width 1000, no padding, 4 columns and 15px spacing give (1000 - 45) / 4 = 238
        // in integer division. Six cells make 2 rows, so the height is 2 * 238 + 15 = 491.
        int columnWidth = gridView.getColumnWidth() > 0 ? gridView.getColumnWidth()
                : (gridView.getWidth() - padding - (columns - 1) * gridView.getHorizontalSpacing()) / columns;
        int rows = (adapter.getCount() + columns - 1) / columns;
        // Zero rows, with no pictures and no add cell, give height 0.
        final int height = rows == 0 ? 0 : rows * columnWidth + (rows - 1) * gridView.getVerticalSpacing()
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
        if (gridView.getLayoutParams().height != height) {
            // The new height is posted so the layout params change after the current layout pass,
            // not inside onLayoutChange.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = gridView.getLayoutParams();
                    lp.height = height;
                    gridView.setLayoutParams(lp);
                }
            });
        }
    }

    /**
     * 选择添加方式：拍照或相册
     */
    private void showAddDialog() {
        new AlertDialog.Builder(this).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openCamera();
                } else {
                    openAlbum();
                }
            }
        }).show();
    }

    private void openCamera() {
        // Without camera permission it only asks and returns. A grant then calls openCamera again
        // through onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // 原图写入媒体库，失败时只取返回的缩略图
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } catch (Exception e) {
            cameraUri = null;
        }
        if (cameraUri != null) {
            // With EXTRA_OUTPUT the camera app writes the full image to cameraUri; otherwise only
            // a thumbnail comes back in the result extras.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        try {
            // If no app handles the intent, the exception is caught and a toast is shown instead.
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            toastMessage("无法打开相机");
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Multiple selection is offered only when more than one slot is left. With a limit of 9, 7
        // pictures leave 2 slots, so it is true; 8 pictures leave 1, so it is false. Extra picks
        // beyond the limit are dropped by addBitmap.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isUseMultiple() - pics.size() > 1);
        try {
            startActivityForResult(intent, REQUEST_ALBUM);
        } catch (Exception e) {
            toastMessage("无法打开相册");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted camera request retries; a denial does nothing.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            Bitmap bitmap = null;
            if (resultCode == RESULT_OK) {
                // The full image at cameraUri is preferred. If it cannot be read, the "data"
                // thumbnail from the extras is used.
                bitmap = cameraUri == null ? null : decodeUri(cameraUri);
                if (bitmap == null && data != null && data.getExtras() != null
                        && data.getExtras().get("data") instanceof Bitmap) {
                    bitmap = (Bitmap) data.getExtras().get("data");
                }
            }
            // When nothing usable came back, including on cancel, the MediaStore record inserted
            // for this capture is deleted.
            if (bitmap == null && cameraUri != null) {
                try {
                    getContentResolver().delete(cameraUri, null, null);
                } catch (Exception e) {
                    // 删除空记录失败不影响
                }
            }
            cameraUri = null;
            // addBitmap ignores null, so a cancelled or failed capture adds nothing.
            addBitmap(bitmap);
        } else if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // Several picks arrive as ClipData, and a single pick through getData.
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    addBitmap(decodeUri(clipData.getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                addBitmap(decodeUri(data.getData()));
            }
        }
    }

    /**
     * 添加一张新图片，超过最多图片数时忽略
     */
    private void addBitmap(Bitmap bitmap) {
        // decodeUri returns null on failure. The limit is checked per picture, so a multi-pick
        // stops adding once the grid is full.
        if (bitmap == null || !canAdd()) {
            return;
        }
        Pic pic = new Pic();
        pic.file = new FileVO(bitmap, "pic_" + System.currentTimeMillis() + "_" + (fileIndex++));
        pics.add(pic);
        refreshView();
    }

    private void removePic(int position) {
        if (position >= 0 && position < pics.size()) {
            // position comes from the cell's listener. Removing shifts the later pictures down,
            // and refreshView rebinds every cell with its new position.
            pics.remove(position);
            refreshView();
        }
    }

    /**
     * 按最长边MAX_SIDE缩小读取图片
     */
    private Bitmap decodeUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. The stream is then closed and reopened,
            // because that pass has consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
            int side = Math.max(options.outWidth, options.outHeight);
            if (side <= 0) {
                return null;
            }
            int sample = 1;
            // The sample doubles while the halved side is still at least MAX_SIDE. Example:
            // 4000x3000 gives side 4000; 2000 ≥ 1280 makes the sample 2; 1000 < 1280 stops, so the
            // decode is about 2000x1500.
            while (side / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 正方形的格子
     */
    private static class SquareLayout extends FrameLayout {
        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed as the height, so each cell is a square, matching
            // resizeGridView's rule that row height equals column width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra position for the add cell while canAdd holds.
            return pics.size() + (canAdd() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // The add cell has no item and returns null.
            return position < pics.size() ? pics.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Context context = BaseUploadEditPicsActivity.this;
            // A fresh cell is built on every call instead of using convertView, so no state
            // carries over from other positions.
            SquareLayout cell = new SquareLayout(context);
            if (position >= pics.size()) {
                // 添加
                TextView addView = new TextView(context);
                addView.setText("+");
                addView.setTextSize(36);
                addView.setTextColor(Color.parseColor("#BBBBBB"));
                addView.setGravity(Gravity.CENTER);
                addView.setBackgroundColor(Color.parseColor("#F2F2F2"));
                cell.addView(addView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddDialog();
                    }
                });
                return cell;
            }
            Pic pic = pics.get(position);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.parseColor("#F2F2F2"));
            cell.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // New pictures show their bitmap. Old ones are loaded from the URL through the
            // application's image loader when it exists; otherwise they stay blank.
            if (pic.file != null) {
                imageView.setImageBitmap(pic.file.getBitmap());
            } else if (pic.url != null && BaseApplication.application != null) {
                BaseApplication.application.getDisplayImageOptions(pic.url, imageView);
            }
            // The 20dp delete badge sits at the top-right corner and removes the position captured
            // for this cell.
            if (isDelete()) {
                // 删除
                TextView deleteView = new TextView(context);
                deleteView.setText("×");
                deleteView.setTextSize(14);
                deleteView.setTextColor(Color.WHITE);
                deleteView.setGravity(Gravity.CENTER);
                deleteView.setBackgroundColor(Color.parseColor("#80000000"));
                int size = DensityUtil.dip2px(context, 20);
                cell.addView(deleteView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removePic(position);
                    }
                });
            }
            return cell;
        }
    }
}
