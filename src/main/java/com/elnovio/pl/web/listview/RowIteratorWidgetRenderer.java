package com.elnovio.pl.web.listview;

import com.google.common.collect.Sets;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderWidget;
import com.elnovio.pl.web.iterator.IteratorWidgetRenderer;
import com.elnovio.pl.web.iterator.settings.SortSetting;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.ValueWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Base class for iterators with rows
 */
public class RowIteratorWidgetRenderer<T extends RowIteratorWidget<?>> extends IteratorWidgetRenderer<T> {
  private final HeaderRowInfo _headerRowInfo = new HeaderRowInfo();

  public RowIteratorWidgetRenderer(final RenderContext context, final T widget) {
    super(context, widget);
  }

  /**
   * Keeps track of whether a given iterator column is required.
   */
  public HeaderRowInfo getHeaderRowInfo() {
    return _headerRowInfo;
  }

  /**
   * Headers come first, then the entries, then the footers. Footers are added only when at least
   * one entry was rendered, so an empty list shows its header without a footer.
   */
  public List<HtmlPart> renderChildren() {
    List<HtmlPart> renderedChildren = new ArrayList<HtmlPart>();
    List<HtmlPart> entries = getTableEntries(getWidget());
    renderedChildren.addAll(renderWidgetsOfType(getWidget().getChildren(), IteratorHeaderWidget.class));
    renderedChildren.addAll(entries);
    if (entries.size() > 0) {
      renderedChildren.addAll(renderWidgetsOfType(getWidget().getChildren(), IteratorFooterWidget.class));
    }
    return renderedChildren;
  }

  /**
   * Grouping rows are used only when the iterator is read-only, grouping is enabled and at least
   * one group setting exists. Otherwise the entries are rendered as they are.
   */
  private List<HtmlPart> getTableEntries(RowIteratorWidget rowIterator) {
    if (!rowIterator.isEditable(null)                                       // editing could generate or destroy rows during render
            && rowIterator.isGroupingEnabled()                              // grouping is enabled
            && rowIterator.getSettings().getGroupSettings().length > 0) {   // groupings exist
      return getTableEntriesWithGroupingRows(rowIterator);
    } else {
      return renderWidgetsOfType(rowIterator.getChildren(), IteratorEntryWidget.class);
    }
  }

  /**
   * A grouping row goes in before the first row of each run of equal values in the grouping
   * column. This assumes the rows already come in grouping order. If a value comes back after a
   * different one, it starts another grouping row.
   */
  private List<HtmlPart> getTableEntriesWithGroupingRows(RowIteratorWidget<?> rowIterator) {
    GroupState groupState = new GroupState(getContext(), rowIterator);  // tracks grouping data
    List<HtmlPart> htmlParts = new ArrayList<HtmlPart>();   // will store html parts for rows and grouping rows

    ListViewWidgetRenderer listViewWidgetRenderer = getContext().getEnclosingRenderer(ListViewWidgetRenderer.class);
    for (IteratorEntryWidget<?> iteratorEntry : rowIterator.getChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET)) {  // for each row
      RowWidget row = iteratorEntry.getChild(RowWidget.class);
      // Counts the cells in this row that will actually render, so the grouping row spans them.
      // For example, 5 cells with one hidden implicit cell gives a colspan of 4.
      int colSpan = 0;
      for (CellWidget cell : row.getChildren(PCFElementByClassCriteria.CELL_WIDGET)) {      // for each cell in the row
        if (isVisible(listViewWidgetRenderer, cell)) {
          groupState.checkForNewGroup(cell);
          colSpan++;  // keep track of number of rendered columns
        }
      }

      // Added before the entry itself, so a group's label sits above that group's first row.
      groupState.addNewGroupingRowIfNecessary(htmlParts, colSpan); // check if we need a group row and add it
      htmlParts.add(getContext().renderWidget(iteratorEntry));  // render the actual iterator entry
    }

    return htmlParts;
  }

  private boolean isVisible(ListViewWidgetRenderer listViewWidgetRenderer, CellWidget cellWidget) {
    return cellWidget.isWidgetVisible(true, getContext(), null) && !listViewWidgetRenderer.isHiddenImplicitCell(cellWidget);
  }

  /**
   * Tracks grouping state for an iterator. Knows how to interpret sort settings to determine if the cell being examined
   * is a grouping column and what the current grouping value is for that column. 
   */
  private static class GroupState implements TemplateRendererMixin {
    private final RenderContext _renderContext;
    private final String _groupingCellId;
    private String _currentGroupingValue = null;  // grouping column value of the current group
    private String _displayableGroupingValue = null;  // used in grouping row to show grouping column value
    private boolean _needNewGroupingRow = false;  // indicates that we need to insert a new grouping row, e.g., the grouping value changed, or there is no grouping row yet
    private int _groupIndex = 0;    // index of the next grouping row, passed to the template

    public GroupState(RenderContext renderContext, RowIteratorWidget rowIterator) {
      _renderContext = renderContext;
      SortSetting[] settings = rowIterator.getSettings().getGroupSettings();
      // Safe to index because callers only build this after checking that at least one group
      // setting exists.
      String groupHeaderId = settings[0].getId(); // get the first group id, e.g. GroupedVehicles_VehiclesRef_VINCellHeader -> GroupedVehicles_VehiclesRef_VINCell
      // The header id must contain "Header". Otherwise lastIndexOf returns -1 and substring throws
      // StringIndexOutOfBoundsException.
      _groupingCellId = groupHeaderId.substring(0, groupHeaderId.lastIndexOf("Header"));
    }

    /**
     * Checks to see if the cell is the grouping column. If so and its value differs from the current
     * grouping value, the new grouping value is stored.
     *
     * @param cell a CellWidget from the current row
     */
    public void checkForNewGroup(CellWidget cell) {
      if (!isGroupByCell(cell)) {
        return;
      }

      String currentValue = cell.getValueWidget().getCurrentValueAsString();
      // Groups are compared by the string form of the value, but the label shows the display form.
      if (_currentGroupingValue == null || !_currentGroupingValue.equals(currentValue)) {
        _currentGroupingValue = currentValue;
        _displayableGroupingValue = cell.getValueWidget().getCurrentValueForDisplay();
        _needNewGroupingRow = true;
      }
    }

    /**
     * If we need a new grouping row, we create it and add it to the list of html parts.
     *
     * @param htmlParts where all the html parts would go
     * @param colSpan   this is the colspan to use on the grouping row <td>, this is all the visible columns that are being rendered
     */
    public void addNewGroupingRowIfNecessary(List<HtmlPart> htmlParts, int colSpan) {
      if (_needNewGroupingRow) {
        htmlParts.add(createGroupingRow(_groupIndex, _displayableGroupingValue, colSpan));
        // Grouping rows are numbered 0, 1, 2… in render order.
        _groupIndex++;
        _needNewGroupingRow = false;
      }
    }

    // TemplateRendererMixin

    public RenderContext getContext() {
      return _renderContext;
    }

    // Internal

    private boolean isGroupByCell(CellWidget cell) {
      ValueWidget valueWidget = cell.getValueWidget();
      // A cell without a value widget can never be the grouping cell.
      return valueWidget != null && _groupingCellId.equals(valueWidget.getId());
    }

    private HtmlPart createGroupingRow(int groupIndex, String groupingLabelValue, int colSpan) {
      HtmlTemplate.Model model = getTemplateModel("listview/RowIteratorWidgetGroupingRowTemplate").
              put("groupIndex", groupIndex).
              put("groupingLabel", groupingLabelValue).
              put("colspan", colSpan);
      return HtmlPart.createFromTemplateModelNoId(model);
    }
  }

  /**
   * Keeps track of whether a given row iterator column is required
   */
  public static class HeaderRowInfo {

    /**
     * Ids are only ever added, never removed, for the life of the renderer.
     */
    private final Set<String> _requiredCellIds = Sets.newHashSet();

    /**
     * Package-private, so instances come only from code in this package.
     */
    HeaderRowInfo() {
      // Force through ctor
    }

    /**
     * Marks a cell column as required
     */
    public void markCellValueAsRequired( String cellId ) {
      _requiredCellIds.add( cellId );
    }

    /**
     * Determine whether a cell column is required, i.e., a required field
     */
    public boolean isColumnRequired( String cellId ) {
      return (cellId != null) && _requiredCellIds.contains( cellId );
    }
  }
}
