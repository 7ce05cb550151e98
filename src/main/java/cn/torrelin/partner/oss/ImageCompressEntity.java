/*
 * Plain holder describing one image for compression: source path, rotation degree and two flags.
 */
package cn.torrelin.partner.oss;

public class ImageCompressEntity {
    public boolean DeleteFile;
    public String src;
    public int degree;
    public boolean isDisCache;
}
