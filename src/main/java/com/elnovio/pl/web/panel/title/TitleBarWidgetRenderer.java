/*
 * Turns a title bar widget into HTML through a template, filling the model with its icon, title,
 * subtitle, heading level and action properties. Title and subtitle are evaluated once, when the
 * renderer is built. They are stored as null when empty or when the visible expression is false,
 * so the visibility test and the model use the same values. For screen titles, the location's
 * paging, breadcrumb and up-link widgets are rendered ahead of the bar's own children, and they
 * also count as visible content.
 */
package com.elnovio.pl.web.panel.title;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PagingWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Renderer for {@link com.elnovio.pl.web.panel.title.TitleBarWidget} */
public class TitleBarWidgetRenderer<T extends TitleBarWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IIconRendererMixin, IStyleTagRenderer {
  public TitleBarWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
    // Strings.emptyToNull turns "" into null, so an empty title counts as absent in
    // hasVisibleContent.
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
    // A bar with neither title nor subtitle still counts as visible when it is a screen title
    // whose location holds a breadcrumb, paging or up-link widget.
    return super.hasVisibleContent() && (_title != null || _subTitle != null || hasVisibleScreenTitleContent());
  }

  /**
   * For a screen title, renders the location's paging, breadcrumb and up-link widgets ahead of
   * the title bar's own children.
   */
  @Override
  public List<HtmlPart> renderChildren() {
    if (getWidget().isScreenTitle()) {
      Location location = getWidget().getLocation();
      List<HtmlPart> finalTitleBarChildParts = new ArrayList<>();
      List<PCFElement> childrenOfTheLocation = location.getChildren();
      // Parts are appended in a fixed order: paging, then breadcrumbs, then up links, then the
      // bar's own children. Reordering these calls changes the rendered order.
      finalTitleBarChildParts.addAll(renderWidgetsOfType(childrenOfTheLocation, PagingWidget.class));
      finalTitleBarChildParts.addAll(renderWidgetsOfType(childrenOfTheLocation, BreadcrumbLinkWidget.class));
      finalTitleBarChildParts.addAll(renderWidgetsOfType(childrenOfTheLocation, UpLinkButtonWidget.class));
      finalTitleBarChildParts.addAll(super.renderChildren());
      return finalTitleBarChildParts;
    }
    else {
      return super.renderChildren();
    }
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    model.putOptional("icon", getIconHtml(getWidget()))
            .put("title", _title)
            .put("subtitle", _subTitle)
            .put("headingLevel", getWidget().getHeadingLevel());

    // Action properties are added only while the widget's action is enabled, so a disabled bar
    // renders without them.
    if (getWidget().isActionEnabled()) {
      _actionHelper.addActionModelProps(model);
    }
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    // The heading class follows the same heading level as the model, so a screen title always gets
    // "gw-heading-1".
    cssBuilder.addConditionalClass(getWidget().isScreenTitle(), "gw-isScreenTitle")
            .addClass("gw-heading-" + getWidget().getHeadingLevel());
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.group);
  }

  private boolean hasVisibleScreenTitleContent() {
    T titleBarWidget = getWidget();
    if (titleBarWidget.isScreenTitle()) {
      return titleBarWidget.getLocation().hasChildrenByCriteria(c -> c instanceof BreadcrumbLinkWidget ||
              c instanceof PagingWidget ||
              c instanceof UpLinkButtonWidget);
    }
    return false;
  }

  private final String _title;
  private final String _subTitle;
  private final ActionWidgetRenderHelper _actionHelper;
}
