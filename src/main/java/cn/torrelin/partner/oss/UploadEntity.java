/*
 * Pairs an upload's resulting key or URL with its batch position.
 */
package cn.torrelin.partner.oss;

public class UploadEntity {
    public int index;
    public String key;

    public UploadEntity(int index, String key) {
        this.index = index;
        this.key = key;
    }
}
