/*
 * Adds paging and toolbar filters to an iterator widget, tied to its lifecycle. onPostCreate
 * records the filter widgets that are direct children as internal filters. onEnter creates a
 * paging widget when the page size is positive and binds the filters of the nearest preceding
 * explicit toolbar that target this iterator; onLeave unbinds those external filters. Before
 * entries are refreshed, the child filters are refreshed so their values are current when the
 * entries are selected.
 */
package com.elnovio.pl.web.iterator;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.find.PCFIteratorConfigUtil;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class PageableIteratorWidget<T extends PageableIteratorWidgetConfig> extends IteratorWidget<T>
{
  private IteratorPagingWidget _pagingWidget;
  /**
   * Filters from a toolbar outside this widget; bound on enter and detached on leave.
   */
  private List<ToolbarFilterWidget> _externalFilters = new ArrayList<>( 0 );
  /**
   * Filter widgets found among this widget's own children, recorded once after creation.
   */
  private List<ToolbarFilterWidget> _internalFilters = new ArrayList<>();


  public PageableIteratorWidget( T config )
  {
    super( config );
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context )
  {
    super.onPostCreate( context );
    // This set of internal filters could be viewed as implicit filters
    childrenOfType( PCFElementByClassCriteria.TOOLBAR_FILTER_WIDGET )
      .forEach( _internalFilters::add );
  }

  protected void beforeRefreshEntries()
  {
    // The order matters: filter values must be refreshed before the entries are selected again.
    super.beforeRefreshEntries();
    // filter's values should be refreshed before the select instruction is executed (which occurs on the refreshEntries() method)
    refreshFilters();
  }

  @Override
  protected void onEnter()
  {
    super.onEnter();
    setupPagingAndFilters();
  }

  @Override
  protected void onLeave()
  {
    super.onLeave();
    for( ToolbarFilterWidget filter : _externalFilters )
    {
      // Each bound filter drops its reference to this widget, so it no longer targets a widget
      // that has been left.
      filter.removeIteratorWidget( this );
    }
  }

  public List<ToolbarFilterWidget> getToolbarFilters()
  {
    // Returns an immutable copy holding only the internal filters; external toolbar filters are
    // not included.
    return ImmutableList.copyOf( _internalFilters );
  }

  private void refreshFilters()
  {
    if( hasFilter( this ) )
    {
      childrenOfType( PCFElementByClassCriteria.TOOLBAR_FILTER_WIDGET )
        .forEach( ToolbarFilterWidget::refreshBeforeRender );
    }
  }

  private boolean isPaging()
  {
    return ((PageableIteratorWidgetConfig)getConfig()).isPaging();
  }

  public boolean isPagingOrFilterable() {
    // External filters do not count here; only paging or at least one child filter makes this
    // true.
    return isPaging() || !_internalFilters.isEmpty();
  }

  protected void setupPagingAndFilters() {

    // A paging widget exists only when the configured page size is above zero; otherwise
    // getPagingWidget stays empty.
    if( isPaging() )
    {
      initPagingWidget();
    }

    ToolbarWidget<?> toolbar = findClosestExplicitToolbar();
    if( toolbar != null )
    { // ToolbarFilter could be inside a toolbar that is outside of this iterator's naming container.

      toolbar.childrenOfType( PCFElementByClassCriteria.TOOLBAR_FILTER_WIDGET ).forEach( filter -> {
        String iteratorId = filter.getIteratorId();

        // A referenced id is resolved to an iterator and matched by shared config, so any widget
        // built from the same config takes the filter; a literal id must equal this widget's id
        // exactly.
        if( PCFIteratorConfigUtil.isRefedId( iteratorId ) )
        {
          IteratorWidget iterator =  ToolbarButtonWidget.findIterator( filter, iteratorId );
          if( iterator != null ) {
            if( getConfig() == iterator.getConfig() ) {
              //accept this iterator as a filter target if configs match
              filter.setIteratorWidget( this );
              _externalFilters.add( filter );
            }
          }
        }
        else
        { // non-expression, literal value
          if( filter.getIteratorId().equals( getId() ) )
          {
            filter.setIteratorWidget( this );
            _externalFilters.add( filter );
          }
        }
      } );
    }
  }

  @SuppressWarnings("unchecked")
  protected ToolbarWidget findClosestExplicitToolbar()
  {
      // Searches the elements before this one for a toolbar whose id is not implicit.
      return (ToolbarWidget)PCFElementFindUtil.findBefore( this, widget -> widget instanceof ToolbarWidget && !widget.hasImplicitId() );
  }


  private static boolean hasFilter( IteratorWidget iteratorWidget ) {
    return !iteratorWidget.getChildren( PCFElementByClassCriteria.TOOLBAR_FILTER_WIDGET).isEmpty();
  }

  private void initPagingWidget()
  {
    // The paging widget is created, post-created and entered before it is added as a child.
    _pagingWidget = new IteratorPagingWidget( ((PageableIteratorWidgetConfig)getConfig()).getIteratorPagingConfig(), this );
    _pagingWidget.postCreate();
    _pagingWidget.enter();
    add( _pagingWidget );
  }

  /**
   * Overridden remove. Remove entries and then set paging widget's selected page to last page.
   *
   * @return Elements removed
   */
  public List removeEntries()
  {
    List deletedValues = super.removeEntries();
    setCurrentPageToLastPage();
    return deletedValues;
  }

  private void setCurrentPageToLastPage()
  {
    // Does nothing when paging is off and no paging widget was created.
    getPagingWidget().ifPresent( IteratorPagingWidget::setCurrentPageToLastPage );
  }

  public Optional<IteratorPagingWidget<?>> getPagingWidget()
  {
    return Optional.ofNullable( _pagingWidget );
  }

  public String getPagingInfo()
  {
    // Null also results when no settings or no iterator data are available.
    if( ((PageableIteratorWidgetConfig)getConfig()).getPageSize() <= 0 )
    {
      // You can't have "page X of Y", if there's only one page, not divided into multiple pages
      return null;
    }
    IteratorWidgetSettings settings = getSettings();
    if( settings == null )
    {
      return null;
    }
    else if ( getIteratorData() != null ) {
      // The page info is based on the number of entries left after filtering.
      return settings.getPaging().getPagingInfoAsString( getIteratorData().getNumFilteredEntries() );
    }
    else
    {
      return null;
    }
  }

  public boolean isAppendPagingInfo()
  {
    // Editable iterators never get page info appended; otherwise the append-page-info setting must
    // be on and paging info must be available.
    if( isEditable( null ) )
    {
      return false;
    }
    else
    {
      return ((PageableIteratorWidgetConfig)getConfig()).getAppendPageInfo() && getPagingInfo() != null;
    }
  }
}
