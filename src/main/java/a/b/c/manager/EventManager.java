package a.b.c.manager;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Process-wide event bus over Otto; subscribers take an Update in a @Subscribe method.
 */
public class EventManager {

    private static final EventManager INSTANCE = new EventManager();
    private final Bus mBus = new Bus(ThreadEnforcer.ANY);

    public static EventManager get() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        mBus.post(event);
    }

    public static Update newUpdate(Class<?> from, Class<?> to) {
        return newUpdate(from, to, null);
    }

    public static Update newUpdate(Class<?> from, Class<?> to, Object object) {
        Update update = new Update();
        update._fromClass = from;
        update._toClass = to;
        update._object = object;
        return update;
    }

    /** Sent from _fromClass to _toClass, with an optional payload. */
    public static class Update {
        public Class<?> _fromClass;
        public Class<?> _toClass;
        public Object _object;
    }
}
