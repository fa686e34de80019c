/*
 * Renders a widget in fixed steps, with hooks for subclasses to fill in. render either hands a
 * reference widget to the renderer of the widget it points to, or runs renderBegin, then
 * renderChildren if isRenderChildren agrees, then renderEnd. Subclasses override those hooks, and
 * the protected helpers let them render all children, children of one class or children picked by
 * a selector, with an optional separator string between them. Only children that are Widget
 * instances are rendered, and each child renders itself through its own render method.
 */
package com.elnovio.pl.web.render;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.widget.RefWidget;
import com.elnovio.pl.web.widget.Widget;

public class WidgetRenderer
{
  public WidgetRenderer()
  {
  }

  public void updateValue(ValueUpdateContext context, Widget widget, Boolean parentEditable)
  {
    // nothin' 2 do.
  }

  public final void render(RenderContext context, Widget widget)
  {
    // A RefWidget is never rendered itself: its target widget is rendered by the target's own
    // renderer, so this renderer's begin, children and end hooks do not run.
    if (widget instanceof RefWidget)
    {
      // reference widgets are rendered by the renderer of the widget they refer to
      final Widget refWidget = ((RefWidget) widget).getWidget();
      final WidgetRenderer widgetRenderer = refWidget.getRenderer();
      widgetRenderer.render(context, refWidget);
    }
    else
    {
      renderBegin(context, widget);

      // By default this asks the widget's isPreRenderChildren; a subclass can override
      // isRenderChildren to skip or force child rendering while still getting renderBegin and
      // renderEnd.
      if (isRenderChildren(context, widget))
      {
        renderChildren(context, widget);
      }

      renderEnd(context, widget);
    }
  }

  protected boolean isRenderChildren(RenderContext context, Widget widget)
  {
    return widget.isPreRenderChildren(context);
  }

  protected void renderBegin(RenderContext context, Widget widget)
  {
    // block implemented by subclasses
  }

  protected void renderChildren(RenderContext context, Widget widget)
  {
    renderChildrenOfWidget(widget, context);
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public static void renderChildrenOfWidget(Widget widget, RenderContext context)
  {
    renderChildrenOfWidget( widget, context, null );
  }
  /**
   * Children are visited by index, and non-widget children are skipped. A null criteria lets every
   * widget child render; otherwise only children it matches render.
   */
  public static void renderChildrenOfWidget( Widget widget, RenderContext context, PCFElementFindCriteria additionalCriteria )
  {
    for (int i = 0; i < widget.getNumChildren(); i++)
    {
      final PCFElement child = widget.getChild(i);
      if (child instanceof Widget
          && (additionalCriteria == null || additionalCriteria.isMatch(child)))
      {
        ((Widget) child).render(context);
      }
    }
  }

  protected void renderEnd(RenderContext context, Widget widget)
  {
    // block implemented by subclasses
  }

  public boolean rendersAsPlainText(Widget widget)
  {
    return false;
  }

  protected final void renderChildrenOfClass(RenderContext context, Widget widget, String between, final Class childClass)
  {
    renderSelectedChildren(context, widget, between, new WidgetSelector()
    {
      public boolean includeWidget(Widget child)
      {
        return childClass.isAssignableFrom(child.getClass());
      }
    });
  }

  protected final void renderSelectedChildren(RenderContext context, Widget widget, String between, WidgetSelector selector)
  {
    boolean first = true;
    for (int i = 0; i < widget.getNumChildren(); i++)
    {
      Object o = widget.getChild(i);
      if (o instanceof Widget)
      {
        Widget child = (Widget) o;
        if (selector.includeWidget(child))
        {
          // Only visible children affect the separator, and hidden selected children still have
          // render called. For example, visible A, hidden B and visible C with between "," write
          // A, then B's output, then ",", then C.
          if (child.isWidgetVisible(true, context, null))
          {
            if (first)
            {
              first = false;
            }
            else if (between != null)
            {
              context.write(between);
            }
          }

          ((Widget) child).render(context);
        }
      }
    }
  }

  /**
   * findChild returns non-null as soon as some widget child passes isWidgetVisible, so the result
   * is true if at least one child is visible.
   */
  protected static boolean hasVisibleChildrenToRender(Widget widget, final RenderContext context)
  {
    return PCFElementFindUtil.findChild( widget, new PCFElementFindCriteria(){

      @Override
      public boolean isMatch( PCFElement pcfElement )
      {
        return pcfElement instanceof Widget && ((Widget)pcfElement).isWidgetVisible( true, context, null );
      }
    } ) != null;
  }

  protected void writeLabelEscaped(String label, RenderContext context)
  {
    // An empty label is written as a non-breaking-space entity instead of nothing; any other label
    // goes through writeEscaped.
    if ("".equals(label))
    {
      context.write("&nbsp;");
    }
    else
    {
      context.writeEscaped(label);
    }
  }
}
