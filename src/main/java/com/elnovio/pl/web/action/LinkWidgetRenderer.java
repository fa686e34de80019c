/*
 * Renders a link widget through an image-link template when it has an icon, otherwise through a
 * text-link template with optional arg label and underlined label. The factory wraps a link that
 * has an argument widget in LinkWithArgRenderer, which renders the arg widget and then the link
 * itself. Label and arg label are read once in the constructor, and only while the visible
 * expression is true. They then drive content, tooltip, ARIA label and the visible-content check.
 */
package com.elnovio.pl.web.action;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.CreatesWidgetRendererFactory;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.adaptor.render.WidgetRendererFactory;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LinkWidgetRenderer<T extends LinkWidget<?>> extends TemplateBasedWidgetRenderer<T>
    implements IIconRendererMixin
{
  @CreatesWidgetRendererFactory
  public static WidgetRendererFactory<? extends LinkWidget<?>> createFactory()
  {
    return (context, widget) -> {
      // The enclosing-renderer check stops repeated wrapping: LinkWithArgRenderer renders the same
      // link again, the factory runs once more, finds the enclosing wrapper and returns a plain
      // LinkWidgetRenderer.
      if (widget.getArgWidget() != null && !context.findEnclosingRenderer(LinkWithArgRenderer.class).isPresent())
        return new LinkWithArgRenderer<>(context, widget);
      else
        return new LinkWidgetRenderer<>(context, widget);
    };
  }

  private String _label = null;
  private String _argLabel = null;
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  protected LinkWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );

    // When the widget is not visible both labels stay null, so hasLabel is false and the tooltip
    // comes from the widget instead.
    if ( isWidgetVisibleExpressionTrue() )
    {
      // Empty strings become null, so an empty label counts as no label.
      _argLabel =  Strings.emptyToNull( widget.getArgLabel() );
      _label =  Strings.emptyToNull( widget.getLabel() );
    }
  }

  private boolean hasIcon()
  {
    return getWidget().hasIcon();
  }

  private boolean hasLabel()
  {
    return _label != null;
  }

  @Override
  public boolean hasVisibleContent()
  {
    // Example: visible, no icon, label "" gives false, because the empty label was stored as null.
    return super.hasVisibleContent() && (hasLabel() || hasIcon());
  }

  @Override
  protected Optional<String> getPlaceholderTemplateName()
  {
    return Optional.empty();
  }

  @Override
  protected String getTemplatePath()
  {
    return hasIcon() ? "action/ImageLinkWidgetTemplate" :  "action/TextLinkWidgetTemplate";
  }

  protected Optional<NestedTemplate> getHtmlLabel( RenderContext context, T widget )
  {
    // Reads the label from the widget, not the cached _label, and returns empty when the helper
    // produces no underlined form.
    return _actionHelper.getUnderlinedLabel( context, widget.getLabel() );
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    super.populateModel( model );

    if( hasIcon() )
    {
      // For an icon link the label is shown only as the icon's tooltip, not as text.
      model.putOptional( "icon", getIconHtmlWithTooltip((IWidgetWithIcon)getWidget(), _label));
    }
    else
    {
      model.put( "argLabel", _argLabel );
      Optional<NestedTemplate> htmlLabel = getHtmlLabel( getContext(), getWidget() );
      // Prefers the helper's nested underlined label and falls back to the plain cached label.
      model.put( "label", htmlLabel.isPresent() ? htmlLabel.get() : _label );
    }
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addClass( getWidget().getStyleClass() );
    if ( getWidget().hasActionDefined() && getWidget().includeActionableCssClassIfNeeded() )
    {
      cssBuilder.addClass( "gw-actionable" );
    }
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    AriaInfo info = AriaInfo.create()
      .with( AriaInfoKey.ROLE, AriaRole.link );

    if( hasIcon() )
    {
      // An icon link has no visible text, so its accessible label is taken from the tooltip.
      info = info.withOptional(AriaInfoKey.LABEL, getTooltip());
    }

    return Optional.of(info);
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder )
  {
    super.buildExtraElementAttributes( attrBuilder );
    // Action attributes are attached only while the action is enabled, so a disabled link fires
    // nothing.
    if ( getWidget().isActionEnabled() )
    {
      _actionHelper.addActionExtraAttributes(attrBuilder, "click");
    }
    attrBuilder.addOptionalAttribute(  "data-gw-tooltip", getTooltip() );

    // A link with a defined action is marked disabled while that action is not enabled.
    if ( getWidget().hasActionDefined() && getWidget().includeActionableCssClassIfNeeded() )
    {
      // a link with a defined action is marked disabled while that action is not enabled
      conditionallyAddDisabledAttributeToExistingAttrBuilder(attrBuilder, !getWidget().isActionEnabled() );
    }
  }

  protected Optional<String> getTooltip()
  {
    // Example: an icon link with label "Edit" gets tooltip "Edit"; a text link, or an icon link
    // without a label, uses the widget's own tooltip.
    return hasIcon() && hasLabel() ? Optional.of( _label ) : getWidget().getTooltip();
  }

  @Override
  protected boolean shouldRenderChildren()
  {
    // Prevent children from ever being rendered (because we may only render icon, not label).
    return false;
  }

  /**
   * Wrapper for a link with an argument widget: it emits no wrapper template, uses a div
   * placeholder, keeps the id off its content and carries the group role.
   */
  private static class LinkWithArgRenderer<T extends LinkWidget<?>> extends TemplateBasedWidgetRenderer<T>
  {
    public LinkWithArgRenderer( RenderContext context, T widget )
    {
      super( context, widget );
    }

    @Override
    protected boolean unwrappedContentHasId()
    {
      return false;
    }

    @Override
    protected Optional<String> getWrapperTemplateName()
    {
      return Optional.empty();
    }

    @Override
    protected Optional<String> getPlaceholderTemplateName()
    {
      return DIV_WRAPPER_TEMPLATE_NAME;
    }

    @Override
    protected String getTemplatePath()
    {
      return "action/LinkWithArgWidgetTemplate";
    }

    @Override
    protected void populateModel( HtmlTemplate.Model model )
    {
      super.populateModel( model );
      model.put( "argLabel", getWidget().getArgLabel() );
    }

    @Override
    public List<HtmlPart> renderChildren()
    {
      // Renders the arg widget first and then the link, in that order.
      return Stream.<Widget>of(getWidget().getArgWidget(), getWidget()).map(w -> getContext().renderWidget(w)).collect(Collectors.toList());
    }

    @Override
    protected Optional<AriaInfo> defaultAriaInfo()
    {
      return optionalAriaInfoForRole(AriaRole.group);
    }
  }
}
