package com.elnovio.pl.web.adaptor.render;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.api.system.PLConfigParameters;
import gw.api.system.server.ServerModeUtil;
import gw.lang.reflect.java.IJavaClassInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Base class that provides more advanced functionality for widget renderers. This class should be used only rarely, as the
 * standard renderers (those derived from {@link WrapperWidgetRenderer}) should be sufficient in most cases.
 */
public abstract class WidgetRendererBase<T extends Widget<?>> implements WidgetRendererInternal<T> {
  private final RenderContext _renderContext;
  private final T _widget;
  private final boolean _widgetVisibleExpressionTrue;
  private final String _cssClassOfEnclosingStyleContainer;

  /**
   * Construct a renderer for the specified widget in the specified context.
   *
   * @param context The current rendering context.
   * @param widget  The widget that should be rendered.
   */
  public WidgetRendererBase(RenderContext context, T widget) {
    _renderContext = context;
    _widget = widget;
    // Visibility is evaluated once, here, and cached; later changes during the same render are not
    // seen by hasVisibleContent.
    _widgetVisibleExpressionTrue = widget.isWidgetVisible(true, context, null);
    // Null when there is no enclosing style container, or when the container yields no class.
    _cssClassOfEnclosingStyleContainer = context
      .findEnclosingStyleContainer(this)
      .map(IStyleContainerRenderer::getCssClassFromStylingTag)
      .orElse(null);
  }

  /**
   * @return The current rendering context that was supplied in the constructor.
   */
  @Override
  public final RenderContext getContext() {
    return _renderContext;
  }

  /**
   * @return The widget that was supplied in the constructor.
   */
  @Override
  public final T getWidget() {
    return _widget;
  }

  /**
   * @return The result of rendering the children of the widget supplied in the constructor.
   */
  public List<HtmlPart> renderChildren() {
    if (!shouldRenderChildren()) {
      // The empty list is immutable, so callers must not add to the result.
      return ImmutableList.of();
    }

    List<PCFElement> children = _widget.getChildren();
    List<HtmlPart> parts = new ArrayList<>(children.size());
    for (PCFElement child : children) {
      // Children that are not widgets are skipped without being rendered.
      if (child instanceof Widget) {
        Widget childWidget = (Widget) child;
        // The predicate is requested again for each child, so overrides should be cheap to call.
        if (getChildRenderPredicate().test(childWidget)) {
          parts.add(_renderContext.renderWidget(childWidget));
        }
      }
    }
    return parts;
  }

  /**
   * Skips both shouldRenderChildren and the child predicate. Keeps input order and includes
   * subclasses of widgetClass.
   */
  protected final List<HtmlPart> renderWidgetsOfType(List<? extends PCFElement> widgets,
                                                     Class<? extends Widget> widgetClass) {
    List<HtmlPart> parts = new ArrayList<>();
    for (PCFElement element : widgets) {
      if (widgetClass.isInstance(element)) {
        parts.add(_renderContext.renderWidget((Widget) element));
      }
    }
    return parts;
  }

  protected boolean shouldRenderChildren() {
    return true;
  }

  /**
   * Override this to provide a predicate to filter which child widgets are rendered. The default behavior is to render all child widgets.
   */
  protected Predicate<Widget> getChildRenderPredicate() {
    return w -> true;
  }

  /**
   * @return The render ID of the widget that was supplied in the constructor.
   */
  @Override
  public String getRenderId() {
    return _widget.getRenderId();
  }

  /**
   * @return The result of the {@code visible} expression on the widget that was supplied in the constructor.
   * If the result of that expression is not fixed (for example, if it is a dynamic method call) then this
   * method will return {@code true} as if that expression {@code true}.
   */
  protected final boolean isWidgetVisibleExpressionTrue() {
    return _widgetVisibleExpressionTrue;
  }

  /**
   * Override this to return whether or not the widget being rendered should be rendered. The default behavior is to return whether or not
   * {@link #isWidgetVisibleExpressionTrue} is true. Note that if the visible expression is not a constant and is instead a dynamic method,
   * the assumption will be that it is visible.
   *
   * @return Whether or not the widget should be rendered
   */
  public boolean hasVisibleContent() {
    return isWidgetVisibleExpressionTrue();
  }

  /**
   * @return The CSS class that should be added to this widget. This is used when a widget needs to be styled separately from other
   * widgets, even if those widgets are of the same type (such as with style containers). If there is no such class responsible for this
   * widget, this method will return {@code null}.
   */
  public String getCssClassOfEnclosingStyleContainer() {
    return _cssClassOfEnclosingStyleContainer;
  }

  public boolean alwaysAllowsShortcuts() {
    return false;
  }

  public boolean shortcutOpensSubMenu() {
    return false;
  }

  public String getWidgetTypeCssClass() {
    // With no PCF element class, this yields just "gw-".
    return "gw-" + getClassNameFromPCF();
  }

  private WidgetConfig getWidgetConfig() {
    return _widget.getConfig();
  }

  private String getClassNameFromPCF() {
    IJavaClassInfo clazz = getWidgetConfig().getPCFElementClass();
    if (clazz == null) {
      return "";
    }

    return clazz.getDisplayName();
  }

  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    // nothing by default
  }

  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    // nothing by default
  }

  protected void buildExtraElementStyles(HtmlStyleBuilder styleBuilder) {
    // nothing by default
  }

  public final HtmlAttributeBuilder buildOuterElementAttributes() {
    // Config attributes (help text or tooltip) go in before the subclass extras.
    HtmlAttributeBuilder attrBuilder = new HtmlAttributeBuilder();
    buildInlineAttributesFromConfig(attrBuilder);
    buildExtraElementAttributes(attrBuilder);
    return attrBuilder;
  }

  /**
   * Construct a CSS class builder for the widget, including any extra classes that need to be added. This is not needed in normal use.
   *
   * @param extraClasses Additional classes that should be attached to the widget.
   * @return The CSS class builder with any classes added to it.
   */
  public final CssClassBuilder buildOuterElementCssClasses(String... extraClasses) {
    // Class order: type class, the widget's class list, debug classes, the enclosing container
    // class (possibly null), subclass extras, then extraClasses.
    CssClassBuilder classBuilder = new CssClassBuilder();
    buildInlineCssClassesFromConfig(classBuilder);
    String containerCssClass = getCssClassOfEnclosingStyleContainer();
    classBuilder.addClass(containerCssClass);
    buildExtraElementCssClasses(classBuilder);
    for (String extraClass : extraClasses) {
      classBuilder.addClass(extraClass);
    }
    return classBuilder;
  }

  public final HtmlStyleBuilder buildOuterElementStyles() {
    // Subclass styles go in before the config sizes, the reverse of the attribute order.
    HtmlStyleBuilder styleBuilder = new HtmlStyleBuilder();
    buildExtraElementStyles(styleBuilder);
    buildInlineStylesFromConfig(styleBuilder);
    return styleBuilder;
  }

  protected final void appendInlineIdProperty(StringBuilder output) {
    String id = getRenderId();
    // The id attribute is left out entirely when the render id is null or empty.
    if (Strings.isNullOrEmpty(id)) {
      return;
    }
    output.append(" id=\"").append(id).append("\"");
  }

  private void buildInlineCssClassesFromConfig(CssClassBuilder classBuilder) {
    classBuilder.addClass(getWidgetTypeCssClass());
    classBuilder.addClasses(getWidget().getClassList());

    boolean isDevMode = ServerModeUtil.isDev();
    // Both preference-panel switches only apply in dev mode. "ignore" wins, so outlines are never
    // added while sizes are being ignored.
    boolean ignorePcfWidthsAndHeights = isDevMode && Boolean.valueOf(getContext().getPrefPanelPrefOrDefault("ignorePCFWidthsAndHeights", "false"));
    boolean outlinePcfWidthsAndHeights = isDevMode && !ignorePcfWidthsAndHeights &&
      Boolean.valueOf(getContext().getPrefPanelPrefOrDefault("outlinePCFWidthsAndHeights", "false"));

    if (outlinePcfWidthsAndHeights) {
      // Any one of width, max-width or min-width adds the same debug class; the same goes for the
      // height group.
      classBuilder.addConditionalClass(getWidgetConfig().getWidth().isPresent(), "gw-debug-has-pcf-width");
      classBuilder.addConditionalClass(getWidgetConfig().getMaxWidth().isPresent(), "gw-debug-has-pcf-width");
      classBuilder.addConditionalClass(getWidgetConfig().getMinWidth().isPresent(), "gw-debug-has-pcf-width");
      classBuilder.addConditionalClass(getWidgetConfig().getHeight().isPresent(), "gw-debug-has-pcf-height");
      classBuilder.addConditionalClass(getWidgetConfig().getMaxHeight().isPresent(), "gw-debug-has-pcf-height");
      classBuilder.addConditionalClass(getWidgetConfig().getMinHeight().isPresent(), "gw-debug-has-pcf-height");

      // For input widgets, value-section widths also count as PCF widths.
      if (getWidget() instanceof InputWidget) {
        InputWidget<?> widget = (InputWidget) getWidget();
        classBuilder.addConditionalClass(widget.getValueSectionWidth().isPresent(), "gw-debug-has-pcf-width");
        classBuilder.addConditionalClass(widget.getValueSectionMinWidth().isPresent(), "gw-debug-has-pcf-width");
        classBuilder.addConditionalClass(widget.getValueSectionMaxWidth().isPresent(), "gw-debug-has-pcf-width");
      }
    }
  }

  protected final HtmlStyleBuilder buildInlineStylesFromConfig(HtmlStyleBuilder styleBuilder) {
    addSizeRelatedInlineStylesFromConfig(styleBuilder);
    return styleBuilder;
  }

  protected boolean shouldAddWidthSizeRelatedInlineStylesFromConfig() {
    return true;
  }

  protected boolean shouldAddHeightSizeRelatedInlineStylesFromConfig() {
    return true;
  }

  protected final HtmlStyleBuilder addWidthRelatedInlineStylesFromConfig(HtmlStyleBuilder styleBuilder) {
    Widget widget = getWidget();
    final Optional<String> width = widget.getWidth();
    final Optional<String> maxWidth = widget.getMaxWidth();
    final Optional<String> minWidth = widget.getMinWidth();

    // Width fills in missing min and max. For example, width "10em" alone gives min-width,
    // max-width and width of 10em. Adding maxWidth "20em" gives max-width 20em, min-width 10em,
    // width 10em.
    styleBuilder
      .addOptionalStyle("min-width", minWidth.isPresent() ? minWidth : width)
      .addOptionalStyle("max-width", maxWidth.isPresent() ? maxWidth : width)
      .addOptionalStyle("width", width);

    return styleBuilder;
  }

  protected final HtmlStyleBuilder addHeightRelatedInlineStylesFromConfig(HtmlStyleBuilder styleBuilder) {
    Widget widget = getWidget();
    final Optional<String> height = widget.getHeight();
    final Optional<String> maxHeight = widget.getMaxHeight();
    final Optional<String> minHeight = widget.getMinHeight();

    // Same fallback as for width: height fills in a missing min-height or max-height.
    styleBuilder
      .addOptionalStyle("min-height", minHeight.isPresent() ? minHeight : height)
      .addOptionalStyle("max-height", maxHeight.isPresent() ? maxHeight : height)
      .addOptionalStyle("height", height);

    return styleBuilder;
  }

  protected final HtmlStyleBuilder addSizeRelatedInlineStylesFromConfig(HtmlStyleBuilder styleBuilder) {
    boolean isDevMode = ServerModeUtil.isDev();
    // Same dev-mode preference check as in buildInlineCssClassesFromConfig. When it is on, no size
    // styles are emitted at all.
    boolean ignorePcfWidthsAndHeights = isDevMode && Boolean.valueOf(getContext().getPrefPanelPrefOrDefault("ignorePCFWidthsAndHeights", "false"));

    if (!ignorePcfWidthsAndHeights) {
      if(shouldAddWidthSizeRelatedInlineStylesFromConfig()) {
        addWidthRelatedInlineStylesFromConfig(styleBuilder);
      }

      if(shouldAddHeightSizeRelatedInlineStylesFromConfig()) {
        addHeightRelatedInlineStylesFromConfig(styleBuilder);
      }
    }

    return styleBuilder;
  }

  private void buildInlineAttributesFromConfig(HtmlAttributeBuilder attrBuilder) {
    Widget widget = getWidget();
    Optional<String> oHelpText = widget.getHelptext();
    if (oHelpText.isPresent()) {
      String attributeStore = "data-gw-helptext";
      // The config parameter only changes which attribute holds the help text, not whether it is
      // written.
      if (PLConfigParameters.InputHelpTextOnMouseOver.getValue()) {
        attributeStore = "data-gw-tooltip";
      }

      attrBuilder.addOptionalAttribute(attributeStore, oHelpText);
      // The flag is set only when the help text does not become a dropdown on focus.
      attrBuilder.addFlagAttribute("data-gw-no-helptext-drop", !widget.helptextBecomesDropdownOnFocus());
    } else if (styleContainerParentAllowsTooltips()) {
      attrBuilder.addOptionalAttribute("data-gw-tooltip", widget.getTooltip());
    }
  }

  public boolean styleContainerParentAllowsTooltips() {
    // True when there is no enclosing style container, or when the container is not a
    // WidgetRendererBase.
    return getContext()
      .findEnclosingStyleContainer(this)
      .map(w -> {
        if (w instanceof WidgetRendererBase) {
          return ((WidgetRendererBase) w).allowsChildRenderersToShowTooltips();
        } else {
          // A null here empties the Optional, so orElse(true) applies.
          return null;
        }
      })
      .orElse(true);
  }

  public boolean allowsChildRenderersToShowTooltips() {
    return true;
  }

}
