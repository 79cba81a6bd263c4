// Stand-in for the ads SDK's AdListener under its short name (the SDK is not served).
package com.google.android.gms.ads;

public abstract class a_2 extends AdListener {
}
