/*
 * Stand-in for a tag-based event bus library: register(object) collects the object's
 * @Subscriber(tag = ...) methods (private ones and those of its superclasses too); post(event, tag)
 * calls each collected method whose tag matches and whose single parameter accepts the event (an
 * int parameter accepts an Integer event, and so on), on the main thread.
 */
package com.selrifen.v5.libs.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventBus {

    private static final String TAG = "EventBus";

    private static final EventBus defaultInstance = new EventBus();

    // Registered objects are held weakly: the callers register screens and never unregister
    // them, so the bus must not keep them alive.
    private final List<Registration> registrations = new ArrayList<>();

    public static EventBus getDefault() {
        return defaultInstance;
    }

    /**
     * An object that is already registered is not added twice, so each post reaches it once. An
     * object without @Subscriber methods is accepted and simply receives nothing.
     */
    public synchronized void register(Object subscriber) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Object registered = it.next().subscriber.get();
            if (registered == null) {
                it.remove();
            } else if (registered == subscriber) {
                return;
            }
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> type = subscriber.getClass(); type != null && !isFrameworkClass(type);
                type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        registrations.add(new Registration(subscriber, methods));
    }

    public synchronized void unregister(Object subscriber) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Object registered = it.next().subscriber.get();
            if (registered == null || registered == subscriber) {
                it.remove();
            }
        }
    }

    /**
     * A post made on the main thread is delivered before post returns, so subscribers see events in
     * the order they were posted and before the poster goes on (e.g. finishes its activity). A post
     * from another thread is handed to the main thread.
     */
    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        List<Registration> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(registrations);
        }
        for (Registration registration : snapshot) {
            Object subscriber = registration.subscriber.get();
            if (subscriber == null) {
                continue;
            }
            for (Method method : registration.methods) {
                if (method.getAnnotation(Subscriber.class).tag().equals(tag)
                        && boxed(method.getParameterTypes()[0]).isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // One failing subscriber (e.g. a screen that is already gone) must not keep
                        // the event from the others or break the poster.
                        Log.e(TAG, "Subscriber " + method + " failed for tag " + tag, e.getCause());
                    }
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private static final class Registration {
        final WeakReference<Object> subscriber;
        final List<Method> methods;

        Registration(Object subscriber, List<Method> methods) {
            this.subscriber = new WeakReference<>(subscriber);
            this.methods = methods;
        }
    }
}
