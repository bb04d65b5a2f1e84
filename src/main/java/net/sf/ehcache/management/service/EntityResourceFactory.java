/*
 * Declares nothing; DfltSamplerRepositoryService implements it alongside the other service types.
 */
package net.sf.ehcache.management.service;

public interface EntityResourceFactory {
}
