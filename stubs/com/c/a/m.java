// Stand-in for the image loader's TransitionOptions under its short name (the library is not served): holds the cross-fade duration k uses.
package com.c.a;

public abstract class m<C extends m<C, T>, T> {
    /** Cross-fade length in milliseconds. */
    final int duration;

    protected m(int duration) {
        this.duration = duration;
    }
}
