/*
 * Turns a gallery or document Uri into a file path. A file Uri yields its path directly.
 * Media-provider documents are resolved by image id through MediaStore, and primary
 * external-storage documents are joined onto the storage root. Other content Uris are queried for
 * their data column. When a content Uri's path is null or does not name an existing file, the
 * stream is copied into GlobalApp.localImagePath, and the copy's path, or null, is returned.
 */
package com.raltafen.yunhis_patient.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.raltafen.yunhis_patient.app.GlobalApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 由相册返回的 Uri 得到图片文件的路径
 */
public class RealPathFromUriUtils {

    /**
     * 返回 Uri 对应的文件路径；内容提供者给不出路径时，把内容复制到 GlobalApp.localImagePath 下并返回副本的路径
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // DocumentsContract needs API 19. Document ids such as "image:42" are split at the colon
        // into a type and the rest; an id with more than one colon gives more than two parts,
        // matches neither branch and leaves path null.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // For a media document, the part after the colon is the row _ID in the external images
            // table, so "image:42" queries _ID=42.
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length == 2) {
                path = queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                    && split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                // Only the "primary" volume is mapped. Ids on other volumes leave path null and
                // fall through to the copy.
                path = Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Non-document content Uris are queried directly with no selection; a provider without
            // a _data column gives null.
            path = queryData(context, uri, null, null);
        }
        // A queried path is used only if a regular file exists there; otherwise the content is
        // copied.
        if (path != null && new File(path).isFile()) {
            return path;
        }
        return copyToLocal(context, uri);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // Only the first row is read. A null cursor, an empty result, a missing column or an
            // exception all give null, and the cursor is closed in every case.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 把 Uri 的内容复制到 GlobalApp.localImagePath 下，返回副本的路径，失败返回null
     */
    public static String copyToLocal(Context context, Uri uri) {
        // The name is the current time in milliseconds plus .jpg, whatever the actual format. If
        // the directory does not exist, FileOutputStream throws and null is returned.
        File file = new File(GlobalApp.localImagePath, System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null; then nothing is written and null is returned.
            if (in == null) {
                return null;
            }
            try {
                // The nested finally blocks close the output before the input, and each close runs
                // even if copying throws.
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes a partly written copy so that a failed attempt leaves no truncated file
            // behind.
            file.delete();
            return null;
        }
    }
}
