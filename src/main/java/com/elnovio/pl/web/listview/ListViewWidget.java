package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.listview.cell.EmptyFooterCellValueWidget;
import com.elnovio.pl.web.listview.cell.FooterCellWidget;
import com.elnovio.pl.web.listview.cell.SumValueWidget;
import com.elnovio.pl.web.panel.AbstractRefWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidgetConfig;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.ListViewStyleEnum;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.locale.DisplayKey;
import gw.pl.exception.GWConfigurationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A list view section. While entered, it owns an implicit toolbar as its first child. It also
 * checks that at most one iterated header is visible and that visible iterated footers agree.
 */
public class ListViewWidget<T extends ListViewWidgetConfig> extends SectionWidget<T>
{
  private boolean _disableUserCustomizationByParent;
  private ToolbarWidget<?> _lvToolbar;
  private Optional<ListViewStyleEnum> _listViewStyleOverride;

  public ListViewWidget( T config )
  {
    super( config );
    _disableUserCustomizationByParent = false;
    _listViewStyleOverride = Optional.empty();
  }

  @Override
  protected void onEnter()
  {
    super.onEnter();
    // Only visible headers that contain rows count. More than one is a configuration error.
    List<PCFElement> iteratorHeaders = PCFElementFindUtil.findDescendentsByCriteria( this,
      pcfElement -> pcfElement instanceof IteratorHeaderWidget
                     && !pcfElement.getChildren( PCFElementByClassCriteria.ROW_WIDGET ).isEmpty()
                     && ((IteratorHeaderWidget)pcfElement).isVisible()
    );
    if( iteratorHeaders.size() > 1 )
    {
      throw new GWConfigurationException( DisplayKey.get( "Java.Web.PCFVerification.ListViewWidget.MoreThanOneIteratedHeader" ) );
    }

    //
    // Create an implicit toolbar widget for the listview. If the listview's parent is a ref widget with its own
    // toolbar, the implicit toolbar mirrors that toolbar.
    //
    ToolbarWidgetConfig config = new ToolbarWidgetConfig();
    config.setElementClass( ToolbarWidget.class );
    _lvToolbar = (ToolbarWidget<?>)config.generatePCFElements();
    _lvToolbar.markImplicitId();

    // The implicit toolbar mirrors the parent's toolbar only when the direct parent is a ref
    // widget with a toolbar. Otherwise it stays empty.
    findLVToolbarToMirror().ifPresent( _lvToolbar::mirror );

    // Index 0 places the toolbar before every configured child. Each entry builds a fresh toolbar,
    // because onLeave removes it.
    add( _lvToolbar, 0 );
  }

  @Override
  protected void onLeave()
  {
    super.onLeave();
    // Removing and clearing the toolbar keeps re-entry from adding a second one. getLVToolbar is
    // empty until the next onEnter.
    remove( _lvToolbar );
    _lvToolbar = null;
  }

  @Override
  protected void widgetEvent_internal( WidgetEvent event )
  {
    // A quick add event is consumed here in every case. A row is added only when exactly one row
    // iterator exists and it has quick add on enter.
    if( event instanceof ListViewQuickAddEvent )
    {
      // quick add should be the only allowed event -- otherwise it is forwarded on to default WidgetEvent logic
      if(  isQuickAddOnEnter() )
      {
        getTheOnlyRowIterator().ifPresent( IteratorWidget::addOneEntry );  // quick add to the only row iterator
      }
    }
    else
    {
      super.widgetEvent_internal( event );
    }
  }

  @Override
  protected void afterPreRenderChildren( boolean visible )
  {
    super.afterPreRenderChildren( visible );

    // Runs after the children have pre-rendered, so footer visibility is checked as of this
    // render.
    List<IteratorFooterWidget> iteratorFooters = PCFElementFindUtil.findDescendentsByCriteria( this,
      pcfElement -> pcfElement instanceof IteratorFooterWidget
                    && !pcfElement.getChildren( PCFElementByClassCriteria.ROW_WIDGET ).isEmpty()
                    && ((IteratorFooterWidget)pcfElement).isVisible()
    );

    // Footer cell types are checked column by column first. The footers must then also share one
    // config.
    verifyFooterTypesConsistent( iteratorFooters );

    PCFElementConfig config = null;
    for( IteratorFooterWidget footer : iteratorFooters )
    {
      PCFElementConfig footerConfig = footer.getConfig();
      RowSetRefWidget rowSet = PCFElementFindUtil.findAncestorByClass( footer, RowSetRefWidget.class );
      // A footer inside a row set ref is compared by the row set's config. The same row set
      // repeated therefore counts as one footer source.
      if( rowSet != null )
      {
        footerConfig = rowSet.getConfig();
      }

      if( config == null )
      {
        // we use the first footer as the representative config
        config = footerConfig;
      }

      if( !footerConfig.equals( config ) )
      {
        throw new GWConfigurationException( DisplayKey.get( "Java.Web.PCFVerification.ListViewWidget.MoreThanOneIteratedFooter" ) );
      }
    }
  }

  public void setListViewStyleOverride( Optional<ListViewStyleEnum> lvStyle )
  {
    _listViewStyleOverride = lvStyle;
  }

  public Optional<ListViewStyleEnum> getListViewStyle()
  {
    // A present override wins over the config style. Pass Optional.empty() rather than null to
    // clear it, because isPresent is called on the stored value.
    return _listViewStyleOverride.isPresent()
           ? _listViewStyleOverride
           : getConfig().getListViewStyle();
  }

  public Optional<ToolbarWidget<?>> getLVToolbar()
  {
    return Optional.ofNullable( _lvToolbar );
  }

  /**
   * Only a toolbar of the direct parent is considered. A ref widget without a toolbar gives empty.
   */
  private Optional<ToolbarWidget> findLVToolbarToMirror()
  {
    PCFElement<?> lvParent = getParent();
    if( lvParent instanceof AbstractRefWidget )
    {
      // get the toolbar of the containing ref widget... then we mirror
      ToolbarWidget panelRefToolbar = lvParent.getChild( ToolbarWidget.class );
      if( panelRefToolbar != null )
      {
        return Optional.of( panelRefToolbar );
      }
    }

    return Optional.empty();
  }

  /**
   * Returns the {@link TitledListViewContainer} if it is the direct parent of this list view widget.
   */
  public Optional<TitledListViewContainer> getTitledLVContainer()
  {
    PCFElement parent = getParent();
    if( parent != null  && parent instanceof TitledListViewContainer)
    {
      return Optional.of( (TitledListViewContainer)parent );
    }
    else
    {
      return Optional.empty();
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // Validation methods
  /////////////////////////////////////////////////////////////////////////////

  enum FooterType
  {
    EMPTY,
    TEXT,
    SUM,
    REFLECTED_SUM
  }

  /**
   * Fewer than two footers need no check. Example: footers [SUM, EMPTY] and [EMPTY, TEXT] merge to
   * [SUM, TEXT]. A third footer with TEXT in column 0 then fails.
   */
  private void verifyFooterTypesConsistent( List<IteratorFooterWidget> iteratorFooters )
  {
    if( iteratorFooters.size() < 2 )
    {
      return;
    }

    List<FooterType> previousFooterTypes = null;
    for( IteratorFooterWidget footer : iteratorFooters )
    {
      List<FooterCellWidget> cells = PCFElementFindUtil.findDescendentsByClass( footer, FooterCellWidget.class );
      List<FooterType> footerTypes = findFooterTypes( cells );
      if( previousFooterTypes == null )
      {
        previousFooterTypes = footerTypes;
      }
      else
      {
        // The shorter list is treated as padded with EMPTY, so one footer may have more trailing
        // cells than another.
        int maxSize = Math.max( footerTypes.size(), previousFooterTypes.size() );
        List<FooterType> mergedFooterTypes = new ArrayList<>( maxSize );
        for( int i = 0; i < maxSize; i++ )
        {
          FooterType mergedType = verifyCellsAtIndexConsistent( previousFooterTypes, footerTypes, i );
          mergedFooterTypes.add( mergedType );
        }
        // The merged list keeps the non-empty type seen so far in each column. Later footers are
        // therefore checked against all earlier ones, not just the previous one.
        previousFooterTypes = mergedFooterTypes;
      }
    }
  }

  private FooterType verifyCellsAtIndexConsistent( List<FooterType> previousTypes, List<FooterType> currentTypes, int i )
  {
    // A missing cell counts as EMPTY.
    FooterType previous = i < previousTypes.size() ? previousTypes.get( i ) : FooterType.EMPTY;
    FooterType current = i < currentTypes.size() ? currentTypes.get( i ) : FooterType.EMPTY;

    if( current == FooterType.EMPTY )
    {
      // current cell is empty so use the previous type
      return previous;
    }

    // EMPTY matches any type. Two different non-empty types, including SUM and REFLECTED_SUM, are
    // an error.
    if( previous != FooterType.EMPTY && previous != current )
    {
      throw new GWConfigurationException( DisplayKey.get( "Java.Web.PCFVerification.ListViewWidget.IteratedFootersDoNotMatch" ) );
    }
    return current;
  }

  private List<FooterType> findFooterTypes( List<FooterCellWidget> cells )
  {
    return cells
      .stream()
      .filter( cell -> !cell.isImplicit() )
      .map( ( cell ) -> {
        ValueWidget valueWidget = cell.getValueWidget();
        if( valueWidget instanceof SumValueWidget )
        {
          // A sum with reflection on is a different type from a plain sum.
          return ((SumValueWidget)valueWidget).isSumReflectionOn() ? FooterType.REFLECTED_SUM : FooterType.SUM;
        }
        return valueWidget instanceof EmptyFooterCellValueWidget ? FooterType.EMPTY : FooterType.TEXT;
      } )
      .collect( Collectors.toList() );
  }

  /**
   * If true, no iterator is being displayed and instead only a single blank entry is shown.
   * This is the case when a listview is completely empty OR
   *    If the multiple iterators are displayed but they are all empty (assumes at least one iteration occurred)
   */
  boolean isRowIteratorEmpty()
  {
    // Checks direct child rows. Any row that is not rendered as a smart header means the table has
    // content.
    List<RowWidget> rows = getChildren( PCFElementByClassCriteria.ROW_WIDGET );
    //
    // only if there aren't any standard rows or cells with getterHeaderMethods will we consider this an empty table.
    // if there are any rows with standard cells or cells with getterHeaderMethods defined this is a regular table.
    //
    for( RowWidget row : rows )
    {
      if( !row.isRenderAsSmartHeader() )
      {
        return false;
      }
    }
    // With iterators, the table is empty only when none has an entry widget. Without iterators,
    // the table is never reported empty here.
    List<RowIteratorWidget> iterators = PCFElementFindUtil.findDescendentsByClass( this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET );
    if( !iterators.isEmpty() )
    {
      //
      // regardless of how many rowiterators there are, as long as one entry is found, this is not an empty table
      //
      for( RowIteratorWidget it : iterators )
      {
        PCFElement<?> entry = PCFElementFindUtil.findDescendantByCriteria( it, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET );
        if( entry != null )
        {
          return false;
        }
      }
      //
      // no iterator entry widgets were found... empty table!
      //
      return true;
    }
    else
    {
      //
      // there are no iterators, but there are normal rows with contents so it's a table after all
      //
      return false;
    }
  }

  /**
   * This method and the two below return false unless exactly one row iterator exists. Row nav
   * needs multiple blank entries, and cell nav takes precedence over it.
   */
  boolean isRowNavOnEnter()
  {
    return getTheOnlyRowIterator().map( i -> i.isAllowMultiBlankEntries() && !i.isCellNavOnEnter() ).orElse( false ); // row nav on enter is true for RowIterators with blankEntries but not cell nav
  }

  boolean isCellNavOnEnter()
  {
    // Quick add takes precedence over cell nav.
    return getTheOnlyRowIterator().map( i -> i.isCellNavOnEnter() && !i.isQuickAddOnEnter() ).orElse( false ); // cell nav on enter is true if cell nav and not quick add
  }

  boolean isQuickAddOnEnter()
  {
    return getTheOnlyRowIterator().map( IteratorWidget::isQuickAddOnEnter ).orElse( false ); // quick add on enter is true for RowIterators with quick add
  }

  public boolean hasCellWithColSpan()
  {
    // Only a configured colspan above 1 counts.
    List cellWithColSpan = PCFElementConfigFindUtil.findDescendents( getConfig(), pcfElementConfig ->
      pcfElementConfig instanceof CellWidgetConfig && ((CellWidgetConfig)pcfElementConfig).getColspan() > 1);

    return cellWithColSpan.size() > 0;
  }

  public boolean isAlternateEntryStyle()
  {
    return getConfig().isAlternateEntryStyle();
  }

  public void disableUserCustomizationByParent()
  {
    _disableUserCustomizationByParent = true;
  }

  public boolean isAllowUserCustomization()
  {
    // A parent can switch customization off even when the config allows it. This class offers no
    // way to turn it back on.
    return getConfig().isAllowUserCustomization() && !_disableUserCustomizationByParent;
  }

  public Optional<RowIteratorWidget<?>> getTheOnlyRowIterator()
  {
    List<RowIteratorWidget> rowIterators = PCFElementFindUtil.findDescendentsByClass( this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET );
    // Zero iterators and several iterators both give empty. Quick add and enter navigation are
    // therefore off when there are several row iterators.
    return rowIterators.size() == 1 ? Optional.of( rowIterators.get( 0 ) ) : Optional.empty();
  }

  public Optional<RowIteratorWidget<?>> getFirstPagingOrFilterableIterator()
  {
    // Empty when no row iterator is paging or filterable.
    return Optional.ofNullable( (RowIteratorWidget) PCFElementFindUtil.findDescendantByCriteria( this,
      w-> (w instanceof RowIteratorWidget && ((RowIteratorWidget<?>) w).isPagingOrFilterable()) ) );
  }

  public boolean hasListDetailPanel()
  {
    PCFElement descendent = PCFElementFindUtil.findDescendantByCriteria( this,
      pcfElement -> pcfElement instanceof RowIteratorWidget
                    && ((RowIteratorWidget)pcfElement).getListDetailPanel() != null
    );
    return descendent != null;
  }

  public boolean hasPickerColumn()
  {
    List<RowIteratorWidget> rowIterators = PCFElementFindUtil.findDescendants( this, RowIteratorWidget.class, RowWidget.class );

    for( RowIteratorWidget rowIterator : rowIterators )
    {
      if( rowIterator.hasPickerColumn() )
      {
        return true;
      }
    }
    return false;
  }

  public boolean hasCheckBoxColumn()
  {
    List<RowIteratorWidget> rowIterators = PCFElementFindUtil.findDescendentsByClass( this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET );

    for( RowIteratorWidget rowIterator : rowIterators )
    {
      if (rowIterator.hasCheckBoxes()) {
        return true;
      }
    }

    return false;
  }

  // Sizing

  public boolean isStretch()
  {
    return getConfig().isStretch();
  }

  /**
   * Get the total grow value of the cells in the first standard visible row of this view
   * (or the first row, if there is none), and mark that row as the cell growth row.
   */
  private long getNumberOfCellsWithGrow()
  {
    //get the first normal row of the list
    RowWidget firstNormalRowChild = (RowWidget) PCFElementFindUtil.findDescendantByCriteria( this,  PCFElementByClassCriteria.STANDARD_VISIBLE_ROW_WIDGET );
    // Falls back to any row when no standard visible row exists.
    if( firstNormalRowChild == null ) {
      firstNormalRowChild = (RowWidget) PCFElementFindUtil.findDescendantByCriteria( this, PCFElementByClassCriteria.ROW_WIDGET );
    }

    if (firstNormalRowChild == null)
    {
      return 0; // an empty list
    }

    //set that it is the row with all the cells
    firstNormalRowChild.markAsCellGrowthRow();
    return firstNormalRowChild.getTotalGrowValuesForCells();
  }

  public float getGrowPercent()
  {
    if (!isStretch())
    {
      // A list that does not stretch has no grow share and marks no growth row.
      return 0;
    }

    //going to assume this only get call once in the overall process and not once per row
    long numCellsWithGrow = getNumberOfCellsWithGrow();
    if ( numCellsWithGrow <= 0 )
    {
      return 0;
    }

    // Each grow unit gets an equal share. A total grow of 4 gives 25 percent per unit.
    return 100/(float)numCellsWithGrow;
  }

  /**
   * Returns true when no non-empty rows found, or when rows exist with only headers or footers in them,
   * that are not flavored as smart headers or footers.
   *
   * @return If the list view will be (presumably) empty.
   */
  public boolean isEmptyTable()
  {
    PCFElement foundFlagged = PCFElementFindUtil.findDescendantByCriteria( this, (el) -> el instanceof RowWidget && ((RowWidget) el).isNotHeaderSmartFooterOrSpacer() );
    return foundFlagged == null;
  }

  public String getEmptyTableLabel()
  {
    IMethodHandle labelMethod = getConfig().getEmptyTableLabel();
    if (labelMethod != null) {
      // A configured label expression is evaluated against this widget. Otherwise the default
      // display key is used.
      return (String) labelMethod.invoke(this);
    }
    return DisplayKey.get( "Java.ListView.DefaultEmptyTableLabel" );
  }

  public boolean hasBottomPaging() {
    return getConfig().hasBottomPaging();
  }
}
