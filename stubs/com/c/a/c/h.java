// Stand-in for the image loader's DecodeFormat under its short name (the library is not served): a type only, stored by the options.
package com.c.a.c;

public enum h {
}
