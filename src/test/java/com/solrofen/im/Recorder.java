package com.solrofen.im;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands for any listener interface through java.lang.reflect.Proxy and records each callback:
 * its name in names, its arguments in args. Boolean callbacks answer true.
 */
public class Recorder implements InvocationHandler {
    public final List<String> names = Collections.synchronizedList(new ArrayList<String>());
    public final List<Object[]> args = Collections.synchronizedList(new ArrayList<Object[]>());

    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] arguments) {
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == arguments[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Recorder";
        }
        synchronized (this) {
            names.add(method.getName());
            args.add(arguments == null ? new Object[0] : arguments);
            notifyAll();
        }
        return method.getReturnType() == boolean.class ? true : null;
    }

    /** The arguments of the last callback of that name, or null when there was none. */
    public synchronized Object[] last(String name) {
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).equals(name)) {
                return args.get(i);
            }
        }
        return null;
    }

    /** Waits up to ten seconds for a callback of that name, for answers from other threads. */
    public synchronized Object[] await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (last(name) == null && System.currentTimeMillis() < end) {
            wait(100);
        }
        return last(name);
    }
}
