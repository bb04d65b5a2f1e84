// Stand-in: security library's HTTP identity assertion client.
package com.terracotta.management.security.impl;

import com.terracotta.management.security.IACredentials;
import com.terracotta.management.security.IdentityAssertionServiceClient;
import com.terracotta.management.security.KeyChainAccessor;
import com.terracotta.management.security.SSLContextFactory;
import com.terracotta.management.security.SecurityServiceDirectory;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;

public class JerseyIdentityAssertionServiceClient implements IdentityAssertionServiceClient {
  private final SSLContextFactory sslContextFactory;
  private final SecurityServiceDirectory securityServiceDirectory;

  public JerseyIdentityAssertionServiceClient(KeyChainAccessor keyChainAccessor, SSLContextFactory sslContextFactory,
                                              SecurityServiceDirectory securityServiceDirectory) {
    this.sslContextFactory = sslContextFactory;
    this.securityServiceDirectory = securityServiceDirectory;
  }

  @Override
  public boolean assertIdentity(IACredentials credentials) {
    URI location = securityServiceDirectory.getSecurityServiceLocation();
    int timeout = securityServiceDirectory.getSecurityServiceTimeout();
    ClientBuilder builder = ClientBuilder.newBuilder()
        .connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS);
    Client client = null;
    try {
      if ("https".equals(location.getScheme())) {
        builder.sslContext(sslContextFactory.create());
      }
      client = builder.build();
      Form form = new Form().param("ticket", credentials.getRequestTicket())
          .param("token", credentials.getIdentityToken()).param("alias", credentials.getRequestAlias());
      return client.target(location).request().post(Entity.form(form)).getStatus() / 100 == 2;
    } catch (Exception e) {
      return false;
    } finally {
      if (client != null) {
        client.close();
      }
    }
  }
}
