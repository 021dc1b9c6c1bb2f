// Stand-in for lib_zxing CodeUtils: hands the scan screen's layout to a CaptureFragment and defines the scan result callback.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

public class CodeUtils {

    static final String LAYOUT_ID = "layout_id";

    private CodeUtils() {
    }

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap bitmap, String result);

        void onAnalyzeFailed();
    }

    /**
     * The fragment shows this layout as its scan screen.
     */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        Bundle args = captureFragment.getArguments() != null ? captureFragment.getArguments() : new Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(args);
    }
}
