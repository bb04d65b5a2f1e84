// Stands in for the security library's Shiro realm that authenticates through the identity assertion client.
package com.terracotta.management.security.shiro.realm;

import com.terracotta.management.security.IACredentials;
import com.terracotta.management.security.IdentityAssertionServiceClient;
import com.terracotta.management.security.shiro.IdentityAssertionToken;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.realm.Realm;

public class TCIdentityAssertionRealm implements Realm {
  private final IdentityAssertionServiceClient idAssertionSvcClient;

  public TCIdentityAssertionRealm(IdentityAssertionServiceClient idAssertionSvcClient)
      throws URISyntaxException, MalformedURLException {
    this.idAssertionSvcClient = idAssertionSvcClient;
  }

  @Override
  public String getName() {
    return getClass().getName();
  }

  @Override
  public boolean supports(AuthenticationToken token) {
    return token instanceof IdentityAssertionToken;
  }

  @Override
  public AuthenticationInfo getAuthenticationInfo(AuthenticationToken token) {
    if (!idAssertionSvcClient.assertIdentity((IACredentials) token.getCredentials())) {
      throw new AuthenticationException("Identity assertion refused");
    }
    return new SimpleAuthenticationInfo(token.getPrincipal(), token.getCredentials(), getName());
  }
}
