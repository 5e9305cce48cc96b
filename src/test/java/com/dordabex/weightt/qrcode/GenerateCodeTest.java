/*
 * Exercises code generation: the generator screens, CodeEditActivity, its colour and template
 * screens, saving PNG records and the record list. Screens pass content through the ContentHolder
 * singleton plus an intent Type extra, and the tests assert on both. A save needs storage
 * permission and passes the ad gate unless AdConfig.adEnabled is false, which is why save tests
 * turn ads off. Records are read back from App's record directory.
 */
package com.dordabex.weightt.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.weightt.qrcode.activity.CodeColorActivity;
import com.dordabex.weightt.qrcode.activity.CodeEditActivity;
import com.dordabex.weightt.qrcode.activity.CodeModelActivity;
import com.dordabex.weightt.qrcode.activity.GenerateBarcodeActivity;
import com.dordabex.weightt.qrcode.activity.GenerateQrcodeActivity;
import com.dordabex.weightt.qrcode.activity.GenerateRecordActivity;
import com.dordabex.weightt.qrcode.activity.MainActivity;
import com.dordabex.weightt.qrcode.activity.ScanActivity;
import com.dordabex.weightt.qrcode.activity.ScanResultActivity;
import com.dordabex.weightt.qrcode.adapter.RecordImageAdapter;
import com.dordabex.weightt.qrcode.ads.AdConfig;
import com.dordabex.weightt.qrcode.helper.ContentHolder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.king.zxing.util.CodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GenerateCodeTest extends AppTestBase {

    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    private static void clickItem(Activity activity, int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // findViewHolderForAdapterPosition gives null for an item not laid out, which is why the
        // template test scrolls to item 6 first; idle(0) runs the posts due now.
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent generate(GenerateQrcodeActivity activity) {
        activity.findViewById(R.id.ib_qrcode_generate).performClick();
        // Gives null when validation refused the input and nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Bitmap bitmap(Activity activity, int id) {
        // Requires the image to hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Types the text into the generator and follows it to the code screen. */
    private static ActivityController<CodeEditActivity> openEdit(String text) {
        GenerateQrcodeActivity generator = Robolectric.buildActivity(GenerateQrcodeActivity.class).setup().get();
        type(generator, R.id.et_qrcode_text, text);
        // Builds the edit screen from the generator's intent, so Type and ContentHolder match a
        // real run.
        return Robolectric.buildActivity(CodeEditActivity.class, generate(generator)).setup();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The sub-screens are started for a result, so they come from that queue.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static File[] records() {
        return new File(App.getContext().getRecordDir()).listFiles();
    }

    private static File saveCode(String text) throws InterruptedException {
        openEdit(text).get().findViewById(R.id.btn_save).performClick();
        waitUntil(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Returns the first listed record, which is the new file when the directory was empty
        // before, as in both callers.
        return records()[0];
    }

    @Test
    public void qrcodeGeneratorShowsPanelsAndBuildsEachType() {
        grant(Manifest.permission.CAMERA);
        GenerateQrcodeActivity a = Robolectric.buildActivity(GenerateQrcodeActivity.class).setup().get();
        // Item 0 of the grid is the scan entry, not a code type.
        clickItem(a, R.id.recycler_generate_qrcode, 0);
        assertEquals(ScanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Each row holds the grid position (also the Type extra), the panel shown, the required
        // field and the expected content; the wifi row expects ';' and ':' in the password escaped
        // with a backslash.
        String[][] types = {
                {"1", "" + R.id.et_qrcode_text, "" + R.id.et_qrcode_text, "hello"},
                {"2", "" + R.id.et_qrcode_phone, "" + R.id.et_qrcode_phone, "13800000000"},
                {"3", "" + R.id.ll_qrcode_wifi, "" + R.id.et_qrcode_wifi, "WIFI:T:WPA;S:Home;P:12\\;3\\:4;;"},
                {"4", "" + R.id.et_qrcode_web, "" + R.id.et_qrcode_web, "http://a.b"},
                {"5", "" + R.id.et_qrcode_email, "" + R.id.et_qrcode_email, "a@b.c"},
                {"6", "" + R.id.ll_qrcode_card, "" + R.id.et_qrcode_name, "姓名：张三\n电话：123\n公司：ACME\nEmail：z@s.cn"},
                {"7", "" + R.id.ll_qrcode_location, "" + R.id.et_qrcode_location,
                        "Address:西湖\nLongitude:120.1\nLatitude:30.2"}};
        View previous = a.findViewById(R.id.et_qrcode_text);
        for (String[] t : types) {
            int position = Integer.parseInt(t[0]);
            clickItem(a, R.id.recycler_generate_qrcode, position);
            View panel = a.findViewById(Integer.parseInt(t[1]));
            assertEquals(View.VISIBLE, panel.getVisibility());
            // Only the previous panel must hide; on the first pass both are et_qrcode_text, so it
            // stays visible.
            assertEquals(previous == panel ? View.VISIBLE : View.GONE, previous.getVisibility());
            previous = panel;
            EditText required = a.findViewById(Integer.parseInt(t[2]));
            assertNull(generate(a));
            // The refusal toast repeats the hint of the empty required field.
            assertEquals(required.getHint().toString(), ShadowToast.getTextOfLatestToast());
            switch (position) {
                case 3:
                    type(a, R.id.et_qrcode_wifi, "Home");
                    type(a, R.id.et_qrcode_wifi_pwd, "12;3:4");
                    a.findViewById(R.id.tv_qrcode_wifi_security).performClick();
                    ((View) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "WPA").getParent()).performClick();
                    break;
                case 6:
                    type(a, R.id.et_qrcode_name, "张三");
                    // A name alone is refused by the phone check next.
                    assertNull(generate(a));
                    assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
                    type(a, R.id.et_qrcode_card_phone, "123");
                    type(a, R.id.et_qrcode_company, "ACME");
                    type(a, R.id.et_qrcode_card_email, "z@s.cn");
                    break;
                case 7:
                    type(a, R.id.et_qrcode_location, "西湖");
                    type(a, R.id.et_qrcode_longitude, "120.1");
                    type(a, R.id.et_qrcode_latitude, "30.2");
                    break;
                default:
                    required.setText(t[3]);
            }
            Intent next = generate(a);
            assertEquals(CodeEditActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(position, next.getIntExtra("Type", 0));
            assertEquals(t[3], ContentHolder.INSTANCE.getContent());
        }
    }

    @Test
    public void barcodeGeneratorOpensCodeWithBarcode() {
        GenerateBarcodeActivity b = Robolectric.buildActivity(GenerateBarcodeActivity.class).setup().get();
        b.findViewById(R.id.generateButton).performClick();
        // Empty input is refused and nothing starts.
        assertEquals("请输入条形码内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).getNextStartedActivity());
        type(b, R.id.barcodeTextInput, "ABC-12345");
        b.findViewById(R.id.generateButton).performClick();
        Intent next = shadowOf(b).getNextStartedActivity();
        // Type 8 marks a barcode, which is drawn as CODE_128 and decodes back to the text.
        assertEquals(8, next.getIntExtra("Type", 0));
        CodeEditActivity e = Robolectric.buildActivity(CodeEditActivity.class, next).setup().get();
        assertEquals("条形码", ((TextView) e.findViewById(R.id.tv_title)).getText().toString());
        Result result = CodeUtils.parseCodeResult(bitmap(e, R.id.iv_code));
        assertEquals("ABC-12345", result.getText());
        assertEquals(BarcodeFormat.CODE_128, result.getBarcodeFormat());
    }

    @Test
    public void codeEditShowsDecodableCodeAndRefusesEmptyContent() {
        ActivityController<CodeEditActivity> controller = openEdit("hello code");
        CodeEditActivity e = controller.get();
        assertEquals("文本二维码", ((TextView) e.findViewById(R.id.tv_title)).getText().toString());
        // Preview and main image both show the bitmap held in ContentHolder.
        assertEquals(ContentHolder.INSTANCE.getBitmap(), bitmap(e, R.id.iv_code_preview));
        assertEquals(ContentHolder.INSTANCE.getBitmap(), bitmap(e, R.id.iv_code));
        assertEquals("hello code", CodeUtils.parseCode(bitmap(e, R.id.iv_code)));
        controller.pause().stop().destroy();
        // Destroying the edit screen clears the shared content.
        assertNull(ContentHolder.INSTANCE.getContent());
        CodeEditActivity empty = Robolectric.buildActivity(CodeEditActivity.class,
                new Intent().putExtra("Type", 1)).setup().get();
        // With Type set but no content, the screen shows an error toast and finishes.
        assertEquals("二维码错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void colourScreenChangesBackgroundAndForeground() {
        CodeEditActivity e = openEdit("colours").get();
        e.findViewById(R.id.btn_color).performClick();
        CodeColorActivity c = follow(e, CodeColorActivity.class);
        int bg = 0xFFF44336, fg = 0xFF9C27B0;
        // Item 4 sets the background while the foreground stays black.
        clickItem(c, R.id.recycler_color, 4);
        assertEquals(bg, ((ColorDrawable) c.findViewById(R.id.iv_code).getBackground()).getColor());
        assertEquals(0xFF000000, ContentHolder.INSTANCE.getFgColor());
        // Switching to the foreground tab makes the next pick change the foreground only.
        c.findViewById(R.id.tv_fg_color).performClick();
        clickItem(c, R.id.recycler_color, 6);
        assertEquals(bg, ContentHolder.INSTANCE.getBgColor());
        assertEquals(fg, ContentHolder.INSTANCE.getFgColor());
        c.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // Returning RESULT_OK makes the edit screen redraw from ContentHolder.
        shadowOf(e).receiveResult(new Intent(e, CodeColorActivity.class), Activity.RESULT_OK, null);
        assertEquals(bg, ((ColorDrawable) e.findViewById(R.id.iv_code).getBackground()).getColor());
        Bitmap code = bitmap(e, R.id.iv_code);
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == fg));
        // Every black pixel became the new foreground and the code still decodes.
        assertFalse(Arrays.stream(pixels).anyMatch(p -> p == 0xFF000000));
        assertEquals("colours", CodeUtils.parseCode(code));
    }

    @Test
    public void templateScreenSetsBackgroundMarginsAndRotation() {
        CodeEditActivity e = openEdit("template").get();
        e.findViewById(R.id.btn_model).performClick();
        CodeModelActivity m = follow(e, CodeModelActivity.class);
        ((RecyclerView) m.findViewById(R.id.recyclerModel)).scrollToPosition(6);
        idle(100);
        clickItem(m, R.id.recyclerModel, 6);
        assertEquals(R.mipmap.ic_code_m06, ContentHolder.INSTANCE.getBgResource());
        // Template 6 rotates the code by 8 degrees.
        assertEquals(8f, m.findViewById(R.id.ivCode).getRotation(), 0f);
        m.findViewById(R.id.confirmButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        shadowOf(e).receiveResult(new Intent(e, CodeModelActivity.class), Activity.RESULT_OK, null);
        View code = e.findViewById(R.id.iv_code);
        assertEquals(8f, code.getRotation(), 0f);
        // The 45 dp margin is converted with the screen density, e.g. 90 px at density 2.
        int margin = (int) (45 * e.getResources().getDisplayMetrics().density);
        assertEquals(margin, ((FrameLayout.LayoutParams) code.getLayoutParams()).leftMargin);
        assertEquals(R.mipmap.ic_code_m06,
                shadowOf(e.findViewById(R.id.fl_code).getBackground()).getCreatedFromResId());
    }

    @Test
    public void saveWritesPngOnlyWithStoragePermission() throws Exception {
        CodeEditActivity e = openEdit("denied").get();
        e.findViewById(R.id.btn_save).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(e).getLastRequestedPermission();
        e.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("无法访问本地存储，保存失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, records().length);

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdConfig.adEnabled = false;
        File png = saveCode("saved");
        assertTrue(png.getName().endsWith(".png"));
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            in.read(head);
        }
        // The file starts with the PNG signature, so it is a real PNG and not just named one.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        // The saved path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png.getPath()));
    }

    @Test
    public void recordsListRecogniseAndDelete() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_generate_record).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GenerateRecordActivity.class.getName(), open.getComponent().getClassName());

        GenerateRecordActivity denied = Robolectric.buildActivity(GenerateRecordActivity.class, open).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refused read permission shows the message in the empty view instead of a list.
        assertTrue(emptyView(denied).contains("未授予访问权限，无法访问创建记录！"));

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        GenerateRecordActivity none = Robolectric.buildActivity(GenerateRecordActivity.class, open).setup().get();
        // With permission but no files the empty view shows that there are no records.
        assertTrue(emptyView(none).contains("暂无记录"));

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdConfig.adEnabled = false;
        File saved = saveCode("typed by the user");
        // A blank 50x50 PNG is listed but holds no code, to make recognition fail.
        File blank = new File(App.getContext().getRecordDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(blank)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GenerateRecordActivity r = Robolectric.buildActivity(GenerateRecordActivity.class, open).setup().get();
        RecyclerView list = r.findViewById(R.id.recyclerGenerateRecord);
        assertEquals(2, list.getAdapter().getItemCount());
        // Two records lay out in a grid of two columns.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("", emptyView(r));

        // The adapter order is not fixed, so the real code's position is looked up.
        int savedAt = ((RecordImageAdapter) list.getAdapter()).getItem(0).equals(saved.getPath()) ? 0 : 1;
        menu(r, savedAt, "识别");
        Intent result = shadowOf(r).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        ScanResultActivity shown = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        assertEquals("typed by the user", ((TextView) shown.findViewById(R.id.tv_scan_result)).getText().toString());
        // Clears earlier starts so the null check sees only what the failed recognition started.
        shadowOf(r).clearNextStartedActivities();
        menu(r, 1 - savedAt, "识别");
        assertTrue(dialogText().contains("识别失败"));
        assertNull(shadowOf(r).getNextStartedActivity());

        // Deletes position 0 twice; the list and the directory each shrink to 1 and then 0.
        for (int left = 1; left >= 0; left--) {
            menu(r, 0, "删除");
            assertTrue(dialogText().contains("确定要删除此二维码/条码吗？"));
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
            idle(0);
            assertEquals(left, list.getAdapter().getItemCount());
            assertEquals(left, records().length);
        }
        assertFalse(saved.exists() || blank.exists());
        assertTrue(emptyView(r).contains("暂无记录"));
    }

    private static String emptyView(Activity activity) {
        View empty = activity.findViewById(R.id.emptyView);
        // Returns the empty view's texts, or "" while it is hidden.
        return empty.getVisibility() == View.VISIBLE ? texts(empty) : "";
    }

    private static void menu(GenerateRecordActivity r, int position, String item) {
        clickItem(r, R.id.recyclerGenerateRecord, position);
        ((View) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).getParent()).performClick();
        idle(0);
    }
}
