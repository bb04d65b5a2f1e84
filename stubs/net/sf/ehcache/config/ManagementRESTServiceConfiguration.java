// Stand-in: cache library's management configuration bean.
package net.sf.ehcache.config;

public class ManagementRESTServiceConfiguration {
  private String host;
  private int port;
  private String securityServiceLocation;
  /**
   * Starts at 0 in this stub, while Ehcache's bean defaults the security service timeout to 5000
   * milliseconds.
   */
  private int securityServiceTimeout;
  private boolean sslEnabled;
  private boolean needClientAuth;

  public String getHost() { return host; }
  public void setHost(String host) { this.host = host; }

  public int getPort() { return port; }
  public void setPort(int port) { this.port = port; }

  public String getSecurityServiceLocation() { return securityServiceLocation; }
  public void setSecurityServiceLocation(String location) { this.securityServiceLocation = location; }

  public int getSecurityServiceTimeout() { return securityServiceTimeout; }
  public void setSecurityServiceTimeout(int timeout) { this.securityServiceTimeout = timeout; }

  public boolean isSslEnabled() { return sslEnabled; }
  public void setSslEnabled(boolean sslEnabled) { this.sslEnabled = sslEnabled; }

  public boolean isNeedClientAuth() { return needClientAuth; }
  public void setNeedClientAuth(boolean needClientAuth) { this.needClientAuth = needClientAuth; }
}
