/*
 * Action listener that logs the user out and redirects to a stored entry point, falling back to
 * "*" when that entry point is null or empty. isImmediate always returns true.
 */
package com.elnovio.pl.web.action;

import com.google.common.base.Strings;
import com.elnovio.pl.web.auth.LoginHelper;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class LogoutActionListener extends AbstractActionListener {
  private String _entryPoint;

  public LogoutActionListener(String entryPoint) {
    _entryPoint = entryPoint;
  }

  public boolean isImmediate() {
    return true;
  }

  @Override
  public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
    String entryPoint = _entryPoint;
    // Only the local copy is defaulted, so getEntryPoint still returns the null or empty value
    // that was passed in.
    if (Strings.isNullOrEmpty(entryPoint)) {
      entryPoint = "*";
    }
    LoginHelper loginHelper = new LoginHelper();
    loginHelper.logoutAndRedirect(entryPoint);
  }

  public String getEntryPoint() {
    return _entryPoint;
  }

}
