/*
 * Contract for a versioned cipher that encrypts and decrypts either with a pair of SecretKeys, one
 * for encryption and one for HMAC, or with a password.
 */
package com.pelrara.cobiporc.JNCryptor;

import javax.crypto.SecretKey;

public interface JNCryptor {
	
    public int getVersionNumber();
    public int getPBKDFIterations();
    /**
     * Password-based calls in an implementation may depend on this value, so set it before
     * encrypting or decrypting.
     */
    public void setPBKDFIterations(int pbkdfIterations);
    
    public byte[] encryptData(byte[] plaintext, SecretKey encryptionKey, SecretKey hmacKey) throws CryptorException;
    public byte[] encryptData(byte[] plaintext, char[] password) throws CryptorException;
    public byte[] decryptData(byte[] ciphertext, SecretKey encryptionKey, SecretKey hmacKey) throws CryptorException, InvalidHMACException;
    public byte[] decryptData(byte[] ciphertext, char[] password) throws CryptorException, InvalidHMACException;

    /**
     * Turns a password and salt into a SecretKey, the step that links the password methods to the
     * key-pair methods.
     */
    public SecretKey keyForPassword(char[] password, byte[] salt) throws CryptorException;
}
