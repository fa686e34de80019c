/*
 * Renders a row tree (a tree table inside a list view) as Ext JSON data. On value update it queues
 * expansion actions for the folders the client reports as toggled. A request naming a node expands
 * that one entry, builds its children from the matching branch of the hierarchical data, and
 * renders only those children; any other request performs the request's actions and renders every
 * entry. renderChildEntries gives each row a colon-separated id of child indexes, and
 * findTreeEntryById walks that same index path back to a widget, so the two must build and read
 * ids the same way.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfig;
import com.elnovio.pl.web.iterator.data.HierarchicalIteratorDataListImpl;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.ext.ExtCommand;
import com.elnovio.pl.web.render.ext.ExtRenderUtil;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.treeview.TreeViewRenderer;
import com.elnovio.pl.web.value.BooleanValueWidget;
import com.elnovio.pl.web.value.RangeValueWidget;
import com.elnovio.pl.web.value.ValueRenderer;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class RowTreeRenderer extends ListViewIteratorRenderer {
  @Override
  public void updateValue(ValueUpdateContext context, Widget widget, Boolean parentEditable) {
    super.updateValue(context, widget, parentEditable);
    String foldersToggled = TreeViewRenderer.getFoldersToggled(context, getNamingContainerId(null, widget));
    if (!StringUtils.isEmpty(foldersToggled)) {
      for (String folderId : foldersToggled.split(",")) {
        // "root" is not an index path and would make Integer.parseInt fail in findTreeEntryById,
        // so it is skipped.
        if ("root".equals(folderId)) {
          continue;
        }
        RowTreeEntryWidget row = findTreeEntryById(widget, folderId);
        RowTreeExpansionWidget expansionWidget = PCFElementFindUtil.findDescendent (row, RowTreeExpansionWidget.class);
        // Queuing an action on the row's expansion widget lets the expansion run through normal
        // event processing instead of being toggled here.
        context.queueEvent(new ActionEvent(expansionWidget));
      }
    }
  }

  @Override
  public void renderAsViewRootExt(RenderContext context, Widget widget, JSONObject requestInfo) {
    RowTreeWidget rowTree = (RowTreeWidget) widget;
    // Two scopes are opened here and by startDataScope, and the two endExtScope calls at the end
    // close them.
    context.startExtScope();
    ExtRenderUtil.command(context, ExtCommand.updateData);
    ExtRenderUtil.startDataScope(context);
    IteratorEntryWidget[] entries;
    ListViewWidget lvWidget = PCFElementFindUtil.findAncestor(rowTree,ListViewWidget.class);
    String lvID = lvWidget.getRenderId(context);
    // An empty node id makes the top-level rows get the ids "0", "1" and so on in
    // renderChildEntries.
    String nodeId = "";
    if (requestInfo.has("node")) {
      nodeId = requestInfo.getString("node");
      RowTreeEntryWidget entry = findTreeEntryById(rowTree, nodeId);
      // The requested node must be a folder that is still collapsed, because toggleExpansion would
      // otherwise flip the wrong way.
      assert !entry.isLeaf() && !entry.isExpanded();
      entry.toggleExpansion();
      HierarchicalIteratorDataListImpl treeData = (HierarchicalIteratorDataListImpl) rowTree.getIteratorData();
      // The data list is walked with the same index path as the entry. For example, "1:0" takes
      // child data 1 and then its child 0.
      String[] tokens = nodeId.split(":");
      for (String token : tokens) {
        treeData = treeData.getChildData(Integer.parseInt(token));
      }
      rowTree.createChildEntries(entry, true, treeData);
      List<RowTreeEntryWidget> childEntries = entry.getChildren(RowTreeEntryWidget.class);
      entries = childEntries.toArray(new RowTreeEntryWidget[childEntries.size()]);
    }
    else {
      // With no node named, the request's actions run first, so the entries rendered next reflect
      // their effects.
      performActions(context, requestInfo, rowTree);
      entries = ((RowIteratorWidget) widget).getEntries();
    }
    renderChildEntries(context, entries, nodeId, lvID);
    context.endExtScope();
    context.endExtScope();
  }

  @Override
  protected void renderExtDataOnly(RenderContext context, Widget widget) {
    renderChildEntries(context, ((RowIteratorWidget)widget).getEntries(), "", "store");
  }

  // Ids are colon-separated child indexes, walked down from the given widget.
  private RowTreeEntryWidget findTreeEntryById(Widget widget, String uniqueId) {
    String[] tokens = uniqueId.split(":");
    for (String token : tokens) {
      List<RowTreeEntryWidget> entries = widget.getChildren(RowTreeEntryWidget.class);
      // Each token indexes into the RowTreeEntryWidget children of the current widget, so "2:1"
      // picks the third child and then that child's second child. A non-numeric token throws
      // NumberFormatException, and an index out of range throws IndexOutOfBoundsException.
      widget = entries.get(Integer.parseInt(token));
    }
    return (RowTreeEntryWidget) widget;
  }

  @Override
  protected void renderExtBegin(RenderContext context, Widget widget) {
    super.renderExtBegin(context, widget);

    ListViewRowRenderContext lvContext = (ListViewRowRenderContext) context;
    // The tree-table flag is set before the grid data is rendered.
    lvContext.setTreeTable(true);

    RowIteratorWidget rowIteratorWidget = (RowIteratorWidget) widget;
    // The begin and end calls bracket the grid-data rendering so the context knows which iterator
    // is dominant while it runs.
    lvContext.beginDominantRowIterator(rowIteratorWidget);
    renderDominantRowIteratorGridData(rowIteratorWidget, lvContext);
    lvContext.endDominantRowIterator();
  }

  @Override
  protected void renderChildrenExt(RenderContext context, Widget widget) {
    RowIteratorWidget rowIteratorWidget = (RowIteratorWidget) widget;
    renderFilters(context, rowIteratorWidget);
    renderChildEntries(context, rowIteratorWidget.getEntries(), "", "data");
  }

  /**
   * The label column is the first cell config of the first row config in the entry config, and
   * get(0) throws if either list is empty.
   */
  private String getContainerLabelColumnId(RowTreeEntryWidget entry) {
    IteratorEntryWidgetConfig entryConfig = entry.getIteratorWidget().getEntryConfig();
    RowWidgetConfig rowConfig = (RowWidgetConfig) entryConfig.getChildren(RowWidgetConfig.class).get(0);
    return ((CellWidgetConfig) rowConfig.getChildren(CellWidgetConfig.class).get(0)).getId();
  }

  private void renderChildLinkCell(RenderContext context, RowTreeEntryWidget entry, CellWidget cell) {
    String cellId = cell.getId();
    // The action class is registered under the cell id, and the cell's links are then rendered
    // inside a scope of the same name.
    ExtRenderUtil.rowTreeCellActionCls(context, cellId);
    context.startNamedExtScope(cellId);
    for (LinkWidget linkWidget : PCFElementFindUtil.findDescendents(cell, LinkWidget.class)) {
      linkWidget.render(context);
    }
    context.endExtScope();
  }

  private void renderChildEntries(RenderContext context, IteratorEntryWidget[] lvEntries, String parentId, String scopeId) {
    // An empty list is written as an empty array under the key, and the child-array key is neither
    // overridden nor restored.
    if (lvEntries.length == 0) {
      ExtRenderUtil.emptyArray(context, scopeId);
      return;
    }

    // This override is undone by the restore at the end, and each recursive call for "children"
    // sets and restores its own key.
    context.overrideExtKeyForChildArray(scopeId);

    for (int i = 0; i < lvEntries.length; i++) {
      RowTreeEntryWidget entry = (RowTreeEntryWidget) lvEntries[i];
      RowWidget rowWidget = getFirstChildRow(entry);
      boolean rowEditable = rowWidget != null && rowWidget.isEditable(null);
      // A row-less entry writes nothing, but i still advances, so later siblings keep ids that
      // match their child index.
      if (rowWidget != null) {
        context.startExtScope();
        for (CellWidget cell : rowWidget.getCells()) {
          ValueWidget cellValue = cell.getValueWidget();
          if (cellValue == null) {
            // A cell without a value widget is output only when it is a LinkCell that has
            // children.
            if ("LinkCell".equals(cell.getCellConfig().getElementName())) {
              if (cell.getNumChildren() > 0) {
                renderChildLinkCell(context, entry, cell);
              }
            }
            continue;
          }
          if (!ExtRenderUtil.isUseExt()
              || cellValue.isWidgetVisible(true, context, rowEditable)) {
            boolean bContainerLabelCell = entry.getConfig().isContainerLabelCell(cell);
            // A container label cell is written under the label column's id, so the tree label
            // appears in that column.
            String cellId = bContainerLabelCell ? getContainerLabelColumnId(entry) : cellValue.getId();
            if (StringUtils.isEmpty(cellId)) {
              continue;
            }
            WebImage icon = cellValue.getIcon();
            if (icon != null && cellValue instanceof BooleanValueWidget) {
              // A boolean icon is always written, and a false value only hides it through a style,
              // so the cell keeps its space.
              String styleToHide = ((BooleanValueWidget) cellValue).getBooleanValue() ? null : "visibility:hidden";
              StringBuilder builder = new StringBuilder();
              ExtRenderUtil.appendIcon(builder, icon, cellValue.getLabel(), styleToHide);
              ExtRenderUtil.write(context, cellId, builder.toString());
            } else if (cellValue instanceof RangeValueWidget) {
              RangeValueWidget rangeValue = (RangeValueWidget) cellValue;
              ExtRenderUtil.write(context, cellId, rangeValue.getCurrentOptionLabel(), true);
            } else {
              ValueRenderer valueRenderer = (ValueRenderer) cellValue.getRenderer();
              String formattedReadOnlyValue = valueRenderer.formatReadonlyValue(cellValue, cellValue.getModelValue(), cellValue.getCurrentValueAsString());
              ExtRenderUtil.write(context, cellId, formattedReadOnlyValue, true);
            }
            if (cellValue.isActionEnabled()) {
              if (bContainerLabelCell) {
                // The event parameter carries the value widget's own id even when the cell is
                // written under the label column id.
                ExtRenderUtil.eventParam(context, cellValue.getId());
              }
              ExtRenderUtil.rowTreeCellActionCls(context, cellId);
              ExtRenderUtil.cls(context, "g-actionable-tree-node");
            }
          }
        }
        // For example, parentId "1" and i = 2 give "1:2", and a top-level row with i = 0 gives
        // "0".
        String nodeId = (StringUtils.isEmpty(parentId) ? "" : parentId + ':') + i;
        ExtRenderUtil.writeId(context, nodeId);
        ExtRenderUtil.renderRowFlags(context, rowWidget);
        boolean expanded = entry.isExpanded();
        boolean leaf = entry.isLeaf();
        if (expanded) {
          ExtRenderUtil.expanded(context);
        }
        List<RowTreeEntryWidget> childEntries = entry.getChildren(RowTreeEntryWidget.class);
        if (!childEntries.isEmpty()) {
          renderChildEntries(context, childEntries.toArray(new RowTreeEntryWidget[childEntries.size()]), nodeId, "children");
        }
        // A folder is sent as a leaf only when it is expanded and has no child entries. A
        // collapsed folder keeps its expander so the client can request the node later.
        boolean renderAsLeaf = leaf ? leaf : expanded && childEntries.isEmpty();
        ExtRenderUtil.leaf(context, renderAsLeaf);
        if (entry.isSelected()) {
          ExtRenderUtil.selected(context);
        }

        ListDetailSelectButtonCellWidget selectBtnCell = PCFElementFindUtil.findDescendent(entry, ListDetailSelectButtonCellWidget.class);
        // A row is selectable only if it contains a select-button cell whose value widget has its
        // action enabled.
        if (selectBtnCell == null || !selectBtnCell.getValueWidget().isActionEnabled()) {
          ExtRenderUtil.selectable(context, false);
        }

        StringBuilder css = new StringBuilder();
        if (rowWidget.isHighlighted()) {
          css.append("rowhighlighted");
        }

        ExtRenderUtil.rowStyleClass(context,css.toString().trim());
        context.endExtScope();
      }
    }
    context.restoreExtKeyForChildArray();
  }
}
