/*
 * Configures a toolbar of tree buttons: visibility strings and configs for an expand and a
 * collapse button, plus the id of the iterator they act on. Both button configs are appended to
 * the base class's children.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFElementConfig;

import java.util.List;

public class TreeButtonsWidgetConfig extends AbstractToolbarButtonsWidgetConfig {

  static final String EXPAND_BTN_ID = "Expand";
  static final String COLLAPSE_BTN_ID = "Collapse";

  /**
   * TreeButtonsWidget hides a button only when this text equals "false", ignoring case; null or
   * any other text shows it.
   */
  private String _expandVisible;
  private String _collapseVisible;

  private TreeExpandButtonWidgetConfig _expandConfig;
  private TreeCollapseButtonWidgetConfig _collapseConfig;
  private String _iterator;

  public String getExpandVisible() {
    return _expandVisible;
  }

  public String getCollapseVisible() {
    return _collapseVisible;
  }

  public String getIterator() {
    return _iterator;
  }

  public TreeExpandButtonWidgetConfig getExpandConfig() {
    return _expandConfig;
  }

  public TreeCollapseButtonWidgetConfig getCollapseConfig() {
    return _collapseConfig;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren()
  {
    // Relies on super returning a mutable list; expand is added before collapse.
    List<PCFElementConfig> configs = super.getCustomChildren();
    configs.add(_expandConfig);
    configs.add(_collapseConfig);
    return configs;
  }
}
