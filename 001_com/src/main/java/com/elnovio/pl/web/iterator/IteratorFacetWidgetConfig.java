package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.listview.RowSetRefWidgetConfig;
import com.elnovio.pl.web.listview.RowSetWidgetConfig;
import com.elnovio.pl.web.listview.RowWidgetConfig;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Builds facet rows that mirror the entry's rows cell for cell, so columns line up.
 */
public abstract class IteratorFacetWidgetConfig extends WidgetConfig {

  /**
   * The primary rows are added before the secondary rows.
   */
  protected void onPrecompile() {
    super.onPrecompile();
    makeRow(true);
    makeRow(false);
  }

  /**
   * Model rows come from the entry config, then from a referenced row set and its modes. Each
   * model row yields a row with exactly one cell per model cell.
   */
  private void makeRow(boolean primary) {
    IteratorWidgetConfig iteratorConfig = PCFElementConfigFindUtil.findAncestor(this, IteratorWidgetConfig.class);
    // Enforced only when assertions are enabled.
    assert iteratorConfig != null;
    List<RowWidgetConfig> modelRows = new ArrayList<RowWidgetConfig>();
    modelRows.addAll(PCFElementConfigFindUtil.findChildren(iteratorConfig.getEntryConfig(), RowWidgetConfig.class));
    RowSetRefWidgetConfig rowSetRef = PCFElementConfigFindUtil.findChild(iteratorConfig.getEntryConfig(), RowSetRefWidgetConfig.class);
    if (rowSetRef != null) {
      RowSetWidgetConfig rowSet = (RowSetWidgetConfig) rowSetRef.getPcfConstructor().getSectionConfig();
      modelRows.addAll(PCFElementConfigFindUtil.findChildren(rowSet, RowWidgetConfig.class));
      modelRows.addAll(findRowConfigFromModes(rowSet));
    }
    int implicitHeadersCreated = 0;
    for (RowWidgetConfig modelRow : modelRows) {
      RowWidgetConfig row = createRow(primary);
      List cells = PCFElementConfigFindUtil.findDescendents(modelRow, CellWidgetConfig.class);
      boolean hasImplcitRow = false;
      for (ListIterator lit = cells.listIterator(); lit.hasNext();) {
        CellWidgetConfig cellConfig = (CellWidgetConfig) lit.next();
        CellWidgetConfig newCell = primary ? getCellConfig(cellConfig) : getSecondaryCellConfig(cellConfig);
        if (newCell != null) {
          // A row is kept only if at least one cell the subclass supplied maps to a non-implicit
          // model cell.
          if (!cellConfig.isImplicit()) {
            hasImplcitRow = true;
          }
        } else {
          newCell = createEmptyFacetCellConfig(cellConfig);
        }
        row.addChild(newCell);
      }
      if (hasImplcitRow) {
        addChild(row);
        implicitHeadersCreated++;
      }
    }
    // Counted separately for each call, primary and secondary.
    if (implicitHeadersCreated > 1) {
      iteratorConfig.addPrecompileError("Multiple rows within a RowIterator are implicitly specifying headers.", null );
    }
  }

  /**
   * Generates a row container for a model row, either for the primary row or for the secondary header row.
   * @param primary if true this is the primary row, if false this is the secondary row
   * @return the generated row config
   */
  protected abstract RowWidgetConfig createRow(boolean primary);

  /**
   * Generate the widget config for a cell of the secondary row. Returns null by default, in which case an
   * empty cell is created so that all cells line up correctly.
   * @param cellConfig The config of the cell of the parent
   * @return The new cell, or null
   */
  protected  CellWidgetConfig getSecondaryCellConfig(CellWidgetConfig cellConfig) {
    return null;
  }

  /**
   * Generate the widget config for a cell of the primary row. If null is returned, an empty cell
   * is created in its place.
   * @param cellConfig The config of the cell of the parent
   * @return The new cell, or null
   */
  protected abstract CellWidgetConfig getCellConfig(CellWidgetConfig cellConfig);
  
  private CellWidgetConfig createEmptyFacetCellConfig(CellWidgetConfig cellConfig){
    CellWidgetConfig facetCellConfig = new CellWidgetConfig();
    facetCellConfig.setEditable("false");
    // Copies visibility so the empty cell shows and hides with its column.
    facetCellConfig.setVisible(cellConfig.getVisible());
    return facetCellConfig;
  }

  private List<RowWidgetConfig> findRowConfigFromModes(RowSetWidgetConfig rowSet) {
    List<RowWidgetConfig> rows = new ArrayList<RowWidgetConfig>();
    // Looks up the type "pcf." plus the row set's id. Its config must be a SectionWidgetConfig
    // whose mode configs are all RowSetWidgetConfigs.
    IPCFType type = (IPCFType) TypeSystem.getByFullNameIfValid("pcf." + rowSet.getId());
    if (type != null) {
      PCFElementConfig config = type.getConfig();
      for (PCFElementConfig widgetConfig : ((SectionWidgetConfig) config).getConfigsForAllModes()) {
        RowSetWidgetConfig rowSetWidgetConfig = (RowSetWidgetConfig) widgetConfig;
        rows.addAll(PCFElementConfigFindUtil.findChildren(rowSetWidgetConfig, RowWidgetConfig.class));
      }
    }
    return rows;
  }

}
