package pcf.api;

import gw.lang.PublishInGosu;

/**
 * A location that groups other locations, as page configuration code sees it.
 */
@PublishInGosu
public interface LocationGroup extends Location {
}
