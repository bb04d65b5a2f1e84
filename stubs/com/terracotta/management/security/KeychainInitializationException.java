// Stands in for the security library's error for a keychain that can't be read.
package com.terracotta.management.security;

public class KeychainInitializationException extends Exception {
  public KeychainInitializationException(String message, Throwable cause) {
    super(message, cause);
  }
}
