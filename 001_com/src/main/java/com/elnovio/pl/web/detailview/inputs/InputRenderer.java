package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.service.parser.elements.elements.Alignment;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.ImageConstants;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.value.RadioButtonValueWidget;
import com.elnovio.pl.web.value.ValueRenderer;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.value.ValueWrapperWidget;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;

/**
 * Default Widget renderer.
 * <p/>
 * In default rendering, writes out the label string and renders the contained input value Widget.
 */
public class InputRenderer extends WidgetRenderer {

  /**
   * Writes the row for one input and leaves the value cell open, so the value widget renders into
   * it; renderEnd closes that cell and the row. After the two leading cells of a non-inline detail
   * view there are always 3 columns: label, error icon, value.
   */
  @Override
  protected void renderBegin(RenderContext rc, Widget widget) {
    Writer out = rc.getOut();
    InputWidget inputWidget = (InputWidget) widget;

    // The row gets the "required" class only when the value widget is both required and editable.
    TableRenderUtil.printTableRowStart(out, getRowStyleClass(inputWidget));

    // number of columns for label cell
    int nLabelCols = 1;

    // number of columns for the value cell, does not include the error icon
    int nValueCols = 1;

    String itemlabelStyleClass = getItemLabelStyleClass(inputWidget, inputWidget.isBoldLabel());
    
    String label = inputWidget.getLabel();
    boolean inline = inputWidget.isDVInline();
    boolean bLabelNonBlank = !StringUtils.isEmpty(label);
    // With the label above but blank, no label cell or label row is written. The value cell spans
    // 3 columns so it still lines up with the label, icon and value columns of other rows.
    if (inputWidget.isLabelAbove() && !bLabelNonBlank) {
      if (!inline) {
        TableRenderUtil.printEmptyTableCell(out);
        TableRenderUtil.printEmptyTableCell(out);
      }
      nValueCols = 3;
    } else {
      if (!inline) {
        // The radio button takes the first leading column, centered. Without one, that column is
        // an empty cell.
        RadioButtonValueWidget radioButton = inputWidget.getRadioButton();
        if (radioButton != null) {
          TableRenderUtil.printTableCellStart(out, Alignment.CENTER, "inputRadio", true);
          radioButton.render(rc);
          TableRenderUtil.printTableCellEnd(out);
        } else {
          TableRenderUtil.printEmptyTableCell(out);
        }
        TableRenderUtil.printEmptyTableCell(out);
      }

      // render label cell
      TableRenderUtil.printTableCellStart(out, nLabelCols, itemlabelStyleClass, null, null);
      // render a 'for' element if possible
      final ValueWidget valueWidget = (ValueWidget) PCFElementFindUtil.findDescendent(inputWidget, new PCFElementFindCriteria() {
        @Override
        public boolean isMatch(PCFElement pcfElement) {
          return pcfElement instanceof ValueWidget && ((ValueWidget) pcfElement).allowsRenderId();
        }
      });

      // The label and span wrappers are written only for a nonblank label, and must stay paired
      // with the closing calls below.
      if (bLabelNonBlank) {
        if (valueWidget != null) {
          HTMLRenderUtil.openLabel(out, valueWidget.getRenderId(rc));
        } else {
          HTMLRenderUtil.openSpan(out, null);
        }
      }
      writeLabelEscaped(label, rc);

      if (bLabelNonBlank) {
        if (valueWidget != null) {
          HTMLRenderUtil.closeLabel(out);
        } else {
          HTMLRenderUtil.closeSpan(out);
        }
      }

      TableRenderUtil.printTableCellEnd(out);

      // The error icon sits beside a side label only. In the label-above layout this column is
      // always an empty cell.
      if (!inputWidget.isLabelAbove() && inputWidget.hasInvalidValueWidget(true)) {
        TableRenderUtil.printTableCellStart(out, new String[][]{{"valign", "top"}, {"class", "dv_error_icon"}});
        ImageConstants.ERROR_ICON.printTag(
            rc.getOut(), PLDisplayKeys.Java_Web_Image_Error_AltText.localize(), "");

        TableRenderUtil.printTableCellEnd(out);
      } else {
        TableRenderUtil.printEmptyTableCell(out);
      }

      // Label above: pad the label row to 3 cells and close it, then open a second row with the
      // same style, with two leading blanks for non-inline views; the value cell there spans 3.
      if (inputWidget.isLabelAbove()) {
        TableRenderUtil.printEmptyTableCell(out);
        TableRenderUtil.printTableRowEnd(out);
        TableRenderUtil.printTableRowStart(out, getRowStyleClass(inputWidget));
        if (!inline) {
          TableRenderUtil.printEmptyTableCell(out);
          TableRenderUtil.printEmptyTableCell(out);
        }
        nValueCols = 3;
      }
    }

    // start the cell for the value
    WidgetAlignment align = inputWidget.getAlign();
    Alignment halign = null;
    // Alignment applies only to read-only values. It stays null for editable values and for any
    // align other than LEFT, CENTER or RIGHT.
    if (!inputWidget.isEditable(null)) {
      if (align == WidgetAlignment.LEFT) {
        halign = Alignment.LEFT;
      } else if (align == WidgetAlignment.CENTER) {
        halign = Alignment.CENTER;
      } else if (align == WidgetAlignment.RIGHT) {
        halign = Alignment.RIGHT;
      }
    }
    boolean plainTextValue = valueCellContainsPlainText(inputWidget);
    String cellClass = getItemValueStyleClass(plainTextValue, inputWidget.isBoldValue(), inputWidget.isLabelAbove());
    // The text-align style is written only when halign was set above; otherwise the style argument
    // is null.
    TableRenderUtil.printTableCellStart(out, nValueCols, null, cellClass, halign == null ? null : "text-align:" + halign.toString(), getValueWidth(), null, null);
  }

  /**
   * No value widget, or one that is not both required and editable, gives null (no row class).
   */
  protected String getRowStyleClass(InputWidget inputWidget) {
    ValueWidget valueWidget = inputWidget.getValueWidget();
    return (valueWidget != null) ? (valueWidget.isRequired() && valueWidget.isEditable(null) ? "required" : null) : null;
  }

  @Override
  protected void renderEnd(RenderContext rc, Widget widget) {
    Writer out = rc.getOut();

    // Must mirror renderBegin, which leaves exactly one cell and one row open.
    TableRenderUtil.printTableCellEnd(out);
    TableRenderUtil.printTableRowEnd(out);

    HTMLRenderUtil.printNewLine(out);
  }

  /**
   * Returns the string of style class CSS elements to use for the object value
   * <p/>
   * Follows this logic:
   * - If the value is bold, "boldValue" is prepended to the style class
   * - If the value is aligned with a label above it, "leftValue" is appended
   * - Finally "inputContent" is appended, if this is a plain text value widget, otherwise "inputValue" is appended
   *
   * @param bPlainTextPresentation true if the value cell contains only plain text
   * @param bBoldLabel             true for bold value text, false otherwise
   * @param bLeftAlign             true if the value is placed below a label above it
   * @return the style class CSS to apply to the object value
   */
  protected String getItemValueStyleClass(boolean bPlainTextPresentation,
                                          boolean bBoldLabel,
                                          boolean bLeftAlign) {
    // The trailing spaces keep the class names apart. For example, bold, left and plain text give
    // "boldValue leftValue inputContent".
    String styleClass = bBoldLabel ? "boldValue " : "";

    if (bLeftAlign) {
      styleClass += "leftValue ";
    }

    styleClass += bPlainTextPresentation ? "inputContent" : "inputValue";

    return styleClass;
  }

  /**
   * Returns the string of style class CSS elements to use for the object label
   * <p/>
   * Follows this logic:
   * - Every label gets the style class of "inputLabel", or "inputLabel_bold" if the label is bold
   * - The input's own label style class is appended, if it has one
   *
   * @return the style class CSS to apply to the object label
   */
  protected String getItemLabelStyleClass(InputWidget input, boolean isBoldLabel) {
    String style = isBoldLabel ? "inputLabel_bold" : "inputLabel";

    // just append whatever they asked for, including blank
    if (input.getLabelStyleClass() != null) {
      // For example, a bold label with class "x" gives "inputLabel_bold x".
      style += " " + input.getLabelStyleClass();
    }

    return style;
  }

  /**
   * A null width leaves the value cell without a width; subclasses may override this.
   */
  protected String getValueWidth() {
    return null;
  }

  /**
   * Returns whether or not the cell containing the input widget's value will contain
   * only plain text.
   *
   * @param container the widget that must contain the value widget
   * @return true if the value cell will contain only plain text, false otherwise.
   */
  public static boolean valueCellContainsPlainText(ValueWrapperWidget container) {
    if (!container.isEditable(null)) { // if the cell is not editable, it will surely contain rendered text
      return true;
    } else {                           // Look for data fields that are not plain text.  If there are none, it contains text
      // Only direct children are checked; value widgets nested deeper do not affect the result.
      for (int i = 0; i < container.getNumChildren(); i++) {
        PCFElement child = container.getChild(i);
        if (child instanceof ValueWidget) {
          ValueWidget vw = (ValueWidget) child;
          WidgetRenderer renderer = vw.getRenderer();
          if (!renderer.rendersAsPlainText(vw)) {
            if (renderer instanceof ValueRenderer && !vw.isEditable(null)) {
              // a read-only value rendered by a ValueRenderer still counts as plain text
            } else {
              return false;  // has at least one non-plain-text field, so the cell is not plain text
            }
          }
        }
      }
      return true;
    }
  }

}
