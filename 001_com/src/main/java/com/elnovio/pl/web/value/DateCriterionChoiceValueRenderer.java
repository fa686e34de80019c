/*
 * Draws a date criterion widget as one HTML table. The table holds optional rows for the
 * search-type and chosen-option children, followed by the range and direct choice children. The
 * widget's getters look up each child by its id. A child is drawn only if its configuration
 * created it, which is why the two optional rows are checked for null.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.service.parser.elements.elements.Alignment;
import com.elnovio.pl.web.detailview.ChoiceWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

public class DateCriterionChoiceValueRenderer extends WidgetRenderer
{
  @Override
  protected void renderBegin(RenderContext ctx, Widget w) {
    Writer out = ctx.getOut();

    DateCriterionChoiceValueWidget dcVal = ((DateCriterionChoiceValueWidget) w);
    TableRenderUtil.printTableStartWithBorderSpacingAndPadding(out, "0", "0", "2");
    TypeKeyValueWidget searchType = dcVal.getSearchType();
    if (searchType != null) {
      TableRenderUtil.printTableRowStart(out);
      TableRenderUtil.printTableCellStart(out, 5, null, "inputValue", null, null, Alignment.LEFT);
      searchType.render(ctx);
      TableRenderUtil.printTableCellEnd(out);
      TableRenderUtil.printTableRowEnd(out);
    }

    ExpressionRangeValueWidget chosenOpt = dcVal.getChosenOption();
    if (chosenOpt != null) {
      TableRenderUtil.printTableRowStart(out);
      TableRenderUtil.printTableCellStart(out, 5, null, "inputValue", null, null, Alignment.LEFT);
      chosenOpt.render(ctx);
      TableRenderUtil.printTableCellEnd(out);
      TableRenderUtil.printTableRowEnd(out);
    }

    ChoiceWidget rangeChoice = dcVal.getRangeChoice();
    // The range choice and the direct choice are rendered without a null check, because the
    // config's onPrecompile adds both of them every time.
    rangeChoice.render(ctx);

    ChoiceWidget directChoice = dcVal.getDirectChoice();
    directChoice.render(ctx);

    TableRenderUtil.printTableEnd(out);

  }

  /**
   * Left empty so that the children appear only where renderBegin writes them inside the table,
   * and are not drawn a second time.
   */
  @Override
  protected void renderChildren(RenderContext ctx, Widget w) {
  }
}
