// Stand-in: security library's per-thread security service directory.
package com.terracotta.management.security.impl;

import com.terracotta.management.security.SecurityServiceDirectory;

import java.net.URI;

public class ContextSecurityServiceDirectory implements SecurityServiceDirectory {
  private final ThreadLocal<URI> location = new ThreadLocal<URI>();
  private final int timeout;

  public ContextSecurityServiceDirectory(int timeout) {
    this.timeout = timeout;
  }

  public void setSecurityServiceLocation(URI securityServiceLocation) {
    location.set(securityServiceLocation);
  }

  public void clearSecurityServiceLocation() {
    location.remove();
  }

  @Override
  public URI getSecurityServiceLocation() {
    return location.get();
  }

  @Override
  public int getSecurityServiceTimeout() {
    return timeout;
  }
}
