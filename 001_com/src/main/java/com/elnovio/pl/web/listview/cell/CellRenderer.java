/*
 * Renders a list view cell as an HTML td element. renderBegin builds the class list from
 * getCellStyleClass and, when a ListViewRowRenderContext is in use, adds row-specific classes,
 * indent and the tree expander. It then writes the td attributes and a style built by
 * getStyleOverride, plus a 1px spacer when no child widget is visible. renderEnd closes the td.
 * The row context is bracketed by cellBegin in renderBegin and cellEnd in renderEnd, so the two
 * must run as a pair for each cell.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.detailview.inputs.InputRenderer;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.listview.ListViewRowRenderContext;
import com.elnovio.pl.web.listview.RowTreeExpansionWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class CellRenderer extends WidgetRenderer {

  @Override
  protected void renderBegin(RenderContext rc, Widget widget) {
    CellWidget cellWidget = (CellWidget) widget;
    CellWidgetConfig cellConfig = cellWidget.getCellConfig();
    StringBuilder styleClass = new StringBuilder(getCellStyleClass(cellWidget));
    String width = cellConfig.getWidth();
    boolean expandIndicator = false;
    int indent = 0;
    String textIndent = "";

    // The expander is looked up among the siblings of this cell, but it is drawn only in the cell
    // that the row context reports as the tree expansion cell.
    RowTreeExpansionWidget treeExpansionWidget =
        cellWidget.getParent().getChild(RowTreeExpansionWidget.class);
    // Row-specific styling and indenting is only available with a list view row context
    if (rc instanceof ListViewRowRenderContext) {
      ListViewRowRenderContext lvrc = (ListViewRowRenderContext) rc;
      // Paired with the cellEnd call in renderEnd, so the context can track which cell of the row
      // is being rendered.
      lvrc.cellBegin();
      if (lvrc.isExpandCell(cellWidget)) {
        styleClass.append(' ').append("cellExpand");
      }
      styleClass.append(' ').append(lvrc.getStyleClass(cellWidget));
      // Implicit cells get no indent and never host the tree expander.
      if (!cellConfig.isImplicit()) {
        indent = lvrc.getCellIndent();
        if (lvrc.isTreeExpansionCell()) {
          // draw the tree expander in this cell
          expandIndicator = true;
          // Tells the row context that the expander has now been drawn in this cell, after
          // isTreeExpansionCell returned true.
          lvrc.treeExpansionCellRendered();
          if (treeExpansionWidget != null) {
            // A visible expander pulls the first text line left and a hidden one pushes it right:
            // visible gives "text-indent:-15px;", hidden gives "text-indent:8px;".
            int move = treeExpansionWidget.isVisible() ? -15 : 8;
            textIndent = "text-indent:" + move + "px;";
          }
        }
      }
    }

    if (!cellConfig.isWrap()) {
      styleClass.append(' ').append("cellNowrap");
    }

    Writer out = rc.getOut();
    HTMLRenderUtil.printTagPrefix(out, "td");
    // Spacer cells replace the whole computed class list, including cellExpand and cellNowrap,
    // with lv-spacer.
    HTMLRenderUtil.printAttribute(out, "class",
        cellWidget.isSpacerCell() ? "lv-spacer" :
            styleClass.toString());
    HTMLRenderUtil.printAttribute(out, "valign", "top");
    HTMLRenderUtil.printAttribute(out, "width", width);
    // getColSpanAsString yields null for a configured span of 1 or less.
    HTMLRenderUtil.printAttribute(out, "colspan", getColSpanAsString(cellConfig));
    HTMLRenderUtil.printAttribute(out, "endOfCellNav", cellConfig.isEndOfCellNav() ? "true" : null);
    // The click handler is added exactly when getStyleOverride also appends cursor:default: a
    // selectable row whose value widget is editable.
    if (isDisableCellClick(cellWidget)) {
      HTMLRenderUtil.printAttribute(out, "onclick", "DHTML.cancelEventFunction(event)");
    }

    if (!cellConfig.isWrap()) {
      HTMLRenderUtil.printAttribute(out, "nowrap", "\0");
    }

    String styleOverride = getStyleOverride(cellWidget, indent, textIndent);
    WidgetAlignment align = cellWidget.getAlign();
    if (align != null) {
      // Alignment is appended to any existing style. For example, style "color:red" with an
      // alignment becomes "color:red;text-align:" followed by the alignment's string form.
      if (StringUtils.isEmpty(styleOverride)) {
        styleOverride = "text-align:" + align.toString();
      } else {
        styleOverride = styleOverride + ";text-align:" + align.toString();
      }
    }
    HTMLRenderUtil.printAttribute(out, "style", styleOverride);
    HTMLRenderUtil.printTagSuffix(out);

    // The expander is written right after the opening td tag, before any child content.
    if (expandIndicator && treeExpansionWidget != null) {
      treeExpansionWidget.render(rc);
    }

    // Cells with no visible children get a spacer
    boolean hasVisibleChild = false;
    // Only Widget children are checked, and the loop stops at the first visible one.
    for (int i = 0; i < cellWidget.getNumChildren(); i++) {
      PCFElement child = cellWidget.getChild(i);
      if (child instanceof Widget) {
        if (((Widget) child).isWidgetVisible(true, rc, null)) {
          hasVisibleChild = true;
          break;
        }
      }
    }

    if (!hasVisibleChild) {
      HTMLRenderUtil.printSpacer(out, "1px", "1px");
    }

  }

  /**
   * True only when the row is selectable and the cell has a value widget that is editable. A
   * read-only value or a non-selectable row returns false.
   */
  private boolean isDisableCellClick(CellWidget cellWidget) {
    if (cellWidget.getRow().isSelectable()) {
      ValueWidget valueWidget = cellWidget.getValueWidget();
      if (valueWidget != null && valueWidget.isEditable(null)) {
        return true;
      }
    }
    return false;
  }

  private String getColSpanAsString(CellWidgetConfig cellConfig) {
    int colspan = cellConfig.getColspan();
    // For example, a colspan of 3 gives "3", while 0 or 1 gives null.
    return colspan <= 1 ? null : Integer.toString(colspan);
  }

  @Override
  protected void renderEnd(RenderContext rc, Widget widget) {
    // The td is closed before cellEnd, which mirrors the order used in renderBegin.
    TableRenderUtil.printTableCellEnd(rc.getOut());
    if (rc instanceof ListViewRowRenderContext) {
      ListViewRowRenderContext lvrc = (ListViewRowRenderContext) rc;
      lvrc.cellEnd();
    }
  }

  /**
   * Create any styles that are to be added to the td.
   *
   * @param xBase   the base configuration
   * @param xIndent the amount of indenting that may need to take place (this is associated with the
   *                tree based lists)
   * @return the style as a string (may be null)
   */
  private String getStyleOverride(CellWidget xBase, int xIndent, String xTextIndent) {
    // Returns the configured style unchanged when the indent is 0 and clicks are not disabled, so
    // it may be null. For example, a null style, indent 20 and text indent "text-indent:-15px;"
    // give "; padding-left: 20px;text-indent:-15px;". A disabled click then adds ";
    // cursor:default".
    String style = xBase.getStyle();
    if (xIndent > 0) {
      style = (style == null ? "" : style) + "; padding-left: " + xIndent + "px;" + xTextIndent;
    }
    if (isDisableCellClick(xBase)) {
      style = (style == null ? "" : style) + "; cursor:default";
    }
    return style;
  }

    protected String getCellStyleClass( CellWidget xCellWidget)
    {
      String styleClass;

      CellWidgetConfig cellConfig = xCellWidget.getCellConfig();


      // Precedence is title, then sub-header, then header, then footer row, then ordinary body
      // cell. The lv-bold suffix is added after any branch.
      if( xCellWidget.isUseTitleStyle() ) {
        styleClass = "lvtitle";
      }
      else if (xCellWidget.isUseSubHeaderStyle() ) {
        styleClass = "lvsubhead";

      }
      else if (xCellWidget.isUseHeaderStyle() ) {
        String labelStyleClass = xCellWidget.getLabelStyleClass();
        styleClass = labelStyleClass != null ? labelStyleClass : "lvhead";
        if ( needsBottomBorder( xCellWidget ) )
        {
          // Header cells whose row is followed by another header row get a divider.
          styleClass += ' ' + "lv-border-bottom";
        }
      }
      else
      {
        RowWidget row = xCellWidget.getRow();
        PCFElement oParent = row.getParent();
        if( oParent instanceof IteratorFooterWidget )
        {
          styleClass = "lvfooter";
          // Only the first row of the footer gets the top border class.
          if( oParent.getChild( 0 ) == row )
          {
            styleClass += ' ' + "lvfooter-border-top";
          }
        }
        else
        {
          // Plain-text cells use lv-cell and others use lv-cell-value. An invalid, non-editable
          // value adds a suffix, giving for example "lv-cell_error".
          styleClass = InputRenderer.valueCellContainsPlainText(xCellWidget) ? "lv-cell"
                       : "lv-cell-value";
          ValueWidget valueWidget = xCellWidget.getValueWidget();
          if( valueWidget != null && !valueWidget.isValid(true) && !valueWidget.isEditable(null))
            styleClass += "_error";

          if ( xCellWidget.isUseArchivedStyle() ) {
            styleClass += ' ' + "archived";
          }
        }
      }

      if ( cellConfig.isBold() )
      {
        styleClass += " lv-bold";
      }

      return styleClass;
    }

    /**
     * Determine whether a bottom border is required on this cell.<br/> A header cell whose row is
     * followed by another header row gets a bottom divider.
     *
     * @param xCellWidget the cell
     * @return true if bottom border required on it
     */
    private static boolean needsBottomBorder( CellWidget xCellWidget )
    {
      // Finds this cell's row ancestor and the next row after it. The result is false when no row
      // follows or the following row is not header-styled.
      if ( xCellWidget.isUseHeaderStyle() )
      {
        RowWidget oCurrentRow = (RowWidget)
            PCFElementFindUtil.findAncestor( xCellWidget, PCFElementByClassCriteria.ROW_WIDGET );
        RowWidget oNextRow = (RowWidget)
            PCFElementFindUtil.findAfter( oCurrentRow, PCFElementByClassCriteria.ROW_WIDGET );
        return oNextRow != null && oNextRow.isUseHeaderStyle();
      }
      return false;
    }

}
