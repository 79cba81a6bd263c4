// Stand-in for the image loader's Option under its short name (the library is not served): a type only, used as a key by the options.
package com.c.a.c;

public final class i<T> {
    private i() {
    }
}
