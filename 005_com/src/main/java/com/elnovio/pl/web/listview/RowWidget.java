/*
 * Models one row of a list view built from its config. After creation it finds its enclosing
 * iterator entry. For tree rows it puts an expansion widget and the row's check box into the first
 * non-implicit cell. It then registers each cell's uniqueness constraint with the enclosing row
 * iterator. Style questions are answered from config method handles evaluated against the row, or
 * by walking ancestors. Header, footer and tree-row status are cached in Boolean fields where null
 * means not yet computed.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderAndFooterWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderWidget;
import com.elnovio.pl.web.iterator.UniquenessConstraint;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.listview.cell.SelectorCellValueWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.stream.Collectors;

public class RowWidget extends Widget<RowWidgetConfig> {

   /**
    * Set in onPostCreate and null when no iterator entry encloses the row, which makes isSelected
    * return false.
    */
   private IteratorEntryWidget _iteratorEntry;
  private Boolean _isFooterRow;
  private Boolean _isRowTreeRow;
  private Boolean _isHeaderRow;

  /**
   * Meant only for rows rendered as smart headers, which the setter asserts.
   */
  private RowIteratorWidget _smartlyAssociatedIterator;

   /**
    * Render id of this tree row's expansion widget, set only when the row has a tree node that is
    * not a leaf.
    */
   private String _doubleClickTarget;

  /**
   * set by {@link RowWidget#markAsCellGrowthRow}, read by {@link RowWidget#isCellGrowthRow}, reset after rendering
   */
  private boolean _isCellGrowthRow = false;

  public RowWidget( RowWidgetConfig config ) {
    super( config );
  }

  @Override
  protected void onPostRender() {
    super.onPostRender();
    // Clearing the mark here makes it last for one render only, so markAsCellGrowthRow must be
    // called again before each render that needs it.
    _isCellGrowthRow = false;
  }

  @Override
  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
      // Looked up once here, so later selection checks need no ancestor walk.
      _iteratorEntry = (IteratorEntryWidget) PCFElementFindUtil.findAncestorByCriteria(this, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);

      setupContainingLVIterator( context );
  }

  public boolean isSelected()
  {
    return _iteratorEntry != null && _iteratorEntry.isSelected();
  }

  public boolean isAlternateStyle()
  {
    // Is the listview style set to alternate row highlighting?
    ListViewWidget lv = PCFElementFindUtil.findAncestorByClass(this, PCFElementByClassCriteria.LIST_VIEW_WIDGET);
    return lv != null && lv.isAlternateEntryStyle();
  }

  public boolean isUseSubHeaderStyle()
  {
    IMethodHandle expr = getConfig().getUseSubHeaderStyle();
    // Boolean.TRUE.equals turns a null or non-Boolean result into false.
    return expr != null && Boolean.TRUE.equals(expr.invoke(this));
  }

  public boolean isUseTitleStyle() {
    IMethodHandle expr = getConfig().getUseTitleStyle();
    return expr != null && Boolean.TRUE.equals(expr.invoke(this));
  }

  public boolean isRenderAsSmartHeader() {
    return getConfig().getRenderAsSmartHeader();
  }

  /**
  * Get all widgets that are intended to be cell values in a Row
  */
  public List< CellWidget<?> > getCells() {
    // A raw list is used because the helper collects PCFElements; only elements matching the cell
    // criteria are added.
    List result = new ArrayList();
    getMatchingDescendents(this, PCFElementByClassCriteria.CELL_WIDGET, result);
    return result;
  }

  public long getTotalGrowValuesForCells() {
    // Counts visible cells that grow, e.g. three visible cells with two growing give 2; hidden
    // cells are never counted.
    return getCells().stream()
        .filter(CellWidget::isVisible)
        .filter(CellWidget::isGrow).count();
  }

  public List<CellWidget> getNonImplicitCells() {
    return getCells().stream()
        .filter(c -> !c.isImplicit())
        .collect(Collectors.toList());
  }

  public Optional<String> getRowSelectTargetId() {
    // Picks the first cell whose implicit type is LDV and maps it to its value widget's render id;
    // cells with no implicit type fall out through orElse(false).
    return getCells().stream()
        .filter(cell -> cell.getImplicitCellType().map(CellWidgetConfig.ImplicitCellType.LDV::equals).orElse(false))
        .map(cell -> cell.getValueWidget().getRenderId())
        .findFirst();
  }

  public boolean isRowTreeRow() {
    // Computed once and cached, so a later move of the row under another iterator does not change
    // the answer.
    if (_isRowTreeRow == null) {
      final RowIteratorWidget lvIterator = getRowIterator();
      _isRowTreeRow = lvIterator != null && lvIterator.getEntryConfig() instanceof RowTreeEntryWidgetConfig;
    }
    return _isRowTreeRow;
  }

  private void setupContainingLVIterator(PCFVerificationContext context) {
    // Rows directly under an iterator header or footer are skipped entirely and get neither an
    // expansion widget nor uniqueness constraints.
    if (isFacetRow()) {
      return;
    }

    RowIteratorWidget lvIterator = getRowIterator();

    if (isRowTreeRow()) {

      List<CellWidget> nonImplicitCells = getNonImplicitCells();

      // A tree row whose cells are all implicit gets no expansion widget.
      if (nonImplicitCells.size() > 0) {
        CellWidget firstCell = nonImplicitCells.get(0);

        // A fresh expansion widget is generated from config for each row; the cast of the parent
        // requires a tree row to sit directly under a RowTreeEntryWidget.
        RowTreeExpansionWidget expansionWidget = (RowTreeExpansionWidget) getConfig().getExpansionConfig()
                                                                                     .generatePCFElements();
        RowTreeEntryWidget rowTreeEntryWidget = (RowTreeEntryWidget) getParent();
        expansionWidget.setEntry(rowTreeEntryWidget);
        // Index 0 puts the expansion widget before the cell's existing content.
        firstCell.add(expansionWidget, 0);

        // Only a node that can expand gets a double-click target.
        if (rowTreeEntryWidget.getTreeNode() != null && !rowTreeEntryWidget.isLeaf()) {
          _doubleClickTarget = expansionWidget.getRenderId();
        }

        // Move the row's check box into the first cell, right after the expansion widget.
        IteratorEntryCheckBoxWidget checkBoxWidget = getIteratorCheckBox();
        if (checkBoxWidget != null) {
          // The check box is detached from its old parent before being added, so it never belongs
          // to two parents.
          checkBoxWidget.getParent().remove(checkBoxWidget);
          firstCell.add(checkBoxWidget, 1);
        }
      }
    }

    for( CellWidget cell : getCells() )
    {
      UniquenessConstraint constraint = cell.buildUniquenessConstraint();
      if( constraint != null )
      {
        if( lvIterator != null )
        {
          lvIterator.addUniquenessConstraint( constraint );
        }
        else
        {
          // A unique cell with no enclosing row iterator is reported as a verification error on
          // this row instead of being thrown.
          context.addError(this,
            new DisplayKey( "Java.Web.PCFVerification.RowWidget.UniqueCanOnlyBeSetUnderListViewIterator" ) );
        }
      }
    }
  }

  public boolean isFacetRow()
  {
    return getParent() instanceof IteratorHeaderAndFooterWidget;
  }


  public boolean isHighlighted()
  {
    IMethodHandle highlighted = getConfig().getHighlighted();
    if( highlighted != null )
    {
      Boolean value = ((Boolean)highlighted.invoke(this));
      return value != null && value.booleanValue();
    }
    else
    {
      return false;
    }
  }

  public boolean isUseArchivedStyle() {
    IMethodHandle archived = getConfig().getUseArchivedStyle();
    return archived != null && Boolean.TRUE.equals(archived.invoke(this));
  }

  protected ListDetailPanelWidget getListDetailPanel() {
    RowIteratorWidget lvIterator = getRowIterator();
    return lvIterator == null ? null : lvIterator.getListDetailPanel();
  }

  public final RowIteratorWidget<?> getRowIterator()
  {
        return (RowIteratorWidget) PCFElementFindUtil.findAncestorByCriteria(this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET);
      }

  public ListViewWidget getListViewWidget()
  {
    return PCFElementFindUtil.findAncestorByClass(this, ListViewWidget.class);
  }

  public boolean hasFooterValues()
  {
    // Any child that is not a cell counts as a footer value, and so does any cell with a current
    // value or label; a row with no children gives false.
    ListIterator<PCFElement> it = iterateChildren();
    while (it.hasNext())
    {
      PCFElement child = it.next();
      if (!(child instanceof CellWidget))
        return true;
      CellWidget cellWidget = (CellWidget) child;
      if (cellWidget.hasCurrentValueOrLabel())
        return true;
    }
    return false;
  }

  public boolean hasVisibleIteratorCheckbox()
  {
    IteratorEntryCheckBoxWidget checkbox = getIteratorCheckBox();
    // The check box must exist and be visible; the visibility check is asked with true and two
    // null arguments.
    return (checkbox != null && checkbox.isWidgetVisible(true, null, null));
  }

  public IteratorEntryCheckBoxWidget getIteratorCheckBox()
  {
    return PCFElementFindUtil.findDescendentByClass(this, IteratorEntryCheckBoxWidget.class);
  }

  /**
   * @return true if this row has a visible Picker in it.
   */
  public boolean hasVisiblePicker()
  {
    SelectorCellValueWidget picker = PCFElementFindUtil.findDescendentByClass(this, SelectorCellValueWidget.class);
    return picker != null && picker.isWidgetVisible(true, null, null);
  }

  public boolean isFooterRow()
  {
    if (_isFooterRow == null)
    {
      // Cached on first call; setIsFooterRow can overwrite the cached answer.
      _isFooterRow =  PCFElementFindUtil.findAncestorByClass(this, IteratorFooterWidget.class) != null;
    }
    return _isFooterRow;
  }

  public void setIsFooterRow(boolean isFooterRow) {
    _isFooterRow = isFooterRow;
  }

  public boolean isStyledAsStandardRow()
  {
    // A row is standard only when it is no special row kind and no style applies. Each style check
    // may invoke a config method handle, so this can run several expressions.
    return
        isNotHeaderSmartFooterOrSpacer() &&
        !isHighlighted() &&
        !isUseArchivedStyle() &&
        !isUseTitleStyle() &&
        !isSelected() &&
        !isUseSubHeaderStyle();
  }

  public boolean isHeaderRow()
  {
    if (_isHeaderRow == null)
    {
      _isHeaderRow = PCFElementFindUtil.findAncestorByClass(this, IteratorHeaderWidget.class) != null;
    }
    return _isHeaderRow;
  }

  public boolean isNotHeaderSmartFooterOrSpacer() {
    // Spacer, footer, smart header and header rows are all excluded.
    return !isSpacerRow() && !isFooterRow() && !isRenderAsSmartHeader() && !isHeaderRow();
  }

  public Optional<String> getDoubleClickTarget() {
    return Optional.ofNullable(_doubleClickTarget);
  }

  public boolean isListDetailBodyRow() {
    // True when the enclosing iterator has a list detail panel, except for header rows.
    return getListDetailPanel() != null && !isHeaderRow();
  }

  private static void getMatchingDescendents( Widget startingWidget, PCFElementFindCriteria matchingCriteria, List< PCFElement > result )
  {
    for (Iterator children = startingWidget.iterateChildren(); children.hasNext(); )
    {
      PCFElement child = (PCFElement) children.next();
      if (matchingCriteria.isMatch(child))
      {
        result.add(child);
      }
      else if (child instanceof Widget)
      {
        getMatchingDescendents((Widget) child, matchingCriteria, result);
      }
    }
  }

  public boolean isSpacerRow() {
    return getConfig().isSpacerRow();
  }

  public final IteratorEntryWidget<?> getIteratorEntry() {
    return _iteratorEntry;
  }

  public void setSmartlyAssociatedIterator(RowIteratorWidget smartlyAssociatedIterator) {
    assert isRenderAsSmartHeader() : "Only SmartHeaders should be associated with an Iterator";
    _smartlyAssociatedIterator = smartlyAssociatedIterator;
  }

  public RowIteratorWidget getSmartlyAssociatedIterator() {
    return _smartlyAssociatedIterator;
  }

  /**
   * marks this row as a row that grows down to vertical fill container
   */
  public void markAsCellGrowthRow () {
    _isCellGrowthRow = true;
  }

  /**
   * tells whether this row grows down to vertical fill container
   */
  public boolean isCellGrowthRow () {
    return _isCellGrowthRow;
  }
}
