/*
 * Routes posted events to annotated methods of registered objects through one serialized
 * PublishSubject. register() finds the one-parameter @Subscribe methods of the object's class and
 * superclasses and subscribes each to the subject, filtered by its parameter type; unregister()
 * disposes that object's CompositeDisposable. post() runs the receivers synchronously on the
 * posting thread, and an event posted while nobody listens is dropped because a PublishSubject
 * replays nothing.
 */
package bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's one event bus. register() subscribes every @Subscribe method of an object to the
 * events of its parameter type; post() delivers an event on the posting thread.
 */
public class RxBus {
    /**
     * toSerialized lets post() be called from several threads without overlapping onNext calls.
     */
    private final Subject<Object> subject = PublishSubject.create().toSerialized();
    private final Map<Object, CompositeDisposable> subscribers = new HashMap<>();

    public void post(Object event) {
        subject.onNext(event);
    }

    public synchronized void register(Object target) {
        // The map uses the target's equals/hashCode, so registering an equal object again does
        // nothing and no event is delivered twice.
        if (subscribers.containsKey(target)) {
            return;
        }
        CompositeDisposable disposables = new CompositeDisposable();
        for (Method method : subscriberMethods(target.getClass())) {
            final Class<?> type = method.getParameterTypes()[0];
            method.setAccessible(true);
            // ofType matches by instanceof, so a method taking a supertype also receives events of
            // its subclasses.
            disposables.add(subject.ofType(type).subscribe(event -> deliver(target, method, event)));
        }
        subscribers.put(target, disposables);
    }

    public synchronized void unregister(Object target) {
        CompositeDisposable disposables = subscribers.remove(target);
        if (disposables != null) {
            disposables.dispose();
        }
    }

    private static void deliver(Object target, Method method, Object event) throws Exception {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            // A failing receiver must not end the subscription of the others.
            e.getCause().printStackTrace();
        }
    }

    private static List<Method> subscriberMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }
}
