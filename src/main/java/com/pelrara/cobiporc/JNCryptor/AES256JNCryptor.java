/*
 * Forwards every call unchanged to one instance of the JNCryptor library's AES256JNCryptor, so
 * callers depend only on the project's JNCryptor interface and exception types. Each method that
 * can fail catches the library's CryptorException and rethrows whatever convert builds from it,
 * keeping the message and the original exception as cause. The iteration count set here is held by
 * the wrapped instance and applies to later password-based calls.
 */
package com.pelrara.cobiporc.JNCryptor;

import javax.crypto.SecretKey;

/**
 * The project's cryptor, handing on to org.cryptonode.jncryptor.AES256JNCryptor. Its exceptions
 * come back as the project's CryptorException and InvalidHMACException.
 */
public class AES256JNCryptor implements JNCryptor {

    /** Key of the password stored on the phone. */
    public static final char[] CRYPT_LOCAL = "cobiporc-local-key".toCharArray();
    /** Key shared with the server for the password sent with each request. */
    public static final char[] CRYPT_PASSWD = "cobiporc-server-key".toCharArray();

    /**
     * Created with the wrapper and never replaced, so a PBKDF iteration count set through this
     * object stays in force for every later call.
     */
    private final org.cryptonode.jncryptor.AES256JNCryptor cryptor = new org.cryptonode.jncryptor.AES256JNCryptor();

    public int getVersionNumber() {
        return cryptor.getVersionNumber();
    }

    public int getPBKDFIterations() {
        return cryptor.getPBKDFIterations();
    }

    public void setPBKDFIterations(int pbkdfIterations) {
        cryptor.setPBKDFIterations(pbkdfIterations);
    }

    public byte[] encryptData(byte[] plaintext, SecretKey encryptionKey, SecretKey hmacKey) throws CryptorException {
        try {
            return cryptor.encryptData(plaintext, encryptionKey, hmacKey);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw convert(e);
        }
    }

    public byte[] encryptData(byte[] plaintext, char[] password) throws CryptorException {
        try {
            return cryptor.encryptData(plaintext, password);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw convert(e);
        }
    }

    /**
     * A failed HMAC check arrives as the library's InvalidHMACException and leaves as the
     * project's own, which is why that type is declared although the body only throws what convert
     * returns.
     */
    public byte[] decryptData(byte[] ciphertext, SecretKey encryptionKey, SecretKey hmacKey) throws CryptorException, InvalidHMACException {
        try {
            return cryptor.decryptData(ciphertext, encryptionKey, hmacKey);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw convert(e);
        }
    }

    public byte[] decryptData(byte[] ciphertext, char[] password) throws CryptorException, InvalidHMACException {
        try {
            return cryptor.decryptData(ciphertext, password);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw convert(e);
        }
    }

    public SecretKey keyForPassword(char[] password, byte[] salt) throws CryptorException {
        try {
            return cryptor.keyForPassword(password, salt);
        } catch (org.cryptonode.jncryptor.CryptorException e) {
            throw convert(e);
        }
    }

    private static CryptorException convert(org.cryptonode.jncryptor.CryptorException e) {
        // The subtype test must come before the general case. Because the HMAC exception is
        // returned as a CryptorException, the project's InvalidHMACException has to extend its
        // CryptorException.
        if (e instanceof org.cryptonode.jncryptor.InvalidHMACException)
            return new InvalidHMACException(e.getMessage(), e);
        return new CryptorException(e.getMessage(), e);
    }
}
