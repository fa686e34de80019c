/*
 * Marker type shared by bean and query filters. It declares no methods.
 */
package gw.api.filters;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface IFilter {
}
