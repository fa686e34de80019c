/*
 * Holds a card's configured settings: handles for its title, select-on-enter and on-select
 * expressions, the config of its tab, and whether it is selected after a new entry. The tab config
 * is reported as the card's single custom child.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.panel.SkipWhenIdentifyingMeaningfulParent;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.Collections;
import java.util.List;

public class CardWidgetConfig extends WidgetConfig implements SkipWhenIdentifyingMeaningfulParent {

  static final String TAB_SUFFIX = "Tab";

  private IMethodHandle _title;
  private IMethodHandle _selectOnEnter;
  private IMethodHandle _onSelect;
  private CardTabWidgetConfig _cardTabConfig;
  private boolean _selectOnNewEntry;

  public CardTabWidgetConfig getCardTabConfig() {
    return _cardTabConfig;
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
    return Collections.singletonList(_cardTabConfig);
  }

  /**
   * Read through CardWidget by ListDetailPanelWidget.setCurrentCardAfterNewEntry.
   */
  public boolean isSelectOnNewEntry() {
    return _selectOnNewEntry;
  }
}
