/*
 * Stand-in for the ID-card OCR camera SDK (com.msd.ocr.idcard), which no package registry serves.
 * It recognises nothing: startScan only starts the scan screen for a result, and the "OCRResult"
 * JSON reply comes from whatever answers that Intent (under Robolectric, the run or test gives it).
 */
package com.msd.ocr.idcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LibraryInitOCR {

    public static final String ACTION_SCAN = "com.msd.ocr.idcard.SCAN";

    /** The SDK loads its recognition engine here; the stand-in has none to load. */
    public static void initOCR(Context context) {
    }

    public static void startScan(Activity activity, Bundle bundle) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, bundle.getInt("requestCode"));
    }
}
