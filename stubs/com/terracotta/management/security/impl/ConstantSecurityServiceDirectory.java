// Stand-in: security library's fixed security service directory.
package com.terracotta.management.security.impl;

import com.terracotta.management.security.SecurityServiceDirectory;

import java.net.URI;

public class ConstantSecurityServiceDirectory implements SecurityServiceDirectory {
  private final URI location;
  private final int timeout;

  public ConstantSecurityServiceDirectory(URI location, int timeout) {
    this.location = location;
    this.timeout = timeout;
  }

  @Override
  public URI getSecurityServiceLocation() {
    return location;
  }

  @Override
  public int getSecurityServiceTimeout() {
    return timeout;
  }
}
