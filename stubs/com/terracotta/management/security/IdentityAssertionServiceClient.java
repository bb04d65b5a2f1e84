// Stand-in: security library's identity assertion client type.
package com.terracotta.management.security;

public interface IdentityAssertionServiceClient {
  /**
   * @return true when the security service asserts the identity
   */
  boolean assertIdentity(IACredentials credentials);
}
