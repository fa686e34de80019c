/*
 * A pageable iterator that renders table rows and adds list-view behaviour on top of its base
 * class. It links itself to a smart header row, caches cell visibility while children are
 * pre-rendered, checks nested iterated footers, and answers questions about pickers, checkboxes,
 * sorting headers and grouping. The cache exists only between beforePreRenderChildren and
 * afterPreRenderChildren. Outside that window its lookups return false or null, and writes to it
 * are ignored. Backing data of type IteratorBackingData is wrapped; other data goes to the base
 * implementation.
 */
package com.elnovio.pl.web.listview;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryCheckBoxWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfig;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.PageableIteratorWidget;
import com.elnovio.pl.web.iterator.data.IteratorBackingDataWrapper;
import com.elnovio.pl.web.iterator.data.IteratorData;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.iterator.IteratorBackingData;
import gw.api.locale.DisplayKey;
import gw.pl.exception.GWConfigurationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class RowIteratorWidget<T extends RowIteratorWidgetConfig> extends PageableIteratorWidget<T> {

  /**
   * Null when caching is off. Each pre-render pass gets a fresh map, so visibilities from an
   * earlier pass are not reused.
   */
  private Map<String, Boolean> _cellVisibilityCache;
  /**
   * Null until hasSortingHeader first runs, then fixed for the widget's lifetime.
   */
  private Boolean _hasSortingHeader = null;

  public RowIteratorWidget(T config) {
    super(config);
  }

  @Override
  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);

    // Runs only when no header row is declared inside this iterator's header. The left sibling row
    // flagged as a smart header is then linked back to this iterator.
    if (!getConfig().hasImplicitHeader()) {
      // Associate a smart header row on the left with this iterator
      RowWidget smartRowWidget = (RowWidget) PCFElementFindUtil.findLeftSibling(this, pcfElement -> pcfElement instanceof RowWidget && ((RowWidget) pcfElement).isRenderAsSmartHeader());
      if (smartRowWidget != null) {
        smartRowWidget.setSmartlyAssociatedIterator(this);
      }
    }
  }
  
  public boolean isHeaderCheckboxVisible(RenderContext context){
    // True if any entry has a checkbox descendant that is visible; false when there are no entries
    // or none has a checkbox.
    return this.descendantsOfType(IteratorEntryWidget.class)
        .map(e -> e.descendantOfType(IteratorEntryCheckBoxWidget.class))
        .filter(Optional::isPresent)
        .map(Optional::get)
        .map(IteratorEntryCheckBoxWidget.class::cast)
        .anyMatch(w -> w.isWidgetVisible(true, context, null));
  }

  public boolean hasPickerColumn() {
    // A picker column exists exactly when the entry config defines a pick value.
    return getConfig().getEntryConfig().getPickValue() != null;
  }

  // cache cell visibility while the children are pre-rendered
  @Override
  protected void beforePreRenderChildren() {
    super.beforePreRenderChildren();
    enableCellVisibilityCache();
  }

  @Override
  protected void afterPreRenderChildren(boolean visible) {
    // The cache is dropped before the base post-processing and the footer checks run, so they do
    // not read cached visibilities.
    disableCellVisibilityCache();
    super.afterPreRenderChildren(visible);
    // verify the footers of nested iterators
    List<RowIteratorWidget> nestedIteratorsWithFooters = PCFElementFindUtil.findDescendentsByCriteria(this, pcfElement -> (pcfElement instanceof RowIteratorWidget) && ((RowIteratorWidget) pcfElement).getIteratedFooter() != null && ((RowIteratorWidget) pcfElement).isVisible());
    // Keeps only iterators whose nearest enclosing iterator, searched no higher than the list
    // view, is this one.
    Predicate<RowIteratorWidget> isImmediateIterator = input -> input.getParentIterator(input).equals(this);
    Iterable<RowIteratorWidget> filter = Iterables.filter(nestedIteratorsWithFooters, isImmediateIterator);
    if (filter.iterator().hasNext()) {
      List<IteratorEntryWidget> entryWidgets = getChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);
      // Example: 3 entry widgets and 2 nested iterators with footers throw the
      // NestedIteratorFooter error, 1 entry widget and 2 such iterators throw
      // MoreThanOneIteratedFooter, and equal counts pass.
      if (entryWidgets.size() > nestedIteratorsWithFooters.size()) {
        throw new GWConfigurationException(DisplayKey.get("Java.Web.PCFVerification.RowIteratorWidget.NestedIteratorFooter"));
      } else if (entryWidgets.size() < nestedIteratorsWithFooters.size()) {
        throw new GWConfigurationException(DisplayKey.get("Java.Web.PCFVerification.ListViewWidget.MoreThanOneIteratedFooter"));
      }
    }
  }

  public void enableCellVisibilityCache() {
    _cellVisibilityCache = new HashMap<>();
  }

  public void disableCellVisibilityCache() {
    _cellVisibilityCache = null;
  }

  /**
   * Uses containsKey, so a cell cached with a null visibility still counts as cached, while
   * getCachedCellVisibility returns null in both cases.
   */
  public boolean hasCachedCellVisibility(String cellId) {
    return _cellVisibilityCache != null && _cellVisibilityCache.containsKey(cellId);
  }

  public Boolean getCachedCellVisibility(String cellId) {
    return _cellVisibilityCache == null ? null : _cellVisibilityCache.get(cellId);
  }

  public void setCachedCellVisibility(String cellId, Boolean visibility) {
    if (_cellVisibilityCache != null) {
      _cellVisibilityCache.put(cellId, visibility);
    }
  }

  public boolean isPagingIterator() {
    // A page size of zero or less means the iterator does not page.
    return getPageSize() > 0;
  }

  public boolean isNestedRowIterator() {
    // True when any ancestor is a row iterator, meaning this iterator is nested in another.
    return PCFElementFindUtil.findAncestorByClass(this, RowIteratorWidget.class) != null;
  }

  public boolean hasSortingHeader() {
    if (_hasSortingHeader == null) {
      // A header counts only if it is visible and has at least one row child. The answer is
      // cached, so a later visibility change does not alter it.
      IteratorHeaderWidget iteratorHeader = (IteratorHeaderWidget) PCFElementFindUtil.findDescendantByCriteria(this,
          pcfElement -> pcfElement instanceof IteratorHeaderWidget && !pcfElement.getChildren(PCFElementByClassCriteria.ROW_WIDGET).isEmpty() && ((IteratorHeaderWidget) pcfElement).isVisible());
      _hasSortingHeader = (iteratorHeader != null) ? Boolean.TRUE : Boolean.FALSE;
    }
    return _hasSortingHeader;
  }

  public boolean isGroupingEnabled() {
    RowIteratorWidgetConfig config = getConfig();
    IteratorEntryWidgetConfig entryConfig = getEntryConfig();
    //Grouping should only happen on "flat_lists"
    // "flat" meaning a single data iterator with a sorting header
    // and a single row per entry
    RowIteratorWidgetConfig siblingRowIterator =
        (RowIteratorWidgetConfig) PCFElementConfigFindUtil.findSibling(config, RowIteratorWidgetConfig.class);
    List<RowWidgetConfig> rowChildren =
        PCFElementConfigFindUtil.findDescendents(entryConfig, RowWidgetConfig.class);
    // Example: a sorting header, no sibling row iterator and exactly one row under the entry gives
    // true; two rows per entry, or any sibling row iterator, gives false.
    return hasSortingHeader() && siblingRowIterator == null && rowChildren.size() == 1;
  }

  public boolean hasCheckBoxes() {
    return getConfig().hasCheckBoxes();
  }

  @Override
  public IteratorEntryWidgetConfig getEntryConfig() {
    return getConfig().getEntryConfig();
  }

  // the nearest enclosing iterator below the list view, if any
  @Override
  public IteratorWidget getParentIterator(IteratorWidget iteratorWidget) {
    PCFElement parent = iteratorWidget.getParent();
    while (parent != null && !(parent instanceof ListViewWidget)) {
      if (parent instanceof IteratorWidget) {
        return (IteratorWidget) parent;
      }
      parent = parent.getParent();
    }
    return null;
  }

  private IteratorFooterWidget getIteratedFooter() {
    // A footer counts as iterated only if it contains at least one row.
    IteratorFooterWidget footer = getChild(IteratorFooterWidget.class);
    if (footer != null && footer.hasChildrenByType(RowWidget.class)) {
      return footer;
    }
    return null;
  }

  @Override
  protected IteratorData createIteratorData(Object backingData) {
    if (backingData instanceof IteratorBackingData) {
      return new IteratorBackingDataWrapper<>((IteratorBackingData) backingData, this, getRootSettings());
    }
    return super.createIteratorData(backingData);
  }
  
  public IMethodHandle getStartChecked(){
    return getConfig().getStartChecked();
  }

  public boolean isCellNavOnEnter(){
    return getConfig().isCellNavOnEnter();
  }
  
  public boolean isHideCheckBoxesIfReadOnly(){
    return getConfig().isHideCheckBoxesIfReadOnly();
  }
}
