/*
 * Renders an input widget as hidden fields. renderBegin passes each value-widget child to the
 * rendering kit's hidden text value renderer and then writes a newline. renderEnd and
 * renderChildren are final no-ops, so no closing markup and no normal child pass are produced.
 * renderBegin casts its argument, so the widget must be an InputWidget.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.value.HiddenTextValueRenderer;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;
import java.util.Iterator;

public class HiddenInputRenderer extends WidgetRenderer
{
  protected final void renderEnd(RenderContext context, Widget widget)
  {
  }

  protected final void renderChildren(RenderContext context, Widget widget)
  {
  }

  protected void renderBegin(RenderContext context, Widget widget)
  {
    Writer out = context.getOut();

    InputWidget input = (InputWidget) widget;

    renderValueWidgets(input, context);
    HTMLRenderUtil.printNewLine(out);
  }


  protected void renderValueWidgets(InputWidget input, RenderContext context)
  {
    Iterator valueWidgets = input.iterateChildrenByType(ValueWidget.class);
    while (valueWidgets.hasNext())
    {
      ValueWidget valueWidget = (ValueWidget) valueWidgets.next();
      PLDependencies.getRenderingKit().getRendererInstance(HiddenTextValueRenderer.class).render(context, valueWidget);
    }
  }
}
