/*
 * Static helpers over the platform BiometricPrompt API. They create a prompt builder for a context
 * and wrap a Cipher in a CryptoObject that can accompany an authentication. They also attach the
 * negative button, whose clicks the platform delivers to the listener through the given executor.
 */
package unnamed;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

import java.util.concurrent.ExecutorService;

import javax.crypto.Cipher;

public abstract class BiometricCompat {
    public static BiometricPrompt.Builder newPromptBuilder(Context context) {
        return new BiometricPrompt.Builder(context);
    }

    public static BiometricPrompt.CryptoObject newCryptoObject(Cipher cipher) {
        return new BiometricPrompt.CryptoObject(cipher);
    }

    public static void reset() {}

    /**
     * Clicks on the button run the listener on executor, not necessarily on the main thread.
     */
    public static void addNegativeButton(BiometricPrompt.Builder builder, CharSequence title,
                                         ExecutorService executor, NegativeButtonListener listener) {
        builder.setNegativeButton(title, executor, listener);
    }

    public static void ignoreAuthResult(Object result) {
        BiometricPrompt.AuthenticationResult authResult = (BiometricPrompt.AuthenticationResult) result;
    }

    public static void addNegativeButtonCallback(BiometricPrompt.Builder builder, CharSequence title,
                                                 ExecutorService executor, NegativeButtonListener listener) {
        builder.setNegativeButton(title, executor, listener);
    }
}
