// Stand-in for the image loader's DiskCacheStrategy under its short name (the library is not served): only the constant the callers pass (b, NONE); there is no disk cache.
package com.c.a.c.b;

public final class h {
    public static final h b = new h();

    private h() {
    }
}
