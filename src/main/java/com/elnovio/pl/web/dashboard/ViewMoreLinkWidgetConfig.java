/*
 * Link configuration with a flag that asks to hide the view-more link when the list is short.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.action.LinkWidgetConfig;

public class ViewMoreLinkWidgetConfig extends LinkWidgetConfig {
  private boolean _hideViewMoreIfShortList;

  public boolean shouldHideViewMoreIfShortList() {
    return _hideViewMoreIfShortList;
  }
}
