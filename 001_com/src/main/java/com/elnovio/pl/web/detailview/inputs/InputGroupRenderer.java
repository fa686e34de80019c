/*
 * Renders an input group as its own tbody. A header row holds two empty cells and a label cell
 * containing the toggle checkbox, an optional icon and the escaped label. The group's single
 * compressed value widget then follows in that same row; without one, the full input set is
 * rendered below the row. Because isRenderChildren returns false, the base renderer never draws
 * children itself, and this method draws them.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.ImageConstants;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class InputGroupRenderer extends WidgetRenderer
{

  @Override
  protected boolean isRenderChildren( RenderContext rc, Widget widget )
  {
    return false;
  }
  

  @Override
  protected void renderBegin( RenderContext rc, Widget widget )
  {
    Writer out = rc.getOut();
    InputGroupWidget groupWidget = (InputGroupWidget) widget;
    final InputSetWidget inputSet = groupWidget.getInputSetWidget();
    final ValueWidget compressedChild = groupWidget.getCompressedSingleChild();

    // For example, an unchecked group gets the class "input_grp_unchecked", and a checked one
    // keeps "input_grp".
    String styleClass = "input_grp";
    if (!groupWidget.isChecked())
    {
      styleClass += "_unchecked";
    }
    HTMLRenderUtil.printStartTag( out, "tbody",
        "id", groupWidget.getRenderId( rc ),
        "class", styleClass );

    // The row is marked "required" only when a compressed child exists that is both required and
    // editable.
    TableRenderUtil.printTableRowStart( out,
        compressedChild != null && compressedChild.isRequired() && compressedChild.isEditable( null ) ? "required" : null );

    TableRenderUtil.printEmptyTableCell( out );

    TableRenderUtil.printEmptyTableCell( out );

    // The label cell spans 1 column when compressed, leaving room for the error-icon and value
    // cells added below; otherwise it spans 3.
    TableRenderUtil.printTableCellStart( out, compressedChild != null ? 1 : 3, "grp_lbl" );
    groupWidget.getCheckboxWidget().render( rc );

    String groupLabel = null;
    if (compressedChild != null)
    {
      groupLabel = compressedChild.getLabel();
    }
    // The group's own label is used when there is no compressed child or when that child's label
    // is null or empty.
    if (StringUtils.isEmpty( groupLabel ))
    {
      groupLabel = groupWidget.getLabel();
    }
    final WebImage groupIcon = groupWidget.getIcon();
    if (groupIcon != null)
    {
      groupIcon.printTag( out, null, null );
    }
    HTMLRenderUtil.printSpan( out, null, null );
    rc.writeEscaped( groupLabel );
    HTMLRenderUtil.closeSpan( out );

    TableRenderUtil.printTableCellEnd( out );

    if (compressedChild != null)
    {
      // Either an error-icon cell or an empty cell is written, so the row keeps the same number of
      // columns either way.
      if (!compressedChild.isValid( true ))
      {
        TableRenderUtil.printTableCellStart( out,
            new String[][]{
                {"valign", "top"},
                {"class", "dv_error_icon"}});
        ImageConstants.ERROR_ICON.printTag( rc.getOut(), PLDisplayKeys.Java_Web_Image_Error_AltText.localize(), "" );
        TableRenderUtil.printTableCellEnd( out );
      }
      else
      {
        TableRenderUtil.printEmptyTableCell( out );
      }
      TableRenderUtil.printTableCellStart( out, "inputValue" );
      // The value cell is always written, but the compressed child is drawn in it only when the
      // input set is visible.
      if (inputSet.isWidgetVisible( true, rc, null ))
      {
        compressedChild.render( rc );
      }
      TableRenderUtil.printTableCellEnd( out );
    }

    TableRenderUtil.printTableRowEnd( out );
    if (compressedChild == null)
    {
      inputSet.render( rc );
    }
    HTMLRenderUtil.printEndTag( out, "tbody" );
  }

}
