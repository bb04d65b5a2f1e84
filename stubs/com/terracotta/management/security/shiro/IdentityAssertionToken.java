// Stand-in: security library's identity assertion token.
package com.terracotta.management.security.shiro;

import com.terracotta.management.security.IACredentials;

import org.apache.shiro.authc.AuthenticationToken;

public class IdentityAssertionToken implements AuthenticationToken {
  private final IACredentials credentials;

  public IdentityAssertionToken(IACredentials credentials) {
    this.credentials = credentials;
  }

  @Override
  public Object getPrincipal() {
    return credentials.getIdentityToken();
  }

  @Override
  public Object getCredentials() {
    return credentials;
  }
}
