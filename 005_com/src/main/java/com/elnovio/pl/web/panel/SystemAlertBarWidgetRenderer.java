/*
 * Renders the system alert bar itself from a template. The model gets a flag saying whether any
 * entry is visible, the bar's label, and the icon HTML when there is one.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

public class SystemAlertBarWidgetRenderer<T extends SystemAlertBarWidget<?>>
  extends TemplateBasedWidgetRenderer<T>
  implements IIconRendererMixin
{

  ////////////////////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * @param context   data/state for the currently rendering request
   * @param widget    The alert bar widget to render
   */
  public SystemAlertBarWidgetRenderer(final RenderContext context, final T widget)
  {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "SystemAlertBarWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model)
  {
    super.populateModel(model);
    // Lets the template tell an empty bar from one with at least one visible
    // SystemAlertBarElementWidget below it.
    model.put("hasElements", getWidget().hasVisibleElement());
    model.put("label", getWidget().getLabel());
    // The cast holds because SystemAlertBarWidget implements IWidgetWithIcon; putOptional covers a
    // bar configured without an icon.
    model.putOptional("icon", getIconHtml((IWidgetWithIcon) getWidget()));
  }

}
