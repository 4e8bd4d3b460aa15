/*
 * Registers the test object on the bus from EventManager.get(), posts an Update built by newUpdate
 * and reads its class and payload fields back. It then unregisters and checks that a second post
 * is not delivered.
 */
package a.b.c.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.squareup.otto.Subscribe;

import org.junit.Test;

public class EventManagerTest {

    private EventManager.Update received;

    @Subscribe
    public void eventUpdate(EventManager.Update update) {
        received = update;
    }

    @Test
    public void updateReachesItsSubscriberUntilUnregistered() {
        EventManager.get().register(this);
        EventManager.get().post(EventManager.newUpdate(String.class, EventManagerTest.class, 1));
        assertEquals(String.class, received._fromClass);
        assertEquals(EventManagerTest.class, received._toClass);
        assertEquals(1, (int) received._object);

        EventManager.get().unregister(this);
        received = null;
        EventManager.get().post(EventManager.newUpdate(String.class, EventManagerTest.class));
        assertNull(received);
    }
}
