/*
 * Upload callbacks: progress, the resulting file URL, or an error message.
 */
package cn.torrelin.partner.oss;

public interface UploadObserver {

    void onNext(int progress);

    void onCompleted(String fileUrl);

    void onError(String error);
}
