// Stand-in for the image loader's ObjectKey under its short name (the library is not served): a value-equal signature, part of the memory-cache key.
package com.c.a.h;

public final class b_2 {
    private final Object object;

    public b_2(Object object) {
        this.object = object;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && java.util.Objects.equals(object, ((b_2) o).object);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(object);
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
