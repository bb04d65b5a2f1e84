/*
 * Runs ManagementServerImpl on a real loopback port. setUp points user.home at a temporary folder
 * holding the .tc/mgmt stores and keychain, reserves a port, and starts an /ia endpoint that
 * accepts only ticket T1 with token K1. Each test starts the server through start. tearDown then
 * stops the server if it is still set, stops the endpoint, and clears Shiro's ThreadContext.
 */
package net.sf.ehcache.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.terracotta.management.security.SecretKeyChainAccessor;
import com.terracotta.management.security.impl.TMCStoresSSLContextFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import net.sf.ehcache.config.ManagementRESTServiceConfiguration;
import net.sf.ehcache.management.service.SamplerRepositoryService;

import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.terracotta.management.ServiceLocator;

public class ManagementServerImplTest {
  @Rule
  public TemporaryFolder home = new TemporaryFolder();
  private Path mgmt;
  private int port;
  private ManagementServerImpl server;
  private HttpServer securityService;
  private String iaUrl;

  @Before
  public void setUp() throws Exception {
    // SecretKeyChainAccessor resolves its keychain file under user.home, so this makes it read the
    // file written below.
    System.setProperty("user.home", home.getRoot().getPath());
    mgmt = Files.createDirectories(home.getRoot().toPath().resolve(".tc/mgmt"));
    for (String store : new String[] {"keystore", "truststore"}) {
      Files.copy(Paths.get("src/test/resources", store), mgmt.resolve(store));
    }
    // Keychain entries are keyed by the exact store path string that TMCStoresSSLContextFactory
    // passes to getSecret, so they must equal mgmt plus /keystore or /truststore as httpsStatus
    // builds them.
    String keychain = mgmt + "/keystore=changeit\n" + mgmt + "/truststore=changeit\n";
    Files.write(mgmt.resolve("keychain"), keychain.getBytes("UTF-8"));
    ServerSocket socket = new ServerSocket(0);
    port = socket.getLocalPort();
    socket.close();
    // security service stand-in: accepts the ticket and token it issued
    securityService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    securityService.createContext("/ia", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        // The \\A delimiter returns the whole body as one token. The & added on each side makes
        // contains match only whole parameters, so ticket=T10 would not pass.
        String form = "&" + new Scanner(exchange.getRequestBody()).useDelimiter("\\A").next() + "&";
        exchange.sendResponseHeaders(form.contains("&ticket=T1&") && form.contains("&token=K1&") ? 200 : 403, -1);
        exchange.close();
      }
    });
    securityService.start();
    iaUrl = "http://127.0.0.1:" + securityService.getAddress().getPort() + "/ia";
  }

  @After
  public void tearDown() {
    // The field is null when construction threw or when a test already stopped the server and
    // cleared it.
    if (server != null) {
      server.stop();
    }
    securityService.stop(0);
    ThreadContext.remove();
  }

  private SamplerRepositoryService start(String securityServiceLocation, boolean ssl) {
    ManagementRESTServiceConfiguration configuration = new ManagementRESTServiceConfiguration();
    configuration.setHost("127.0.0.1");
    configuration.setPort(port);
    configuration.setSecurityServiceLocation(securityServiceLocation);
    configuration.setSslEnabled(ssl);
    configuration.setNeedClientAuth(ssl);
    server = new ManagementServerImpl("client-uuid", configuration);
    server.start();
    return ServiceLocator.locate(SamplerRepositoryService.class);
  }

  /**
   * Calls hashCode remotely with ticket T1 and deserializes the answer. A RuntimeException is
   * turned into its message, so tests can assert on the refusal text.
   */
  private static Object invoke(SamplerRepositoryService service, String token, String iaCallbackUrl) throws Exception {
    try {
      byte[] result = service.invoke("T1", token, iaCallbackUrl, "hashCode", new Class<?>[0], new Object[0]);
      return new ObjectInputStream(new ByteArrayInputStream(result)).readObject();
    } catch (RuntimeException e) {
      return e.getMessage();
    }
  }

  /**
   * Connects over HTTPS, presenting storeWithKey as the key store and trusting truststore. Here
   * needClientAuth true only makes the factory load that truststore.
   */
  private int httpsStatus(String storeWithKey) throws Exception {
    HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/").openConnection();
    connection.setSSLSocketFactory(new TMCStoresSSLContextFactory(new SecretKeyChainAccessor(), mgmt + storeWithKey,
        mgmt + "/truststore", true).create().getSocketFactory());
    return connection.getResponseCode();
  }

  @Test
  public void servesUnsecuredAndFreesPortOnStop() throws Exception {
    start(null, false);
    assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:" + port).openConnection()).getResponseCode());
    server.stop();
    server = null;
    // Binding succeeds only if stop released the port; otherwise a BindException fails the test.
    new ServerSocket(port).close();
  }

  @Test
  public void servesHttpsToTrustedClientOnly() throws Exception {
    start(null, true);
    assertEquals(404, httpsStatus("/keystore"));
    // The server requires client certificates, so a client with no key must fail the handshake
    // with an IOException. Reaching fail means the server accepted it.
    try {
      httpsStatus("/truststore"); // holds the certificate but no key
      fail();
    } catch (IOException expected) {
    }
  }

  @Test
  public void refusesSslWithoutKeychain() throws Exception {
    Files.delete(mgmt.resolve("keychain"));
    try {
      start(null, true);
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage().contains("invalid keyChain configuration"));
    }
  }

  @Test
  public void invokesAfterIdentityAssertionAgainstConfiguredService() throws Exception {
    SamplerRepositoryService service = start(iaUrl, false);
    // invoke runs hashCode on the very object ServiceLocator returned, so with token K1 the served
    // hash equals the local one.
    assertEquals(service.hashCode(), invoke(service, "K1", iaUrl));
    assertTrue(invoke(service, "wrong", iaUrl).toString().startsWith("IA failed"));
    // A callback other than the configured location is expected to be refused by the whitelist,
    // even with the right token.
    assertTrue(invoke(service, "K1", "http://127.0.0.1:1/ia").toString().contains("configured whitelist"));
  }

  @Test
  public void invokesAfterIdentityAssertionAgainstCallbackOfRequest() throws Exception {
    SamplerRepositoryService service = start("", false);
    assertEquals(service.hashCode(), invoke(service, "K1", iaUrl));
  }

  @Test
  public void invokesWithoutAssertionWhenNoCallback() throws Exception {
    SamplerRepositoryService service = start(iaUrl, false);
    // A null callback is expected to skip identity assertion, so even a wrong token gets the hash.
    assertEquals(service.hashCode(), invoke(service, "wrong", null));
  }
}
