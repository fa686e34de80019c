/*
 * Runtime list view section. On entering, it checks that at most one visible iterated header has
 * rows, then inserts an implicit toolbar as its first child; that toolbar mirrors a toolbar found
 * on a parent PanelRefWidget. On leaving, it removes the toolbar again. After its children
 * pre-render, it checks that the visible iterated footers agree, both cell type by cell type and
 * by sharing one config. The remaining methods are queries over descendant widgets and the config:
 * iterator-driven flags, stretch grow percentage, empty-table detection and the empty-table label.
 */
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
import com.elnovio.pl.web.panel.PanelRefWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidgetConfig;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.ListViewStyleEnum;

import gw.api.locale.DisplayKey;
import gw.pl.exception.GWConfigurationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ListViewWidget extends SectionWidget<ListViewWidgetConfig>
{
  /**
   * Set once by disableUserCustomizationByParent; nothing in this class resets it to false.
   */
  private boolean _disableUserCustomizationByParent = false;
  /**
   * Non-null only between onEnter and onLeave, so getLVToolbar is empty outside that window.
   */
  private ToolbarWidget<?> _lvToolbar;
  /**
   * When present, this wins over the config's style in getListViewStyle.
   */
  private Optional<ListViewStyleEnum> _listViewStyleOverride = Optional.empty();

  public ListViewWidget(ListViewWidgetConfig config)
  {
    super(config);
  }

  /**
   * Runs the base enter logic first so that descendants exist before they are searched.
   */
  @Override
  protected void onEnter()
  {
    super.onEnter();

    // verify that there is only one iterated header
    List<PCFElement> iteratorHeaders =
      PCFElementFindUtil.findDescendentsByCriteria(this,
        pcfElement -> pcfElement instanceof IteratorHeaderWidget &&
                         !pcfElement.getChildren(PCFElementByClassCriteria.ROW_WIDGET).isEmpty() &&
                         ((IteratorHeaderWidget)pcfElement).isVisible());

    // Only headers that are visible and have at least one row child are counted, so hidden or
    // row-less headers may repeat.
    if(iteratorHeaders.size() > 1) {
      throw new GWConfigurationException(DisplayKey.get("Java.Web.PCFVerification.ListViewWidget.MoreThanOneIteratedHeader"));
    }

    // add the implicit LV toolbar
    ToolbarWidgetConfig config = new ToolbarWidgetConfig();
    config.setElementClass(ToolbarWidget.class);
    // The toolbar is generated from a fresh config rather than declared, and its id is marked
    // implicit.
    _lvToolbar = (ToolbarWidget) config.generatePCFElements();
    _lvToolbar.markImplicitId();
    // Mirroring happens only when the direct parent is a PanelRefWidget that has a ToolbarWidget
    // child.
    findLVToolbarToMirror().ifPresent(_lvToolbar::mirror);
    // Index 0 places the toolbar ahead of all existing children.
    add(_lvToolbar, 0);
  }

  @Override
  protected void onLeave()
  {
    super.onLeave();
    // Removing the toolbar here undoes the add in onEnter, so repeated enter/leave cycles do not
    // pile up toolbars.
    remove(_lvToolbar);
    _lvToolbar = null;
  }

  /**
   * Footers are checked here, after children pre-render, because visibility is only known at that
   * point; only visible footers that have row children are considered.
   */
  @Override
  protected void afterPreRenderChildren(boolean visible)
  {
    super.afterPreRenderChildren(visible);

    //Verify there is only one iterated footer
    List<IteratorFooterWidget> iteratorFooters = PCFElementFindUtil.findDescendentsByCriteria(this,
          pcfElement -> pcfElement instanceof IteratorFooterWidget &&
                            !pcfElement.getChildren(PCFElementByClassCriteria.ROW_WIDGET).isEmpty() &&
                            ((IteratorFooterWidget)pcfElement).isVisible());

    // The cell-type check runs before the config check, so a type mismatch is reported first.
    verifyFooterTypesConsistent(iteratorFooters);

    PCFElementConfig config = null;
    for (IteratorFooterWidget footer : iteratorFooters) {
      PCFElementConfig footerConfig = footer.getConfig();
      // A footer inside a RowSetRefWidget is compared by the row set's config, so footers from the
      // same row set count as one footer.
      RowSetRefWidget rowSet = PCFElementFindUtil.findAncestorByClass(footer, RowSetRefWidget.class);
      if (rowSet != null) {
        footerConfig = rowSet.getConfig();
      }
      if (config == null){
        config = footerConfig;
      }
      // The first footer's config becomes the reference. Any later config that is not equal
      // throws; with zero or one footer, nothing can throw.
      if(!footerConfig.equals(config)) {
        throw new GWConfigurationException(DisplayKey.get("Java.Web.PCFVerification.ListViewWidget.MoreThanOneIteratedFooter"));
      }
    }
  }

  public void setListViewStyleOverride(Optional<ListViewStyleEnum> lvStyle) { _listViewStyleOverride = lvStyle; }

  /**
   * An empty override falls back to the config's Optional style, which may itself be empty.
   */
  public Optional<ListViewStyleEnum> getListViewStyle() {
    return _listViewStyleOverride.isPresent() ? _listViewStyleOverride : getConfig().getListViewStyle();
  }

  public Optional<ToolbarWidget<?>> getLVToolbar() {
    return Optional.ofNullable(_lvToolbar);
  }

  private Optional<ToolbarWidget> findLVToolbarToMirror() {
    PCFElement<?> lvParent = getParent();
    if (lvParent instanceof PanelRefWidget) {
      ToolbarWidget panelRefToolbar = ((PanelRefWidget) lvParent).getChild(ToolbarWidget.class);
      if (panelRefToolbar != null) {
        return Optional.of(panelRefToolbar);
      }
    }
    return Optional.empty();
  }

  /**
   * Only the direct parent is checked; containers further up the tree are not found.
   */
  public Optional<TitledListViewContainer> getTitledLVContainer() {
    PCFElement parent = getParent();
    if (parent != null && parent instanceof TitledListViewContainer) {
      return Optional.of((TitledListViewContainer) parent);
    }
    return Optional.empty();
  }

  /**
   * Classification of a single footer cell, used to check that iterated footers line up column by
   * column.
   */
  enum FooterType
  {
    EMPTY,
    TEXT,
    SUM,
    REFLECTED_SUM
  }

  /**
   * Types are merged index by index across footers. For example, [SUM, EMPTY] merged with [EMPTY,
   * TEXT, SUM] gives [SUM, TEXT, SUM], and the next footer is then checked against that merged
   * list.
   */
  private void verifyFooterTypesConsistent(List<IteratorFooterWidget> iteratorFooters)
  {
    if (iteratorFooters.size() < 2)
    {
      return;
    }
    List<FooterType> previousFooterTypes = null;
    for (IteratorFooterWidget footer : iteratorFooters)
    {
      List<FooterCellWidget> cells = PCFElementFindUtil.findDescendentsByClass(footer, FooterCellWidget.class);
      List<FooterType> footerTypes = findFooterTypes(cells);
      if (previousFooterTypes == null)
      {
        previousFooterTypes = footerTypes;
        continue;
      }
      int maxSize = Math.max(footerTypes.size(), previousFooterTypes.size());
      List<FooterType> mergedFooterTypes = new ArrayList<>(maxSize);
      for (int i = 0; i < maxSize; i++)
      {
        mergedFooterTypes.add( verifyCellsAtIndexConsistent(previousFooterTypes, footerTypes, i));
      }
      previousFooterTypes = mergedFooterTypes;
    }
  }

  /**
   * An index past the end of a list counts as EMPTY, and EMPTY is compatible with any type.
   * Otherwise both types must be equal; for example, SUM against REFLECTED_SUM throws.
   */
  private FooterType verifyCellsAtIndexConsistent(List<FooterType> previousTypes, List<FooterType> currentTypes, int i)
  {
    FooterType previous = i < previousTypes.size() ? previousTypes.get(i) : FooterType.EMPTY;
    FooterType current = i < currentTypes.size() ? currentTypes.get(i) : FooterType.EMPTY;
    if (current == FooterType.EMPTY)
    {
      return previous;
    }
    if (previous == FooterType.EMPTY)
    {
      return current;
    }
    if (previous == current)
    {
      return current;
    }
    throw new GWConfigurationException(DisplayKey.get("Java.Web.PCFVerification.ListViewWidget.IteratedFootersDoNotMatch"));
  }

  private List<FooterType> findFooterTypes(List<FooterCellWidget> cells)
  {
    // Implicit cells are dropped, so indices refer only to declared footer cells.
    return cells.stream()
      .filter(cell -> !cell.isImplicit())
      .map(cell -> {
        ValueWidget valueWidget = cell.getValueWidget();
        if (valueWidget instanceof SumValueWidget)
        {
          // A sum cell becomes REFLECTED_SUM when reflection is on and SUM otherwise. An empty
          // footer value becomes EMPTY, and every other value counts as TEXT.
          return ((SumValueWidget)valueWidget).isSumReflectionOn() ?
            FooterType.REFLECTED_SUM :
            FooterType.SUM;
        }
        else if (valueWidget instanceof EmptyFooterCellValueWidget){
          return FooterType.EMPTY;
        }
        else
        {
          return FooterType.TEXT;
        }
      })
      .collect(Collectors.toList());
  }

  /**
   * Returns false as soon as any direct row child is not rendered as a smart header.
   */
  boolean isRowIteratorEmpty() {
    List<RowWidget> rows = getChildren( PCFElementByClassCriteria.ROW_WIDGET );
    for( RowWidget row : rows ) {
      if(!row.isRenderAsSmartHeader()) {
        return false;
      }
    }
    // all RowWidget under ListViewWidget are SmartHeader/Footer, or is Spacer
    List<RowIteratorWidget> iterators =
            PCFElementFindUtil.findDescendentsByClass(this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET);
    // With no row iterator at all, the list is not treated as an empty iterator.
    if(iterators.isEmpty()) {
      return false;
    }
    else {
      for (RowIteratorWidget it: iterators) {
        if(PCFElementFindUtil.findDescendantByCriteria(it, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET) != null) {
          return false;
        }
      }
      //now it means all RowWidgets are SmartHeader/Footer, or is Spacer, nor any Entries under
      //RowIteratorWidget, meaning it's empty.
      return true;
    }
  }

  /**
   * Like the next two methods, this returns false unless exactly one row iterator exists; here it
   * reports that iterator's allow-multi-blank-entries setting.
   */
  boolean isRowNavOnEnter() {
    return getTheOnlyRowIterator().map(IteratorWidget::isAllowMultiBlankEntries).orElse(false);
  }

  boolean isCellNavOnEnter(){
    return getTheOnlyRowIterator().map(RowIteratorWidget::isCellNavOnEnter).orElse(false);
  }

  boolean isQuickAddOnEnter(){
    return getTheOnlyRowIterator().map(IteratorWidget::isQuickAddOnEnter).orElse(false);
  }

  /**
   * Searches the config tree, not runtime widgets, so hidden cells still count; only a colspan
   * above 1 matches.
   */
  public boolean hasCellWithColSpan()  {
    List cellWithColSpan = PCFElementConfigFindUtil.findDescendents(getConfig(),pcfElementConfig ->
        pcfElementConfig instanceof CellWidgetConfig && ((CellWidgetConfig)pcfElementConfig).getColspan() > 1
        );
    return cellWithColSpan.size() > 0;
  }

  public boolean isAlternateEntryStyle() {
    return getConfig().isAlternateEntryStyle();
  }

  public void disableUserCustomizationByParent()
  {
    _disableUserCustomizationByParent = true;
  }

  /**
   * Both conditions are required, so the parent can veto customization but cannot turn it on.
   */
  public boolean isAllowUserCustomization()
  {
    return getConfig().isAllowUserCustomization() && !_disableUserCustomizationByParent;
  }

  /**
   * Searches all descendants; zero or two or more iterators both give empty.
   */
  public Optional<RowIteratorWidget<?>> getTheOnlyRowIterator() {
    List<RowIteratorWidget> rowIterators = PCFElementFindUtil.findDescendentsByClass(this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET);
    return rowIterators.size() == 1 ? Optional.of(rowIterators.get(0)) : Optional.empty();
  }

  /**
   * Returns the first match the find utility reports, or empty when none matches.
   */
  public Optional<RowIteratorWidget<?>> getFirstPagingOrFilterableIterator() {
    return Optional.ofNullable(
      (RowIteratorWidget) PCFElementFindUtil.findDescendantByCriteria(this,
            w -> w instanceof RowIteratorWidget && ((RowIteratorWidget)w).isPagingOrFilterable()));
  }

  /**
   * Suppressed when the direct parent is a PanelRefWidget.
   */
  @Override
  public boolean needsMarkerForPOCTarget() {
    return super.needsMarkerForPOCTarget() && !(getParent() instanceof PanelRefWidget);
  }

  public boolean hasListDetailPanel() {
    PCFElement<?> descendent = PCFElementFindUtil.findDescendantByCriteria(this,
      pcfElement -> pcfElement instanceof RowIteratorWidget && ((RowIteratorWidget)pcfElement).getListDetailPanel() != null);
    return descendent != null;
  }

  public boolean hasPickerColumn() {
    List<RowIteratorWidget> rowIterators = PCFElementFindUtil.findDescendentsByClass(this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET);
    for (RowIteratorWidget rowIterator : rowIterators) {
      if (rowIterator.hasPickerColumn()) {
        return true;
      }
    }
    return false;
  }

  public boolean hasCheckBoxColumn() {
    List<RowIteratorWidget> rowIterators = PCFElementFindUtil.findDescendentsByClass(this, PCFElementByClassCriteria.ROW_ITERATOR_WIDGET);
    for (RowIteratorWidget rowIterator : rowIterators) {
      if (rowIterator.hasCheckBoxes()) {
        return true;
      }
    }
    return false;
  }

  public boolean isStretch() {
    return getConfig().isStretch();
  }

  /**
   * Prefers the first standard visible row and falls back to any row. Note that this marks the
   * chosen row, so calling it has a side effect.
   */
  private long getNumberOfCellsWithGrow()
  {
    RowWidget firstNormalRowChild = (RowWidget) PCFElementFindUtil.findDescendantByCriteria(this,
      PCFElementByClassCriteria.STANDARD_VISIBLE_ROW_WIDGET);
    if (firstNormalRowChild == null) {
      firstNormalRowChild = (RowWidget) PCFElementFindUtil.findDescendantByCriteria(this, PCFElementByClassCriteria.ROW_WIDGET);
    }

    if (firstNormalRowChild == null) {
      //The listview does not have visible rows.
      return 0;
    }

    // Marking the row happens even when its grow total turns out to be 0.
    firstNormalRowChild.markAsCellGrowthRow();
    return firstNormalRowChild.getTotalGrowValuesForCells();
  }

  /**
   * Returns 0 when not stretched or when no cell grows. Otherwise the result is 100 divided by the
   * total grow value; for example, a total of 4 gives 25.0 and a total of 3 gives about 33.33.
   */
  public float getGrowPercent()
  {
    if (!isStretch()) {
      return 0;
    }
    long numCellsWithGrow = getNumberOfCellsWithGrow();
    if (numCellsWithGrow <= 0) {
      return 0;
    }
    return 100 / (float) numCellsWithGrow;
  }
  
  /**
   * True when no descendant row is a real data row, that is, every row is a header, smart footer
   * or spacer, or there are no rows at all.
   */
  public boolean isEmptyTable()
  {
    return (PCFElementFindUtil.findDescendantByCriteria(this, p -> p instanceof RowWidget && ((RowWidget)p).isNotHeaderSmartFooterOrSpacer()) == null);
  }

  /**
   * The configured method is invoked with this widget, and its result is cast to String; without a
   * configured method, the default display key is used.
   */
  public String getEmptyTableLabel()
  {
    IMethodHandle labelMethod = getConfig().getEmptyTableLabel();
    if(labelMethod != null) {
      return (String)labelMethod.invoke(this);
    }
    return DisplayKey.get("Java.ListView.DefaultEmptyTableLabel");
  }

}
