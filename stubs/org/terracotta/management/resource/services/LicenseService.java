// Stand-in: management library's licence service type.
package org.terracotta.management.resource.services;

public interface LicenseService {
}
