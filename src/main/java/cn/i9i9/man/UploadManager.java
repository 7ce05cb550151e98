/*
 * Runs the periodic upload of queued records on one background thread. upload picks a delay from
 * the network type: 60 s on mobile data, 30 s on Wi-Fi, or 30 s whenever default mode is set. When
 * none of these applies it stops the schedule; otherwise it reschedules a task whose first run
 * comes 20 s later. Each run reads the unsent entities, authenticates through OkHttpUtils when no
 * valid token is held, posts them, and deletes them from the queue only after a successful upload.
 */
package cn.i9i9.man;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 上传数据管理类
 */
class UploadManager {

    /**
     * Delays are in seconds.
     */
    private static final long DELAY_34G = 60L;
    private static final long DELAY_WIFI = 30L;

    private static UploadManager uploadManager;
    /**
     * When true, upload uses the Wi-Fi delay even when neither mobile data nor Wi-Fi is detected.
     */
    private boolean isDef = false;


    static UploadManager getInstance() {
        if (uploadManager == null) {
            synchronized (UploadManager.class) {
                uploadManager = new UploadManager();
            }
        }
        return uploadManager;
    }

    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture<?> scheduledFuture;

    private UploadManager() {

    }

    public void setDefault(boolean b) {
        isDef = b;
    }

    /**
     * Schedules only when no task is running, whereas checkNetworkOrStart always re-evaluates so
     * that a network change can switch the delay.
     */
    public synchronized void checkOrStart() {
        if (scheduledFuture == null || scheduledFuture.isCancelled()) {
            upload();
        }
    }

    public synchronized void checkNetworkOrStart() {
        upload();
    }

    public void upload() {
        try {
            // The call serves only as a check: if it throws, nothing is scheduled.
            ManService.getInstance();
        } catch (Exception e) {
            return;
        }
        long delayTime = -1;
        if (ManService.getInstance().getConstants().is34G()) {
            delayTime = DELAY_34G;
        } else if (ManService.getInstance().getConstants().isWifi()) {
            delayTime = DELAY_WIFI;
        }
        if (isDef) {
            delayTime = DELAY_WIFI;
        }
        if (delayTime == -1) {
            stop();//不符合后台上传条件 立即停止
        } else {
            // getDelay is the time left until the next run, truncated to seconds, so the existing
            // task is kept only when that value equals delayTime exactly; otherwise it is
            // cancelled and rescheduled.
            if (scheduledFuture != null && scheduledFuture.getDelay(TimeUnit.SECONDS) == delayTime) {
                return;
            }
            stop();
            // A fixed delay counts from the end of each run, so a slow upload pushes the next one
            // back instead of overlapping it on the single thread.
            scheduledFuture = scheduledThreadPoolExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // Catching everything here also keeps the executor from suppressing later runs
                    // after one run throws.
                    try {
                        List<ManEntity> manEntities = ManQueueManager.getInstance().queryNotUploadedList();
                        if (manEntities == null || manEntities.size() == 0) {//为空时不上传
                        } else {
                            boolean flag = false;
                            if (OkHttpUtils.getInstance().isAuth()) {
                                flag = OkHttpUtils.getInstance().work(manEntities);
                            } else {
                                if (OkHttpUtils.getInstance().auth()) {
                                    flag = OkHttpUtils.getInstance().work(manEntities);
                                }
                            }
                            if (flag) {//flag:true 成功  false 失败
                                // A failed batch is not deleted, so it is sent again on the next
                                // run.
                                ManQueueManager.getInstance().deleteUploadedList(manEntities);
                            }

                        }
                    } catch (Exception ignore) {

                    }
                }
            }, 20, delayTime, TimeUnit.SECONDS);
        }
    }

    public synchronized void stop() {
        if (scheduledFuture != null) {
            // cancel(true) interrupts an upload that is in progress.
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }
}
