// Stand-in: management library's filter that passes each request on.
package org.terracotta.management.embedded;

import org.apache.shiro.web.servlet.AdviceFilter;

public class NoIaFilter extends AdviceFilter {
}
