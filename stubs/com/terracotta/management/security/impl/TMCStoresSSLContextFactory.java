// Stand-in: security library's store-based SSLContext factory.
package com.terracotta.management.security.impl;

import com.terracotta.management.security.KeyChainAccessor;
import com.terracotta.management.security.SSLContextFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class TMCStoresSSLContextFactory implements SSLContextFactory {
  private final KeyChainAccessor keyChainAccessor;
  private final String keyStorePath;
  private final String trustStorePath;
  private final boolean needClientAuth;

  public TMCStoresSSLContextFactory(KeyChainAccessor keyChainAccessor, String keyStorePath, String trustStorePath,
                                    boolean needClientAuth) {
    this.keyChainAccessor = keyChainAccessor;
    this.keyStorePath = keyStorePath;
    this.trustStorePath = trustStorePath;
    this.needClientAuth = needClientAuth;
  }

  @Override
  public SSLContext create() throws NoSuchAlgorithmException, IOException, KeyStoreException, CertificateException,
      UnrecoverableKeyException, KeyManagementException {
    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagerFactory.init(load(keyStorePath), keyChainAccessor.getSecret(keyStorePath));
    TrustManagerFactory trustManagerFactory = null;
    if (needClientAuth) {
      trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init(load(trustStorePath));
    }
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(keyManagerFactory.getKeyManagers(), needClientAuth ? trustManagerFactory.getTrustManagers() : null,
        null);
    return sslContext;
  }

  private KeyStore load(String path)
      throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
    try (FileInputStream in = new FileInputStream(path)) {
      keyStore.load(in, keyChainAccessor.getSecret(path));
    }
    return keyStore;
  }
}
