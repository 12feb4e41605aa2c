/*
 * Checks a purchase signature: verifyPurchase rejects empty inputs, parsePublicKey turns the
 * Base64 key into an RSA public key, and verify checks the Base64 signature over the data with
 * SHA1withRSA. An invalid key specification surfaces as IOException, while an undecodable or
 * non-matching signature and verification errors yield false.
 */
package IAP;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {
    public static PublicKey parsePublicKey(String publicKey)
            throws IOException {
        try {
            // The key text must be a Base64 X.509 encoding; a Base64 decode error here is not
            // caught and reaches the caller as IllegalArgumentException.
            byte[] bytes = Base64.decode(publicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            // A missing RSA algorithm is rethrown unchecked, while an invalid key specification
            // becomes the checked IOException that callers handle.
            throw new RuntimeException(e);
        } catch (java.security.spec.InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new java.io.IOException(msg);
        }
    }

    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // The data bytes use the platform default charset, so the signed text must have been
            // signed in that same encoding.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
        } catch (java.security.SignatureException e) {
        }
        return false;
    }

    public static boolean verifyPurchase(String publicKey, String signedData, String signature)
            throws IOException {
        // A null or empty key, data or signature returns false before any parsing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) ||
                TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = parsePublicKey(publicKey);
        return verify(key, signedData, signature);
    }
}
