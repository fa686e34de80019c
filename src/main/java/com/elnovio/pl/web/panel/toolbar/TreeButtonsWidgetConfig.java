/*
 * Configures a tree's expand and collapse buttons, with a visibility expression and a button
 * config for each. Both configs are added to the inherited custom children.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFElementConfig;

import java.util.List;

public class TreeButtonsWidgetConfig extends AbstractToolbarButtonsWidgetConfig
{
  /**
   * These ids are package-private constants for the expand and collapse buttons.
   */
  static final String EXPAND_BTN_ID = "Expand";
  static final String COLLAPSE_BTN_ID = "Collapse";
  private String _expandVisible;
  private String _collapseVisible;
  private TreeExpandButtonWidgetConfig _expandConfig;
  private TreeCollapseButtonWidgetConfig _collapseConfig;

  public String getExpandVisible()
  {
    return _expandVisible;
  }

  public String getCollapseVisible()
  {
    return _collapseVisible;
  }

  public TreeExpandButtonWidgetConfig getExpandConfig()
  {
    return _expandConfig;
  }

  public TreeCollapseButtonWidgetConfig getCollapseConfig()
  {
    return _collapseConfig;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren()
  {
    // The expand config is appended before the collapse config, after the inherited children. The
    // list returned by the superclass is modified, so it must be mutable.
    List<PCFElementConfig> configs = super.getCustomChildren();
    configs.add(_expandConfig);
    configs.add(_collapseConfig);
    return configs;
  }

}
