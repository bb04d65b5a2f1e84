// Stand-in: security library's identity assertion credentials.
package com.terracotta.management.security;

public class IACredentials {
  private String requestTicket;
  private String identityToken;
  private String requestAlias;

  public String getRequestTicket() { return requestTicket; }
  public void setRequestTicket(String requestTicket) { this.requestTicket = requestTicket; }

  public String getIdentityToken() { return identityToken; }
  public void setIdentityToken(String identityToken) { this.identityToken = identityToken; }

  public String getRequestAlias() { return requestAlias; }
  public void setRequestAlias(String requestAlias) { this.requestAlias = requestAlias; }
}
