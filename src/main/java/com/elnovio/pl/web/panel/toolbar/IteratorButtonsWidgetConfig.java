/*
 * Config for an iterator's Add and Remove button pair, holding a visibility string and a nested
 * config for each button.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFElementConfig;

import java.util.List;

public class IteratorButtonsWidgetConfig extends AbstractToolbarButtonsWidgetConfig
{
  public static final String ADD_BTN_ID = "Add";
  public static final String REMOVE_BTN_ID = "Remove";

  private String _addVisible;
  private String _removeVisible;
  private IteratorAddWidgetConfig _addConfig;
  private IteratorRemoveButtonWidgetConfig _removeConfig;

  /**
   * IteratorButtonsWidget hides a button only when this string equals "false", ignoring case; null
   * or any other value shows it.
   */
  public String getAddVisible()
  {
    return _addVisible;
  }

  public String getRemoveVisible()
  {
    return _removeVisible;
  }

  public IteratorAddWidgetConfig getAddConfig()
  {
    return _addConfig;
  }

  public IteratorRemoveButtonWidgetConfig getRemoveConfig()
  {
    return _removeConfig;
  }

  /**
   * Appends both button configs unconditionally after the parent's children, so the list always
   * gains exactly two entries, either of which may be null.
   */
  @Override
  public List<PCFElementConfig> getCustomChildren()
  {
    List<PCFElementConfig> configs = super.getCustomChildren();
    configs.add( _addConfig );
    configs.add( _removeConfig );
    return configs;
  }
}
