// Stand-in: management library's embedded REST server.
package org.terracotta.management.embedded;

import java.util.List;

import javax.net.ssl.SSLContext;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.servlet.ServletContainer;

public class StandaloneServer {
  private final Server server = new Server();

  public StandaloneServer(List<FilterDetail> filterDetails, List<ServletContextListener> servletListeners,
                          String basePackage, String host, int port, SSLContext sslContext, boolean needClientAuth) {
    SslContextFactory.Server sslContextFactory = null;
    if (sslContext != null) {
      sslContextFactory = new SslContextFactory.Server();
      sslContextFactory.setSslContext(sslContext);
      sslContextFactory.setNeedClientAuth(needClientAuth);
    }
    ServerConnector connector = new ServerConnector(server, sslContextFactory);
    connector.setHost(host);
    connector.setPort(port);
    server.addConnector(connector);

    ServletContextHandler context = new ServletContextHandler();
    if (servletListeners != null) {
      for (ServletContextListener listener : servletListeners) {
        context.addEventListener(listener);
      }
    }
    for (FilterDetail filterDetail : filterDetails) {
      context.addFilter(new FilterHolder(filterDetail.filter), filterDetail.pathSpec, null);
    }
    context.addServlet(ServletContainer.class, "/*").setInitParameter(ServerProperties.PROVIDER_PACKAGES, basePackage);
    server.setHandler(context);
  }

  public void start() throws Exception {
    server.start();
  }

  public void stop() throws Exception {
    server.stop();
  }
}
