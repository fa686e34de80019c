/*
 * Adds paging and toolbar filters to an iterator widget. After creation it collects its own filter
 * children as internal filters. On entering it creates a paging widget when the page size is
 * positive and attaches matching filters from the closest explicit toolbar before it; on leaving
 * it detaches them again. Filters are refreshed before entries are refreshed, and removing entries
 * moves paging to the last page.
 */
package com.elnovio.pl.web.iterator;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.find.PCFIteratorConfigUtil;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class PageableIteratorWidget<T extends PageableIteratorWidgetConfig> extends IteratorWidget<T>
{
  private IteratorPagingWidget _pagingWidget;

  /**
   * Filters on an outside toolbar that target this iterator; attached in setupPagingAndFilters and
   * detached in onLeave.
   */
  private List<ToolbarFilterWidget> _externalFilters = new ArrayList<ToolbarFilterWidget>( 0 );
  /**
   * This widget's own filter children, collected once in onPostCreate.
   */
  private List<ToolbarFilterWidget> _internalFilters = new ArrayList<ToolbarFilterWidget>();



  public PageableIteratorWidget( T config )
  {
    super( config );
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context ) {
    super.onPostCreate( context );

    // Find internal filters
    childrenOfType( PCFElementByClassCriteria.TOOLBAR_FILTER_WIDGET ).forEach(_internalFilters::add);
  }

  @Override
  protected void beforeRefreshEntries()
  {
    super.beforeRefreshEntries();
    // Runs after the parent's pre-refresh step, so the filters are current before entries are
    // refreshed.
    refreshFilters();
  }

  @Override
  protected void onEnter() {
    super.onEnter();
    setupPagingAndFilters();
  }

  @Override
  protected void onLeave()
  {
    super.onLeave();
    for( ToolbarFilterWidget filter : _externalFilters)
    {
      filter.removeIteratorWidget( this );
    }
  }

  public List<ToolbarFilterWidget> getToolbarFilters()
  {
    // Returns a copy, so callers cannot change the internal list.
    return ImmutableList.copyOf( _internalFilters );
  }

  private void refreshFilters()
  {
    // Each filter child is refreshed only when at least one exists.
    if( hasFilter( this ) )
    {
      childrenOfType( PCFElementByClassCriteria.TOOLBAR_FILTER_WIDGET ).forEach(ToolbarFilterWidget::refreshBeforeRender);
    }
  }

  private boolean isPaging()
  {
    return getConfig().isPaging();
  }

  public boolean isPagingOrFilterable() {
    // External filters do not count here; only paging or this widget's own filters do.
    return isPaging() || !_internalFilters.isEmpty();
  }

  protected void setupPagingAndFilters() {
    if ( isPaging() )
    {
      initPagingWidget();
    }

    // Find external filters
    ToolbarWidget<?> toolbar = findClosestExplicitToolbar();
    if( toolbar != null )
    {
      toolbar.childrenOfType( PCFElementByClassCriteria.TOOLBAR_FILTER_WIDGET ).forEach( filter -> {
        String toolbarFilterIteratorId = filter.getIteratorId();
        // A referenced id is resolved to an iterator, and the filter attaches only if that
        // iterator shares this widget's config object. A plain id must equal this widget's id.
        if( PCFIteratorConfigUtil.isRefedId( toolbarFilterIteratorId ) )
        {
          IteratorWidget iterator = ToolbarButtonWidget.findIterator(filter, toolbarFilterIteratorId );
          //iterator will be null if this iterator is invalid or if this iterator exists in a container e.g. table/list view panel. Ignore these iterators.
          if( iterator != null && this.getConfig() == (iterator.getConfig() ) )
          {
            filter.setIteratorWidget( this );
            _externalFilters.add( filter );
          }
        }
        else if ( filter.getIteratorId().equals(getId()) )
        {
          filter.setIteratorWidget( this );
          _externalFilters.add( filter );
        }
      } );
    }
  }

  protected ToolbarWidget findClosestExplicitToolbar()
  {
    // Searches before this widget for the nearest toolbar whose id is explicit, not implicit.
    return (ToolbarWidget) PCFElementFindUtil.findBefore(this, widget -> (widget instanceof ToolbarWidget) &&!widget.hasImplicitId());
  }

  private static boolean hasFilter( IteratorWidget iteratorWidget )
  {
    return !iteratorWidget.getChildren( PCFElementByClassCriteria.TOOLBAR_FILTER_WIDGET ).isEmpty();
  }

  private void initPagingWidget()
  {
    // The paging widget is post-created and entered before it is added as a child.
    _pagingWidget = new IteratorPagingWidget<>( getConfig().getIteratorPagingConfig(), this );
    _pagingWidget.postCreate();
    _pagingWidget.enter();
    add( _pagingWidget );
  }

  @Override
  public List removeEntries()
  {
    // After entries are removed, the paging widget, if any, moves to the last page.
    List deletedValues = super.removeEntries();
    setCurrentPageToLastPage();
    return deletedValues;
  }

  private void setCurrentPageToLastPage()
  {
    getPagingWidget().ifPresent( IteratorPagingWidget::setCurrentPageToLastPage);
  }

  public Optional<IteratorPagingWidget<?>> getPagingWidget() {
    return Optional.ofNullable( _pagingWidget );
  }

  public String getPagingInfo() {
    return getPagingInfo(false);
  }

  public String getPagingInfo(boolean ariaReadable) {
    // In aria-readable mode the fallback is a "no entries" text; otherwise it is null. The
    // fallback is returned when paging is off, settings are missing or there is no iterator data.
    String baseResponse = ariaReadable ? DisplayKey.get("Java.ListView.TitleNoEntriesAriaReadable") : null;

    if ( getConfig().getPageSize() <= 0 ) {
      return baseResponse;
    }

    IteratorWidgetSettings settings = getSettings();
    if ( settings == null ) {
      return baseResponse;
    }

    if (getIteratorData() == null) {
      return baseResponse;
    }

    // Uses the filtered entry count, not the total count.
    return settings.getPaging().getPagingInfoAsString(getIteratorData().getNumFilteredEntries(), ariaReadable);
  }

  public boolean isAppendPagingInfo()
  {
    // Editable iterators never append paging info. Otherwise the flag must be set and the plain
    // paging info must be non-null.
    if ( isEditable( null ) )
    {
      return false;
    }
    else
    {
      return getAppendPageInfo() && getPagingInfo() != null;
    }
  }
}
