/*
 * Builds a generic type at runtime from a raw class and its type arguments, always with no owner
 * type. These objects can be nested, for example a list type used as the argument of a response
 * type, so Gson can deserialize generic replies.
 */
package com.bririrex.app.sdk.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * 运行时构造的泛型类型, 如 BaseResponse<List<Foo>>, 供Gson解析
 */
public class ParameterizedTypeImpl implements ParameterizedType {
    private final Class<?> raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class<?> raw, Type[] args) {
        this.raw = raw;
        // Null arguments become an empty array, so the methods below never see null.
        this.args = args != null ? args : new Type[0];
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Returns a copy, so a caller cannot change the stored arguments.
        return args.clone();
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType p = (ParameterizedType) o;
        // Equal to any ParameterizedType with the same raw type, no owner and equal arguments,
        // including ones the JDK builds.
        return raw.equals(p.getRawType()) && p.getOwnerType() == null
                && Arrays.equals(args, p.getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(args) ^ raw.hashCode();
    }
}
