/*
 * Renders a title bar through the ScreenTitleBarWidgetTemplate template. It fills the model with
 * icon, title and subtitle, plus action properties when the widget's action is enabled. Title and
 * subtitle are evaluated once in the constructor and reused by hasVisibleContent and
 * populateModel. For a screen title, the children rendered come from the location rather than the
 * widget, limited to paging, breadcrumb and up-link widgets.
 */
package com.elnovio.pl.web.panel.title;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PagingWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

import java.util.ArrayList;
import java.util.List;

public class TitleBarWidgetRenderer<T extends TitleBarWidget<?>>
    extends TemplateBasedWidgetRenderer<T>
    implements IIconRendererMixin, IStyleContainerRenderer {

  private final String _title;
  private final String _subTitle;
  private final ActionWidgetRenderHelper _actionHelper;

  public TitleBarWidgetRenderer(RenderContext c, T widget) {
    super(c, widget);
    // When the visible expression is false both fields stay null, and emptyToNull turns an empty
    // string into null so a blank text counts as absent. Example: a panel title bar with title ""
    // and subtitle "" gets two nulls, and hasVisibleContent then returns false.
    _title = isWidgetVisibleExpressionTrue() ? Strings.emptyToNull(widget.getTitle()) : null;
    _subTitle = isWidgetVisibleExpressionTrue() ? Strings.emptyToNull(widget.getSubtitle()) : null;
    _actionHelper = new ActionWidgetRenderHelper(this);
  }

  @Override
  public String getContentStylingTag() {
    return "TitleBarWidget";
  }

  @Override
  protected String getTemplatePath() {
    return "ScreenTitleBarWidgetTemplate";
  }

  @Override
  public boolean hasVisibleContent() {
    // A screen title with no text still shows if its location has a breadcrumb, paging or up-link
    // child.
    return super.hasVisibleContent() && (_title != null || _subTitle != null || hasVisibleScreenTitleContent());
  }

  @Override
  public List<HtmlPart> renderChildren() {
    if (getWidget().isScreenTitle()) {
      Location location = getWidget().getLocation();
      List<HtmlPart> childParts = new ArrayList<>();
      List<PCFElement> children = location.getChildren();
      // render the location's children in a fixed order: paging, breadcrumbs, then the up link
      childParts.addAll(renderWidgetsOfType(children, PagingWidget.class));
      childParts.addAll(renderWidgetsOfType(children, BreadcrumbLinkWidget.class));
      childParts.addAll(renderWidgetsOfType(children, UpLinkButtonWidget.class));
      return childParts;
    } else {
      return super.renderChildren();
    }
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    model
        .putOptional("icon", getIconHtml(getWidget()))
        .put("title", _title)
        .put("subtitle", _subTitle);
    if (getWidget().isActionEnabled()) {
      _actionHelper.addActionModelProps(model);
    }
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    // The gw-isScreenTitle class is added only for title bars whose parent is a ScreenWidget.
    cssBuilder.addConditionalClass(getWidget().isScreenTitle(), "gw-isScreenTitle");
  }

  private boolean hasVisibleScreenTitleContent() {
    TitleBarWidget titleBarWidget = getWidget();
    if (titleBarWidget.isScreenTitle()) {
      return titleBarWidget.getLocation().hasChildrenByCriteria(
          child -> child instanceof BreadcrumbLinkWidget ||
                   child instanceof PagingWidget ||
                   child instanceof UpLinkButtonWidget);
    } else {
      return false;
    }
  }
}
