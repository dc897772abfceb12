/*
 * Opens the Android system share chooser with a text title and, when it can, an attached image,
 * then records a trace entry. share picks one of three paths from imageUrl: no URL, an http(s) URL
 * that is downloaded into the external cache on a background thread, or a local file path. Each
 * path ends in launchChooser, which turns the file into a content URI through FileProvider, and
 * then in trace. The chooser and trace run on the UI thread in the download case.
 */
package com.valrovan.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ShareUtil {
    private static final String TAG = "ShareUtil";

    private ShareUtil() {}

    public static void share(final Activity activity, final String title, final String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            launchChooser(activity, title, null);
            trace(activity, title, null);
        } else if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            // Network I/O must stay off the main thread, and the chooser must be started from the
            // UI thread, so the download runs on a new thread and posts back. If the download
            // fails, imageFile is null and the share goes out as text only, while trace still
            // records the URL.
            new Thread(() -> {
                File imageFile = downloadToCache(activity, imageUrl);
                activity.runOnUiThread(() -> {
                    launchChooser(activity, title, imageFile);
                    trace(activity, title, imageUrl);
                });
            }).start();
        } else {
            File imageFile = new File(imageUrl);
            if (!imageFile.exists()) {
                LogUtil.Info.i(TAG, "Share image file not found: " + imageUrl);
                launchChooser(activity, title, null);
            } else {
                launchChooser(activity, title, imageFile);
            }
            trace(activity, title, imageUrl);
        }
    }

    private static void launchChooser(Activity activity, String title, File imageFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);

        // The image is attached only for a non-null file that exists; otherwise the intent stays
        // text/plain with just the title.
        if (imageFile != null && imageFile.exists()) {
            intent.setType("image/*");
            // The authority is the package name plus ".fileprovider", so package a.b gives
            // a.b.fileprovider. getUriForFile throws if the file is not under a path that the
            // provider shares.
            Uri uri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileprovider",
                    imageFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this grant the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Intent chooser = Intent.createChooser(intent, "Share to");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(chooser);
    }

    /**
     * Returns the downloaded file, or null on a non-2xx status, a null body or any exception, so
     * callers only need a null check. The name is "share_" plus the current milliseconds with a
     * .jpg suffix, whatever the content type.
     */
    private static File downloadToCache(Activity activity, String imageUrl) {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(imageUrl).build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                LogUtil.Info.i(TAG, "Download share image failed, http code: " + response.code());
                response.close();
                return null;
            }
            ResponseBody body = response.body();
            if (body == null) {
                LogUtil.Info.i(TAG, "Download share image failed, body is null");
                return null;
            }

            String fileName = "share_" + System.currentTimeMillis() + ".jpg";
            File outFile = new File(activity.getExternalCacheDir(), fileName);
            // Copies in 4096-byte chunks. If the copy fails, the partial file is deleted and the
            // exception is rethrown to the outer catch, which logs it and returns null. The body
            // is closed either way.
            try (InputStream inputStream = body.byteStream();
                 FileOutputStream fos = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
            } catch (Exception e) {
                outFile.delete();
                throw e;
            } finally {
                body.close();
            }
            return outFile;
        } catch (Exception e) {
            LogUtil.Info.i(TAG, "Download share image error: " + e.getMessage());
            return null;
        }
    }

    /**
     * The image part is added to the message only when imageUrl is non-null. The entry is logged
     * as GAME_LOG under the name openSystemShareView.
     */
    private static void trace(Activity activity, String title, String imageUrl) {
        String msg = imageUrl != null
                ? "System share succeeded, title: " + title + ", image: " + imageUrl
                : "System share succeeded, title: " + title;
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "openSystemShareView", msg);
    }
}
