/*
 * Picks inclusion or exclusion for a subselect match.
 */
package gw.api.database;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public enum InOperation {
  @Scriptable CompareIn, @Scriptable CompareNotIn
}
