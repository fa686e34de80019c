/*
 * Config for a modal cell reference whose custom children are a lazily created cell config
 * followed by an optional checkbox config.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class ModalCellRefWidgetConfig extends PanelRefWidgetConfig
{
  /**
   * Package-private and never set in this class; when it is null, no checkbox child is listed.
   */
  IteratorEntryCheckBoxWidgetConfig _checkboxConfig;
  CellWidgetConfig                  _cellWidgetConfig;

  @Override
  protected Class<? extends SectionWidgetConfig> getReferenceType()
  {
    return ModalCellWidgetConfig.class;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren()
  {
    // The cell config always comes first, and asking for it here creates it on the first call.
    List<PCFElementConfig> configs = new ArrayList<>();
    configs.add( getCellWidgetConfig() );
    if( _checkboxConfig != null )
    {
      configs.add( _checkboxConfig );
    }
    return configs;
  }

  public CellWidgetConfig getCellWidgetConfig()
  {
    // Created on first use as a CellWidget config whose parent is this reference, then reused on
    // later calls.
    if( _cellWidgetConfig == null )
    {
      _cellWidgetConfig = new CellWidgetConfig();
      _cellWidgetConfig.setElementClass( CellWidget.class );
      _cellWidgetConfig.setParent( this );
    }
    return _cellWidgetConfig;
  }
}
