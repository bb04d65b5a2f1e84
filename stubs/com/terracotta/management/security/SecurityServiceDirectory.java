// Stands in for the security library's directory of the security service: its location and timeout.
package com.terracotta.management.security;

import java.net.URI;

public interface SecurityServiceDirectory {
  URI getSecurityServiceLocation();

  int getSecurityServiceTimeout();
}
