/*
 * Config for row tree entries that builds the extra cells used when an entry shows a parent label:
 * one label cell and any number of blank cells with numbered ids.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfig;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class RowTreeEntryWidgetConfig extends IteratorEntryWidgetConfig {

  private CellWidgetConfig _containerLabelCellConfig;
  private CellWidgetConfig _blankCellConfig;

  @Override
  public RowTreeWidgetConfig getIteratorConfig() {
    // Assumes the parent config is a RowTreeWidgetConfig; any other parent fails the cast.
    return (RowTreeWidgetConfig) getParent();
  }

  public PCFElement createParentLabelCell() {
    return _containerLabelCellConfig.generatePCFElements();
  }

  public PCFElement createBlankCell(int numExtraCells) {
    PCFElement blankCell =  _blankCellConfig.generatePCFElements();
    // The count suffix keeps blank cells in one row distinct, so an id "Blank" becomes "Blank2"
    // for a count of 2.
    blankCell.setId(blankCell.getId()+numExtraCells);
    return blankCell;
  }

  /**
   * Lists whichever of the two cell configs are set, blank first, and an empty list when neither
   * is.
   */
  public List<PCFElementConfig> getCustomChildren() {
    ArrayList<PCFElementConfig> childConfigs = new ArrayList<PCFElementConfig>();
    if (_blankCellConfig != null) {
      childConfigs.add(_blankCellConfig);
    }
    if (_containerLabelCellConfig != null) {
      childConfigs.add(_containerLabelCellConfig);
    }
    return childConfigs;
  }
}
