// Stand-in: management library's service locator.
package org.terracotta.management;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {
  private static volatile ServiceLocator current;
  private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

  public <T> ServiceLocator loadService(Class<T> type, T service) {
    services.put(type, service);
    return this;
  }

  public static void load(ServiceLocator locator) {
    current = locator;
  }

  public static <T> T locate(Class<T> type) {
    return type.cast(current.services.get(type));
  }
}
