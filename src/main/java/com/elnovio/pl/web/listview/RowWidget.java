/*
 * One row of a list view. After creation it caches its enclosing iterator entry. If it is a tree
 * row, it puts a newly generated expansion widget, and the entry's checkbox if there is one, into
 * its first non-implicit cell. It then registers its cells' uniqueness constraints with the row
 * iterator. Style queries run the configured expressions against the row each time they are
 * called, while header, footer and tree-row status are each worked out once and cached. The
 * cell-growth mark lasts only until the next render finishes.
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
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.stream.Collectors;

public class RowWidget extends Widget<RowWidgetConfig>
{
  /**
   * Nearest iterator-entry ancestor, found once in onPostCreate; isSelected treats null as not
   * selected.
   */
  private IteratorEntryWidget _iteratorEntry;
  /**
   * Boolean objects, so null means not yet computed; each is filled on its first query and reused
   * after that.
   */
  private Boolean _isFooterRow;
  private Boolean _isRowTreeRow;
  private Boolean _isHeaderRow;
  /**
   * Only smart header rows may hold one, as the assertion in setSmartlyAssociatedIterator checks.
   */
  private RowIteratorWidget _smartlyAssociatedIterator;
  /**
   * Render id of the expansion toggle. It is set only for tree rows whose node exists and is not a
   * leaf; otherwise getDoubleClickTarget returns empty.
   */
  private String _doubleClickTarget;
  /**
   * If a row is a SmartHeader or Footer, we might really want to pull out its cells and render them by Row Iterator.
   * We'll use this field to signal that.
   */
  private boolean _isCellGrowthRow = false;


  public RowWidget( RowWidgetConfig config )
  {
    super( config );
  }

  @Override
  protected void onPostRender()
  {
    super.onPostRender();
    // The flag is cleared after every render, so markAsCellGrowthRow must be called again before
    // each render that needs it.
    _isCellGrowthRow = false;
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context )
  {
    super.onPostCreate( context );
    _iteratorEntry = (IteratorEntryWidget) PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET );
    setupContainingLVIterator( context );
  }

  public boolean isSelected()
  {
    return _iteratorEntry != null && _iteratorEntry.isSelected();
  }

  public boolean isAlternateStyle()
  {
    ListViewWidget lv = PCFElementFindUtil.findAncestorByClass( this, PCFElementByClassCriteria.LIST_VIEW_WIDGET );
    return lv != null && lv.isAlternateEntryStyle();
  }

  public boolean isUseSubHeaderStyle()
  {
    IMethodHandle expr = getConfig().getUseSubHeaderStyle();
    // Boolean.TRUE.equals turns a null or non-Boolean result into false.
    return expr != null && Boolean.TRUE.equals( expr.invoke( this ) );
  }

  public boolean isUseTitleStyle()
  {
    IMethodHandle expr = getConfig().getUseTitleStyle();
    return expr != null && Boolean.TRUE.equals( expr.invoke( this ) );
  }

  public boolean isRenderAsSmartHeader()
  {
    return getConfig().getRenderAsSmartHeader();
  }

  public List<CellWidget<?>> getCells()
  {
    List result = new ArrayList<>();
    // The search stops going down a branch at the first match, so cells nested inside another cell
    // are not collected.
    getMatchingDescendents( this, PCFElementByClassCriteria.CELL_WIDGET, result );
    return result;
  }

  public long getTotalGrowValuesForCells()
  {
    // Counts cells that are both visible and growing; for example, 3 visible growing cells and 1
    // hidden one give 3.
    return getCells().stream().filter( (cell)-> cell.isVisible() && cell.isGrow() ).count();
  }

  public List<CellWidget> getNonImplicitCells()
  {
    return getCells().stream().filter( (c)->!c.isImplicit() ).collect( Collectors.toList());
  }

  public Optional<String> getRowSelectTargetId()
  {
    // Takes the first cell whose implicit type is LDV and returns its value widget's render id;
    // empty when no such cell exists.
    return getCells().stream().filter( (cell) -> cell.getImplicitCellType().map( CellWidgetConfig.ImplicitCellType.LDV::equals).orElse( false ) )
      .map( (selectCell)-> selectCell.getValueWidget().getRenderId() )
      .findFirst();
  }

  public boolean isRowTreeRow()
  {
    if( _isRowTreeRow == null )
    {
      RowIteratorWidget lvIterator = getRowIterator();
      // A row is a tree row when its row iterator's entry config is a tree-entry config; with no
      // iterator the result is false, and either answer is cached.
      _isRowTreeRow = lvIterator != null && lvIterator.getEntryConfig() instanceof RowTreeEntryWidgetConfig;
    }
    return _isRowTreeRow;
  }

  private void setupContainingLVIterator( PCFVerificationContext context )
  {
    if( this.isFacetRow() )
    {
       //SmartHeader & SmartFooter rows are also effectively facet rows
       return;
    }

    RowIteratorWidget lvIterator = getRowIterator();

    if( isRowTreeRow() )
    {
      List<CellWidget> nonImplicitCells = this.getNonImplicitCells();
      // A row with only implicit cells gets no expansion widget and keeps its checkbox where it
      // is.
      if( nonImplicitCells.size() > 0 )
      {
        CellWidget firstCell = nonImplicitCells.get( 0 );
        // The expansion config must produce a RowTreeExpansionWidget, and the row's parent must be
        // the tree entry; otherwise these casts throw.
        RowTreeExpansionWidget expansionWidget = (RowTreeExpansionWidget) getConfig().getExpansionConfig().generatePCFElements();
        RowTreeEntryWidget rowTreeEntryWidget = (RowTreeEntryWidget) getParent();
        expansionWidget.setEntry( rowTreeEntryWidget );
        //we need to move it to above an existing facet cells
        firstCell.add( expansionWidget, 0 );
        if( rowTreeEntryWidget.getTreeNode() != null && !rowTreeEntryWidget.isLeaf() ) //so that data is present
        {
          // Double-clicking a non-leaf tree row is aimed at its toggle.
          _doubleClickTarget = expansionWidget.getRenderId();
        }
        IteratorEntryCheckBoxWidget checkBoxWidget = getIteratorCheckBox();
        if( checkBoxWidget != null )
        {
          // The checkbox is detached from its current parent, then inserted at index 1, right
          // after the expansion widget at index 0.
          checkBoxWidget.getParent().remove( checkBoxWidget );
          firstCell.add( checkBoxWidget, 1 );
        }
      }
    }

    for( CellWidget cell : getCells() )
    {
      // Cells may only declare uniqueness under a row iterator; elsewhere a verification error is
      // recorded on the row instead.
      UniquenessConstraint constraint = cell.buildUniquenessConstraint();
      if( constraint != null )
      {
        if( lvIterator != null )
        {
          lvIterator.addUniquenessConstraint( constraint );
        }
        else
        {
          context.addError( this, new DisplayKey( "Java.Web.PCFVerification.RowWidget.UniqueCanOnlyBeSetUnderListViewIterator" ) );
        }
      }
    }
  }

  public boolean isFacetRow()
  {
    // Only a direct child of a header-and-footer widget counts; deeper nesting does not.
    return getParent() instanceof  IteratorHeaderAndFooterWidget;
  }

  public boolean isHighlighted()
  {
    IMethodHandle highlighted = getConfig().getHighlighted();
    if( highlighted != null )
    {
      Boolean value = (Boolean) highlighted.invoke( this );
      // A null result is false; a non-Boolean result would make the cast throw.
      return value != null && value;
    }
    return false;
  }

  public boolean isUseArchivedStyle()
  {
    IMethodHandle archived = getConfig().getUseArchivedStyle();
    return archived != null && Boolean.TRUE.equals( archived.invoke( this ) );
  }

  protected ListDetailPanelWidget getListDetailPanel()
  {
    RowIteratorWidget lvIterator = getRowIterator();
    return lvIterator == null ? null : lvIterator.getListDetailPanel();
  }

  public final RowIteratorWidget<?> getRowIterator()
  {
    return (RowIteratorWidget)PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET );
  }

  public boolean hasFooterValues()
  {
    // Any child that is not a cell counts as a footer value at once; otherwise a cell with a
    // current value or label is needed. A row with no children gives false.
    ListIterator<PCFElement> it = iterateChildren();
    while( it.hasNext() )
    {
      PCFElement child = it.next();
      if( !( child instanceof CellWidget ) )
      {
        return true;
      }
      CellWidget cellWidget = (CellWidget) child;
      if( cellWidget.hasCurrentValueOrLabel() )
      {
        return true;
      }
    }
    return false;
  }

  public IteratorEntryCheckBoxWidget getIteratorCheckBox()
  {
    return PCFElementFindUtil.findDescendentByClass( this, IteratorEntryCheckBoxWidget.class );
  }

  public boolean isFooterRow()
  {
    if( _isFooterRow == null )
    {
      _isFooterRow = PCFElementFindUtil.findAncestorByClass( this, IteratorFooterWidget.class ) != null;
    }
    return _isFooterRow;
  }

  public boolean isStyledAsStandardRow()
  {
    // The row must be none of spacer, footer, smart header or header, and must have none of the
    // special styles or selection. The style expressions are run on every call.
    return  isNotHeaderSmartFooterOrSpacer() &&
       !(isHighlighted() || isUseArchivedStyle() || isUseTitleStyle() || isSelected() || isUseSubHeaderStyle() );
  }

  public boolean isHeaderRow()
  {
    if( _isHeaderRow == null )
    {
      _isHeaderRow = PCFElementFindUtil.findAncestorByClass( this, IteratorHeaderWidget.class ) != null;
    }
    return _isHeaderRow;
  }

  public boolean isNotHeaderSmartFooterOrSpacer()
  {
    return !(isSpacerRow() || isFooterRow() || isRenderAsSmartHeader() || isHeaderRow());
  }


  public Optional<String> getDoubleClickTarget()
  {
    return Optional.ofNullable( _doubleClickTarget );
  }

  public boolean isListDetailBodyRow()
  {
    return getListDetailPanel() != null && !isHeaderRow();
  }

  private static void getMatchingDescendents( Widget startingWidget, PCFElementFindCriteria matchingCriteria, List<PCFElement> result )
  {
    Iterator children = startingWidget.iterateChildren();
    while( children.hasNext() )
    {
      PCFElement child = (PCFElement) children.next();
      if( matchingCriteria.isMatch( child ) )
      {
        result.add( child );
      }
      else if( child instanceof Widget )
      {
        getMatchingDescendents( (Widget) child, matchingCriteria, result );
      }
    }
  }

  public boolean isSpacerRow()
  {
    return getConfig().isSpacerRow();
  }

  public final IteratorEntryWidget<?> getIteratorEntry()
  {
    return _iteratorEntry;
  }

  public void setSmartlyAssociatedIterator( RowIteratorWidget smartlyAssociatedIterator )
  {
    // The check runs only when assertions are enabled; otherwise any row is accepted.
    assert isRenderAsSmartHeader() : "Only SmartHeaders should be associated with an Iterator";
    _smartlyAssociatedIterator = smartlyAssociatedIterator;
  }

  public RowIteratorWidget getSmartlyAssociatedIterator()
  {
    return _smartlyAssociatedIterator;
  }

  public void markAsCellGrowthRow()
  {
    _isCellGrowthRow = true;
  }

  public boolean isCellGrowthRow()
  {
    return _isCellGrowthRow;
  }
}
