/*
 * Adds identity assertion to the sampler repository service for remote invocations. When a request
 * carries a callback URL and the system property com.terracotta.management.debug.noIA is not true,
 * invoke checks the URL against the configured whitelist. It then points the shared context
 * directory at that URL for the duration of the login and logs a Shiro subject in with the
 * request's ticket and token. A per-thread flag records the successful login, isTsaSecured reports
 * it to the superclass, and it is reset after the delegated call. The Shiro security manager is
 * created once, on the first secured request.
 */
package net.sf.ehcache.management.service.impl;

import com.terracotta.management.security.IACredentials;
import com.terracotta.management.security.IdentityAssertionServiceClient;
import com.terracotta.management.security.impl.ContextSecurityServiceDirectory;
import com.terracotta.management.security.shiro.IdentityAssertionToken;
import com.terracotta.management.security.shiro.realm.TCIdentityAssertionRealm;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import net.sf.ehcache.config.ManagementRESTServiceConfiguration;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DfltEESamplerRepositoryService extends DfltSamplerRepositoryService {
  private static final Logger LOG = LoggerFactory.getLogger(DfltEESamplerRepositoryService.class);

  private final IdentityAssertionServiceClient idAssertionSvcClient;

  private final ContextSecurityServiceDirectory contextSecurityServiceDirectory;

  /**
   * Double-checked locking: the volatile flag lets later calls skip the lock, and the lock keeps
   * two threads from installing two security managers.
   */
  private volatile boolean securityManagerInitialized = false;
  private final Object securityManagerInitializationLock = new Object();

  /**
   * Per-thread so that concurrent requests on different threads do not see each other's login
   * state. It defaults to false.
   */
  private final ThreadLocal<Boolean> tsaSecured = new ThreadLocal<Boolean>() {
    @Override
    protected Boolean initialValue() {
      return false;
    }
  };

  public DfltEESamplerRepositoryService(String clientUUID, ManagementRESTServiceConfiguration configuration, IdentityAssertionServiceClient idAssertionSvcClient,
                                        ContextSecurityServiceDirectory contextSecurityServiceDirectory) {
    super(clientUUID, configuration);
    this.idAssertionSvcClient = idAssertionSvcClient;
    this.contextSecurityServiceDirectory = contextSecurityServiceDirectory;
  }

  private void initSecurityManager() {
    if (!securityManagerInitialized) {
      synchronized (securityManagerInitializationLock) {
        if (!securityManagerInitialized) {
          try {
            Realm realm = new TCIdentityAssertionRealm(idAssertionSvcClient);
            org.apache.shiro.mgt.SecurityManager securityManager = new DefaultSecurityManager(realm);
            SecurityUtils.setSecurityManager(securityManager);
          } catch (URISyntaxException e) {
            throw new RuntimeException(e);
          } catch (MalformedURLException e) {
            throw new RuntimeException(e);
          }
          // Set only after the manager is installed. If the realm constructor throws, the flag
          // stays false and the next secured request tries again.
          securityManagerInitialized = true;
        }
      }
    }
  }

  @Override
  public byte[] invoke(String ticket, String token, String iaCallbackUrl, String methodName, Class<?>[] argsTypes, Object[] args) {
    // if a callback url arrived with the request, then it must be part of the whitelist,
    // if there is a whitelist.

    if (iaCallbackUrl != null && !Boolean.getBoolean("com.terracotta.management.debug.noIA")) {
      try {
        assertIaCallbackUrlInWhitelist(iaCallbackUrl);

        // The directory exists only when an empty security location was configured. The URL set
        // here is read during the login below and removed in the finally block.
        if (contextSecurityServiceDirectory != null) {
          contextSecurityServiceDirectory.setSecurityServiceLocation(new URI(iaCallbackUrl));
        }

        initSecurityManager();
        Subject subject = SecurityUtils.getSubject();

        IACredentials iaCredentials = new IACredentials();
        iaCredentials.setRequestTicket(ticket);
        iaCredentials.setIdentityToken(token);
        iaCredentials.setRequestAlias("jmx:net.sf.ehcache:type=RepositoryService");

        IdentityAssertionToken identityAssertionToken = new IdentityAssertionToken(iaCredentials);

        subject.login(identityAssertionToken);
        // Marks only this thread as secured, and only after login succeeds. A failed login leaves
        // the flag false and throws.
        tsaSecured.set(true);
      } catch (AuthenticationException e) {
        LOG.warn("IA failed", e);
        throw new RuntimeException("IA failed: " + e);
      } catch (URISyntaxException e) {
        LOG.warn("IA failed because of invalid IA callback url [" + iaCallbackUrl + "]", e);
        throw new RuntimeException("IA failed because of invalid IA callback url [" + iaCallbackUrl + "]: " + e);
      } finally {
        // Cleared on success and on failure, so one request's callback URL is never left on the
        // shared directory.
        if (contextSecurityServiceDirectory != null) {
          contextSecurityServiceDirectory.clearSecurityServiceLocation();
        }
      }
    }
    try {
      return super.invoke(ticket, token, iaCallbackUrl, methodName, argsTypes, args);
    } finally {
      // Reset even when super.invoke throws, because a pooled thread keeps its ThreadLocal value
      // into its next request.
      tsaSecured.set(false);
    }
  }

  @Override
  protected boolean isTsaSecured() {
    return tsaSecured.get();
  }

  private void assertIaCallbackUrlInWhitelist(String iaCallbackUrl) {
    String securityServiceLocation = this.configuration.getSecurityServiceLocation();
    // With no whitelist, any callback URL is accepted.
    if (securityServiceLocation == null || securityServiceLocation.trim().equals("")) {
      return;
    } else {
      String[] locations = securityServiceLocation.split(",");
      for (String location : locations) {
        if (location.equals(iaCallbackUrl)) {
          return;
        }
      }
      throw new RuntimeException(
          "Identity Assertion callback URL [" + iaCallbackUrl + "] is not in this agent's configured whitelist." +
              " Please add it to the <managementRESTService securityServiceLocation=\"...\"/> configuration setting.");
    }
  }
}
