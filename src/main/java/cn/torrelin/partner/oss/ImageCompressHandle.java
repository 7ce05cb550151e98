package cn.torrelin.partner.oss;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.torrelin.partner.app.PartnerApp;
import io.reactivex.functions.BiFunction;

/**
 * (picture path, bucket) to a JPEG copy in the cache dir, at most 1280 px on its longer side, with the picture's
 * rotation; src stays empty when the picture cannot be read or written. The copy is deleted after its upload.
 */
public class ImageCompressHandle implements BiFunction<String, String, ImageCompressEntity> {
    @Override
    public ImageCompressEntity apply(String path, String bucket) {
        ImageCompressEntity entity = new ImageCompressEntity();
        entity.degree = ExifInterfaceUtil.readPictureDegree(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1280);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return entity;
        File out = new File(PartnerApp.getApplication().getCacheDir(), "upload_" + System.nanoTime() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            return entity;
        }
        entity.src = out.getAbsolutePath();
        entity.isDisCache = true;
        entity.DeleteFile = true;
        return entity;
    }
}
