package com.elnovio.pl.web.auth;

import com.elnovio.pl.web.navigation.page.PageConfig;

/**
 * Login page settings; only change highlighting differs from the inherited PageConfig.
 */
public class LoginPageConfig extends PageConfig {

  // Changed values are never highlighted on this page
  @Override
  public boolean highlightChangedValues() {
    return false;
  }
}
