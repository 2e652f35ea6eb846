/*
 * Checked exception for failures in the operations declared by the JNCryptor interface, with the
 * standard four constructors.
 */
package com.pelrara.cobiporc.JNCryptor;

public class CryptorException extends Exception {
    private static final long serialVersionUID = 1L;
    public CryptorException() {}
    public CryptorException(String message) { super(message); }
    public CryptorException(Throwable cause) { super(cause); }
    public CryptorException(String message, Throwable cause) { super(message, cause); }
}
