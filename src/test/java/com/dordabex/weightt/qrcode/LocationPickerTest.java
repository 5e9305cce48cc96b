/*
 * Drives the location picker under Robolectric through three tests. In the first, tapping the map
 * and searching fill the shown address, choosing a result row moves the choice, and OK finishes
 * with a LocationModel in the result intent. The second denies both location permissions and
 * expects a toast and the screen to close. The third starts from the QR generator and picks a
 * place through the picker built from the generator's own intent. It then feeds the picker's
 * result back and checks the location fields and the content handed to the edit screen. Each
 * helper acts on a view and then idles 100 ms before anything is asserted.
 */
package com.dordabex.weightt.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.weightt.qrcode.activity.CodeEditActivity;
import com.dordabex.weightt.qrcode.activity.GenerateQrcodeActivity;
import com.dordabex.weightt.qrcode.activity.PickerLocationActivity;
import com.dordabex.weightt.qrcode.entity.LocationModel;
import com.dordabex.weightt.qrcode.helper.ContentHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LocationPickerTest extends AppTestBase {

    /**
     * Grants both location permissions to the application before building, so the activity starts
     * without asking; a null intent is accepted, as the first test shows. The idle lets the
     * screen's start-up work settle before the caller inspects it.
     */
    private static PickerLocationActivity picker(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        PickerLocationActivity picker = Robolectric.buildActivity(PickerLocationActivity.class, intent).setup().get();
        idle(100);
        return picker;
    }

    private static void search(Activity picker, String key) {
        EditText field = picker.findViewById(R.id.et_location_search);
        field.setText(key);
        // The search runs on the Enter key, so a full down and up pair is sent after the text is
        // set; results are read only after the idle.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle(100);
    }

    private static void pickRow(Activity picker, int position) {
        RecyclerView list = picker.findViewById(R.id.recycler_location_picker);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so position
        // must be one the list currently shows; the tests use rows 0 and 1.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    private static String shown(Activity picker) {
        return ((TextView) picker.findViewById(R.id.tv_location)).getText().toString();
    }

    @Test
    public void tapAndSearchFillTheAddressAndOkReturnsIt() {
        PickerLocationActivity picker = picker(null);
        View map = picker.findViewById(R.id.map_picker_location);
        // 29 px below the centre at zoom 13 is within 200 m of 天安门广场
        float x = map.getWidth() / 2f + 2, y = map.getHeight() / 2f + 29;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap rather than a drag. The point is 2 px
        // right of and 29 px below the map centre.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        assertEquals("北京市东城区东长安街天安门广场附近", shown(picker));
        // The progress indicator must be hidden again once the address has arrived.
        assertEquals(View.GONE, picker.findViewById(R.id.progress_location).getVisibility());

        search(picker, "广场");
        RecyclerView list = picker.findViewById(R.id.recycler_location_picker);
        // The expected entry is the place name and street address joined with '|' separators, with
        // an empty last field.
        assertTrue(texts(list).contains("天安门广场|北京市东城区东长安街|"));
        assertEquals(2, list.getAdapter().getItemCount());
        // The keyword gives exactly two rows, and row 1 is the second one, whose address is
        // asserted next.
        pickRow(picker, 1);
        assertEquals("上海市黄浦区人民大道人民广场附近", shown(picker));
        // Picking a row collapses the result list; the shrink button then toggles it open and
        // closed.
        assertEquals(View.GONE, list.getVisibility());
        View shrink = picker.findViewById(R.id.ib_location_shrink);
        shrink.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        shrink.performClick();
        assertEquals(View.GONE, list.getVisibility());

        // A search with no match only shows the toast and keeps the earlier choice, so OK still
        // returns the address picked from row 1.
        search(picker, "不存在的地方");
        assertEquals("未在此找到该位置！", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.btnOk).performClick();
        assertTrue(picker.isFinishing());
        // The result comes back as the Parcelable extra "location"; the 1e-9 tolerance means the
        // coordinates must match the picked entry's values.
        LocationModel model = shadowOf(picker).getResultIntent().getParcelableExtra("location");
        assertEquals("上海市黄浦区人民大道人民广场附近", model.getAddress());
        assertEquals(31.231706, model.getLatitude(), 1e-9);
        assertEquals(121.472644, model.getLongitude(), 1e-9);
    }

    @Test
    public void withoutPermissionThePickerCloses() {
        PickerLocationActivity picker = Robolectric.buildActivity(PickerLocationActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        idle(100);
        assertEquals("未授予相关权限，无法访问位置！", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickedPlaceFillsTheLocationCode() {
        GenerateQrcodeActivity qr = Robolectric.buildActivity(GenerateQrcodeActivity.class).setup().get();
        idle(100);
        RecyclerView grid = qr.findViewById(R.id.recycler_generate_qrcode);
        // Grid position 7 is the type whose form has the location fields used below; the same 7
        // later comes back as the Type extra of the edit intent.
        grid.findViewHolderForAdapterPosition(7).itemView.performClick();
        qr.findViewById(R.id.ib_qrcode_location).performClick();
        // The intent the generator started for a result is used to build the picker, so
        // receiveResult can later match the same request.
        Intent launch = shadowOf(qr).getNextStartedActivityForResult().intent;
        PickerLocationActivity picker = picker(launch);
        search(picker, "外滩");
        pickRow(picker, 0);
        picker.findViewById(R.id.btnOk).performClick();
        // The picker's result is handed to the generator by hand, because the two activities are
        // built separately and nothing routes results between them.
        shadowOf(qr).receiveResult(launch, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle(100);
        assertEquals("上海市黄浦区中山东一路外滩附近", ((TextView) qr.findViewById(R.id.et_qrcode_location)).getText().toString());
        assertEquals("121.490317", ((TextView) qr.findViewById(R.id.et_qrcode_longitude)).getText().toString());
        assertEquals("31.24062", ((TextView) qr.findViewById(R.id.et_qrcode_latitude)).getText().toString());
        qr.findViewById(R.id.ib_qrcode_generate).performClick();
        Intent edit = shadowOf(qr).getNextStartedActivity();
        assertEquals(CodeEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(7, edit.getIntExtra("Type", 0));
        // The content is Address, Longitude and Latitude lines joined by newlines in that order.
        // It is read from the shared ContentHolder instance, not from the edit intent.
        assertEquals("Address:上海市黄浦区中山东一路外滩附近\nLongitude:121.490317\nLatitude:31.24062",
                ContentHolder.INSTANCE.getContent());
    }
}
