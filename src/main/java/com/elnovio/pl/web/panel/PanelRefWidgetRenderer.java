/*
 * Renders a panel reference as a wrapper holding two parts in order: an optional title area, then
 * a children area. The title area appears when the widget kept a title bar for it or is
 * collapsible. It carries the icon, the collapse flag, the render id and an optional badge class.
 * The children area renders every non-title-bar child, and inner spacing goes there instead of on
 * the outer wrapper. The outer element gets collapse and accordion attributes and a group role.
 */
package com.elnovio.pl.web.panel;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.panel.title.TitleBarWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class PanelRefWidgetRenderer<T extends PanelRefWidget<?>> extends WrapperOnlyWidgetRenderer<T> implements IStyleTagRenderer, IIconRendererMixin {

  /**
   * Both fields are copied from the widget in the constructor, so later changes on the widget are
   * not seen.
   */
  private Optional<TitleBarWidget> _titleBarForTitleArea;
  private boolean _isCollapsible;

  @Override
  public List<HtmlPart> renderChildren() {
    // The list always has two entries. An unneeded title area comes back as HtmlPart.EMPTY rather
    // than being left out.
    return ImmutableList.of(
      renderTitleArea(),
      renderChildrenArea()
    );
  }

  /**
   * The chosen title bar is rendered explicitly by renderTitleArea. Without this filter it would
   * also be rendered among the children.
   */
  @Override
  protected Predicate<Widget> getChildRenderPredicate() {
    // skip title bars among the children
    return w -> !(w instanceof TitleBarWidget);
  }

  public PanelRefWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
    _isCollapsible = widget.isCollapsible();
    _titleBarForTitleArea = widget.getTitleBarForTitleArea();
  }

  private boolean hasTitleBarForTitleArea() {
    return _titleBarForTitleArea.isPresent();
  }

  private boolean needsTitleArea() {
    // Title area is rendered if we have a title bar to render there or if we're rendering an accordion content area
    return hasTitleBarForTitleArea() || isCollapsible();
  }

  private HtmlPart renderChildrenArea() {
    HtmlTemplate.Model model = getTemplateModel( "panel/PanelRefWidgetChildArea" );
    model.put( "widgetInnerSpacing", getWidgetInnerSpacingClass() );
    // super.renderChildren applies the predicate above, and its result is wrapped in the
    // child-area template without an id.
    return HtmlPart.createFromTemplateModelNoId( model, super.renderChildren() );
  }

  private HtmlPart renderTitleArea() {
    if( !needsTitleArea() ) {
      return HtmlPart.EMPTY;
    }

    HtmlTemplate.Model model = getTemplateModel( "panel/PanelRefWidgetTitleArea" );
    model.putOptional( "iconHtml", getIconHtml( getWidget() ) );
    model.put( "isCollapsible", isCollapsible() );
    model.put( "renderId", getRenderId() );
    // The badge class is added only when the widget says its badge is visible only while
    // collapsed.
    model.putConditional( getWidget().isBadgeOnlyVisibleWhenCollapsed(), "badgeOnlyOnCollapse", "gw-badge-collapsed-only" );
    return HtmlPart.createFromTemplateModelNoId(
      model,
      ImmutableList.of( getContext().renderWidget( _titleBarForTitleArea ) ) );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addConditionalClass( getWidget().isStartCollapsed(), "gw-collapsed" );
  }

  protected boolean isCollapsible() {
    return _isCollapsible;
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder ) {
    super.buildExtraElementAttributes( attrBuilder );

    attrBuilder.addOptionalAttribute( "data-gw-accordion-group", getWidget().getAccordionGroupId() );
    attrBuilder.addOptionalAttribute( "data-gw-custom-collapse", getWidget().getSharedPersistentCollapseId());

    // The flag attribute is present only for collapsible references, matching the title area's
    // isCollapsible value.
    attrBuilder.addFlagAttribute( "data-gw-collapsible-container", isCollapsible() );
  }

  @Override
  public String getContentStylingTag() {
    return "PanelRefWidget";
  }

  @Override
  protected boolean shouldAddWidgetInnerSpacingToOuterWrapper() {
    // Inner spacing is applied to the children area in renderChildrenArea instead.
    return false;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole( AriaRole.group );
  }
}
