/*
 * Maps an image file's EXIF orientation tag to clockwise degrees and back. It reads the tag as 0,
 * 90, 180 or 270, and writes one of those degree values into the file.
 */
package cn.torrelin.partner.oss;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifInterfaceUtil {

    /**
     * Returns 0 for a normal orientation, for any unlisted orientation value such as the flipped
     * ones, and when the file can't be read. For example, ORIENTATION_ROTATE_270 gives 270.
     */
    public static int readPictureDegree(String filePath) {
        int tag = 0;
        try {
            int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    tag = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    tag = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    tag = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return tag;
    }

    public static void SavePictureDegree(String filePath, int degree) {
        try {
            ExifInterface ei = new ExifInterface(filePath);
            switch (degree){
                // A degree of 0, or any degree not listed, leaves the existing tag untouched
                // rather than resetting it to normal, yet saveAttributes still runs.
                case 0:
                    break;
                case 90:
                    ei.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
                    break;
                case 180:
                    ei.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_180));
                    break;
                case 270:
                    ei.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_270));
                    break;
                default:
            }
            // Writes the attributes back into the file, and an IOException is swallowed, so the
            // caller gets no signal of failure.
            ei.saveAttributes();
        } catch (IOException e) {
        }
    }

}
