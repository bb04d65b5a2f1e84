// Stand-in: security library's keychain error.
package com.terracotta.management.security;

public class KeychainInitializationException extends Exception {
  public KeychainInitializationException(String message, Throwable cause) {
    super(message, cause);
  }
}
