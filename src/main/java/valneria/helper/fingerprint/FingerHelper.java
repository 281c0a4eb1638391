/*
 * Wraps the platform fingerprint API around a keystore-backed cipher. The constructor fetches the
 * fingerprint and keyguard services and records in errorState the first reason authentication
 * cannot run, if any. authenticate stores the listener, creates an AES/CBC/PKCS7 key in the
 * Android keystore that requires user authentication, initializes an encrypting Cipher with it,
 * and passes that cipher to the fingerprint manager as a CryptoObject. The helper is itself the
 * framework callback and forwards success, failure and help messages to the listener. generateKey
 * must run before initCipher because it is what assigns keyStore, and cancelAuthentication stops a
 * pending scan through the shared cancellationSignal.
 */
package valneria.helper.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.lib.valneria.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import androidx.core.content.ContextCompat;

@TargetApi(Build.VERSION_CODES.M)
public class FingerHelper extends FingerprintManager.AuthenticationCallback {
    public static final String TAG = FingerHelper.class.getSimpleName();

    /**
     * None is set only when every check passes; NoAddLock covers both a missing secure lock screen
     * and no enrolled fingerprints.
     */
    public enum FingerErrorState {
        None,
        NoSupport,
        NoPermission,
        NoAddLock
    }

    public interface FingerAuthListener {
        void onSuccess();
        void onError(String error);
    }


    public Context context = null;
    public FingerAuthListener callback = null;
    public FingerprintManager fingerprintManager;
    /**
     * Starts as NoSupport and stays so when the fingerprint service is null, because
     * checkAvailability then returns before setting anything.
     */
    public FingerErrorState errorState = FingerErrorState.NoSupport;

    public CancellationSignal cancellationSignal = null;
    public KeyguardManager keyguardManager;
    /**
     * Assigned only by generateKey; initCipher calls load on it, so it must be set first.
     */
    public KeyStore keyStore;
    public Cipher cipher;
    /**
     * Alias shared by generateKey, which creates the key, and initCipher, which reads it back.
     */
    public String keyName = "AndroidKey";

    public FingerHelper(Context context) {
        this.context = context;
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Availability is computed once here; a lock screen or fingerprint added later is not seen
        // until checkAvailability is called again.
        checkAvailability(context);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (callback != null)
            callback.onSuccess();
    }

    /**
     * Framework errors are not passed on, so the listener hears nothing when a scan ends this way.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

    }

    /**
     * Called when a finger is read but not recognized; the listener gets the localized failure
     * text through onError.
     */
    @Override
    public void onAuthenticationFailed() {
        if (callback != null)
            callback.onError(context.getString(R.string.lock_auth_fail));
    }

    /**
     * Help messages also arrive through onError, prefixed with "Error: ", so the listener cannot
     * tell them from failures by method alone.
     */
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        if (callback != null)
            callback.onError("Error: " + helpString);
    }

    public FingerErrorState getErrorState() {
        return errorState;
    }

    /**
     * The checks run in order and the first failing one decides the state: with hardware and
     * permission present but no secure keyguard the result is NoAddLock, without enrolled
     * fingerprints being checked.
     */
    public void checkAvailability(Context context) {
        if (fingerprintManager == null)
            return ;
        if (!fingerprintManager.isHardwareDetected())
            errorState = FingerErrorState.NoSupport;
        else if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            errorState = FingerErrorState.NoPermission;
        } else if (!keyguardManager.isKeyguardSecure()) {
            errorState = FingerErrorState.NoAddLock;
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            errorState = FingerErrorState.NoAddLock;
        } else {
            errorState = FingerErrorState.None;
        }
    }

    /**
     * Returns false only for KeyPermanentlyInvalidatedException; every other keystore or key
     * failure is rethrown as a RuntimeException.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // The Android keystore must be loaded with a null parameter before getKey can read
            // from it.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            // No IV is given, so in encrypt mode the cipher generates one itself.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException
                | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void generateKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");

            KeyGenerator keyGenerator;

            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            keyStore.load(null);
            // Block mode and padding here must match the transformation in initCipher, otherwise
            // cipher.init rejects the key; user authentication is required before the key can be
            // used.
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
        } catch (KeyStoreException | IOException | CertificateException
                | NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
            // Failures are only printed, so authenticate still goes on to initCipher.
            e.printStackTrace();
        }
    }

    /**
     * Order matters: listener first, then a fresh key, then the cipher; if initCipher returns
     * false no scan starts and the listener is never called.
     */
    public void authenticate(FingerAuthListener l) {
        callback = l;
        generateKey();
        if (initCipher()) {
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
            startAuthentication(fingerprintManager, cryptoObject);
        }
    }

    public final void startAuthentication(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // A new signal per attempt, kept in the field so cancelAuthentication can cancel this
        // scan.
        cancellationSignal = new CancellationSignal();
        //noinspection MissingPermission
        manager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
    }

    /**
     * The signal is nulled after cancel, so a second call does nothing.
     */
    public void cancelAuthentication() {
        try {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
