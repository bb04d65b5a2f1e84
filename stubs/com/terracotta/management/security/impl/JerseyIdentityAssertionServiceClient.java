// Stands in for the security library's identity assertion client: asks the security service over HTTP(S).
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
import javax.ws.rs.core.Response;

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
    Client client = null;
    try {
      ClientBuilder builder = ClientBuilder.newBuilder()
          .connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS);
      if ("https".equals(location.getScheme())) {
        builder.sslContext(sslContextFactory.create());
      }
      client = builder.build();
      Form form = new Form().param("ticket", credentials.getRequestTicket())
          .param("token", credentials.getIdentityToken()).param("alias", credentials.getRequestAlias());
      Response response = client.target(location).request().post(Entity.form(form));
      return response.getStatusInfo().getFamily() == Response.Status.Family.SUCCESSFUL;
    } catch (Exception e) {
      return false;
    } finally {
      if (client != null) {
        client.close();
      }
    }
  }
}
