/*
 * Page configuration with two flags: always in edit mode, and hiding the left navigation when it
 * is empty. Java defaults both flags to false.
 */
package com.elnovio.pl.web.navigation.page;

import com.elnovio.pl.web.navigation.LocationConfig;

public class PageConfig extends LocationConfig {

  private boolean _alwaysInEditMode;
  private boolean _hideLeftNavIfEmpty;

  public static final String EXCEPTION_ATTRIBUTE = "page";


  public boolean isAlwaysInEditMode() {
    return _alwaysInEditMode;
  }

  public boolean isHideLeftNavIfEmpty() {
    return _hideLeftNavIfEmpty;
  }
}
