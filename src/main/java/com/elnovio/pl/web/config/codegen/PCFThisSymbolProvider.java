package com.elnovio.pl.web.config.codegen;

/**
 * Used by WidgetConfigs that contain actions (MenuItems, for instance) or evaluatables.  This
 * interface allows WidgetConfigs to override the methodScope.
 */
public interface PCFThisSymbolProvider {
  /**
   * This scope replaces the default method scope for the widget's actions and evaluatables.
   */
  public Object getMethodScope();
}
