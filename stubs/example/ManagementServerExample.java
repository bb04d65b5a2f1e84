// Stands in for the host application, which creates the management server from its configuration and starts it.
package example;

import java.util.UUID;

import net.sf.ehcache.config.ManagementRESTServiceConfiguration;
import net.sf.ehcache.management.ManagementServerImpl;

public final class ManagementServerExample {
  /**
   * Arguments: host port [--ssl] [--client-auth] [--security=location]
   */
  public static void main(String[] args) {
    ManagementRESTServiceConfiguration configuration = new ManagementRESTServiceConfiguration();
    configuration.setHost(args[0]);
    configuration.setPort(Integer.parseInt(args[1]));
    for (int i = 2; i < args.length; i++) {
      if ("--ssl".equals(args[i])) {
        configuration.setSslEnabled(true);
      } else if ("--client-auth".equals(args[i])) {
        configuration.setNeedClientAuth(true);
      } else if (args[i].startsWith("--security=")) {
        configuration.setSecurityServiceLocation(args[i].substring("--security=".length()));
      }
    }
    final ManagementServerImpl server = new ManagementServerImpl(UUID.randomUUID().toString(), configuration);
    server.start();
    System.out.println("Management server listening on " + configuration.getHost() + ":" + configuration.getPort());
    Runtime.getRuntime().addShutdownHook(new Thread() {
      @Override
      public void run() {
        server.stop();
      }
    });
  }
}
