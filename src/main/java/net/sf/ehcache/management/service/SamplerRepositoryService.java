package net.sf.ehcache.management.service;

public interface SamplerRepositoryService {
  /**
   * Runs the named method of this service for a remote caller and returns its result serialized.
   */
  byte[] invoke(String ticket, String token, String iaCallbackUrl, String methodName, Class<?>[] argsTypes, Object[] args);
}
