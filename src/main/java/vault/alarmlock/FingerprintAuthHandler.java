/*
 * Wraps one fingerprint authentication pass: authenticate stores the manager, crypto object and
 * callback, then starts scanning with a fresh cancellation signal, and the system reports back
 * through the overridden methods. A match reaches the callback's onSuccess unless cancel ran
 * first, while a rejected finger reaches onFailure whether or not cancel ran. Errors and help
 * messages are not passed on.
 */
package vault.alarmlock;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

@TargetApi(23)
public class FingerprintAuthHandler extends FingerprintManager.AuthenticationCallback {
    public FingerprintCallback callback;
    FingerprintManager fingerprintManager;
    FingerprintManager.CryptoObject cryptoObject;
    private CancellationSignal cancellationSignal;
    /**
     * Set by cancel and cleared by authenticate; a match that arrives while it is set is not
     * delivered.
     */
    private boolean cancelled;

    public FingerprintAuthHandler(Context context) {
    }

    public void cancel() {
        // With no active signal, before any authenticate or on a second call, cancel does nothing
        // and cancelled keeps its value.
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public void authenticate(FingerprintManager mFingerprintManager, FingerprintManager.CryptoObject cryptoObject, FingerprintCallback callback) {
        fingerprintManager = mFingerprintManager;
        this.cryptoObject = cryptoObject;
        this.callback = callback;
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!cancelled) {
        }
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onFailure();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (!cancelled) {
            callback.onSuccess();
        }
    }

    public interface FingerprintCallback {
        void onSuccess();

        void onFailure();
    }
}
