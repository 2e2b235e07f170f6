/*
 * Checks the BiometricCompat helpers under Robolectric. A prompt builder made from the application
 * context builds once it has a title and a negative button. A crypto object made from a cipher
 * hands back that same cipher.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.hardware.biometrics.BiometricPrompt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BiometricCompatTest {
    @Test
    public void promptWithTitleAndNegativeButtonBuilds() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        BiometricPrompt.Builder builder = BiometricCompat.newPromptBuilder(RuntimeEnvironment.getApplication())
                .setTitle("验证身份");
        NegativeButtonListener listener = (dialog, which) -> { };
        // build() refuses a prompt that has neither a negative button nor a device credential.
        BiometricCompat.addNegativeButton(builder, "取消", executor, listener);
        assertNotNull(builder.build());
        // Shutting down lets the single worker thread end with the test.
        executor.shutdown();
    }

    @Test
    public void cryptoObjectWrapsTheCipher() throws Exception {
        // The cipher is never given a key, because only object identity is compared.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        assertSame(cipher, BiometricCompat.newCryptoObject(cipher).getCipher());
    }
}
