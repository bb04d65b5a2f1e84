// Stands in for the security library's keychain: the secret stored under a key.
package com.terracotta.management.security;

public interface KeyChainAccessor {
  char[] getSecret(String key);
}
