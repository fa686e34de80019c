/*
 * A marker interface with no methods; implementing it only tags a type.
 */
package gw.plugin.management;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface NotificationSenderMarker {
  // no functionality
}
