/*
 * Iterator widget for list view rows. After creation it links itself to a preceding smart-header
 * row. Around child pre-rendering it enables a cell visibility cache that lives only between
 * beforePreRenderChildren and afterPreRenderChildren; outside that window the cache methods store
 * nothing and read back null or false. After pre-rendering it checks that nested iterators with
 * footers match the entry count. It also lazily finds whether a visible sorting header exists,
 * derives grouping from that, and wraps IteratorBackingData in a wrapper tied to this widget.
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
   * Null while disabled; keyed by cell id, and a stored visibility value may itself be null.
   */
  private Map<String, Boolean> _cellVisibilityCache;
  /**
   * Null means not yet computed. Once set it is never recomputed, even if header visibility later
   * changes.
   */
  private Boolean _hasSortingHeader = null;

  public RowIteratorWidget(T config) {
    super(config);
  }

  @Override
  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);

    // Only without an implicit header does it look for a left sibling row rendered as a smart
    // header and associate that row with this iterator.
    if (!getConfig().hasImplicitHeader()) {
      RowWidget smartRowWidget = (RowWidget) PCFElementFindUtil.findLeftSibling(this,
              pcfElement -> pcfElement instanceof RowWidget && ((RowWidget) pcfElement).isRenderAsSmartHeader());
      if (smartRowWidget != null) {
        smartRowWidget.setSmartlyAssociatedIterator(this);
      }
    }
  }

  public boolean isHeaderCheckboxVisible(RenderContext context) {
    // True if any entry has a visible checkbox descendant. Entries without a checkbox are skipped,
    // and no entries gives false.
    return this.descendantsOfType(IteratorEntryWidget.class)
            .map(e -> e.descendantOfType(IteratorEntryCheckBoxWidget.class))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .map(IteratorEntryCheckBoxWidget.class::cast)
            .anyMatch(w -> w.isWidgetVisible(true, context, null));
  }

  public boolean hasPickerColumn() {
    // A picker column exists exactly when the entry config has a pick value.
    return getConfig().getEntryConfig().getPickValue() != null;
  }

  @Override
  protected void beforePreRenderChildren() {
    super.beforePreRenderChildren();
    enableCellVisibilityCache();
  }

  @Override
  protected void afterPreRenderChildren(boolean visible) {
    // The cache is dropped before the base after-hook runs, so that hook works without it.
    disableCellVisibilityCache();
    super.afterPreRenderChildren(visible);

    // Collects visible iterators at any depth below this one whose footer has row children.
    List<RowIteratorWidget> nestedIteratorsWithFooters = PCFElementFindUtil.findDescendentsByCriteria(this,
            pcfElement -> pcfElement instanceof RowIteratorWidget && ((RowIteratorWidget) pcfElement).getIteratedFooter() != null && ((RowIteratorWidget) pcfElement).isVisible());
    // An iterator is immediate when its nearest iterator ancestor inside the list view is this
    // widget.
    Predicate<RowIteratorWidget> isImmediateIterator = (iterator) -> iterator.getParentIterator(iterator).equals(this);
    Iterable<RowIteratorWidget> filter = Iterables.filter(nestedIteratorsWithFooters, isImmediateIterator);
    // The check runs only when at least one immediate footer iterator exists. It compares the
    // entry count with all nested footer iterators, not only immediate ones: 3 entries and 2
    // footers throw the first error, while 2 entries and 3 footers throw the second.
    if (filter.iterator().hasNext()) {
      List<IteratorEntryWidget> entryWidgets = getChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);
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

  public boolean hasSortingHeader() {
    if (_hasSortingHeader == null) {
      // Looks for a visible descendant header that has at least one row child.
      IteratorHeaderWidget iteratorHeader = (IteratorHeaderWidget) PCFElementFindUtil.findDescendantByCriteria(this,
              pcfElement -> pcfElement instanceof IteratorHeaderWidget && !pcfElement.getChildren(PCFElementByClassCriteria.ROW_WIDGET).isEmpty() && ((IteratorHeaderWidget) pcfElement).isVisible());
      _hasSortingHeader = iteratorHeader == null ? Boolean.FALSE : Boolean.TRUE;
    }
    return _hasSortingHeader;
  }

  /**
   * Determines whether grouping is enabled.
   */
  public boolean isGroupingEnabled() {
    RowIteratorWidgetConfig config = getConfig();
    IteratorEntryWidgetConfig entryConfig = getEntryConfig();
    RowIteratorWidgetConfig siblingRowIterator = (RowIteratorWidgetConfig) PCFElementConfigFindUtil.findSibling(config, RowIteratorWidgetConfig.class);
    List<RowWidgetConfig> rowChildren = PCFElementConfigFindUtil.findDescendents(entryConfig, RowWidgetConfig.class);
    // Grouping needs a sorting header, no sibling row iterator config and exactly one row config
    // under the entry config.
    return hasSortingHeader() && siblingRowIterator == null && rowChildren.size() == 1;
  }

  @Override
  public IteratorEntryWidgetConfig getEntryConfig() {
    return getConfig().getEntryConfig();
  }

  @Override
  public IteratorWidget getParentIterator(IteratorWidget iteratorWidget) {
    // Walks up from the given widget rather than from this one, stopping at the enclosing
    // ListViewWidget. It returns the nearest iterator ancestor, or null if none is found before
    // that point.
    for (PCFElement parent = iteratorWidget.getParent(); parent != null && !(parent instanceof ListViewWidget); parent = parent.getParent()) {
      if (parent instanceof IteratorWidget) {
        return (IteratorWidget) parent;
      }
    }
    return null;
  }

  private IteratorFooterWidget getIteratedFooter() {
    IteratorFooterWidget footer = getChild(IteratorFooterWidget.class);
    // A footer counts as iterated only when it has row children.
    if(footer != null && footer.hasChildrenByType(RowWidget.class)){
      return footer;
    }
    return null;
  }

  @Override
  protected IteratorData createIteratorData(Object backingData) {
    // Backing data of any other type is handled by the base class.
    if (backingData instanceof IteratorBackingData) {
      return new IteratorBackingDataWrapper<>((IteratorBackingData) backingData, this, getRootSettings());
    } else {
      return super.createIteratorData(backingData);
    }
  }

  public IMethodHandle getStartChecked() {
    return getConfig().getStartChecked();
  }

  public boolean hasCheckBoxes() {
    return getConfig().hasCheckBoxes();
  }

  public boolean isCellNavOnEnter() {
    return getConfig().isCellNavOnEnter();
  }
  
  public boolean isHideCheckBoxesIfReadOnly() {
    return getConfig().isHideCheckBoxesIfReadOnly();
  }

}
