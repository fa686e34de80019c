/*
 * Configuration for a card: its shortcut, its title and select hooks as method handles, a
 * select-on-new-entry flag, and the tab configuration.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.panel.AbstractPanelWidgetConfig;
import com.elnovio.pl.web.panel.PanelContainerConfig;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public class CardWidgetConfig extends AbstractPanelWidgetConfig implements PanelContainerConfig
{
  static final String TAB_SUFFIX = "Tab";
  private String _shortcut;
  private IMethodHandle _title;
  private IMethodHandle _selectOnEnter;
  private IMethodHandle _onSelect;
  private CardTabWidgetConfig _cardTabConfig;
  private boolean _selectOnNewEntry;

  public CardTabWidgetConfig getCardTabConfig() {
    return _cardTabConfig;
  }

  public String getShortcut() {
    return _shortcut;
  }

  public IMethodHandle getTitle() {
    return _title;
  }

  public IMethodHandle getSelectOnEnter() {
    return _selectOnEnter;
  }

  public IMethodHandle getOnSelect() {
    return _onSelect;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren() {
    // The tab config is reported as the only custom child; a null tab config yields a one-element
    // list holding null.
    return Collections.singletonList( (PCFElementConfig) _cardTabConfig );
  }

  public boolean isSelectOnNewEntry()
  {
    return _selectOnNewEntry;
  }
}
