/*
 * Tests the update check on the home screen against the test server that ServerTest provides.
 * release() seeds a release record into that server's store, and building IndexActivity leads to
 * the update offer, which accept() confirms. The tests then look at update.apk in the app's
 * external files directory and at the activity started afterwards. A package that does not match
 * this app ends in a failure toast with no install screen, while a matching one starts a
 * package-archive view intent.
 */
package com.raltafen.yunhis_patient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.app.GlobalApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateUtilTest extends ServerTest {

    @Test
    public void aNewerVersionIsDownloadedAndAPackageNotThisAppsRefused() throws Exception {
        release("1.1", "not this app");
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        accept();
        // Waits until the failure toast is the latest toast, so the download and its refusal have
        // both finished.
        Screen.until(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("not this app", new String(Files.readAllBytes(download().toPath()), StandardCharsets.UTF_8));
        // No activity was started from the home screen, so no install was offered.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void thisAppsNewerPackageIsInstalled() throws Exception {
        release("1.1", "yunhis_patient 1.1");
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        PackageManager pm = home.getPackageManager();
        // The installed package gets a signature, and the archive reuses the same package name and
        // signatures. This makes the downloaded file look like a build of this app.
        PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(home.getPackageName());
        installed.signatures = new Signature[]{new Signature("0123456789abcdef")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = home.getPackageName();
        archive.signatures = installed.signatures;
        // Robolectric's package manager returns this archive info when the download path is
        // parsed.
        shadowOf(pm).setPackageArchiveInfo(download().getAbsolutePath(), archive);
        // Allowing package installs lets the flow reach the install screen.
        shadowOf(pm).setCanRequestPackageInstalls(true);
        accept();
        // The install intent is expected from the application context, so the application's shadow
        // is polled, not the home activity's.
        Screen.until(() -> shadowOf(GlobalApp.getInstance()).peekNextStartedActivity() != null);
        Intent install = shadowOf(GlobalApp.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theSameVersionDoesNothing() {
        // No release is stored here, so after a one-second wait neither the offer dialog nor a
        // toast may appear.
        Robolectric.buildActivity(IndexActivity.class).setup();
        Screen.idle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The file name is built from the version: release("1.1", …) stores "yunhis_patient-1.1.apk".
     */
    private void release(String version, String content) {
        JsonObject release = new JsonObject();
        release.addProperty("platform", "android");
        release.addProperty("version", version);
        release.addProperty("file", "yunhis_patient-" + version + ".apk");
        release.addProperty("content", content);
        server.store.insert("releases", release);
    }

    /** Waits for the update offer and accepts it. */
    private static void accept() {
        Screen.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure the dialog being accepted is the update offer and not some
        // other alert.
        assertEquals("版本升级", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle(50);
    }

    /**
     * This path must match where the updater writes its download; both download tests read or stub
     * this exact file.
     */
    private static File download() {
        return new File(GlobalApp.getInstance().getExternalFilesDir(null), "update.apk");
    }
}
