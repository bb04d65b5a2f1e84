// Stand-in: security library's identity assertion realm.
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
import org.apache.shiro.realm.AuthenticatingRealm;

public class TCIdentityAssertionRealm extends AuthenticatingRealm {
  private final IdentityAssertionServiceClient idAssertionSvcClient;

  public TCIdentityAssertionRealm(IdentityAssertionServiceClient idAssertionSvcClient)
      throws URISyntaxException, MalformedURLException {
    this.idAssertionSvcClient = idAssertionSvcClient;
    setAuthenticationTokenClass(IdentityAssertionToken.class);
  }

  @Override
  protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
    if (!idAssertionSvcClient.assertIdentity((IACredentials) token.getCredentials())) {
      throw new AuthenticationException("Identity assertion refused");
    }
    return new SimpleAuthenticationInfo(token.getPrincipal(), token.getCredentials(), getName());
  }
}
