/*
 * Robolectric test for ScanLXActivity, the document scanning screen. On creation it asks for
 * camera and storage permissions through the permission library's BridgeActivity. Each scan button
 * then starts an OCR scan for result, and the test answers that scan with an OCRResult JSON and
 * checks the labeled lines the screen prints into tv_jg.
 */
package com.welrolia.mycarbysql.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.msd.ocr.idcard.LibraryInitOCR;
import com.welrolia.mycarbysql.R;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanLXActivityTest {

    /** Taps the button and answers the scan it starts with the given result. */
    private static void scan(ScanLXActivity activity, int button, int requestCode, int resultCode, String ocrResult) {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Other intents started for a result are skipped until the OCR scan action appears.
        while (!LibraryInitOCR.ACTION_SCAN.equals(started.intent.getAction())) {
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        // The request code tells the scans apart: bt_car_id starts SCAN_DRIVERCARD_REQUEST and
        // bt_car_number starts SCAN_IDCARD_REQUEST.
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().putExtra("OCRResult", ocrResult));
    }

    @Test
    public void asksPermissionsAndShowsEachScansResult() {
        ScanLXActivity activity = Robolectric.setupActivity(ScanLXActivity.class);
        // The first thing the screen starts is the permission bridge, which is built here to read
        // the permissions it asked for.
        Intent bridge = shadowOf(activity).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
        BridgeActivity asking = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        List<String> asked = Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        TextView result = activity.findViewById(R.id.tv_jg);
        scan(activity, R.id.bt_car_id, ScanLXActivity.SCAN_DRIVERCARD_REQUEST, Activity.RESULT_OK,
                "{\"num\":\"130102199001011234\",\"name\":\"张三\",\"drivingType\":\"A2\"}");
        // Fields absent from the JSON, such as the country here, print as null, so the output
        // always lists fixed labels in a fixed order.
        assertTrue(result.getText().toString().startsWith("证号 = 130102199001011234\n国家 = null\n姓名 = 张三\n"));
        assertTrue(result.getText().toString().contains("准驾车型 = A2\n"));

        scan(activity, R.id.bt_car_number, ScanLXActivity.SCAN_IDCARD_REQUEST, Activity.RESULT_OK,
                "{\"type\":\"正面\",\"name\":\"李四\",\"num\":\"130102199202022345\"}");
        String idCard = result.getText().toString();
        assertTrue(idCard.startsWith("正面 = 正面\n姓名 = 李四\n"));
        assertTrue(idCard.contains("号码 = 130102199202022345\n"));

        // A cancelled scan leaves the previous text unchanged, even though the result carries
        // data.
        scan(activity, R.id.bt_car_number, ScanLXActivity.SCAN_IDCARD_REQUEST, Activity.RESULT_CANCELED, "{\"name\":\"王五\"}");
        assertEquals(idCard, result.getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The home arrow finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
