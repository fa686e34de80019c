/*
 * Writes one list-view row as an HTML tr and drives the ListViewRowRenderContext it is given.
 * renderBegin calls rowBegin and opens the tr with its id, style classes and selection handlers.
 * renderChildren renders the widget children except the tree expansion widget, and renderEnd
 * closes the tr and calls rowEnd. When the context's skip flag is set, all three phases return at
 * once and the context is not advanced.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.ActionRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.value.BooleanValueRenderer;
import com.elnovio.pl.web.value.BooleanValueWidget;
import com.elnovio.pl.web.widget.Widget;

public class RowRenderer extends WidgetRenderer
{
  /**
   * Indent per tree level. A row at indent level 2 is passed 36 to rowBegin.
   */
  protected final static int TREE_TABLE_INDENT = 18;

  @Override
  protected void renderBegin(RenderContext context, Widget widget)
  {
    ListViewRowRenderContext lvRenderContext = (ListViewRowRenderContext) context;
    if (lvRenderContext.isSkipRow())
    {
      return;
    }
    RowWidget row = (RowWidget) widget;
    boolean highlighted = row.isHighlighted();
    // The row counts as a tree-table row when its parent is a RowTreeEntryWidget.
    lvRenderContext.rowBegin(((RowWidget) widget).isAlternateStyle(), row.getParent() instanceof RowTreeEntryWidget, row.getIndent() * TREE_TABLE_INDENT);
    boolean selectable = false;
    String selectJS = null;
    // Only selectable rows that are not yet selected and contain a select button cell whose
    // Boolean value is true get the click script that invokes that value widget's event and the
    // hover handlers; otherwise those attributes are null.
    if( row.isSelectable()
        && !row.isSelected() )
    {
      ListDetailSelectButtonCellWidget selectWidget = PCFElementFindUtil.findDescendent( row, ListDetailSelectButtonCellWidget.class );
      if( selectWidget != null )
      {
        BooleanValueWidget selectValueWidget = (BooleanValueWidget)selectWidget.getValueWidget();
        selectable = selectValueWidget.getBooleanValue();
        if( selectable )
        {
          selectJS = ( (ActionRenderer) PLDependencies.getRenderingKit().getRendererInstance( BooleanValueRenderer.class) ).getInvokeEventJS( selectValueWidget, context, false );
        }
      }
    }
    HTMLRenderUtil.printTagPrefix(context.getOut(), "tr");
    HTMLRenderUtil.printAttribute(context.getOut(), "id", widget.getRenderId(context));
    HTMLRenderUtil.printAttribute(context.getOut(), "class", getRowStyleClass(lvRenderContext, row, highlighted));
    HTMLRenderUtil.printAttribute(context.getOut(), "onClick", selectJS);
    HTMLRenderUtil.printAttribute(context.getOut(), "onmouseenter", selectable ? "if(window.DHTML) {DHTML.buttonEnter(this)}" : null);
    HTMLRenderUtil.printAttribute(context.getOut(), "onmouseleave", selectable ? "if(window.DHTML) {DHTML.buttonLeave(this)}" : null);
    HTMLRenderUtil.printTagSuffix(context.getOut());
  }

  @Override
  protected void renderChildren(RenderContext context, Widget widget)
  {
    if (((ListViewRowRenderContext) context).isSkipRow())
    {
      return;
    }
    for (int i = 0; i < widget.getNumChildren(); i++)
    {
      PCFElement child = widget.getChild(i);
      if(    child instanceof Widget
          && !(child instanceof RowTreeExpansionWidget) )
      {
        ((Widget) child).render(context);
      }
    }
  }

  protected String getRowStyleClass(ListViewRowRenderContext listViewRowRenderContext, RowWidget row, boolean highlighted)
  {
    // Builds on the context's style. For example, a highlighted, selected row on "row2" gives
    // "row2 rowhighlighted rowselected", and selected takes precedence over selectable.
    String style = listViewRowRenderContext.getStyleClass(row);
    if (highlighted)
    {
      style += " rowhighlighted";
    }
    if( row.isSelected() )
    {
      style += " rowselected";
    }
    else if( row.isSelectable() )
    {
      style += " selectable";
    }
    return style;
  }

  @Override
  protected void renderEnd(RenderContext context, Widget widget)
  {
    ListViewRowRenderContext lvRenderContext = (ListViewRowRenderContext) context;
    if (lvRenderContext.isSkipRow())
    {
      return;
    }

    TableRenderUtil.printTableRowEnd(context.getOut());
    // Called after the tr closes, so compress is cleared for the next row.
    lvRenderContext.rowEnd();
  }
}
