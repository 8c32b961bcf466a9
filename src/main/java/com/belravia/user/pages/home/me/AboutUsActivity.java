/*
 * Sizes the about-us image view so it keeps the aspect ratio of the aboutus bitmap at the full
 * display width. onCreate decodes the bitmap only to read its dimensions, sets the view's layout
 * params from them, then recycles it.
 */
package com.belravia.user.pages.home.me;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belravia.user.pages.bases.UserBaseActivity;
import com.dradeno.user.R;

/**
 * 系统设置-关于我们
 */
public class AboutUsActivity extends UserBaseActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        imageView = findViewById(R.id.bg_view);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.aboutus);

        WindowManager wm = (WindowManager)  getSystemService(Context.WINDOW_SERVICE);

        Log.e("xx","width="+bmp.getWidth()+",height="+bmp.getHeight());
        int width = wm.getDefaultDisplay().getWidth();
        // Multiplying by 1.0 makes the ratio floating-point, since integer division would give 0
        // for any image wider than tall. For example, a 750x1500 bitmap on a 1080-pixel-wide
        // display gives 2.0 * 1080 = 2160.
        int height = (int) ((bmp.getHeight() * 1.0/bmp.getWidth()) * width);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width,height));

        // The bitmap is needed only for its width and height, so it is released once the height is
        // computed.
        bmp.recycle();
    }
    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_home_me_item_sz_gywo);
    }
}
