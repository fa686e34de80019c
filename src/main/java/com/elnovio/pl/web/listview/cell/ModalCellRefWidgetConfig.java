/*
 * Config for a reference to a modal cell. It lazily creates its own CellWidgetConfig and reports
 * it, along with an optional checkbox config, as custom children.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The config element for a reference to a {@link ModalCellWidgetConfig}.
 */
public class ModalCellRefWidgetConfig extends AbstractRefWidgetConfig {

  @Override
  protected Class<? extends SectionWidgetConfig> getReferenceType(){
    return ModalCellWidgetConfig.class;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren() {
    List<PCFElementConfig> configs = new ArrayList<>();
    // Going through the getter makes sure the cell config exists, so the list always has it first,
    // followed by the checkbox when one is set.
    configs.add( getCellWidgetConfig() );
    if ( _checkboxConfig != null ) {
      configs.add( _checkboxConfig );
    }
    return configs;
  }

  public CellWidgetConfig getCellWidgetConfig(){
    // Created once on first access as a CellWidget config parented to this reference; later calls
    // return the same instance.
    if ( _cellWidgetConfig == null ) {
      _cellWidgetConfig = new CellWidgetConfig();
      _cellWidgetConfig.setElementClass( CellWidget.class );
      _cellWidgetConfig.setParent( this );
    }
    return _cellWidgetConfig;
  }

  /**
   * No checkbox child is reported when this is null.
   */
  IteratorEntryCheckBoxWidgetConfig _checkboxConfig;
  CellWidgetConfig _cellWidgetConfig;
}
