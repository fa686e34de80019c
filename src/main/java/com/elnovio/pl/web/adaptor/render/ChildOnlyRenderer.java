/*
 * Renders a widget without any element of its own, emitting only its children. It returns an empty
 * part when there is nothing visible. In dev server mode it wraps the children in a comment-style
 * template naming the widget type and render id. Otherwise it passes the children through
 * unchanged.
 */
package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

public class ChildOnlyRenderer<T extends Widget<?>> extends WidgetRendererBase<T> implements TemplateRendererMixin {

  public ChildOnlyRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // A renderer with no element of its own has nothing to attach ARIA information to.
    return Optional.empty();
  }

  @Override
  public HtmlPart render() {
    if (!hasVisibleContent()) {
      return HtmlPart.EMPTY;
    } else if (PLDependencies.getServerMode().isDev()) {
      String widgetType = getWidgetTypeCssClass();
      HtmlTemplate.Model model = getTemplateModel("ChildOnlyComments");
      model.put("widgetType", widgetType);
      model.put("renderId", getRenderId());
      // The NoId variant is used so the debugging wrapper does not claim the widget's render id as
      // its own part id.
      return HtmlPart.createFromTemplateModelNoId(model, renderChildren());
    } else {
      return HtmlPart.createChildrenOnly(renderChildren());
    }
  }
}
