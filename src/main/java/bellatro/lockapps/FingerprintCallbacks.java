/*
 * Declares the events a fingerprint check reports to its listener: start, success with its crypto
 * object, failure, cancel, and errors with a code and source.
 */
package bellatro.lockapps;

import android.hardware.fingerprint.FingerprintManager;

public class FingerprintCallbacks {
    public interface Listener {
        void onCancelled();

        void onError(int code,String from);

        void onFailed();

        void onStarted();

        void onSucceeded(FingerprintManager.CryptoObject cryptoObject );


    }
}
