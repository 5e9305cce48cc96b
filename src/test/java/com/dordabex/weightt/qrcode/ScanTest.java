/*
 * Exercises scanning. Picking an album image on the scan screen either shows a failure dialog or
 * opens the result screen with the decoded text. The result screen copies its text, or closes when
 * that text is empty. Both generator screens must ask for the camera permission before starting
 * the scanner. pick writes a bitmap to a PNG in the cache dir and answers the album request with
 * that file's Uri. scanPermission denies, then grants, then denies the camera again, so the
 * permission is not left granted.
 */
package com.dordabex.weightt.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.weightt.qrcode.activity.GenerateBarcodeActivity;
import com.dordabex.weightt.qrcode.activity.GenerateQrcodeActivity;
import com.dordabex.weightt.qrcode.activity.ScanActivity;
import com.dordabex.weightt.qrcode.activity.ScanResultActivity;
import com.king.zxing.util.CodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {

    private void pick(Activity scan, Bitmap image) throws Exception {
        File file = new File(scan.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality argument and is lossless, so a generated QR image decodes
            // back to its exact text.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album entry is found by its visible label, and the GET_CONTENT request it starts is
        // answered with the file's Uri.
        withText(scan.getWindow().getDecorView(), "相册").performClick();
        Intent picker = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle(100);
    }

    @Test
    public void albumPickOpensResultAndCameraScreenStaysUp() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The longer idle lets the camera screen finish starting, and it must still be open
        // afterwards.
        idle(500);
        assertFalse(scan.isFinishing());
        assertNotNull(scan.findViewById(R.id.preview_view));
        // A blank 300x300 bitmap holds no code, so decoding fails and the screen stays open for
        // another try.
        pick(scan, Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        assertTrue(dialogText().contains("扫描失败"));
        assertFalse(scan.isFinishing());
        pick(scan, CodeUtils.createQRCode("https://example.com/扫码", 400));
        Intent result = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("https://example.com/扫码", result.getStringExtra("ScanResult"));
        // A successful decode starts the result screen and finishes the scan screen.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void resultCopiesTextOrClosesWhenEmpty() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class);
        ScanResultActivity page = Robolectric.buildActivity(ScanResultActivity.class,
                intent.putExtra("ScanResult", "ABC-123")).setup().get();
        assertTrue(texts(page.getWindow().getDecorView()).contains("ABC-123"));
        page.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC-123", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(dialogText().contains("复制成功！"));
        // The same intent is reused with an empty ScanResult, which replaces "ABC-123"; an empty
        // result gives a toast and closes the page.
        page = Robolectric.buildActivity(ScanResultActivity.class, intent.putExtra("ScanResult", "")).setup().get();
        assertEquals("识别失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    private void scanPermission(Activity generator, Runnable scanClick) {
        scanClick.run();
        idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(generator).getLastRequestedPermission();
        // Clearing started activities before answering makes the later null check prove that the
        // denial itself started nothing.
        shadowOf(generator).clearNextStartedActivities();
        // -1 is PackageManager.PERMISSION_DENIED.
        generator.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        idle(100);
        assertEquals("访问相机失败，无法进行扫描！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(generator).getNextStartedActivity());
        // With the permission granted at application level, the second click starts ScanActivity
        // without a new request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanClick.run();
        idle(100);
        assertEquals(ScanActivity.class.getName(),
                shadowOf(generator).getNextStartedActivity().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void generatorsAskForCameraBeforeScanning() {
        GenerateQrcodeActivity qr = Robolectric.buildActivity(GenerateQrcodeActivity.class).setup().get();
        idle(100);
        RecyclerView grid = qr.findViewById(R.id.recycler_generate_qrcode);
        // Grid position 0 on the QR generator is its scan entry; the barcode generator uses a
        // dedicated button.
        scanPermission(qr, () -> grid.findViewHolderForAdapterPosition(0).itemView.performClick());
        GenerateBarcodeActivity bar = Robolectric.buildActivity(GenerateBarcodeActivity.class).setup().get();
        View button = bar.findViewById(R.id.scanButton);
        scanPermission(bar, button::performClick);
    }
}
