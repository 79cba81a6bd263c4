// Stand-in for the image loader's Priority under its short name (the library is not served): a type only, stored by the options.
package com.c.a;

public enum i_2 {
}
