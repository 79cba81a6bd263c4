// Stand-in for the image loader's Lifecycle under its short name (the library is not served): a marker passed to the request manager's constructor.
package com.c.a.d;

public interface h {
}
