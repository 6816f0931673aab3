/*
 * Checks that the zoom screen fetches an image from the test server by the URL in its Intent and
 * shows it at full size. The test stores a 64 by 48 JPEG, base64-encoded, in the server's files
 * table. It then starts the activity with that file's URL under "image_path", waits until the
 * image view holds a bitmap 64 wide, and checks that it is 48 high.
 */
package com.raltafen.yunhis_patient.activity.upload;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

public class ZoomImageActivityTest extends ServerTest {

    @Test
    public void aPictureOnTheServerIsLoadedAndShown() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Width and height differ, so the two checks below would catch swapped dimensions.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        JsonObject file = new JsonObject();
        file.addProperty("serverName", "chat1.jpg");
        file.addProperty("contentType", "image/jpeg");
        file.addProperty("content", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
        server.store.insert("files", file);

        ZoomImageActivity zoom = Robolectric.buildActivity(ZoomImageActivity.class,
                new Intent().putExtra("image_path", server.url() + "/file/chat1.jpg")).setup().get();
        ImageView view = zoom.findViewById(R.id.zoom_image_view);
        // The image arrives after a server round trip, so the width is polled rather than read
        // once.
        Screen.until(() -> ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }
}
