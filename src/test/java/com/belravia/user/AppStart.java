/*
 * Boots the app the way a launcher would and saves its home screen. It resolves the launcher
 * activity from the manifest and starts it through the base class's launch helper. It then waits
 * until the screen holds more than five texts and lets pending work and one second of animation
 * run. Finally it draws the decor view into a bitmap, writes it as target/home-screen.png and
 * prints the file path followed by each visible text.
 */
package com.belravia.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 程序的启动(README 的 mvn test -Pstart):先启动后端替身,再像 Android 一样启动应用
 * (清单里的 UserApplication,然后启动页 HomeActivity),等首页从后端取到数据,
 * 在 1080×1920 的手机屏幕上把屏幕存成 target/ 下的 PNG,打印路径和屏幕上的文字。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")   // 1080×1920 的手机屏幕
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // 与 Android 一样:从清单找到启动页再启动它
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // getLaunchIntentForPackage resolves the manifest's launcher entry; its component class is
        // loaded by name and narrowed to Activity so that launch can build it with that same
        // intent.
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = launch(cls, launcher);
        waitFor(() -> texts(home.getWindow().getDecorView()).size() > 5);
        settle();
        // 课程行出现时有动画,等它走完
        passTime(1000);
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("user.dir"), "target/home-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("屏幕截图: " + png.getAbsolutePath());
        System.out.println("屏幕上的文字:");
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
    }
}
