// Stand-in for the ads SDK's ad request under its short name (the SDK is not served). An empty value.
package com.google.android.gms.ads;

public class c_2 {

    /** The request's builder under its short name; a() builds. */
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
