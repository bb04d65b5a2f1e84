// Stand-in: security library's security service directory type.
package com.terracotta.management.security;

import java.net.URI;

public interface SecurityServiceDirectory {
  URI getSecurityServiceLocation();

  int getSecurityServiceTimeout();
}
