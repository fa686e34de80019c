/*
 * Renders an alert bar through a named template. The model gets the widget's label, and when the
 * widget's action is enabled it also gets a hasAction flag, the resolved action and the helper's
 * action properties.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class AlertBarWidgetRenderer<T extends AlertBarWidget<?>> extends TemplateBasedWidgetRenderer<T>
    implements IStyleContainerRenderer {

    /**
     * Helper bound to this renderer, used to resolve the action and add its model properties.
     */
    private final ActionWidgetRenderHelper _actionHelper;

    public AlertBarWidgetRenderer(RenderContext renderContext, T widget) {
        super(renderContext, widget);
        _actionHelper = new ActionWidgetRenderHelper(this);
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
        // Without an enabled action none of the action keys are put, so the template receives no
        // hasAction value.
        if (widget.isActionEnabled()) {
            model.put("hasAction", true);
            model.put("action", _actionHelper.getWidgetAction(ActionWidgetRenderHelper.IdType.EXPLICIT));
            _actionHelper.addActionModelProps(model, false);
        }
    }
}
