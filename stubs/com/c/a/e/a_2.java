// Stand-in for the image loader's AppGlideModule under its short name (the library is not served): an empty base for vault.alarmlock.ImageModule.
package com.c.a.e;

public abstract class a_2 {
}
