// Stand-in for the image loader's RequestListener under its short name (the library is not served): failure and success callbacks; returning true stops the view from being set.
package com.c.a.g;

import com.c.a.c.a_2;
import com.c.a.c.b.o;
import com.c.a.g.a.h;

public interface c_2<R> {
    /** Load failed. */
    boolean a(o e, Object model, h<R> target, boolean isFirstResource);

    /** Load succeeded. */
    boolean a(R resource, Object model, h<R> target, a_2 dataSource, boolean isFirstResource);
}
