package com.elnovio.pl.web.detailview;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TableLayoutWidgetRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.detailview.inputs.IInput;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

/**
 * Renderer class for the detail view widget. Renders the children either as a layout table or as a flex body
 * with optional header and footer sections.
 */
public class DetailViewWidgetRenderer<T extends DetailViewWidget<?>> extends TableLayoutWidgetRenderer<T> implements TemplateRendererMixin, IStyleContainerRenderer
{
  /**
   * Decided once at construction from whether a layout element is present; it then picks the
   * styling tag, the child rendering path and the gw-isLayoutTable class.
   */
  private final boolean _isTableLayout;

  public DetailViewWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
    _isTableLayout = getLayoutElement().isPresent();
  }

  @Override
  public String getContentStylingTag()
  {
    return _isTableLayout ? "TableLayoutDetailViewWidget" : "DetailViewWidget";
  }

  @Override
  public List<HtmlPart> renderChildren()
  {
    if (!shouldRenderChildren())
    {
      return ImmutableList.of();
    }

    DetailViewWidget<?> detailViewWidget = getWidget();
    if (_isTableLayout)
    {
      List<Widget<?>> descendants = Lists.newArrayList();
      // The root starts with null editability, so each level works it out from its own config.
      gatherIInputDescendants(detailViewWidget, descendants, null);
      return renderChildrenAsLayoutTable(descendants);
    }
    else
    {
      Stream<Widget> children = detailViewWidget.childrenOfType(Widget.class)
              .filter(child -> getChildRenderPredicate().test(child));
      return renderChildrenAsFlex(children);
    }
  }

  /**
   * Depth-first walk that collects IInput widgets in tree order. An invisible widget cuts off its
   * whole subtree, and inputs nested inside an input are collected too.
   */
  private void gatherIInputDescendants(Widget<?> element, List<Widget<?>> descendants, Boolean parentEditable)
  {
    if (!element.isWidgetVisible(true, getContext(), parentEditable))
    {
      return;
    }

    if (element instanceof IInput)
    {
      descendants.add(element);
    }

    if (element.getChildren().size() > 0)
    {
      // Worked out once per parent and passed down, so every child's visibility check uses this
      // widget's editability.
      Boolean isEditable = element.isEditable(parentEditable);
      for (PCFElement pcfElement : element.getChildren())
      {
        // Non-widget elements are skipped together with everything below them.
        if (pcfElement instanceof Widget)
        {
          gatherIInputDescendants((Widget<?>) pcfElement, descendants, isEditable);
        }
      }
    }
  }

  /**
   * Header and footer are lifted out of the flow; if there are several of either, the last one
   * wins. The body is always emitted, even with no middle children.
   */
  private List<HtmlPart> renderChildrenAsFlex(Stream<Widget> children)
  {
    // Prepare header and footer
    HtmlPart[] possibleHeader = new HtmlPart[1];
    ArrayList<HtmlPart> middleChildren = new ArrayList<>();
    HtmlPart[] possibleFooter = new HtmlPart[1];

    // Column Division support
    boolean hasDividers = getWidget().hasColumnDivider();
    // this isn't accessed concurrently so why not just get a wrapper
    AtomicBoolean lastWasColumn = new AtomicBoolean(false); // whether the previous child was a column

    // One-element arrays and the AtomicBoolean exist because the lambda may only capture
    // effectively final locals.
    children.forEachOrdered(child -> {
      if (child instanceof InputHeaderSectionWidget)
      {
        possibleHeader[0] = getContext().renderWidget(child);
      }
      else if (child instanceof InputFooterSectionWidget)
      {
        possibleFooter[0] = getContext().renderWidget(child);
      }
      else
      {
        if (hasDividers)
        {
          // A divider goes only between two consecutive columns, and any other child resets the
          // state. For example, column, column, input, column gives one divider. Header and footer
          // never reach here, so they do not reset it.
          boolean isColumn = child instanceof InputColumnWidget;
          // The previous child was a column too, so place a divider between the two columns
          if (lastWasColumn.get() && isColumn)
          {
            middleChildren.add(createColumnDivider());
          }

          // Set the state for the next go around for the next column.
          lastWasColumn.set(isColumn);
        }
        middleChildren.add(getContext().renderWidget(child));
      }
    });

    // Build up the struct so we render with the DetailViewBody
    ArrayList<HtmlPart> finalChildren = new ArrayList<>();
    if (possibleHeader[0] != null)
    {
      finalChildren.add(possibleHeader[0]);
    }
    // Output order is header, body, footer.
    finalChildren.add(renderConstantTemplateWithChildren("detailview/DetailViewBody", middleChildren));
    if (possibleFooter[0] != null)
    {
      finalChildren.add(possibleFooter[0]);
    }

    return finalChildren;
  }

  private HtmlPart createColumnDivider()
  {
    // this content doesn't need children but easy wrapping this way
    return renderConstantTemplate("detailview/ColumnDivider");
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder)
  {
    super.buildExtraElementCssClasses(cssBuilder);
    DetailViewWidget widget = getWidget();
    cssBuilder
            .addConditionalClass(widget.hasBorder(), "gw-hasBorder")
            .addConditionalClass(widget.isHighlighted(), "gw-isHighlighted")
            .addConditionalClass(widget.isInline(), "gw-isInline");
    if (_isTableLayout)
    {
      cssBuilder.addClass("gw-isLayoutTable");
    }
  }
}
