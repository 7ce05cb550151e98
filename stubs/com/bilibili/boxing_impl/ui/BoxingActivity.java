// Stand-in for Boxing 1.0 (not served here): only the members this app calls.
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Hands off to the system image picker (with the camera offered too when the config asks), copies
 * the chosen image into the cache dir and returns its path in the Boxing result.
 */
public class BoxingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        BoxingConfig config = (BoxingConfig) getIntent().getSerializableExtra(Boxing.EXTRA_CONFIG);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        if (config != null && config.isNeedCamera())
            pick = Intent.createChooser(pick, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = resultCode == RESULT_OK && data != null ? save(data) : null;
        if (path == null) setResult(RESULT_CANCELED);
        else {
            ArrayList<BaseMedia> medias = new ArrayList<>();
            medias.add(new BaseMedia(path));
            setResult(RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, medias));
        }
        finish();
    }

    /** Writes the picked content, or the camera's thumbnail, to a new cache file; null on failure. */
    private String save(Intent data) {
        Uri uri = data.getData();
        if (uri != null && "file".equals(uri.getScheme())) return uri.getPath();
        File file = new File(getCacheDir(), "boxing_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (uri == null) {
                Bitmap thumb = data.getParcelableExtra("data");
                if (thumb == null || !thumb.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
            } else try (InputStream in = getContentResolver().openInputStream(uri)) {
                if (in == null) return null;
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
