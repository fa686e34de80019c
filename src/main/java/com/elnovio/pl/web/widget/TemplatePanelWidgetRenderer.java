/*
 * Renders a template panel by calling its configured render method, which writes the panel's HTML
 * into a StringWriter, and returns that text as the wrapped HTML. The call receives the writer,
 * the HTML escaper, a TemplatePanelHelper, and then one render id for each referenced widget,
 * looked up by name from the panel. With no render call configured, nothing is rendered. A
 * referenced name that can't be resolved aborts rendering with a configuration exception.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.WrapperWidgetRenderer;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFPostOnChangeUtil;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.template.GosuTemplate;
import com.elnovio.pl.web.symbol.ReferencedWidgetElement;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;
import gw.api.web.template.TemplatePanelHelper;
import gw.pl.exception.GWConfigurationException;

import java.io.StringWriter;
import java.util.List;
import java.util.Optional;

public class TemplatePanelWidgetRenderer<T extends TemplatePanelWidget<?>>
    extends WrapperWidgetRenderer<T>
{

  public TemplatePanelWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return optionalAriaInfoForRole(AriaRole.application);
  }

  @Override
  protected HtmlTemplate.Result renderWrappedHtml()
  {
    TemplatePanelWidget templatePanelWidget = getWidget();
    IMethodHandle renderCall = templatePanelWidget.getRenderCall();

    // Returns null rather than an empty result when the panel has no render call.
    if (renderCall == null) {
      return null;
    }

    StringWriter writer = new StringWriter();
    renderTemplate(writer, templatePanelWidget);
    String html = writer.toString();

    // The whole output goes in start and end is empty, so nothing is written after the wrapped
    // content.
    return new HtmlTemplate.Result() {
      @Override
      public String start() {
        return html;
      }

      @Override
      public String end() {
        return "";
      }
    };
  }

  private void renderTemplate(StringWriter writer, TemplatePanelWidget widget) {
    IMethodHandle renderCall = widget.getRenderCall();

    List<ReferencedWidgetElement> referencedWidgets = widget.getReferencedWidgets();
    //Writer, template escaper function, template helper, then the render id of each referenced widget
    Object[] args = new Object[referencedWidgets.size() + 3];
    args[0] = writer;
    args[1] = GosuTemplate.HTML_ESCAPER;
    // The helper shares the same writer and escaper and gets this renderer's render id.
    args[2] = new TemplatePanelHelper(writer, GosuTemplate.HTML_ESCAPER, this.getRenderId());

    for (int i = 0; i < referencedWidgets.size(); i++) {
      String widgetName = referencedWidgets.get(i).getName();

      // The criterion accepts every config, so the lookup doesn't filter by the kind of widget.
      Widget targetWidget = PCFPostOnChangeUtil.findTargetWidget(widget, widgetName, (PCFElementConfig config) -> true);

      if (targetWidget == null) {
        throw new GWConfigurationException("Could not find referencedWidget with name " + widgetName);
      }

      args[i+3] = targetWidget.getRenderId();
    }

    renderCall.invoke(widget, args);
  }

}
