package gr.lanvalin.notevault3lite.bus;

import com.squareup.otto.Bus;

/**
 * The app's single Otto bus. Subscribers register while they exist and unregister when they go.
 */
public class EventBus {

    private static final Bus BUS = new Bus();

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }
}
