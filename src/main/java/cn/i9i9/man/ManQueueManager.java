/*
 * Holds analytics records in memory, in arrival order, until they are uploaded. hit builds a
 * record and appends it, then asks UploadManager to check or start an upload. The uploader reads
 * batches and deletes what it sent.
 */
package cn.i9i9.man;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * In-memory queue of records waiting for upload; UploadManager drains it.
 */
class ManQueueManager {
    private static final ManQueueManager INSTANCE = new ManQueueManager();
    private final List<ManEntity> queue = new ArrayList<>();

    static ManQueueManager getInstance() {
        return INSTANCE;
    }

    /**
     * Queues one record; does nothing before ManService.init.
     */
    static void hit(String eventId, String page, String arg1, String arg2, String arg3, Map<String, String> args) {
        if (ManService.instance == null) return;
        PushMessage m = new PushMessage();
        m.event_id = eventId;
        m.page = page;
        m.arg1 = arg1;
        m.arg2 = arg2;
        m.arg3 = arg3;
        // Properties go as one JSON string, or null when there are none.
        m.args = args == null ? null : GsonUtil.toJson(args);
        // Locks the same object that the synchronized methods below lock, because INSTANCE is the
        // only instance.
        synchronized (INSTANCE) {
            INSTANCE.queue.add(new ManEntity(m));
        }
        UploadManager.getInstance().checkOrStart();
    }

    synchronized List<ManEntity> queryNotUploadedList() {
        // A copy of at most the 100 oldest records, so the caller can work on it while new hits
        // are added.
        return new ArrayList<>(queue.subList(0, Math.min(queue.size(), 100)));
    }

    synchronized void deleteUploadedList(List<ManEntity> list) {
        // ManEntity has no equals of its own, so the records are matched by identity. Only the
        // records handed out are removed; ones queued since then stay.
        queue.removeAll(list);
    }
}
