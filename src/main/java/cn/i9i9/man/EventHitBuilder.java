/*
 * Builds a custom event record through chained setters and queues it on send; any field not set
 * goes as null.
 */
package cn.i9i9.man;

import java.util.Map;

/**
 * Custom event records.
 */
public class EventHitBuilder {
    private String pageName, eventName, eventPageName;
    private Map<String, String> properties;

    public EventHitBuilder setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    public EventHitBuilder setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public EventHitBuilder setEventPageName(String eventPageName) {
        this.eventPageName = eventPageName;
        return this;
    }

    public EventHitBuilder setProperties(Map<String, String> properties) {
        this.properties = properties;
        return this;
    }

    public void send() {
        // The page name becomes the record's page, the event name arg1 and the event page name
        // arg2; arg3 is always null.
        ManQueueManager.hit("event", pageName, eventName, eventPageName, null, properties);
    }
}
