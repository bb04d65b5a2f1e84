// Stand-in: management library's request validator type.
package org.terracotta.management.resource.services.validator;

public interface RequestValidator {
}
