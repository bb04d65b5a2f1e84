// Stands in for the management library's licence service; it holds no licence check.
package org.terracotta.management.resource.services;

public class LicenseServiceImpl implements LicenseService {
  public LicenseServiceImpl(boolean enabled) {
  }
}
