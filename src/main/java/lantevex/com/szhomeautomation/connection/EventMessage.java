/*
 * Carries one event posted on EventBus: a receiver label (eventType), a numeric messageType, and a
 * payload held either in a Bundle or as a plain Object, plus an optional error text. The
 * overloaded package-private constructors pick the payload slot by argument type, so a String
 * message and an int resource id both land in the Bundle under the same key, while other objects
 * go to eventData. The getters for eventType and exception turn null into an empty string.
 */
package lantevex.com.szhomeautomation.connection;

import android.os.Bundle;

public class EventMessage {
    /**
     * Shared by the String and int constructors, so only one of getMessage or getStrId matches
     * what was stored; Bundle returns its default, null or 0, for the other.
     */
    private static final String KEY_STRING = "string_message";
    private String eventType;
    private int messageType;
    private Bundle bundle;
    private Object eventData;
    private String exception;

    public EventMessage() {

    }

    EventMessage(String eventType, int messageType) {
        this.eventType = eventType;
        this.messageType = messageType;

    }

    EventMessage(String eventType, int messageType, Bundle bundle) {
        this.eventType = eventType;
        this.messageType = messageType;

        this.bundle = bundle;
    }

    EventMessage(String eventType, int messageType, String message) {
        this.eventType = eventType;
        this.messageType = messageType;

        bundle = new Bundle();
        bundle.putString(KEY_STRING, message);
    }

    EventMessage(String eventType, int messageType, int strId) {
        this.eventType = eventType;
        this.messageType = messageType;

        bundle = new Bundle();
        bundle.putInt(KEY_STRING, strId);
    }

    EventMessage(String eventType, int messageType, Object eventData) {
        this.eventType = eventType;
        this.messageType = messageType;

        this.eventData = eventData;
    }

    EventMessage(String eventType, int messageType, Object eventData, String exception) {
        this.eventType = eventType;
        this.messageType = messageType;

        this.eventData = eventData;
        this.exception = exception;
    }

    public String getException() {
        return exception == null?"":exception;
    }

    /**
     * Returns 0 both when no bundle exists and when the key is absent.
     */
    public int getStrId() {
        return bundle != null ? bundle.getInt(KEY_STRING) : 0;
    }

    public String getMessage() {
        return bundle != null ? bundle.getString(KEY_STRING) : null;
    }

    public Object getEventData() {
        return eventData;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }


    public String getEventType() {
        return eventType == null ? "" : eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
