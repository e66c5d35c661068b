// Stand-in for Forge's EventBus: listeners kept by priority; each event goes to the listeners of its type and supertypes.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Class<?>, List<Listener>> listenersByType = new ConcurrentHashMap<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        Class<?> eventType = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (eventType == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(eventType)) {
            throw new IllegalArgumentException("Cannot resolve the event type of listener " + consumer);
        }
        addListener(eventType, priority, false, consumer);
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // Annotated methods whose static-ness doesn't match the target are skipped silently;
            // Forge's EventBus throws IllegalArgumentException for them instead.
            if (subscribe != null && Modifier.isStatic(method.getModifiers()) == isClass) {
                registerMethod(isClass ? null : target, method, subscribe);
            }
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listenersFor(event.getClass())) {
            if (!event.isCanceled() || listener.receiveCanceled()) {
                listener.handler().accept(event);
            }
        }
        return event.isCanceled();
    }

    private void registerMethod(Object owner, Method method, SubscribeEvent subscribe) {
        Class<?>[] parameters = method.getParameterTypes();
        if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
            throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take exactly one Event");
        }
        method.setAccessible(true);
        addListener(parameters[0], subscribe.priority(), subscribe.receiveCanceled(), event -> invoke(owner, method, event));
    }

    private static void invoke(Object owner, Method method, Object event) {
        try {
            method.invoke(owner, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void addListener(Class<?> eventType, EventPriority priority, boolean receiveCanceled,
            Consumer<?> handler) {
        listeners.add(new Listener(eventType, priority, receiveCanceled, (Consumer<Event>) handler));
        listeners.sort(Comparator.comparing(Listener::priority));
        listenersByType.clear();
    }

    private List<Listener> listenersFor(Class<?> eventType) {
        List<Listener> found = listenersByType.get(eventType);
        if (found != null) {
            return found;
        }
        synchronized (this) {
            found = listeners.stream().filter(listener -> listener.eventType().isAssignableFrom(eventType)).toList();
            listenersByType.put(eventType, found);
            return found;
        }
    }

    private record Listener(Class<?> eventType, EventPriority priority, boolean receiveCanceled,
            Consumer<Event> handler) {
    }
}
