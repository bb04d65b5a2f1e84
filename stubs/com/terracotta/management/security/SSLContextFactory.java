// Stand-in: security library's SSLContext factory type.
package com.terracotta.management.security;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

public interface SSLContextFactory {
  SSLContext create() throws NoSuchAlgorithmException, IOException, KeyStoreException, CertificateException,
      UnrecoverableKeyException, KeyManagementException, URISyntaxException;
}
