/*
 * Copies an asset path out of the app's assets into the file system, calling itself for each
 * child. An asset path with a non-empty listing is treated as a directory and mirrored with
 * mkdirs. Any other asset path is streamed into a file, and a file already at the target is left
 * as it is.
 */
package cn.torrelin.partner.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {

    /**
     * 将assets中的文件或目录拷贝到目标路径，已存在的文件不覆盖
     * @param context
     * @param assetsFilePath  assets目录下的文件路径
     * @param targetFilePath  要拷贝的文件路径
     */
    public static void copyFilesFromAssets(Context context, String assetsFilePath, String targetFilePath) {
        try {
            String fileNames [] = context.getAssets().list(assetsFilePath);
            // An empty listing, whether or not the asset path exists, is handled as a single file
            // by the branch below.
            if (fileNames.length > 0) {//如果是目录
                File file = new File(targetFilePath);
                file.mkdirs();//创建目标目录
                for (String fileName : fileNames) {
                    // Child paths are joined with "/" on both sides, so asset "db" holding "a.txt"
                    // copies to targetFilePath + "/a.txt".
                    copyFilesFromAssets(context,assetsFilePath + "/" + fileName,targetFilePath + "/" + fileName);
                }

            } else {//如果是文件
                InputStream is = context.getAssets().open(assetsFilePath);
                File file = new File(targetFilePath);
                // Skipping existing files means repeated calls never overwrite earlier copies.
                if (file.exists()) {
                    return;
                } else {
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    // read returns how many bytes it filled (up to 1024) and -1 at end of stream,
                    // so only byteCount bytes are written each pass.
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                    is.close();
                    fos.close();
                }
            } 
        }  catch ( Exception e) {
            // Every exception is only printed, so the caller cannot tell whether the copy
            // finished.
            e.printStackTrace();
        }
    }

}
