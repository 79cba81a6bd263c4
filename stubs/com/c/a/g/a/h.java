// Stand-in for the image loader's Target under its short name (the library is not served): what k.a(ImageView) returns and listeners receive.
package com.c.a.g.a;

public interface h<R> {
}
