/*
 * Login page that has no tab bar and reports whether its login form leads to the default entry
 * point. isDefaultEntryPoint checks only the first variable holding a LoginForm. It returns true
 * when no such variable exists, when the form has no target, or when resolving the "*" entry point
 * throws. Otherwise the result is whether the form's target equals that entry point's destination.
 */
package com.elnovio.pl.web.auth;

import com.elnovio.pl.web.menus.TabBarWidget;
import com.elnovio.pl.web.navigation.EntryPoint;
import com.elnovio.pl.web.navigation.page.Page;
import com.elnovio.pl.web.symbol.VariableElement;

import gw.api.util.LoginForm;

import pcf.api.Destination;

public class LoginPage extends Page<LoginPageConfig> {

  public LoginPage(LoginPageConfig compiledElement) {
    super(compiledElement);
  }

  @Override
  public TabBarWidget getTabBar() {
    return null;
  }

  public boolean isDefaultEntryPoint() {
    Iterable<VariableElement> variables = getVariables();
    for (VariableElement var : variables) {
      Object value = var.getValue();
      if (value instanceof LoginForm) {
        Destination target = ((LoginForm) value).getTarget();
        if (target != null) {
          EntryPoint defaultEntryPoint =
              EntryPoint.createEntryPoint("*", true);
          try {
            return defaultEntryPoint.getDestination().equals(target);
          } catch (Exception e) {
            // On failure of getting the default entry point, assume it was the default
            return true;
          }
        }
        // Stops at the first LoginForm even if its target is null, so later LoginForm variables
        // are never checked.
        break;
      }
    }
    return true;
  }
}
