// Stand-in for the image loader's DownsampleStrategy under its short name (the library is not served): a type only; decoding always samples to about the target size.
package com.c.a.c.d.a;

public abstract class k {
}
