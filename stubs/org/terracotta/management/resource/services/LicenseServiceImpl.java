// Stand-in: management library's licence service (no check).
package org.terracotta.management.resource.services;

public class LicenseServiceImpl implements LicenseService {
  public LicenseServiceImpl(boolean enabled) {
  }
}
