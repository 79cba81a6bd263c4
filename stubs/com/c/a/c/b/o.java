// Stand-in for the image loader's GlideException under its short name (the library is not served): the failure handed to listeners.
package com.c.a.c.b;

public class o extends Exception {
    public o(String message, Throwable cause) {
        super(message, cause);
    }
}
