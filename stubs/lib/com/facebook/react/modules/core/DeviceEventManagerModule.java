// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule, only its
// nested RCTDeviceEventEmitter: there is no JS to hear device events, so the emitter records
// each emitted event (name and data) for whoever reads them.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {

    public static class RCTDeviceEventEmitter implements JavaScriptModule {

        public static class Event {
            public final String name;
            public final Object data;

            Event(String name, Object data) {
                this.name = name;
                this.data = data;
            }

            @Override
            public String toString() {
                return name + " " + data;
            }
        }

        private final List<Event> mEvents = new ArrayList<>();

        public synchronized void emit(String eventName, Object data) {
            mEvents.add(new Event(eventName, data));
        }

        /**
         * The events emitted so far, oldest first.
         */
        public synchronized List<Event> getEmittedEvents() {
            return new ArrayList<>(mEvents);
        }
    }
}
