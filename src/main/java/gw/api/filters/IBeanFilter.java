/*
 * Filter variant that tests in-memory objects one at a time.
 */
package gw.api.filters;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface IBeanFilter extends IFilter {
  public boolean applyFilter(Object obj);
}
