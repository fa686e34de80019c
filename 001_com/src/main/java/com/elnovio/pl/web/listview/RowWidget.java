/*
 * Runtime widget for one row of a row iterator. After creation it finds its enclosing iterator
 * entry and row iterator, then inserts automatic leading cells, each at index 0: list-detail
 * select, checkbox, pick button, then tree expansion. Because every insert goes to the front, the
 * final order is expansion, pick, checkbox, select, then the configured cells. Rows under a
 * header/footer widget (facet rows) get facet contents instead and skip the expansion cell and
 * uniqueness registration. The remaining methods answer styling and selection questions by
 * evaluating optional config expressions against this row.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderAndFooterWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.UniquenessConstraint;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A row within a row iterator.
 *
 *  The list-detail select, checkbox, pick and tree expansion cells are positioned at the beginning of the row
 *  automatically when needed.
 *
 */
public class RowWidget extends Widget {

  /**
   * Set once in onPostCreate; null when the row is not inside an iterator entry, which isSelected
   * and isAlternateStyle treat as "not selected" and "not alternate".
   */
  private IteratorEntryWidget _iteratorEntry;

  public RowWidget(RowWidgetConfig config) {
    super(config);
  }

  @Override
  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
    // The entry ancestor is looked up once and cached, since later queries run on every render.
    _iteratorEntry = (IteratorEntryWidget) PCFElementFindUtil.findAncestor(this, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);
    setupContainingLVIterator(context);
  }

  /**
   * The result of call getRow.isSelected() inside a listview iterator.  It returns true if this row in this iteration is the one selected.
   *
   * @return true if this row in this iteration is the one selected, false otherwise
   */
  public boolean isSelected() {
    return _iteratorEntry != null && _iteratorEntry.isSelected();
  }

  /**
   * @return whether to use alternate style as denoted by this row's current state.
   */
  public boolean isAlternateStyle() {
    IteratorWidget iterator = (IteratorWidget) PCFElementFindUtil.findAncestor(this, PCFElementByClassCriteria.ITERATOR_WIDGET);
    // With no enclosing iterator this returns true; otherwise it needs both an iterator entry and
    // the iterator's alternate-entry flag.
    return (iterator == null) || (_iteratorEntry != null && iterator.isAlternateEntryStyle());
  }

  public boolean isUseHeaderStyle() {
    BaseMethodCall configExpr = getConfig().getUseHeaderStyle();
    // Header rows always use header style; otherwise the expression must return exactly
    // Boolean.TRUE, so null or any other value counts as false.
    return getParent() instanceof IteratorHeaderWidget || (configExpr != null && Boolean.TRUE.equals(configExpr.invoke(this)));
  }

  public boolean isUseSubHeaderStyle() {
    BaseMethodCall expr = getConfig().getUseSubHeaderStyle();
    return expr != null && Boolean.TRUE.equals(expr.invoke(this));
  }

  public boolean isUseTitleStyle() {
    BaseMethodCall expr = getConfig().getUseTitleStyle();
    return expr != null && Boolean.TRUE.equals(expr.invoke(this));
  }

  /**
   * Collects CellWidget descendants in child order; a matched cell's own children are not
   * searched.
   */
  public List getCells() {
    List<PCFElement> result = new ArrayList<PCFElement>();
    getMatchingDescendents(this, new PCFElementFindCriteria() {
      @Override
      public boolean isMatch(PCFElement pcfElement) {
        return pcfElement instanceof CellWidget;
      }
    }, result);
    return result;
  }

  /**
   * Facet rows and editable rows are never selectable; otherwise the row needs the same
   * list-detail panel and select-cell config that make setupContainingLVIterator insert the select
   * cell.
   */
  public boolean isSelectable() {
    if (isFacetRow()) {
      return false;
    } else if (isEditable(null)) {
      return false;
    } else {
      RowIteratorWidget lvIterator = getRowIterator();
      if (lvIterator != null) {
        ListDetailPanelWidget ldp = lvIterator.getListDetailPanel();
        return ldp != null && getConfig().getListDetailSelectCellConfig() != null;
      }
    }
    return false;
  }

  /**
   * Sets up the automatic cells at the beginning of the row and registers the uniqueness constraints of its cells
   * with the containing row iterator.
   *
   * @param context the verification context
   */
  private void setupContainingLVIterator(PCFVerificationContext context) {
    RowIteratorWidget lvIterator = getRowIterator();

    if (lvIterator != null) {
      ListDetailPanelWidget ldp = lvIterator.getListDetailPanel();
      // The select cell is added only when the iterator feeds a list-detail panel and the row
      // config defines that cell.
      if (ldp != null && getConfig().getListDetailSelectCellConfig() != null) {
        if (!isFacetRow()) {
          PCFElement pcfConfig = getConfig().getListDetailSelectCellConfig().generatePCFElements();
          add(pcfConfig, 0);
        } else {
          // Facet rows get the header/footer contents of the same column so the facet row stays
          // aligned with data rows.
          add(((ColumnFacetElementConfig) getConfig().getListDetailSelectCellConfig()).buildFacetContents(), 0);
        }
      }
    }

    // The checkbox needs both the iterator config's check-box flag and a checkbox cell config on
    // this row.
    if (lvIterator != null && ((RowIteratorWidgetConfig)lvIterator.getCompiledElement()).isHasCheckBoxes() && getConfig().getCheckBoxCellConfig() != null) {
      if (!isFacetRow()) {
        PCFElement checkboxCell = getConfig().getCheckBoxCellConfig().generatePCFElements();
        add(checkboxCell, 0); // add checkbox to be first cell
      } else {
        add(((ColumnFacetElementConfig) getConfig().getCheckBoxCellConfig()).buildFacetContents(), 0);
      }
    }

    // Any pick value on the entry config triggers a pick button cell; this branch does not check
    // whether a pick button config exists.
    if (lvIterator != null && lvIterator.getConfig().getEntryConfig().getPickValue() != null) {
      if (!isFacetRow()) {
        add(getConfig().getPickButtonCellConfig().generatePCFElements(), 0);
      } else {
        add(((ColumnFacetElementConfig) getConfig().getPickButtonCellConfig()).buildFacetContents(), 0);
      }
    }

    // Facet rows stop here, so they get no expansion cell and register no uniqueness constraints.
    if(isFacetRow())
    {
      return;
    }

    if( lvIterator != null && lvIterator.getConfig().getEntryConfig() instanceof RowTreeEntryWidgetConfig )
    {
      // The casts rely on a tree entry config producing a RowTreeEntryWidget parent; the expansion
      // widget is bound to that entry so it can toggle that node.
      RowTreeExpansionWidget expansionWidget = (RowTreeExpansionWidget)getConfig().getExpansionConfig().generatePCFElements();
      expansionWidget.setEntry( (RowTreeEntryWidget)getParent() );
      add( expansionWidget, 0 );
    }

    // The cell list now includes the automatic cells inserted above.
    List cells = getCells();
    if (cells.isEmpty()) {
      return;  // no point checking this row any further
    }

    ListIterator lit = cells.listIterator();
    while (lit.hasNext()) {
      CellWidget cell = (CellWidget) lit.next();
      UniquenessConstraint constraint = cell.buildUniquenessConstraint();
      if (constraint != null) {
        // Each unique cell adds its constraint to the row iterator; without a row iterator every
        // such cell is reported as an error instead.
        if (lvIterator != null) {
          lvIterator.addUniquenessConstraint(constraint);
        } else {
          context.addError(cell,
              "\"unique\" can only be set when the cell is used directly under a Row inside a ListViewIterator", null);
        }
      }
    }
  }

  @Override
  public boolean isIncludeSelfWhenRendersAsViewRoot() {
    return false;
  }

  public boolean isFacetRow() {
    return getParent() instanceof IteratorHeaderAndFooterWidget;
  }

  public boolean isHighlighted() {
    BaseMethodCall highlighted = getConfig().getHighlighted();
    if( highlighted != null ) {
      // A null result is treated as not highlighted.
      Boolean value = (Boolean) highlighted.invoke( this );
      return value != null && value.booleanValue();
  }
    return false;
  }

  public boolean isUseArchivedStyle() {
    BaseMethodCall archived = getConfig().getUseArchivedStyle();
    return archived != null && Boolean.TRUE.equals(archived.invoke(this));
  }

  public RowWidgetConfig getConfig() {
    return (RowWidgetConfig) getCompiledElement();
  }

  protected ListDetailPanelWidget getListDetailPanel() {
    RowIteratorWidget lvIterator = getRowIterator();
    return lvIterator == null ? null : lvIterator.getListDetailPanel();
  }

  protected RowIteratorWidget getRowIterator() {
    return (RowIteratorWidget) PCFElementFindUtil.findAncestor(this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET);
  }

  private String getListViewID() {
    ListViewWidget lv = PCFElementFindUtil.findAncestor(this, ListViewWidget.class);
    if (lv != null) {
      return lv.getId();
    } else {
      return getRowIterator().getId();
    }
  }

  /**
   * Depth-first search that descends only into non-matching Widget children; a matching element
   * ends the search along its branch.
   */
  private static void getMatchingDescendents(Widget startingWidget, PCFElementFindCriteria matchingCriteria, List<PCFElement> result) {
    Iterator children = startingWidget.iterateChildren();
    while (children.hasNext()) {
      PCFElement child = (PCFElement) children.next();
      if (matchingCriteria.isMatch(child)) {
        result.add(child);
      } else if (child instanceof Widget) {
        getMatchingDescendents((Widget) child, matchingCriteria, result);
      }
    }
  }

  /**
   * Returns the depth of the containing RowTreeEntry plus one, or 0 if the parent is not a RowTreeEntry.
   */
  @SuppressWarnings({"UnusedDeclaration"})
  public int getIndent()
  {
    PCFElement parent = getParent();
    // Example: a parent tree entry at depth 2 gives an indent of 3; rows outside a tree entry get
    // 0.
    if( parent instanceof RowTreeEntryWidget )
    {
      return ((RowTreeEntryWidget)parent).getDepth() + 1;
    }
    else
    {
      return 0;
    }
  }

  /**
   * @return True if this row is configured as a spacer row.
   */
  public boolean isSpacerRow()
  {
    return getConfig().isSpacerRow();
  }

  public final IteratorEntryWidget getIteratorEntry() {
    return _iteratorEntry;
  }
}
