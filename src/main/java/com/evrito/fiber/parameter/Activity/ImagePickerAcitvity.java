/*
 * Starts the camera so it writes a full-size photo into one fixed cache file, shared with the
 * camera app through a FileProvider Uri, and turns that file into a new JPEG once the camera
 * returns. onCreate reads every option first and launches the camera only on a fresh start.
 * onActivityResult hands off to saveImage, which decodes the file, applies the EXIF turn, then the
 * optional centre crop, then the optional downscale, and writes a timestamped copy. The activity
 * finishes on every result, with RESULT_OK and a "path" Uri only when a file was written.
 */
package com.evrito.fiber.parameter.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the camera (image_picker_option 0), crops it to the locked aspect ratio and
 * scales it down to the maximum width and height when asked, saves it as a JPEG in the cache and
 * returns its file Uri as extra "path".
 */
public class ImagePickerAcitvity extends AppCompatActivity {
    static final int REQUEST_IMAGE_CAPTURE = 0;
    File cameraFile;
    boolean lockAspectRatio, setBitmapMaxWidthHeight;
    int aspectRatioX, aspectRatioY, bitmapMaxWidth, bitmapMaxHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        lockAspectRatio = intent.getBooleanExtra("lock_aspect_ratio", false);
        aspectRatioX = intent.getIntExtra("aspect_ratio_x", 1);
        // The key uses a capital Y, so callers must send exactly "aspect_ratio_Y", as the
        // attendance screen does.
        aspectRatioY = intent.getIntExtra("aspect_ratio_Y", 1);
        setBitmapMaxWidthHeight = intent.getBooleanExtra("set_bitmap_max_width_height", false);
        bitmapMaxWidth = intent.getIntExtra("max_width", 1000);
        bitmapMaxHeight = intent.getIntExtra("max_height", 1000);
        // A fixed name, so the camera's file is found again if this activity is recreated.
        cameraFile = new File(getCacheDir(), "camera_capture.jpg");
        // On recreation the camera request is already pending, so launching again would open a
        // second camera; its result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        if (intent.getIntExtra("image_picker_option", -1) == 0) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "com.evrito.fiber.parameter.provider", cameraFile));
            // The camera app needs write access to the content Uri to store the photo there.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
        } else {
            // Any option other than 0 ends at once with no data.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled is the default, so a user backing out, a failed decode or an IOException all
        // return RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                File saved = saveImage();
                if (saved != null) {
                    setResult(RESULT_OK, new Intent().putExtra("path", Uri.fromFile(saved)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private File saveImage() throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(cameraFile.getPath());
        // Null when the capture file is missing or cannot be decoded, for example when the camera
        // closed without writing it.
        if (bitmap == null) {
            return null;
        }
        // Cameras often record the turn in EXIF instead of turning the pixels.
        int rotation = new ExifInterface(cameraFile.getPath()).getRotationDegrees();
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (lockAspectRatio) {
            // The widest crop that fits the source. For 4000x3000 at 1:1, width = min(4000, 3000)
            // = 3000, height = 3000, offsets 500 and 0. Integer division truncates, so the crop
            // can be a pixel short of the exact ratio.
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectRatioX / aspectRatioY);
            int height = width * aspectRatioY / aspectRatioX;
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        if (setBitmapMaxWidthHeight && (bitmap.getWidth() > bitmapMaxWidth || bitmap.getHeight() > bitmapMaxHeight)) {
            // The smaller factor keeps both sides in bounds while keeping the shape: a 3000x3000
            // image with limits 720x1280 gives min(0.24, 0.4267) = 0.24, so the result is 720x720.
            float ratio = Math.min((float) bitmapMaxWidth / bitmap.getWidth(), (float) bitmapMaxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
        }
        // Each save gets a new name, because camera_capture.jpg is overwritten by the next
        // capture.
        File saved = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(saved);
        // JPEG quality 90; the stream is closed only if compress returns without throwing.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return saved;
    }
}
