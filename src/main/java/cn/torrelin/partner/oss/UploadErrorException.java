/*
 * Unchecked exception carrying an upload failure message to Rx subscribers.
 */
package cn.torrelin.partner.oss;

public class UploadErrorException extends RuntimeException {
    public UploadErrorException(String message) {
        super(message);
    }
}
