package com.alibaba.ariver.kernel.api.node;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's container node: holds one object of each class. Asked with create, a
 * missing one is made with its no-argument constructor and kept.
 */
public class DataNode {
    private final Map<Class<?>, Object> data = new HashMap<>();

    public synchronized <T> T getData(Class<T> type, boolean create) {
        Object value = data.get(type);
        if (value == null && create) {
            try {
                value = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            data.put(type, value);
        }
        return type.cast(value);
    }

    public synchronized <T> void setData(Class<T> type, T value) {
        data.put(type, value);
    }
}
