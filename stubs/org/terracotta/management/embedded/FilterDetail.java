// Stands in for the management library's filter mapping: a filter and the path it serves.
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
