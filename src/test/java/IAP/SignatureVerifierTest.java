/*
 * Checks SignatureVerifier.verifyPurchase with keys and signatures made by FakeBillingClient. It
 * must return true only for the exact data signed with the matching key. Changed data, another
 * pair's public key, empty data or a signature that isn't valid Base64 must return false.
 */
package IAP;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.security.KeyPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    @Test
    public void onlyDataSignedWithTheMatchingKeyPasses() throws Exception {
        KeyPair keys = FakeBillingClient.newKeyPair();
        String key = FakeBillingClient.publicKey(keys);
        String data = "{\"productId\":\"coins_100\"}";
        String signature = FakeBillingClient.sign(keys.getPrivate(), data);

        assertTrue(SignatureVerifier.verifyPurchase(key, data, signature));
        assertFalse(SignatureVerifier.verifyPurchase(key, data.replace("100", "900"), signature));
        assertFalse(SignatureVerifier.verifyPurchase(FakeBillingClient.publicKey(FakeBillingClient.newKeyPair()), data, signature));
        assertFalse(SignatureVerifier.verifyPurchase(key, "", signature));
        assertFalse(SignatureVerifier.verifyPurchase(key, data, "not base64 !"));
        // A key string that cannot be read as a public key is expected to throw IOException rather
        // than return false.
        assertThrows(IOException.class, () -> SignatureVerifier.verifyPurchase("bm90IGEga2V5", data, signature));
    }
}
