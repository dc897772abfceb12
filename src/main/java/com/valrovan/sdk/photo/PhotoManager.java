/*
 * Lets a host Activity get an image or file from the gallery, the camera or a document picker, and
 * turns the chosen content into a local file whose path is handed to a PhotoCallback. getPhotoUris
 * and takePhoto store the callback and either launch the picker or camera at once or first ask for
 * a runtime permission. The host must forward its permission and activity results to
 * onRequestPermissionsResult and onActivityResult, which resume the flow. saveImg copies the
 * chosen URI on a shared background pool and posts the result back to the main thread, where the
 * callback is delivered only if it is still the pending one.
 */
package com.valrovan.sdk.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valrovan.sdk.jsbridge.filechoose.Configs;
import com.valrovan.sdk.jsbridge.filechoose.FileUtil;
import com.valrovan.sdk.jsbridge.filechoose.ImageUtil;
import com.valrovan.sdk.jsbridge.filechoose.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoManager {
    private static final String TAG = PhotoManager.class.getSimpleName();

    /**
     * Host activity used to check permissions, launch intents and open the content resolver;
     * onDestroy sets it to null.
     */
    private Activity mActivity;

    /**
     * The single pending request: each getPhotoUris or takePhoto call overwrites it, and every
     * path that reports a result clears it afterwards, so a later delivery for the same request is
     * dropped.
     */
    private PhotoCallback mPhotoCallback;

    // 请求相册权限码
    private static final int REQUEST_PERMISSIONS_ALBUM = 1052945;
    // 请求相机权限码
    private static final int REQUEST_PERMISSIONS_CAMERA = 1057314;
    // 请求文件权限码
    private static final int REQUEST_PERMISSIONS_FILE = 1061683;

    // 请求相册码
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    // 请求相机码
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;
    // 请求文件码
    private static final int REQUEST_CODE_PICK_FILE = 3;

    /**
     * Kept so onActivityResult can hand the launched intent, together with the returned data, to
     * ImageUtil.getPickImageUri.
     */
    private Intent pickImageIntent;

    // 拍照图片的 uri
    private Uri captureImageUri;

    /**
     * Bound to the main looper so the callback runs on the main thread, the same thread that reads
     * and clears mPhotoCallback in saveImg.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the absolute path of the copied file and its name; both are null on cancel or
     * failure, and localPath alone is null when the copy fails.
     */
    public interface PhotoCallback {
        void result(String localPath, String imageName);
    }

    public PhotoManager(final Activity activity) {
        mActivity = activity;
    }

    /**
     * The permission checked depends on the API level: READ_MEDIA_IMAGES from API 33,
     * READ_EXTERNAL_STORAGE from API 26 to 32, and no runtime check below 26.
     */
    public void getPhotoUris(PhotoCallback callback){
        mPhotoCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_MEDIA_IMAGES)) {
                try {
                    pickImageIntent = ImageUtil.choosePicture();
                    mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
                    restoreUploadMsg();
                }
            } else {
                // The picker is not launched here; the album branch of onRequestPermissionsResult
                // launches it once the host forwards the permission result.
                PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_ALBUM, Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (PermissionUtil.isPermissionValid(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                try {
                    pickImageIntent = ImageUtil.choosePicture();
                    mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
                    restoreUploadMsg();
                }
            } else {
                PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_ALBUM, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            // Below API 26 no runtime permission is checked before the picker is launched.
            try {
                pickImageIntent = ImageUtil.choosePicture();
                mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
                restoreUploadMsg();
            }
        }
    }

    /**
     * The camera branch of onRequestPermissionsResult takes the picture, at once when the camera
     * is already allowed.
     */
    public void takePhoto(PhotoCallback callback) {
        mPhotoCallback = callback;
        if (PermissionUtil.isPermissionValid(mActivity, Manifest.permission.CAMERA)) {
            onRequestPermissionsResult(REQUEST_PERMISSIONS_CAMERA, new String[0], new int[0]);
        } else {
            PermissionUtil.requestPermissions(mActivity, REQUEST_PERMISSIONS_CAMERA, Manifest.permission.CAMERA);
        }
    }

    /**
     * 重置上传回调
     */
    private void restoreUploadMsg() {
        // Reports (null, null) so the caller is not left waiting, then clears the field; does
        // nothing if no request is pending.
        if (mPhotoCallback != null) {
            mPhotoCallback.result(null, null);
            mPhotoCallback = null;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
            // Request codes not listed here are ignored.
            switch (requestCode) {
                case REQUEST_PERMISSIONS_ALBUM:
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_ALBUM");
                    // A null callback means onDestroy ran or a result was already delivered, so
                    // nothing is launched.
                    if (mPhotoCallback != null) {
                        try {
                            pickImageIntent = ImageUtil.choosePicture();
                            mActivity.startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
                            Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            restoreUploadMsg();
                        }
                    } else {
                        Log.i(TAG, "requestPermissions null");
                    }
                    break;

                case REQUEST_PERMISSIONS_CAMERA:
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_CAMERA");
                    if (mPhotoCallback != null) {
                        try {
                            // If the cache folder is missing and cannot be created, the caller
                            // gets (null, null) and the camera is not started.
                            String folder = FileUtil.getImageCachePath(mActivity);
                            File folderFile = new File(folder);
                            if (!folderFile.exists()) {
                                if (!folderFile.mkdirs()) {
                                    restoreUploadMsg();
                                    return;
                                }
                            }
                            // 用于保存调用相机拍照后所生成的文件
                            File file = new File(folder, System.currentTimeMillis() + ".jpg");
                            Log.i(TAG, "captureImageFile path: " + file.getAbsolutePath());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                captureImageUri = FileProvider.getUriForFile(mActivity,
                                        Configs.getFileProvider(mActivity), file);
                            } else {
                                captureImageUri = Uri.fromFile(file);
                            }
                            // The camera writes to captureImageUri, and onActivityResult reads the
                            // photo back from that field rather than from the result intent.
                            ImageUtil.takePicture(mActivity, captureImageUri, REQUEST_CODE_TAKE_PHOTO);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
                            restoreUploadMsg();
                        }
                    } else {
                        Log.i(TAG, "requestPermissions null");
                    }
                    break;
                case REQUEST_PERMISSIONS_FILE:
                    Log.i(TAG, "requestPermissions REQUEST_PERMISSIONS_FILE");
                    if (mPhotoCallback!=null){
                        // Opens a chooser for any MIME type; CATEGORY_OPENABLE limits it to items
                        // that can be opened as a stream, which copyUriToFile needs.
                        Intent intent = new Intent("android.intent.action.GET_CONTENT");
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        mActivity.startActivityForResult(intent,REQUEST_CODE_PICK_FILE);
                    }else {
                        Log.i(TAG, "requestPermissions null");
                    }
                    break;
            }
        } catch (Throwable t) {
            // Errors here are only logged, so the callback stays pending.
            t.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.i(TAG, "onActivityResult");
        try {
            // Any non-OK result, whatever its request code, clears the pending callback with
            // (null, null); OK results with an unlisted code are ignored.
            if (Activity.RESULT_OK == resultCode) {
                switch (requestCode) {
                    case REQUEST_CODE_PICK_IMAGE:
                        // 获取图片 uri
                        Uri albumImageUri = ImageUtil.getPickImageUri(data, pickImageIntent);

                        if (albumImageUri != null) {
                            Log.i(TAG, "mPhotoCallback.result.REQUEST_CODE_PICK_IMAGE");
                            saveImg(albumImageUri);
                        } else {
                            Toast.makeText(mActivity, "Failed to get image.", Toast.LENGTH_SHORT).show();
                            restoreUploadMsg();
                        }
                        break;
                    case REQUEST_CODE_PICK_FILE:
                        // 获取图片 uri
                        if (null != data) {
                            Uri fileUri = data.getData();
                            if (null != fileUri) {
                                Log.i(TAG, "Uri path: "+fileUri.getPath());
                                Log.i(TAG, "mPhotoCallback.result.REQUEST_CODE_PICK_FILE");
                                saveImg(fileUri);
                            } else {
                                restoreUploadMsg();
                            }
                        } else {
                            restoreUploadMsg();
                        }
                        break;
                    case REQUEST_CODE_TAKE_PHOTO:
                        Log.i(TAG, "mPhotoCallback.result.REQUEST_CODE_TAKE_PHOTO");
                        // The photo is read back from the URI stored when the camera was launched.
                        saveImg(captureImageUri);
                        break;
                }
            } else {
                restoreUploadMsg();
            }
        } catch (Throwable t) {
            // Errors are only logged and the callback stays pending.
            t.printStackTrace();
        }
    }

    /**
     * Shared by all instances; a cached pool creates threads as needed, so copies from several
     * instances can run at once.
     */
    private final static ExecutorService sIOExecutor = Executors.newCachedThreadPool();

    private void saveImg(final Uri uri) {
        // Copies the fields on the calling thread so the background task is unaffected when
        // onDestroy later nulls them.
        final Activity activity = mActivity;
        final PhotoCallback callback = mPhotoCallback;
        if (activity == null || callback == null) return;

        // The name is fixed apart from its extension, e.g. "photo_util.png" for a PNG, so each
        // copy overwrites the file of the same type from the previous one.
        final String fileName = "photo_util" + resolveExtension(activity,uri);
        sIOExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String localPath = copyUriToFile(activity, uri, fileName);

                // If the activity is finishing or destroyed, no callback is delivered and
                // mPhotoCallback is left as it was.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    Log.w(TAG, "Activity dead, discard callback");
                    return;
                }

                // localPath may be null when the copy failed; it is still delivered together with
                // fileName.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 重新校验：在此期间可能 PhotoManager 被 onDestroy 了
                        if (mPhotoCallback == callback) {
                            callback.result(localPath, fileName);
                            mPhotoCallback = null;
                        }
                    }
                });
            }
        });
    }

    // content:// / file:// 任意 Uri → 真实文件路径
    private String copyUriToFile(Activity activity, Uri uri, String fileName) {
        // Falls back to the internal cache dir when getExternalFilesDir returns null, which it
        // does when shared storage is unavailable.
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) dir = activity.getCacheDir();

        // Writing to a .tmp file first means the target name only ever points to a completely
        // copied file.
        File tmpFile = new File(dir, fileName + ".tmp");
        File targetFile = new File(dir, fileName);

        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(tmpFile)) {

            // A null stream from the resolver yields a null path.
            if (in == null) return null;

            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();

            // 原子重命名：tmp → 最终文件
            if (targetFile.exists()) targetFile.delete();
            // An existing target is deleted first because File.renameTo may fail when the
            // destination exists, depending on the platform.
            if (!tmpFile.renameTo(targetFile)) {
                Log.e(TAG, "Rename failed");
                return null;
            }
            return targetFile.getAbsolutePath();

        } catch (IOException e) {
            Log.e(TAG, "Copy failed", e);
            // Removes the partial temp file so a failed copy leaves nothing behind.
            tmpFile.delete();
            return null;
        }
    }

    private String resolveExtension(Activity activity,Uri uri) {
        String mime = activity.getContentResolver().getType(uri);
        if (mime != null) {
            if (mime.contains("png")) return ".png";
            if (mime.contains("webp")) return ".webp";
        }
        return ".jpg"; // 默认 jpg
    }

    public void onDestroy() {
        // A copy already running in saveImg still completes, but its posted result is dropped
        // because mPhotoCallback no longer equals the captured callback.
        mActivity = null;
        mPhotoCallback = null;
    }
}
