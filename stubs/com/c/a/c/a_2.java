// Stand-in for the image loader's DataSource under its short name (the library is not served): where a delivered image came from.
package com.c.a.c;

public enum a_2 {
    LOCAL, REMOTE, MEMORY_CACHE
}
