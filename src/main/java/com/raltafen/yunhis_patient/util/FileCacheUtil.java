/*
 * Reads and writes text, image and voice files in app-internal and external storage, and fetches
 * remote files over HTTP. The public methods rely on a few private helpers: externalDir resolves
 * and creates a folder under external storage, open makes a connection and rejects any status
 * outside 2xx, download pipes that connection into a file through copy, and readAll buffers a
 * stream into bytes. The methods that catch IOException log it and then return null, except
 * loadbyte, which returns an empty array. The text methods and getAmrDuration let IOException
 * reach the caller. Apart from the constants, no state is shared.
 */
package com.raltafen.yunhis_patient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件缓存：文本（内部/外部存储）、图片、语音的保存与读取
 */
public class FileCacheUtil {

    /**
     * Used for both the connect and read timeouts in open: a connect, or any single read, that
     * waits longer than 15,000 ms throws an IOException.
     */
    private static final int TIMEOUT = 15 * 1000;

    /** AMR-NB 每种帧类型的帧长（字节，含1字节帧头），每帧20毫秒 **/
    private static final int[] AMR_FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    /**
     * 保存文本到内部存储
     */
    public static void setCache(String content, Context context, String fileName, int mode) throws IOException {
        // mode is passed straight to Context.openFileOutput, so MODE_APPEND adds to the file and
        // MODE_PRIVATE replaces it; the finally block closes the stream even if the write fails.
        OutputStream out = context.openFileOutput(fileName, mode);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 读取内部存储的文本
     */
    public static String getCache(Context context, String fileName) throws IOException {
        // A fileName that was never written throws FileNotFoundException, which is an IOException;
        // the stream is closed only after readAll has consumed it.
        InputStream in = context.openFileInput(fileName);
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 保存文本到外部存储的 folder 目录下，append 为 true 时追加，返回文件路径
     */
    public static String setExternalCache(String content, String fileName, boolean append, String folder) throws IOException {
        // externalDir has already created the folder, and with append false the FileOutputStream
        // truncates any existing file before writing.
        File file = new File(externalDir(folder), fileName);
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * 读取外部存储 folder 目录下的文本
     */
    public static String getCacheExternal(String fileName, String folder) throws IOException {
        // A missing file throws FileNotFoundException; externalDir still creates the folder as a
        // side effect.
        InputStream in = new FileInputStream(new File(externalDir(folder), fileName));
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 把网络图片（http/https）或本地图片保存到 dir/fileName，返回保存的路径，失败返回null。
     * dir 不是绝对路径时放在外部存储下；exactName 为 false 时在文件名后加上源文件的扩展名（没有则为 .jpg）
     */
    public static String saveBitmap(String urlOrPath, String fileName, String dir, boolean exactName) {
        // A null source returns null before any folder is created.
        if (urlOrPath == null) {
            return null;
        }
        // A leading "/" marks an absolute dir. For example, "avatar" becomes <external
        // storage>/avatar, while "/data/x" is used as it is. If mkdirs fails, the failure shows up
        // later as an IOException when the file is opened.
        File folder = dir.startsWith("/") ? new File(dir) : externalDir(dir);
        folder.mkdirs();
        String name = exactName ? fileName : fileName + extensionOf(urlOrPath);
        File file = new File(folder, name);
        try {
            if (isHttp(urlOrPath)) {
                download(urlOrPath, file);
            } else if (!new File(urlOrPath).getCanonicalPath().equals(file.getCanonicalPath())) {
                copy(new FileInputStream(urlOrPath), file);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // The partly written target is removed so that later checks such as loadBitmap's
            // isFile do not find a truncated image.
            file.delete();
            return null;
        }
    }

    /**
     * 读取本地图片，路径为空或文件不存在时返回null
     */
    public static Bitmap loadBitmap(String path) {
        // isFile also rejects directories; decodeFile itself returns null when the content cannot
        // be decoded.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 读取文件的全部字节
     */
    public static byte[] loadbyte(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Failure is signalled by an empty array rather than null, so callers must check the
            // length.
            return new byte[0];
        }
    }

    /**
     * 只读图片的宽高
     */
    public static BitmapFactory.Options decodeBitmapHeader(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth, outHeight and outMimeType
        // and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * 按目标宽高缩小采样读取图片
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = decodeBitmapHeader(path);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // The sample size doubles only while the image, scaled down by the next size, still
            // covers both requested sides. For example, 4000×3000 with a request of 1000×700 gives
            // 2, then 4 (1000×750), and stops there because 500 is less than 1000. A width or
            // height of 0 or less decodes at full size.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        // The same Options object is reused, so inJustDecodeBounds must be set back to false, or
        // decodeFile would again return no bitmap.
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 读取网络图片，失败返回null
     */
    public static Bitmap GetImageInputStream(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            // open throws for a non-2xx status, so decoding runs only on a successful response;
            // the finally block disconnects in every case.
            connection = open(imageUrl);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 读取 assets 里的图片，不存在时返回null
     */
    public static Bitmap loadAssetsBitmap(Context context, String fileName) {
        try {
            // A missing asset makes open throw an IOException, which becomes null.
            InputStream in = context.getAssets().open(fileName);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 下载语音文件到 dir 下（文件名取地址的最后一段），已存在则不再下载，返回本地路径，失败返回null
     */
    public static String saveVoice(String voiceUrl, String dir) {
        if (voiceUrl == null) {
            return null;
        }
        String[] parts = voiceUrl.split("/");
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, parts[parts.length - 1]);
        // An existing non-empty file counts as already downloaded; an empty one, such as one left
        // by an earlier failed write, is fetched again.
        if (file.isFile() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        try {
            // Anything that is not http or https is treated as a local path and copied.
            if (isHttp(voiceUrl)) {
                download(voiceUrl, file);
            } else {
                copy(new FileInputStream(voiceUrl), file);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    /**
     * AMR 语音的时长（秒，不足一秒按一秒计）；IM 替身录的是 WAV，按其文件头的数据长度和每秒字节数计
     */
    public static long getAmrDuration(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long length = raf.length();
            byte[] riff = new byte[44];
            // A RIFF header is taken to mean a WAV file and is handled by the header arithmetic
            // below; any other file, or one shorter than 44 bytes, is parsed as AMR frames.
            if (length >= 44 && raf.read(riff) == 44 && new String(riff, 0, 4, "US-ASCII").equals("RIFF")) {
                // The byte rate is read little-endian from offsets 28 to 31; the top byte is
                // widened to long before shifting so that a value of 128 or more does not turn
                // negative.
                long byteRate = (riff[28] & 0xFF) | (riff[29] & 0xFF) << 8 | (riff[30] & 0xFF) << 16 | (long) (riff[31] & 0xFF) << 24;
                // The duration is the data length after the 44-byte header, divided by the byte
                // rate and rounded up to whole seconds. For example, 40,000 data bytes at 16,000
                // bytes per second give 2500 ms, so the result is 3.
                return byteRate == 0 ? 0 : ((length - 44) * 1000 / byteRate + 999) / 1000;
            }
            // 文件头 "#!AMR\n"
            long pos = 6;
            // Counted one per header byte found. The position starts at 6 to skip the 6-byte
            // "#!AMR\n" file header.
            long frames = 0;
            byte[] header = new byte[1];
            while (pos < length) {
                // An explicit seek is needed both because the RIFF read above moved the file
                // pointer and because each step jumps by a whole frame, not by one byte.
                raf.seek(pos);
                if (raf.read(header) != 1) {
                    break;
                }
                // Bits 3 to 6 of the header byte are the frame type; for example, 0x3C gives (0x3C
                // >> 3) & 0x0F = 7.
                int frameType = (header[0] >> 3) & 0x0F;
                // The last frame may extend past the end of the file; the position then exceeds
                // length and the loop ends with that frame still counted.
                pos += AMR_FRAME_SIZES[frameType];
                frames++;
            }
            long millis = frames * 20;
            // Each frame is 20 ms, rounded up to whole seconds: 150 frames give 3000 ms, so 3, and
            // 151 frames give 3020 ms, so 4. An empty file gives 0.
            return millis == 0 ? 0 : (millis + 999) / 1000;
        } finally {
            raf.close();
        }
    }

    /**
     * The folder is resolved against the external storage root and created on every call, so
     * callers can open files in it straight away.
     */
    private static File externalDir(String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        return dir;
    }

    private static boolean isHttp(String urlOrPath) {
        return urlOrPath.startsWith("http://") || urlOrPath.startsWith("https://");
    }

    private static String extensionOf(String urlOrPath) {
        // Any query or fragment is stripped first, so "a/b.png?v=2#x" yields "b.png".
        String last = urlOrPath.replaceAll("[?#].*$", "");
        last = last.substring(last.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        // dot > 0 rules out names that begin with a dot, so ".hidden" also gets ".jpg".
        return dot > 0 ? last.substring(dot) : ".jpg";
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        // getResponseCode sends the request; integer division accepts any status from 200 to 299.
        if (connection.getResponseCode() / 100 != 2) {
            // The code is read again before disconnecting so it can go into the exception message.
            int code = connection.getResponseCode();
            connection.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        return connection;
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            copy(connection.getInputStream(), file);
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        try {
            // Opening the output truncates any existing file. The outer finally still closes the
            // input even if the output cannot be opened.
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
    }

    /**
     * The stream is not closed here; each caller closes its own stream in a finally block.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
