/*
 * Lays a section widget's children out as a table of rows and cells, using the column count and
 * border flag from an optional layout child element. renderChildrenAsLayoutTable packs children
 * left to right and starts a new row once the row's colspans reach the column count. Dividers
 * always get a row to themselves. Each child is wrapped in a cell template, each row in a row
 * template, and all rows in one wrapper template. Per-child colspan and cell class come from the
 * child's own layout config element.
 */
package com.elnovio.pl.web.adaptor.render;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.detailview.InputDividerWidget;
import com.elnovio.pl.web.panel.LayoutConfigElement;
import com.elnovio.pl.web.panel.LayoutElement;
import com.elnovio.pl.web.panel.PanelDividerWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.List;
import java.util.Optional;

public abstract class TableLayoutWidgetRenderer<T extends SectionWidget<?>> extends WrapperOnlyWidgetRenderer<T> {
  public TableLayoutWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  protected int getNumColumns() {
    // Without a layout element or a column count, the table has a single column, so every child
    // gets its own row.
    return getLayoutElement().flatMap(LayoutElement::getColumns).orElse(1);
  }

  protected boolean childrenHaveBorders() {
    return getLayoutElement()
            .map(LayoutElement::hasChildBorders)
            .orElse(false);
  }

  protected Optional<LayoutElement> getLayoutElement() {
    return Optional.ofNullable(getWidget().getChild(LayoutElement.class));
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addConditionalClass(childrenHaveBorders(), "gw-childrenHaveBorders");
  }

  protected List<HtmlPart> renderChildrenAsLayoutTable(List<Widget<?>> children) {
    List<List<HtmlPart>> listsOfChildrenByRowIndex = Lists.newArrayList();

    List<HtmlPart> currentRowChildren = null;
    int totalColumnsPerRow = getNumColumns();
    int runningColspanCountForRow = 0;
    int childInRowIndex = 0;
    for (Widget<?> child : children) {
      boolean isDivider = child instanceof PanelDividerWidget || child instanceof InputDividerWidget;
      // A new row starts for a divider, for a full row, or for the first child. With 2 columns and
      // colspans 1, 1, 1, the first two share row 0 and the third starts row 1, because the
      // running count reached 2.
      if (isDivider ||
          runningColspanCountForRow >= totalColumnsPerRow ||
          listsOfChildrenByRowIndex.size() == 0) {
        currentRowChildren = Lists.newArrayList();
        listsOfChildrenByRowIndex.add(currentRowChildren);
        childInRowIndex = 0;
        runningColspanCountForRow = 0;
      }
      ++childInRowIndex;

      // A divider spans the full width. Its running count therefore reaches the column count,
      // which forces the next child onto a fresh row as well.
      int childColspan = isDivider ? totalColumnsPerRow : getChildWidgetColspan(child);
      String tdClass = getWidgetTdClass(child) + (isDivider ? " " + getDividerTdClass(child) : "");
      // A child wider than the remaining space still stays in the current row. For example, a
      // colspan of 3 in 2 columns gives a count of 3, and the following child starts a new row.
      runningColspanCountForRow += childColspan;
      HtmlTemplate.Model model = getTemplateModel("tablelayout/TableLayoutCell");
      model.put("tdClass", tdClass);
      model.put("childColspan", childColspan);
      // colspanCount is the running total including this cell, and childInRowIndex is 1-based
      // within the row.
      model.put("colspanCount", runningColspanCountForRow);
      model.put("childInRowIndex", childInRowIndex);
      currentRowChildren.add(HtmlPart.createFromTemplateModelNoId(model, ImmutableList.of(getContext().renderWidget(child))));
    }
    List<HtmlPart> rows = Lists.newArrayListWithExpectedSize(listsOfChildrenByRowIndex.size());
    for (List<HtmlPart> rowChildren : listsOfChildrenByRowIndex) {
      HtmlTemplate.Model model = getTemplateModel("tablelayout/TableLayoutRow");
      // The row number is read before the row is added, so rows are numbered from 0.
      model.put("rowNumber", rows.size());
      rows.add(HtmlPart.createFromTemplateModelNoId(model, rowChildren));
    }
    return ImmutableList.of(renderConstantTemplateWithChildren("tablelayout/TableLayoutWrapper", rows));
  }

  private Optional<LayoutConfigElement> getChildLayoutConfig(Widget<?> child) {
    return Optional.ofNullable(child.getChild(LayoutConfigElement.class));
  }

  private int getChildWidgetColspan(Widget<?> child) {
    return getChildLayoutConfig(child)
            .flatMap(LayoutConfigElement::getColspan)
            .orElse(1);
  }

  private String getWidgetTdClass(Widget<?> child) {
    return getChildLayoutConfig(child)
            .flatMap(LayoutConfigElement::getTdClass)
            .orElse("");
  }

  private String getDividerTdClass(Widget<?> child) {
    if (child instanceof PanelDividerWidget) {
      return "gw-panel-divider_td";
    } else if (child instanceof InputDividerWidget) {
      return "gw-input-divider-td";
    }
    // Only reached for non-divider children, and this method is called only when the child is a
    // divider.
    return null;
  }
}
