/*
 * Builds the intents for picking a gallery image and for a camera capture, and reads the picked
 * image's Uri back from the picker's result; takePicture launches the capture itself for the
 * caller's request code.
 */
package com.valrovan.sdk.jsbridge.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {

    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * The picked image's Uri from the picker's result, or null when it gave none.
     */
    public static Uri getPickImageUri(Intent resultData, Intent pickIntent) {
        if (resultData == null) {
            return null;
        }
        if (resultData.getData() != null) {
            return resultData.getData();
        }
        // Without a data Uri the result may carry the pick as clip data: its first item is used,
        // and an empty clip gives null.
        return resultData.getClipData() != null && resultData.getClipData().getItemCount() > 0
                ? resultData.getClipData().getItemAt(0).getUri() : null;
    }

    public static void takePicture(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
