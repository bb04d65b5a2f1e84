// Stand-in: management library's filter mapping.
package org.terracotta.management.embedded;

import javax.servlet.Filter;

public class FilterDetail {
  final Filter filter;
  final String pathSpec;

  public FilterDetail(Filter filter, String pathSpec) {
    this.filter = filter;
    this.pathSpec = pathSpec;
  }
}
