/*
 * Smoke tests of demo screens that run under Robolectric without the test server. They cover the
 * data-storage screen saving and loading text and an image, the bouncing list refreshing and
 * loading more, and the call and calendar screens setting up. Each test builds its activity
 * directly and drives it by clicks or by calling its listener methods, idling the main looper
 * where work is posted.
 */
package com.raltafen.yunhis_patient.activity.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.upload.ZoomImageActivity;
import com.syvovex.WidgetsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

    @Test
    public void dataStorageSavesAndLoadsTextInternallyAndExternally() {
        DataStorageActivity activity = Robolectric.buildActivity(DataStorageActivity.class).setup().get();
        TextView data = activity.findViewById(R.id.data_view);
        // Saving then loading round-trips through internal storage; the external pair below does
        // the same through Robolectric's emulated external storage.
        activity.findViewById(R.id.save_button).performClick();
        activity.findViewById(R.id.load_button).performClick();
        assertEquals("保存数据到内部存储通过FileCacheUtil", data.getText().toString());
        activity.findViewById(R.id.save_external_button).performClick();
        activity.findViewById(R.id.load_external_button).performClick();
        assertEquals("保存数据到外部存储通过FileCacheUtil", data.getText().toString());
    }

    @Test
    public void dataStorageLoadsTheStoredPictureAndATapZoomsIt() throws Exception {
        // The picture is written before the activity is built, into the package-named folder in
        // external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "com.raltafen.yunhis_patient");
        folder.mkdirs();
        File picture = new File(folder, "myImage.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 bitmap encoded as JPEG is enough for a drawable to be decoded from the file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DataStorageActivity activity = Robolectric.buildActivity(DataStorageActivity.class).setup().get();
        activity.findViewById(R.id.load_image_button).performClick();
        ImageView image = activity.findViewById(R.id.image_view);
        assertNotNull(image.getDrawable());
        image.performClick();
        // Tapping the image opens ZoomImageActivity with the path of that file.
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(picture.getPath(), zoom.getStringExtra("image_path"));
    }

    @Test
    public void listRefreshesAndLoadsMore() {
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Runs the posted work on the main looper so that the initial items are in the list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.bounceListView);
        // 20 items between the header and the footer
        assertEquals(22, list.getCount());
        // Measures and lays out the list at 480x800 so it has children before paging.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        activity.onLoadMore();
        // Loading more adds 20 items after a delay that the 2 s of idling covers: 22 becomes 42.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The list is laid out again after the adapter has grown.
        list.forceLayout();
        list.layout(0, 0, 480, 800);
        assertEquals(42, list.getCount());
        // Refreshing goes back to the first 20 items, so the count is 22 again with the header and
        // footer.
        activity.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(22, list.getCount());
    }

    @Test
    public void callShowsItsButtonsAndCalendarOpens() {
        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        // WidgetsTest.find searches the decor view for the answer button by its text.
        assertNotNull(WidgetsTest.find(call.getWindow().getDecorView(), "接听"));
        // The calendar screen is only checked to set up without throwing.
        Robolectric.buildActivity(CalendarActivity.class).setup();
    }
}
