// Stand-in: the host application, which starts the server.
package example;

import java.util.UUID;

import net.sf.ehcache.config.ManagementRESTServiceConfiguration;
import net.sf.ehcache.management.ManagementServerImpl;

public final class ManagementServerExample {
  public static void main(String[] args) {
    ManagementRESTServiceConfiguration configuration = new ManagementRESTServiceConfiguration();
    configuration.setHost(args[0]);
    configuration.setPort(Integer.parseInt(args[1]));
    configuration.setSslEnabled(args.length > 2 && Boolean.parseBoolean(args[2]));
    configuration.setNeedClientAuth(args.length > 3 && Boolean.parseBoolean(args[3]));
    configuration.setSecurityServiceLocation(args.length > 4 ? args[4] : null);
    final ManagementServerImpl server = new ManagementServerImpl(UUID.randomUUID().toString(), configuration);
    server.start();
    System.out.println("Listening on " + configuration.getHost() + ":" + configuration.getPort());
    Runtime.getRuntime().addShutdownHook(new Thread() {
      @Override
      public void run() {
        server.stop();
      }
    });
  }
}
