/*
 * Builds the embedded management REST server for a cache agent from a
 * ManagementRESTServiceConfiguration. The constructor picks the servlet filter and listeners from
 * the security service location. It then fills a ServiceLocator with the license, validator,
 * keychain, SSL, identity-assertion and sampler services, and installs it with
 * ServiceLocator.load. Only after that call do the static ServiceLocator.locate lookups in
 * createSslContext and in the constructor find these services. Finally it hands the filters,
 * listeners, host, port and optional SSL context to a StandaloneServer, which is kept with the
 * sampler service in the inherited fields.
 */
package net.sf.ehcache.management;

import com.terracotta.management.security.IdentityAssertionServiceClient;
import com.terracotta.management.security.KeyChainAccessor;
import com.terracotta.management.security.KeychainInitializationException;
import com.terracotta.management.security.SSLContextFactory;
import com.terracotta.management.security.SecretKeyChainAccessor;
import com.terracotta.management.security.SecurityServiceDirectory;
import com.terracotta.management.security.impl.ConstantSecurityServiceDirectory;
import com.terracotta.management.security.impl.ContextSecurityServiceDirectory;
import com.terracotta.management.security.impl.JerseyIdentityAssertionServiceClient;
import com.terracotta.management.security.impl.TMCStoresSSLContextFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.servlet.ServletContextListener;

import net.sf.ehcache.config.ManagementRESTServiceConfiguration;
import net.sf.ehcache.management.resource.services.validator.impl.EmbeddedEhcacheRequestValidator;
import net.sf.ehcache.management.service.AgentService;
import net.sf.ehcache.management.service.CacheManagerService;
import net.sf.ehcache.management.service.CacheService;
import net.sf.ehcache.management.service.EntityResourceFactory;
import net.sf.ehcache.management.service.SamplerRepositoryService;
import net.sf.ehcache.management.service.impl.DfltEESamplerRepositoryService;

import org.apache.shiro.web.env.EnvironmentLoaderListener;
import org.apache.shiro.web.servlet.ShiroFilter;
import org.terracotta.management.ServiceLocator;
import org.terracotta.management.embedded.FilterDetail;
import org.terracotta.management.embedded.NoIaFilter;
import org.terracotta.management.embedded.StandaloneServer;
import org.terracotta.management.resource.services.LicenseService;
import org.terracotta.management.resource.services.LicenseServiceImpl;
import org.terracotta.management.resource.services.Utils;
import org.terracotta.management.resource.services.validator.RequestValidator;

/**
 * A standalone management REST server. This server is for standalone applications that are exposing their
 * CacheManager(s) to external monitoring.
 *
 */
public final class ManagementServerImpl extends AbstractManagementServer {
  /**
   * Constructor accepting the client UUID and configuration.
   *
   * @param clientUUID the client UUID
   * @param configuration additional configuration
   */
  public ManagementServerImpl(String clientUUID, ManagementRESTServiceConfiguration configuration) {
    String basePackage = "net.sf.ehcache.management";
    String host = configuration.getHost();
    int port = configuration.getPort();

    List<ServletContextListener> servletListeners = null;
    List<FilterDetail> filterDetails;
    // A location that is null, empty or only whitespace counts as absent here, so it gets
    // NoIaFilter and a null listener list. Any other value gets Shiro's environment listener
    // together with ShiroFilter on every path.
    if (Utils.trimToNull(configuration.getSecurityServiceLocation()) != null) {
      servletListeners = Collections.<ServletContextListener>singletonList(new EnvironmentLoaderListener());
      filterDetails = Collections.<FilterDetail>singletonList(new FilterDetail(new ShiroFilter(), "/*"));
    } else {
      filterDetails = Collections.singletonList(new FilterDetail(new NoIaFilter(), "/*"));
    }

    // This must run before createSslContext and the SamplerRepositoryService lookup below, because
    // both resolve through the locator it installs.
    loadEmbeddedAgentServiceLocator(clientUUID, configuration);

    SSLContext sslContext = null;
    boolean needClientAuth = false;

    // needClientAuth stays false without SSL, whatever the configuration says, because it only
    // matters once an SSL context exists.
    if (configuration.isSslEnabled()) {
      sslContext = createSslContext();
      needClientAuth = configuration.isNeedClientAuth();
    }

    samplerRepoSvc = ServiceLocator.locate(SamplerRepositoryService.class);
    // servletListeners is still null when no security location is configured.
    standaloneServer = new StandaloneServer(filterDetails, servletListeners, basePackage, host, port, sslContext, needClientAuth);
  }


  /**
   * Registers every service the embedded agent needs in a new ServiceLocator and installs it
   * globally at the end. Each later step may use objects built earlier: the keychain feeds the SSL
   * factory, and both feed the identity-assertion client.
   */
  private void loadEmbeddedAgentServiceLocator(String clientUUID, ManagementRESTServiceConfiguration configuration) {
    EmbeddedEhcacheRequestValidator requestValidator = new EmbeddedEhcacheRequestValidator();
    LicenseService licenseService = new LicenseServiceImpl(true);

    ServiceLocator mgmtSvcLocator = new ServiceLocator();
    mgmtSvcLocator
        .loadService(LicenseService.class, licenseService)
        .loadService(ManagementRESTServiceConfiguration.class, configuration)
        .loadService(RequestValidator.class, requestValidator);

    SecretKeyChainAccessor keyChainAccessor = null;

    // A keychain is only needed for the security service or for SSL. Otherwise keyChainAccessor
    // stays null and is passed on as null below.
    if (Utils.trimToNull(configuration.getSecurityServiceLocation()) != null ||
        configuration.isSslEnabled()) {
      try {
        keyChainAccessor = new SecretKeyChainAccessor();
      } catch (KeychainInitializationException e) {
        // The checked keychain failure is wrapped so the constructor can throw it unchecked.
        throw new RuntimeException
            ("Failure instantiating ManagementServer due to invalid keyChain configuration.", e);
      }
      mgmtSvcLocator.loadService(KeyChainAccessor.class, keyChainAccessor);
    }

    JerseyIdentityAssertionServiceClient idAssertionSvcClient = null;
    TMCStoresSSLContextFactory sslCtxtFactory = null;

    SecurityServiceDirectory securityServiceDirectory = null;
    ContextSecurityServiceDirectory contextSecurityServiceDirectory = null;

    if (configuration.isSslEnabled()) {
      // The stores live under the user's home directory with forward slashes. For example, a home
      // of "C:\Users\demo" gives "C:/Users/demo/.tc/mgmt/keystore" and ".../truststore".
      sslCtxtFactory
          = new TMCStoresSSLContextFactory(
          keyChainAccessor,
          replaceBackslashesWithSlashes(System.getProperty("user.home")) + "/.tc/mgmt/keystore",
          replaceBackslashesWithSlashes(System.getProperty("user.home")) + "/.tc/mgmt/truststore",
          configuration.isNeedClientAuth());

      mgmtSvcLocator.loadService(SSLContextFactory.class, sslCtxtFactory);
    }


    // Three cases follow. A non-empty location is parsed as one fixed URI. An empty string lets
    // each request supply the callback URL. Null registers no identity-assertion client, so
    // idAssertionSvcClient stays null.
    if (configuration.getSecurityServiceLocation() != null && !"".equals(configuration.getSecurityServiceLocation())) {
      // if a configured security service url is present, use this as our IA callback URL.
      try {
        // A location that is not a valid URI, such as a comma-separated whitelist, throws
        // URISyntaxException. The catch below turns that into a RuntimeException.
        securityServiceDirectory = new ConstantSecurityServiceDirectory(new URI(configuration.getSecurityServiceLocation()),
            configuration.getSecurityServiceTimeout());
        idAssertionSvcClient =
            new JerseyIdentityAssertionServiceClient(keyChainAccessor, sslCtxtFactory, securityServiceDirectory);
        mgmtSvcLocator.loadService(IdentityAssertionServiceClient.class, idAssertionSvcClient);
      } catch (URISyntaxException e) {
        throw new RuntimeException
            ("Failure instantiating ManagementServer due to invalid securityServiceLocation.", e);
      }
    } else if ("".equals(configuration.getSecurityServiceLocation())) {
      // if an empty security service url is configured, allow IA callbacks to arrive via
      // the request, and add the configured timeout.

      contextSecurityServiceDirectory = new ContextSecurityServiceDirectory(configuration.getSecurityServiceTimeout());

      // The context directory is registered under its own type and is also given to the sampler
      // service, so each request can set its callback URL on it.
      mgmtSvcLocator.loadService(ContextSecurityServiceDirectory.class, contextSecurityServiceDirectory);

      idAssertionSvcClient =
          new JerseyIdentityAssertionServiceClient(keyChainAccessor, sslCtxtFactory, contextSecurityServiceDirectory);

      mgmtSvcLocator.loadService(IdentityAssertionServiceClient.class, idAssertionSvcClient);
    }

    // contextSecurityServiceDirectory is non-null only in the empty-location case, and
    // idAssertionSvcClient is null when the location is null.
    DfltEESamplerRepositoryService samplerRepoSvc =
        new DfltEESamplerRepositoryService(clientUUID, configuration, idAssertionSvcClient, contextSecurityServiceDirectory);

    // One instance serves all five service interfaces, so every lookup through the locator reaches
    // the same sampler state.
    mgmtSvcLocator
        .loadService(CacheManagerService.class, samplerRepoSvc)
        .loadService(CacheService.class, samplerRepoSvc)
        .loadService(EntityResourceFactory.class, samplerRepoSvc)
        .loadService(SamplerRepositoryService.class, samplerRepoSvc)
        .loadService(AgentService.class, samplerRepoSvc);

    ServiceLocator.load(mgmtSvcLocator);
  }

  /**
   * Only called when SSL is enabled, which is when loadEmbeddedAgentServiceLocator registered an
   * SSLContextFactory. Each checked failure from create() is rethrown as a RuntimeException whose
   * message names the kind of store or key problem.
   */
  private SSLContext createSslContext() {
    SSLContextFactory sslCtxtFactory = ServiceLocator.locate(SSLContextFactory.class);

    try {
      return sslCtxtFactory.create();
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException
          ("Failure instantiating ManagementServer due to invalid KeyManagerFactory algorithm.", e);
    } catch (IOException e) {
      throw new RuntimeException
          ("Failure instantiating ManagementServer due to inability to load keyStore.", e);
    } catch (KeyStoreException e) {
      throw new RuntimeException
          ("Failure instantiating ManagementServer due to invalid KeyStore type.", e);
    } catch (CertificateException e) {
      throw new RuntimeException
          ("Failure instantiating ManagementServer due to invalid certificates in a KeyStore.", e);
    } catch (UnrecoverableKeyException e) {
      throw new RuntimeException
          ("Failure instantiating ManagementServer due to bad key in a KeyStore.", e);
    } catch (KeyManagementException e) {
      throw new RuntimeException
          ("Failure instantiating ManagementServer due to one or more invalid keys in a KeyStore.", e);
    } catch (URISyntaxException e) {
      throw new RuntimeException
          ("Failure instantiating ManagementServer due to bad store location.", e);
    }
  }

  /**
   * Every backslash is replaced, not just the first. A null argument throws NullPointerException.
   */
  static String replaceBackslashesWithSlashes(String userHomeOnWindows) {
    return userHomeOnWindows.replace("\\", "/");
  }
}
