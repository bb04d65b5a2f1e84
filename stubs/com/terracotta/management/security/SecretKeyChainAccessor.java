// Stand-in: security library's keychain file reader.
package com.terracotta.management.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class SecretKeyChainAccessor implements KeyChainAccessor {
  private final Properties secrets = new Properties();

  public SecretKeyChainAccessor() throws KeychainInitializationException {
    File file = new File(System.getProperty("user.home"), ".tc/mgmt/keychain");
    try (FileInputStream in = new FileInputStream(file)) {
      secrets.load(in);
    } catch (IOException e) {
      throw new KeychainInitializationException("Cannot read keychain " + file, e);
    }
  }

  @Override
  public char[] getSecret(String key) {
    String secret = secrets.getProperty(key);
    return secret == null ? null : secret.toCharArray();
  }
}
