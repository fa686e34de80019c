/*
 * Renders link widgets as HTML. The factory picks a wrapper renderer for links that have an
 * argument widget, and the plain renderer for all others. The plain renderer reads the label and
 * argument label once, in its constructor, and only when the visible expression is true. It then
 * picks the image or text template by whether the widget has an icon. Style classes are mapped to
 * CSS classes. Action attributes and actionable classes depend on whether an action is defined and
 * enabled. The wrapper renders the argument widget and then the link again through the context.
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

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LinkWidgetRenderer<T extends LinkWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IIconRendererMixin {
  /**
   * Both labels stay null when the visible expression was false at construction, or when the
   * widget's value was empty.
   */
  private String _label = null;
  private String _argLabel = null;
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  @SuppressWarnings("unused")
  @CreatesWidgetRendererFactory
  public static WidgetRendererFactory<? extends LinkWidget<?>> createFactory() {
    // LinkWithArgRenderer renders the same widget again through the context. When the factory is
    // asked for that widget from inside the wrapper, the enclosing-renderer check finds it and
    // returns the plain renderer, so the wrapper is not nested again.
    return (context, widget) -> {
      if (widget.getArgWidget() != null && !context.findEnclosingRenderer(LinkWithArgRenderer.class).isPresent()) {
        return new LinkWithArgRenderer<>(context, widget);
      }
      return new LinkWidgetRenderer<>(context, widget);
    };
  }

  protected LinkWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);

    // The check runs once, so later changes to visibility or label are not seen by this renderer.
    if (isWidgetVisibleExpressionTrue()) { 
      _argLabel = Strings.emptyToNull(widget.getArgLabel());
      _label = Strings.emptyToNull(widget.getLabel());
    }
  }

  private boolean hasIcon() {
    return getWidget().hasIcon();
  }

  private boolean hasLabel() {
    return _label != null;
  }

  @Override
  public boolean hasVisibleContent() {
    // An invisible or empty-label link without an icon has no visible content, because hasLabel
    // reads the field set in the constructor.
    return super.hasVisibleContent() && (hasLabel() || hasIcon());
  }

  @Override
  protected Optional<String> getPlaceholderTemplateName() {
    return Optional.empty();
  }

  @Override
  protected String getTemplatePath() {
    // The template is chosen by whether the widget has an icon; populateModel uses the same test
    // to decide what it puts into the model.
    return hasIcon() ? "action/ImageLinkWidgetTemplate" : "action/TextLinkWidgetTemplate";
  }

  protected Optional<NestedTemplate> getHtmlLabel(RenderContext context, T widget) {
    return _actionHelper.getUnderlinedLabel(context, widget.getLabel());
  }

  /**
   * Maps a PCF style class to a CSS class. For example, "bold" becomes "gw-bold", "noSpaceLink"
   * becomes "gw-nospace-link", an unlisted value such as "foo" stays "foo", and null or empty
   * gives "".
   */
  private static String getCssClassFromPcfStyleClass(String pcfStyleClass) {
    if (pcfStyleClass == null || pcfStyleClass.length() == 0) {
      return "";
    }
    switch (pcfStyleClass) {
      case "miniButton": {
        return "gw-mini-button";
      }
      case "bigButton": {
        return "gw-big-button";
      }
      case "stretch": {
        return "gw-stretch";
      }
      case "bold": {
        return "gw-bold";
      }
      case "archived": {
        return "gw-archived";
      }
      case "noSpaceLink": {
        return "gw-nospace-link";
      }
      default: {
        // Unknown PCF style classes are used as CSS classes unchanged
        return pcfStyleClass;
      }
    }
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addClass(getCssClassFromPcfStyleClass(getWidget().getStyleClass()));
    // Links without an action listener get neither gw-actionable nor the disabled classes. A link
    // with an action but disabled gets gw-disabled plus the four mouse-event classes.
    if (getWidget().hasActionDefined()) {
      cssBuilder.addClass("gw-actionable");
      if (!getWidget().isActionEnabled()) {
        cssBuilder.addClasses("gw-disabled",
                "gw-mouseover-enabled",
                "gw-mouseout-enabled",
                "gw-mousemove-enabled",
                "gw-mouseenter-enabled");
      }
    }
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    // Action attributes are added only for enabled actions, although the disabled classes above
    // still mark the element as actionable.
    if (getWidget().isActionEnabled()) {
      _actionHelper.addActionExtraAttributes(attrBuilder, "click");
    }
    //If has an icon and label, manually add a tooltip, showing the label
    Optional<String> tooltip = hasIcon() && hasLabel() ? Optional.of(_label) : getWidget().getTooltip();
    attrBuilder.addOptionalAttribute("data-gw-tooltip", tooltip);
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    // The icon branch passes the label as the icon's tooltip. Only the text branch fills argLabel
    // and label.
    if (hasIcon()) {
      model.putOptional("icon", getIconHtmlWithTooltip((IWidgetWithIcon) getWidget(), _label));
    } else {
      model.put("argLabel", _argLabel);
      Optional<NestedTemplate> htmlLabel = getHtmlLabel(getContext(), getWidget());
      // An underlined nested label from the helper takes precedence; otherwise the plain label,
      // which may be null, is put into the model.
      model.put("label", htmlLabel.isPresent() ? htmlLabel.get() : _label);
    }
  }

  @Override
  protected boolean shouldRenderChildren() {
    return false;
  }

  /**
   * Renders a link that has an argument widget: the argument widget and the link itself
   * are rendered as sibling blocks.
   */
  private static class LinkWithArgRenderer<T extends LinkWidget<?>> extends TemplateBasedWidgetRenderer<T> {
    public LinkWithArgRenderer(RenderContext context, T widget) {
      super(context, widget);
    }

    /**
     * The wrapper has no wrapper template of its own and uses the div wrapper as its placeholder.
     */
    @Override
    protected boolean unwrappedContentHasId() {
      return false;
    }

    @Override
    protected Optional<String> getWrapperTemplateName() {
      return Optional.empty();
    }

    @Override
    protected Optional<String> getPlaceholderTemplateName() {
      return DIV_WRAPPER_TEMPLATE_NAME;
    }

    @Override
    protected String getTemplatePath() {
      return "action/LinkWithArgWidgetTemplate";
    }

    @Override
    protected void populateModel(HtmlTemplate.Model model) {
      super.populateModel(model);
      // The argument label is put in raw here, without the empty-to-null step the plain renderer
      // applies.
      model.put("argLabel", getWidget().getArgLabel());
    }

    @Override
    public List<HtmlPart> renderChildren() {
      // The argument widget is rendered first and the link second, and the list keeps that order
      // for the template.
      return Stream.of(new Widget[]{getWidget().getArgWidget(), getWidget()})
              .map(w -> getContext().renderWidget(w))
              .collect(Collectors.toList());
    }
  }

}
