/*
 * Tests the personal-info screen: renaming the user through the server, with the new name shown on
 * the Me tab cards, the info screen and the QR code screen, and changing the avatar through the
 * picture and preview screens. Results are delivered with receiveResult, and server state is read
 * from the users row with id 100.
 */
package com.raltafen.yunhis_patient.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.index.QRCodeActivity;
import com.raltafen.yunhis_patient.activity.upload.PictureActivity;
import com.raltafen.yunhis_patient.activity.upload.PreviewActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.fragment.index.MeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;

public class MeInfoActivityTest extends MeScreens {

    @Test
    public void newNameIsKeptByTheServerAndShownBack() {
        MeFragment me = openMeTab();
        me.getView().findViewById(R.id.meInfoBtn).performClick();
        MeInfoActivity info = next(me.getActivity(), MeInfoActivity.class);
        assertEquals("张三", text(info, R.id.userName));

        ((EditText) info.findViewById(R.id.userName)).setText(" ");
        info.findViewById(R.id.saveBtn).performClick();
        untilToast("姓名不能为空");
        assertFalse(info.isFinishing());
        assertEquals("张三", GlobalApp.getUser_2().getName());

        ((EditText) info.findViewById(R.id.userName)).setText("张三丰");
        // A valid name finishes the screen and is stored in the users row for id 100.
        info.findViewById(R.id.saveBtn).performClick();
        Screen.until(info::isFinishing);
        assertEquals("张三丰", Store.str(server.store.find("users", "id", "100"), "name"));
        // the self record is the user: its card shows the new name
        Screen.until(() -> cards(me).contains("张三丰"));

        // Reopening the info screen shows the new name, and its QR code screen shows the same name
        // and the male gender text.
        me.getView().findViewById(R.id.meInfoBtn).performClick();
        MeInfoActivity again = next(me.getActivity(), MeInfoActivity.class);
        assertEquals("张三丰", text(again, R.id.userName));
        again.findViewById(R.id.qrcodeBtn).performClick();
        QRCodeActivity qrCode = next(again, QRCodeActivity.class);
        assertEquals("张三丰", text(qrCode, R.id.userName));
        assertEquals("男", text(qrCode, R.id.userGender));
    }

    @Test
    public void avatarIsChosenAndPreviewedForUploadThenSavedLocallyAndSent() throws Exception {
        openMeTab();
        MeInfoActivity info = start(MeInfoActivity.class, new Intent());
        info.findViewById(R.id.postBtn).performClick();
        Intent pictureIntent = shadowOf(info).getNextStartedActivity();
        PictureActivity picture = start(PictureActivity.class, pictureIntent);
        // The right float button opens a popup menu. Its second row is the choose-picture entry,
        // which starts a GET_CONTENT request for a result.
        picture.findViewById(R.id.right_float_btn).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_list);
        View choose = rows(menu).get(1);
        assertTrue(texts(choose).contains("选择图片"));
        choose.performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(picture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        // A JPEG in the cache directory is returned as a file Uri. The preview screen then gets a
        // path to an existing file and carries ME_INFO_ACTIVITY as its request code.
        File chosen = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "chosen.jpg"));
        shadowOf(picture).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        PreviewActivity preview = next(picture, PreviewActivity.class);
        assertTrue(new File(preview.getIntent().getStringExtra(PreviewActivity.FILE_PATH)).isFile());
        // 90: the upload's action is doc_face. The upload itself (/file/upload.do) is served by ClinicApi, not
        // on this branch: its answer is stood in for below by what PreviewActivity leaves (the downloaded
        // picture at postLocalPathTemp) and PictureActivity returns (100 with the URL).
        assertEquals(MeInfoActivity.ME_INFO_ACTIVITY, preview.getIntent().getIntExtra(PreviewActivity.REQUEST_CODE, 0));

        // A JPEG is written at postLocalPathTemp, and the URL is returned to the info screen with
        // PICTURE_ACTIVITY. That makes the screen store img_Url on the server and write
        // postLocalPath, while it stays open.
        jpeg(new File(GlobalApp.postLocalPathTemp));
        String url = server.url() + "/file/face.jpg";
        shadowOf(info).receiveResult(pictureIntent, PictureActivity.PICTURE_ACTIVITY, new Intent().putExtra(PictureActivity.URL, url));
        Screen.until(() -> url.equals(Store.str(server.store.find("users", "id", "100"), "img_Url")));
        assertTrue(new File(GlobalApp.postLocalPath).isFile());
        assertFalse(info.isFinishing());
    }

    /**
     * Writes an 8 by 8 bitmap as JPEG at quality 90 and returns the same file, so the call can be
     * used inline.
     */
    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
