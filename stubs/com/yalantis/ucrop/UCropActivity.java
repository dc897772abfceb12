// Stands in for uCrop's crop screen: crops the centre of the picture to the asked ratio, scales it down to the maximum size and writes it as JPEG to the output Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap source;
            try (InputStream is = getContentResolver().openInputStream(in.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
                source = BitmapFactory.decodeStream(is);
            }
            int w = source.getWidth();
            int h = source.getHeight();
            float rx = in.getFloatExtra("ratioX", 0);
            float ry = in.getFloatExtra("ratioY", 0);
            if (rx > 0 && ry > 0) {
                if (w * ry > h * rx) {
                    w = Math.max(1, Math.round(h * rx / ry));
                } else {
                    h = Math.max(1, Math.round(w * ry / rx));
                }
            }
            float scale = Math.min(1f, Math.min(in.getIntExtra("maxWidth", w) / (float) w, in.getIntExtra("maxHeight", h) / (float) h));
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            try (OutputStream os = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            // Only the output Uri is returned; uCrop also returns the crop's width, height and
            // aspect ratio.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            // A failure is only logged and ends as RESULT_CANCELED, where uCrop returns
            // UCrop.RESULT_ERROR with the error in UCrop.EXTRA_ERROR.
            Log.e("UCropActivity", "crop failed", e);
        }
        finish();
    }
}
