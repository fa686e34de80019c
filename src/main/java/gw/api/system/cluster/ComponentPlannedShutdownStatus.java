/*
 * Reports a component's progress through a planned shutdown, with a name localized through its
 * display key.
 */
package gw.api.system.cluster;

import gw.api.locale.DisplayKey;

import java.io.Serializable;
import java.util.Date;

public interface ComponentPlannedShutdownStatus extends Serializable {
  String getNameDisplayKey();

  default String getLocalizedName() {
    return DisplayKey.get(getNameDisplayKey());
  }

  Date getStopRequested();

  Date getStopped();
}
