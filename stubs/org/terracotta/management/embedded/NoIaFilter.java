// Stand-in: management library's pass-through filter.
package org.terracotta.management.embedded;

import org.apache.shiro.web.servlet.AdviceFilter;

/**
 * Passes each request on: an advice filter whose default advice lets every request through.
 */
public class NoIaFilter extends AdviceFilter {
}
