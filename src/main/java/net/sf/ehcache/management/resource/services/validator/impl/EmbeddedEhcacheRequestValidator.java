/*
 * Declares no members of its own and only takes on the RequestValidator type.
 */
package net.sf.ehcache.management.resource.services.validator.impl;

import org.terracotta.management.resource.services.validator.RequestValidator;

public final class EmbeddedEhcacheRequestValidator implements RequestValidator {
}
