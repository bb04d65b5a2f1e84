// Stand-in: management library's string helpers.
package org.terracotta.management.resource.services;

public final class Utils {
  public static String trimToNull(String s) {
    if (s == null || s.trim().length() == 0) {
      return null;
    }
    return s.trim();
  }
}
