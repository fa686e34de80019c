/*
 * Renders an alert bar from the AlertBarWidgetTemplate with the widget's label. Its ARIA info is a
 * group labelled by a sibling element whose id is the render id plus "-label". Action data and the
 * shortcut attribute are added only when the widget's action is enabled, and both go through one
 * shared action helper.
 */
package com.elnovio.pl.web.panel;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class AlertBarWidgetRenderer<T extends AlertBarWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IStyleTagRenderer {
  /**
   * One helper bound to this renderer serves both populateModel and buildExtraElementAttributes,
   * so the action model and the shortcut attribute come from the same source.
   */
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);


  public AlertBarWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.of(AriaInfo.create()
            .with(AriaInfoKey.ROLE, AriaRole.group)
            .with(AriaInfoKey.LABELLED_BY, ImmutableList.of(getWidget().getRenderId() + "-label")));
  }


  @Override
  public String getContentStylingTag() {
    return "AlertBarWidget";
  }

  @Override
  protected String getTemplatePath() {
    return "AlertBarWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);

    AlertBarWidget widget = getWidget();
    model.put("label", widget.getLabel());


    // When the action is disabled, "hasAction" and "action" are never put in the model.
    if (widget.isActionEnabled()) {
      model.put("hasAction", true);
      // Requests the action under the EXPLICIT id type.
      model.put("action", _actionHelper.getWidgetAction(ActionWidgetRenderHelper.IdType.EXPLICIT));

      _actionHelper.addActionModelProps(model, false);
    }
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);

    // Uses the same isActionEnabled check as populateModel, so the shortcut is rendered only
    // together with the action.
    if (getWidget().isActionEnabled()) {
      _actionHelper.addShortcutAttribute(attrBuilder);
    }
  }

}
