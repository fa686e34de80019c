/*
 * Renders a panel input as table rows: a label, then a cell that holds the embedded panel's child
 * widgets. All output happens in renderBegin, and renderChildren and renderEnd write nothing. With
 * label-above, a non-blank label gets its own row spanning 3 cells, and the panel cell also spans
 * 3. Otherwise a 2-column label sits beside a 1-column panel cell in the same row. Each row of a
 * non-inline detail view starts with two empty cells.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.commons.smoketest.cheatsheet.WebElementDescription;
import com.elnovio.commons.smoketest.cheatsheet.WebInputDescription;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.panel.PanelRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class PanelInputRenderer extends PanelRenderer {

  @Override
  protected void renderBegin(RenderContext rc, Widget widget) {
    Writer out = rc.getOut();
    PanelInputWidget panelInput = (PanelInputWidget) widget;

    boolean inline = panelInput.isDVInline();
    // A blank label skips this row, so label-above with no label yields only the panel row.
    if (panelInput.isLabelAbove() && !StringUtils.isEmpty(panelInput.getLabel())) {
      // label above: print the label in its own row first
      TableRenderUtil.printTableRowStart(out);
      if (!inline) {
        TableRenderUtil.printEmptyTableCell(out); // checkbox column
        TableRenderUtil.printEmptyTableCell(out); // invalid field icon column
      }
      // Colspan 3 matches the panel cell below, and it also keeps renderLabelCell from wrapping
      // the label in a span.
      renderLabelCell(rc, panelInput, 0, 3);
      TableRenderUtil.printTableRowEnd(out);
      HTMLRenderUtil.printNewLine(out);
    }

    TableRenderUtil.printTableRowStart(out);
    if (!inline) {
      TableRenderUtil.printEmptyTableCell(out); // checkbox column
      TableRenderUtil.printEmptyTableCell(out); // invalid field icon column
    }

    // this is how many cells the embedded panel should span.  it's either:
    // -- the "value" cell in the label above layout (3 cells)
    // -- the cell after the label in the non-label above layout (1 cell)
    int tableColspan = 1;
    if (panelInput.isLabelAbove()) {
      tableColspan = 3;
    } else {
      // print the label beside the panel
      renderLabelCell(rc, panelInput, 0, 2);
    }

    // With an id, the cell carries the render id and the label as attributes, and a
    // WebInputDescription for that render id is registered with the context. Without an id, only
    // colspan and class are written.
    if (panelInput.getId() != null) {
      String renderId = panelInput.getRenderId(rc);
      TableRenderUtil.printTableCellStart(
          out,
          new String[][]{
              {"colspan", Integer.toString(tableColspan)},
              {"id", renderId},
              {"label", panelInput.getLabel()},
              {"class", "dvEmbeddedPanel"}});
      WebElementDescription elt = new WebInputDescription(renderId);
      elt.setLabel(panelInput.getLabel());
      rc.addElementDescription(elt);
    } else {
      TableRenderUtil.printTableCellStart(out, tableColspan, "dvEmbeddedPanel");
    }
    renderEmbeddedPanel(rc, panelInput);
    TableRenderUtil.printTableCellEnd(out);

    TableRenderUtil.printTableRowEnd(out);
    HTMLRenderUtil.printNewLine(out);
  }

  private void renderLabelCell(RenderContext rc, PanelInputWidget panelInput, int numLeadingEmptyCells, int colspan) {
    Writer out = rc.getOut();
    if (numLeadingEmptyCells > 0) {
      TableRenderUtil.printEmptyTableCell(out, numLeadingEmptyCells);
    }
    TableRenderUtil.printTableCellStart(out, colspan, getItemlabelStyleClass(panelInput, panelInput.isBoldLabel()), null, null);
    String label = panelInput.getLabel();
    // Example: colspan 2 with a label "Name" wraps it in a span; colspan 3 or an empty label
    // writes the label bare.
    boolean bWrapInSpan = (colspan <= 2) && !StringUtils.isEmpty(label);
    if (bWrapInSpan) {
      HTMLRenderUtil.openSpan(out, null);
    }
    writeLabelEscaped(label, rc);
    if (bWrapInSpan) {
      HTMLRenderUtil.closeSpan(out);
    }
    TableRenderUtil.printTableCellEnd(out);
  }

  private void renderEmbeddedPanel(RenderContext context, PanelInputWidget panel) {
    context.getOut();

    // Only children that match the WIDGET criteria are rendered, in iteration order, inside the
    // already opened cell.
    Iterator iterator = panel.iterateChildren(PCFElementByClassCriteria.WIDGET);
    while (iterator.hasNext()) {
      Widget widget = (Widget) iterator.next();
      widget.render(context);
    }
  }

  @Override
  protected void renderChildren(RenderContext rc, Widget widget) {
    // children are rendered by renderBegin
  }

  @Override
  protected void renderEnd(RenderContext rc, Widget widget) {
    // nothing here either
  }

  /**
   * Bold picks "inputLabel_bold". Any non-null label style class, even an empty one, is appended
   * after a space; an empty one gives "inputLabel ".
   */
  protected String getItemlabelStyleClass(PanelInputWidget input, boolean isBoldLabel) {
    String style = isBoldLabel ? "inputLabel_bold" : "inputLabel";

    // just append whatever they asked for, including blank
    if (input.getLabelStyleClass() != null) {
      style += " " + input.getLabelStyleClass();
    }

    return style;
  }

}
