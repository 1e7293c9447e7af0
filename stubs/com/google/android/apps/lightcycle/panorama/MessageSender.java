// Stand-in for the LightCycle capture library's MessageSender: passes (what, value, text) messages to its subscribers.
package com.google.android.apps.lightcycle.panorama;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageSender {
    public interface MessageSubscriber {
        void message(int what, float value, String text);
    }

    private final List<MessageSubscriber> subscribers = new CopyOnWriteArrayList<MessageSubscriber>();

    public void subscribe(MessageSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void notifyAll(int what, float value, String text) {
        for (MessageSubscriber subscriber : subscribers) {
            subscriber.message(what, value, text);
        }
    }
}
