/*
 * A narrower CryptorException that the decrypt methods declare separately, so callers can catch it
 * before the general exception it extends.
 */
package com.pelrara.cobiporc.JNCryptor;

public class InvalidHMACException extends CryptorException {
    private static final long serialVersionUID = 1L;
    public InvalidHMACException() {}
    public InvalidHMACException(String message) { super(message); }
    public InvalidHMACException(Throwable cause) { super(cause); }
    public InvalidHMACException(String message, Throwable cause) { super(message, cause); }
}
