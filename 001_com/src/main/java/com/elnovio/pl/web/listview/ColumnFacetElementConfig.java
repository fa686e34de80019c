/*
 * Holds the child configs of a list view column facet: addChild appends each child and sets this
 * as its parent, and only the first child is ever read back, either cast to a cell widget config
 * or asked to generate its elements.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class ColumnFacetElementConfig extends PCFElementConfig implements ProvidesCustomConfigs {

  ArrayList<PCFElementConfig> _facetContents = new ArrayList<>();

  public ColumnFacetElementConfig() {
  }

  public void addChild(Object child) {
    // The cast runs before the add, so a child that is not a PCFElementConfig throws
    // ClassCastException without being stored.
    _facetContents.add((PCFElementConfig) child);

    ((PCFElementConfig) child).setParent(this) ;
  }

  public CellWidgetConfig getContents() {
    // Throws if no child was added, whereas buildFacetContents returns null for an empty list.
    return (CellWidgetConfig) _facetContents.get(0);
  }

  protected void onPrecompile() {
    super.onPrecompile();

    // trim this array so it has a minimal footprint.
    _facetContents.trimToSize();
  }

  public PCFElement buildFacetContents() {
    if (_facetContents.isEmpty() == true) {
      return null;
    }

    PCFElementConfig childConfig = _facetContents.get(0);
    return childConfig.generatePCFElements();
  }

  public List<PCFElementConfig> getCustomChildConfigs() {
    // return the child array here
    return _facetContents;
  }
}
