package cc.cloudist.yuchaioa.utils;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus. Subscribers declare onEventMainThread(BusEvent), so events posted from any
 * thread (WebView bridges included) reach them on the main thread.
 */
public class BusProvider {

    private static final EventBus BUS = new EventBus() {
        // Some subscribers register again on every use; a second register is a no-op here.
        @Override
        public synchronized void register(Object subscriber) {
            if (!isRegistered(subscriber)) {
                super.register(subscriber);
            }
        }
    };

    public static EventBus getInstance() {
        return BUS;
    }

    public static class BusEvent {
        public int eventId;
        public Bundle data;

        public BusEvent(int eventId, Bundle data) {
            this.eventId = eventId;
            this.data = data;
        }
    }
}
