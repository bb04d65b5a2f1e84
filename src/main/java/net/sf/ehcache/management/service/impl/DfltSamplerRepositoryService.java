/*
 * Answers remote calls by reflection: invoke finds a public method by name and parameter types,
 * runs it on this instance, and returns the Java-serialized result for an ObjectInputStream to
 * read back.
 */
package net.sf.ehcache.management.service.impl;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import net.sf.ehcache.config.ManagementRESTServiceConfiguration;
import net.sf.ehcache.management.service.AgentService;
import net.sf.ehcache.management.service.CacheManagerService;
import net.sf.ehcache.management.service.CacheService;
import net.sf.ehcache.management.service.EntityResourceFactory;
import net.sf.ehcache.management.service.SamplerRepositoryService;

public class DfltSamplerRepositoryService implements SamplerRepositoryService, CacheManagerService, CacheService,
    EntityResourceFactory, AgentService {
  protected final ManagementRESTServiceConfiguration configuration;

  public DfltSamplerRepositoryService(String clientUUID, ManagementRESTServiceConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public byte[] invoke(String ticket, String token, String iaCallbackUrl, String methodName, Class<?>[] argsTypes, Object[] args) {
    try {
      // getMethod also finds inherited public methods. For example, hashCode with empty type and
      // argument arrays yields this object's boxed Integer hash. An unknown name or a throwing
      // target ends up in the catch.
      Object result = getClass().getMethod(methodName, argsTypes).invoke(this, args);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      // A null result serializes as null, while a result that is not Serializable fails here and
      // is wrapped below.
      out.writeObject(result);
      out.close();
      return bytes.toByteArray();
    } catch (Exception e) {
      throw new RuntimeException("Failure invoking method [" + methodName + "].", e);
    }
  }

  protected boolean isTsaSecured() {
    return false;
  }
}
