/*
 * Gives subclasses start and stop methods that drive the embedded standaloneServer and rethrow any
 * exception, checked or unchecked, as a RuntimeException that carries the cause.
 */
package net.sf.ehcache.management;

import net.sf.ehcache.management.service.SamplerRepositoryService;

import org.terracotta.management.embedded.StandaloneServer;

/**
 * Starts and stops the embedded REST server of a management server.
 */
public abstract class AbstractManagementServer {
  /**
   * Subclasses must assign this before start or stop is called; otherwise the NullPointerException
   * is wrapped the same way.
   */
  protected StandaloneServer standaloneServer;
  protected SamplerRepositoryService samplerRepoSvc;

  public void start() {
    try {
      standaloneServer.start();
    } catch (Exception e) {
      throw new RuntimeException("Failure starting ManagementServer.", e);
    }
  }

  public void stop() {
    try {
      standaloneServer.stop();
    } catch (Exception e) {
      throw new RuntimeException("Failure stopping ManagementServer.", e);
    }
  }
}
