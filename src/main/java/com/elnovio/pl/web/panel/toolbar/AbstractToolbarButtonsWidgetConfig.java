package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Base configuration for button groups. It holds the single divider config used for every divider
 * and reports that config as its only custom child.
 */
public abstract class AbstractToolbarButtonsWidgetConfig
    extends WidgetConfig
{
  private ToolbarDividerWidgetConfig _dividerConfig;

  public ToolbarDividerWidgetConfig getDividerConfig()
  {
    return _dividerConfig;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren()
  {
    // A new list is built on each call, so subclasses such as EditButtonsWidgetConfig can append
    // their own children to it.
    List<PCFElementConfig> list = new ArrayList<PCFElementConfig>();
    list.add( _dividerConfig );
    return list;
  }
}
