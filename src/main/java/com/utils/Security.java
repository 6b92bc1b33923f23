/*
 * Checks purchase data against an RSA public key given as Base64 X.509 text. verifyPurchase
 * rejects empty input, turns the key text into a PublicKey through generatePublicKey and hands it
 * to verify. verify decodes the Base64 signature and checks it over the data with SHA1withRSA.
 * Expected failures are logged and return false: bad Base64, an invalid key or a mismatched
 * signature. A missing algorithm is rethrown as a RuntimeException.
 */
package com.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security
{
    private static final String TAG = "IABUtil/Security";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkNlFwZsp4ASVdk6qxnv01GQpB2gfbx3I3JFd0zHgTbRWDEU1LJ0jd9VD4r2aa0KmlqPPTMZgTPHxYdEUBjzK1/8CEbRvmEAthPP4Jn3LSil5HhkGBSWit+d0j6IO72R1oRqCPUy3Vcs6cPwAVOkmHLntOnMp6GBA6S5hLnb/AP3G+vbe3ikAQqSwaANghhqnXqs6VD0sr9gVJWjP1JIjjosyOW/+8xWFDffOxKszfBkeeH+/v+gBZAoFaJ2qAtesZqPEDkbfBgIowdusZVKEq+nfSdn9Ps11cANlzXkoSO9lVZIsZxlVv2MZF8g9UHZY7BCeh6hm9C1v0D8j5CSEnQIDAQAB";



    /**
     * Returns true only when signedData and signature are both non-empty, the key parses and the
     * signature matches. A null or empty argument fails before any cryptographic work.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
    {
        if ((TextUtils.isEmpty(signedData))
                || (TextUtils.isEmpty(base64PublicKey))
                || (TextUtils.isEmpty(signature))) {
            Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key = null;
        // generatePublicKey reports an unparseable key as an IOException, which is mapped to false
        // here.
        try {
            key = generatePublicKey(base64PublicKey);
        } catch (IOException e) {
            Log.e("IABUtil/Security", "Error generating PublicKey from encoded key: " + e.getMessage());
            return false;
        }
        return verify(key, signedData, signature).booleanValue();
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException
    {
        try {
            // Flag 0 is Base64.DEFAULT. The decoded bytes must form a DER-encoded X.509
            // SubjectPublicKeyInfo, otherwise generatePublic throws InvalidKeySpecException, which
            // reaches the caller as an IOException.
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA provider cannot be handled by returning false, so it is rethrown
            // unchecked.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            Log.w("IABUtil/Security", msg);
            throw new IOException(msg);
        }
    }

    /**
     * Returns a boxed Boolean that verifyPurchase unboxes; every path here returns a non-null
     * value or throws.
     */
    private static Boolean verify(PublicKey publicKey, String signedData, String signature)
    {
        byte[] signatureBytes;
        try {
            // Malformed Base64 in the signature raises IllegalArgumentException, which is turned
            // into false instead of propagating.
            signatureBytes = Base64.decode(signature, 0);
        } catch (IllegalArgumentException e) {
            Log.w("IABUtil/Security", "Base64 decoding failed.");
            return Boolean.valueOf(false);
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes uses the platform default charset, UTF-8 on Android. The check therefore
            // covers the exact bytes given, so even reformatted JSON with the same content fails.
            signatureAlgorithm.update(signedData.getBytes());
            // A well-formed signature that was made over different data fails here and returns
            // false.
            if (!signatureAlgorithm.verify(signatureBytes)) {
                Log.w("IABUtil/Security", "Signature verification failed...");
                return Boolean.valueOf(false);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
            return Boolean.valueOf(false);
        } catch (SignatureException e) {
            Log.e("IABUtil/Security", "Signature exception.");
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }
}
