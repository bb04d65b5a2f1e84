// Stand-in: security library's keychain type.
package com.terracotta.management.security;

public interface KeyChainAccessor {
  char[] getSecret(String key);
}
