// 替代 Fresco 的 com.facebook.drawee.backends.pipeline.Fresco：应用只调用 initialize(Context)，
// 没有使用 Fresco 的视图，这里不做任何事（真库的本地库在此无法加载）。
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private Fresco() {
    }

    public static void initialize(Context context) {
    }
}
