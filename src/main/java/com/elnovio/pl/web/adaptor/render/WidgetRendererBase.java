package com.elnovio.pl.web.adaptor.render;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.action.Shortcut;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.pl.web.widget.WidgetSpacing;

import gw.api.json.JsonObject;
import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.api.system.server.ServerModeUtil;
import gw.api.web.WidgetStyleEnum;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;
import gw.lang.reflect.java.IJavaClassInfo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class WidgetRendererBase<T extends Widget<?>> implements WidgetRendererInternal<T>
{
  /**
   * A frozen AriaInfo holding only the role, built for every {@link AriaRole} so they can be merged as needed.
   */
  private static final Map<AriaRole, Optional<AriaInfo>> OPTIONAL_INFO_BY_ROLE =
          Stream.of(AriaRole.values())
          .map(r -> AriaInfo.create().with(AriaInfoKey.ROLE, r).freeze())
          .collect(
                  Collectors.toMap(
                          i -> i.get(AriaInfoKey.ROLE),
                          Optional::of,
                          (u, v) -> { throw new IllegalStateException(String.format("Duplicate key %s", u)); },
                          () -> new EnumMap<>(AriaRole.class)));
  /**
   * Null means not computed yet. Optional.empty() means computed, and the widget has no aria info
   * at all.
   */
  private Optional<AriaInfo> _mergedAriaInfo = null;

  // The context this widget is rendered in.
  private final RenderContext _renderContext;

  // This is the widget we are rendering.
  private final T _widget;

  /**
   * Evaluated once in the constructor. Later changes to the visible expression are not seen by
   * this renderer.
   */
  private final boolean _widgetVisibleExpressionTrue;

  /**
   * Null when there is no enclosing style container.
   */
  private final String _cssClassOfEnclosingStyleContainer;

  //---------------------------------------------------------------------------------
  //
  // Construction
  //
  //---------------------------------------------------------------------------------

  public WidgetRendererBase( RenderContext context, T widget )
  {
    _renderContext = context;
    _widget = widget;
    // Visibility is captured once, before any subclass constructor runs.
    _widgetVisibleExpressionTrue = widget.isWidgetVisible( true, context, null);
    // This receives "this" while a subclass constructor has not yet run, so subclass fields are
    // still unset during the lookup.
    _cssClassOfEnclosingStyleContainer = context.findEnclosingStyleContainer(this)
            .map(IStyleTagRenderer::getCssClassFromStylingTag)
            .orElse(null);
  }

  //---------------------------------------------------------------------------------
  //
  // Default initial settings to make a useful beginning for children classes to override as needed
  //
  //---------------------------------------------------------------------------------

  /**
   * Defaults for aria information for this widget,
   * used in the {@link #getPcfAriaInfoMergedWithAriaInfoDefaults()} method
   */
  protected abstract Optional<AriaInfo> defaultAriaInfo();

  /**
   * Get the aria information that should be used for the widget. The widget may customize the aria info by
   * adding attributes in it's pcf which are then merged with default values for the aria info associated with
   * the widgets role, so this method gives the final aria info which should be used.
   */
  protected Optional<AriaInfo> getPcfAriaInfoMergedWithAriaInfoDefaults()
  {
    // Computed on the first call only, so defaultAriaInfo() runs at most once per renderer. PCF
    // info present with defaults gives PCF info filled from the defaults. Only one present gives
    // that one. Neither present gives empty.
    if (_mergedAriaInfo == null)
    {
      Optional<AriaInfo> defaultAriaInfo = defaultAriaInfo();
      _mergedAriaInfo = getWidget().getAriaInfo()
              .map( ariaInfo -> Optional.of( defaultAriaInfo.map( ariaInfo::copyWithDefaults )
                      .orElse( ariaInfo ) )
              ).orElse(defaultAriaInfo);
    }
    return _mergedAriaInfo;
  }

  @Override
  public final RenderContext getContext()
  {
    return _renderContext;
  }

  @Override
  public final T getWidget()
  {
    return _widget;
  }

  /**
   * Renders only Widget children that pass getChildRenderPredicate(), in child order. Other
   * PCFElements are skipped. When shouldRenderChildren() is false the returned list is immutable.
   */
  public List<HtmlPart> renderChildren()
  {
    if( !shouldRenderChildren())
    {
      return ImmutableList.of();
    }

    List<PCFElement> children = _widget.getChildren();
    List<HtmlPart> parts = new ArrayList<>(children.size());
    for( PCFElement child : children )
    {
      if( child instanceof Widget && getChildRenderPredicate().test((Widget)child) )
      {
        parts.add( _renderContext.renderWidget( (Widget) child) );
      }
    }

    return parts;
  }

  /**
   * Ignores shouldRenderChildren() and getChildRenderPredicate(). A child rendered here should be
   * excluded from renderChildren() so it is not rendered twice.
   */
  protected final List<HtmlPart> renderWidgetsOfType( List<? extends PCFElement> widgets, Class<? extends Widget> widgetClass )
  {
    List<HtmlPart> parts = new ArrayList<>();

    for( PCFElement child : widgets )
    {
      if( widgetClass.isInstance( child ) )
      {
        parts.add( _renderContext.renderWidget( (Widget) child) );
      }
    }

    return parts;
  }

  protected boolean shouldRenderChildren()
  {
    return true;
  }

  /**
   * If your widget needs to exclude any of its children from automatic rendering, it should override this method and
   * provide a predicate that tests which child widgets will be rendered. Be sure to fully specify <b>all</b> the
   * conditions that rule out rendering a widget in your predicate, as rendering a widget more than once can cause
   * unexpected side effects.
   * <br><b>Note:</b> You only need to override this if your widget uses {@link #renderChildren()}
   * @return a predicate that tests widgets and returns <code>true</code> if the widget should be rendered
   * automatically, <code>false</code> if not. The default implementation returns <code>true</code> for any widget.
   */
  protected Predicate<Widget> getChildRenderPredicate()
  {
    return w -> true;
  }

  @Override
  public String getRenderId()
  {
    return _widget.getRenderId();
  }

  protected final boolean isWidgetVisibleExpressionTrue()
  {
    return _widgetVisibleExpressionTrue;
  }

  /**
   * @return true if any part of this widget has content to display.
   */
  public boolean hasVisibleContent()
  {
    // By default this is just the visible expression as evaluated at construction.
    return isWidgetVisibleExpressionTrue();
  }

  public String getCssClassOfEnclosingStyleContainer() {
    return _cssClassOfEnclosingStyleContainer;
  }

  public boolean alwaysAllowsShortcuts() {
    return false;
  }

  /**
   * returns a string value that can be set as the css class attribute on an html element
   * that represents this widget.
   *
   * @return css class for the widget
   */
  public String getWidgetTypeCssClass() {
    // A PCF element class whose display name is "TextInput" gives "gw-TextInput". With no PCF
    // element class the result is just "gw-".
    return "gw-" + getClassNameFromPCF();
  }

  private WidgetConfig getWidgetConfig() {
    return _widget.getConfig();
  }

  private String getClassNameFromPCF() {
    IJavaClassInfo clazz = getWidgetConfig().getPCFElementClass();
    if(clazz == null) {
      return "";
    }
    return clazz.getDisplayName();
  }

  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder)
  {
    // by default this method is a no-op, derived classes must override to do something
  }

  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder)
  {
    // by default this method is a no-op, derived classes must override to do something
  }

  protected void buildExtraElementStyles(HtmlStyleBuilder styleBuilder)
  {
    // by default this method is a no-op, derived classes must override to do something
  }

  /**
   * Attention - this doesn't include the outer div of the widget. This should be the outer most element of the html produced by the widget.
   *
   * Returns attributes for outer-most html element of the widget. One generic implementation
   * is provided here and subclasses are expected to supply more specific implementation via calls
   * to the 'buildExtraElementAttributes(attrBuilder)' method during the Builder composition.
   *
   * Clients should be able to overly specific entries via calls to 'addAttribute' method.
   *
   * @return attribute builder for the html element
   */
  public final HtmlAttributeBuilder buildOuterElementAttributes()
  {
    // Order is config attributes, then subclass extras, then aria attributes last.
    HtmlAttributeBuilder attrBuilder = new HtmlAttributeBuilder();

    // build the generic content from config data
    buildInlineAttributesFromConfig(attrBuilder);

    // allow sub-classes to add their specific values
    buildExtraElementAttributes(attrBuilder);

    // add accessibility attributes all in one place
    buildAriaAttributesOntoOuterWrapper( attrBuilder );

    return attrBuilder;
  }

  /**
   * Attention - this doesn't include the outer div of the widget. This should be the outer most element of the html produced by the widget.
   *
   * Returns css class names for outer-most html element of the widget which must have CSS
   * classes that are allocated flatly (not hierarchally).
   *
   * One generic implementation is provided here and subclasses are expected to supply more specific
   * implementation via calls to the 'buildExtraElementCssClasses(cssBuilder)' method during the composition.
   * @return class builder holding the generic classes from config data, the subclass classes and the extra classes
   */
  public final CssClassBuilder buildOuterElementCssClasses(String... extraClasses)
  {
    CssClassBuilder classBuilder = new CssClassBuilder();
    // Order is type class, PCF class list and config-driven classes, then the enclosing container
    // class, then subclass classes, then the caller's extra classes.
    buildInlineCssClassesFromConfig(classBuilder);

    // css class of the enclosing styling container, if any
    String containerCssClass = getCssClassOfEnclosingStyleContainer();
    // Null when no enclosing style container exists.
    classBuilder.addClass(containerCssClass);

    buildExtraElementCssClasses(classBuilder);

    for(String extraClass: extraClasses)
    {
      classBuilder.addClass( extraClass);
    }

    return classBuilder;
  }

  /**
   * Attention - this doesn't include the outer div of the widget. This should be the outer most element of the html produced by the widget.
   *
   * Returns a style builder suitable for use in a 'style="..."' html attribute
   *
   * One generic implementation is provided here and subclasses are expected to supply more specific
   * implementation via calls to the 'buildExtraElementStyles(styleBuilder)' method during the composition.
   */
  public final HtmlStyleBuilder buildOuterElementStyles()
  {
    // Unlike attributes, subclass styles are added before the config-driven size styles.
    HtmlStyleBuilder styleBuilder = new HtmlStyleBuilder();

    // allow sub-classes to add their specific values
    buildExtraElementStyles(styleBuilder);

    // build the generic contents from config data
    buildInlineStylesFromConfig( styleBuilder );

    return styleBuilder;
  }

  protected final void appendInlineIdProperty( StringBuilder output )
  {
    String id = getRenderId();
    // No id attribute is written when the render id is null or empty.
    if( Strings.isNullOrEmpty( id ) )
    {
      return;
    }

    output.append( " id=\"" ).append( id ).append( "\"" );
  }

  protected boolean shouldAddWidgetInnerSpacingToOuterWrapper()
  {
    return true;
  }

  protected final String getWidgetInnerSpacingClass()
  {
    return WidgetSpacing.getCssClass("gw-inner", getWidget().getWidgetInnerSpacing());
  }

  private void buildInlineCssClassesFromConfig(CssClassBuilder classBuilder)
  {
    Widget widget = getWidget();
    classBuilder.addClass(getWidgetTypeCssClass());
    // The PCF class list directly follows the widget type class.
    classBuilder.addClasses( getWidget().getClassList() );

    // explicit configurable CSS details
    classBuilder.addConditionalClass(widget.hasBorder(), "gw-border");

    classBuilder.addClass(WidgetStyleEnum.getCssClass(widget.getWidgetStyle() ));
    classBuilder.addClass(WidgetSpacing.getCssClass("gw-outer", widget.getWidgetOuterSpacing()));

    // The inner spacing class name is computed even when the condition is false.
    classBuilder.addConditionalClass(shouldAddWidgetInnerSpacingToOuterWrapper(),
            getWidgetInnerSpacingClass());

    classBuilder.addConditionalClass(getWidget().hasLeftIndent(), "gw-left-indent");


    // The ignorePCFWidthsAndHeights pref panel pref overrides outlinePCFWidthsAndHeights
    boolean isDevMode = ServerModeUtil.isDev();

    // Both prefs apply only in dev mode. Boolean.valueOf treats anything but "true" (any case) as
    // false. Ignore wins over outline.
    boolean ignorePcfWidthsAndHeights = isDevMode && Boolean.valueOf(getContext().getPrefPanelPrefOrDefault("ignorePCFWidthsAndHeights", "false"));
    boolean outlinePcfWidthsAndHeights = isDevMode && !ignorePcfWidthsAndHeights && Boolean.valueOf(getContext().getPrefPanelPrefOrDefault("outlinePCFWidthsAndHeights", "false"));

    if(outlinePcfWidthsAndHeights) {
      // Width, max width and min width all share one debug class. The heights do the same below.
      classBuilder.addConditionalClass(getWidgetConfig().getWidth().isPresent(), "gw-debug-has-pcf-width");
      classBuilder.addConditionalClass(getWidgetConfig().getMaxWidth().isPresent(), "gw-debug-has-pcf-width");
      classBuilder.addConditionalClass(getWidgetConfig().getMinWidth().isPresent(), "gw-debug-has-pcf-width");
      classBuilder.addConditionalClass(getWidgetConfig().getHeight().isPresent(), "gw-debug-has-pcf-height");
      classBuilder.addConditionalClass(getWidgetConfig().getMaxHeight().isPresent(), "gw-debug-has-pcf-height");
      classBuilder.addConditionalClass(getWidgetConfig().getMinHeight().isPresent(), "gw-debug-has-pcf-height");

      // Input widgets also count their value-section widths as PCF widths.
      if(widget instanceof InputWidget) {
        InputWidget<?> inputWidget = (InputWidget<?>) widget;
        classBuilder.addConditionalClass(inputWidget.getValueSectionWidth().isPresent(), "gw-debug-has-pcf-width");
        classBuilder.addConditionalClass(inputWidget.getValueSectionMinWidth().isPresent(), "gw-debug-has-pcf-width");
        classBuilder.addConditionalClass(inputWidget.getValueSectionMaxWidth().isPresent(), "gw-debug-has-pcf-width");
      }
    }
  }

  /*
  NOTE
  attributes for width, min-width and max-width are also set via addWidthRelatedInlineStylesFromConfig;
  handling the same attributes in this method as well would emit them twice.
   */
  protected final HtmlStyleBuilder buildInlineStylesFromConfig( HtmlStyleBuilder styleBuilder )
  {
    // Only size-related styles come from config. See the note above about width attributes.
    addSizeRelatedInlineStylesFromConfig( styleBuilder );
    return styleBuilder;
  }

  protected boolean shouldAddWidthSizeRelatedInlineStylesFromConfig()
  {
    return true;
  }
  protected boolean shouldAddHeightSizeRelatedInlineStylesFromConfig()
  {
    return true;
  }

  /**
   * Width "100px" with no min or max gives min-width, max-width and width all set to 100px, which
   * pins the width. Min "50px" with no width gives only min-width.
   */
  protected final HtmlStyleBuilder addWidthRelatedInlineStylesFromConfig(HtmlStyleBuilder styleBuilder)
  {
    Widget widget = getWidget();

    Optional<String> width = widget.getWidth();
    Optional<String> maxWidth = widget.getMaxWidth();
    Optional<String> minWidth = widget.getMinWidth();

    // A missing min/max falls back to the plain width
    styleBuilder.addOptionalStyle("min-width", minWidth.isPresent() ? minWidth : width);
    styleBuilder.addOptionalStyle("max-width", maxWidth.isPresent() ? maxWidth : width);
    styleBuilder.addOptionalStyle("width", width);

    return styleBuilder;
  }

  protected final HtmlStyleBuilder addHeightRelatedInlineStylesFromConfig(HtmlStyleBuilder styleBuilder)
  {
    Widget widget = getWidget();

    Optional<String> height = widget.getHeight();
    Optional<String> maxHeight = widget.getMaxHeight();
    Optional<String> minHeight = widget.getMinHeight();

    // A missing min/max falls back to the plain height
    styleBuilder.addOptionalStyle("min-height", minHeight.isPresent() ? minHeight : height);
    styleBuilder.addOptionalStyle("max-height", maxHeight.isPresent() ? maxHeight : height);
    styleBuilder.addOptionalStyle("height", height);

    return styleBuilder;
  }
  protected final HtmlStyleBuilder addSizeRelatedInlineStylesFromConfig( HtmlStyleBuilder styleBuilder )
  {
    // The ignorePCFWidthsAndHeights pref panel pref overrides outlinePCFWidthsAndHeights
    boolean isDevMode = ServerModeUtil.isDev();

    boolean ignorePcfWidthsAndHeights = isDevMode && Boolean.valueOf(getContext().getPrefPanelPrefOrDefault("ignorePCFWidthsAndHeights", "false"));

    // In dev mode with the ignore pref set, no PCF width or height style is emitted at all.
    if(!ignorePcfWidthsAndHeights) {
      if(shouldAddWidthSizeRelatedInlineStylesFromConfig())
      {
        this.addWidthRelatedInlineStylesFromConfig( styleBuilder );
      }
      if(shouldAddHeightSizeRelatedInlineStylesFromConfig()) {
        this.addHeightRelatedInlineStylesFromConfig( styleBuilder );
      }
    }

    return styleBuilder;
  }


  // NOTE this sets the attributes that come from the widget's config and environment,
  // whereas 'buildExtraElementAttributes( attrBuilder )' is where a renderer adds the
  // attributes specific to its own implementation
  private void buildInlineAttributesFromConfig( HtmlAttributeBuilder attrBuilder )
  {
    Widget widget = getWidget();

    // Help text takes precedence. The tooltip is used only when there is no help text and the
    // enclosing container allows tooltips.
    Optional<String> oHelpText = widget.getHelptext();

    if( oHelpText.isPresent() )
    {
      String attributeStore = "data-gw-helptext";
      // The config parameter only selects which attribute name carries the help text.
      if( PLConfigParameters.InputHelpTextOnMouseOver.getValue() )
      {
        attributeStore = "data-gw-tooltip";
      }

      attrBuilder.addOptionalAttribute( attributeStore, oHelpText );
      // The flag is set when the help text does not become a dropdown on focus.
      attrBuilder.addFlagAttribute( "data-gw-no-helptext-drop", !( widget.helptextBecomesDropdownOnFocus() ) );
    }
    else if ( styleContainerParentAllowsTooltips() )
    {
      attrBuilder.addOptionalAttribute( "data-gw-tooltip", widget.getTooltip() );
    }
  }

  /**
   * @return true if the parent container allows tooltips to be shown on descendant widgets
   */
  public boolean styleContainerParentAllowsTooltips()
  {
    // The nearest enclosing container decides. A container that is not a WidgetRendererBase maps
    // to null, which Optional turns into empty, so the result is true. No container also gives
    // true.
    return getContext().findEnclosingStyleContainer(this)
            .map(w -> (w instanceof WidgetRendererBase)
              ? ((WidgetRendererBase<?>)w).allowsChildRenderersToShowTooltips()
              : null)
            .orElse(true);
  }

  /**
   * @return true if, during recurse of this widget's children, those child widgets can recursively show tooltips if they are the first
   * descendant along a branch to have their own opinion about that.
   */
  public boolean allowsChildRenderersToShowTooltips()
  {
    return true;
  }

  /**
   *
   * @return the ShortcutOperation for this Renderer
   */
  public Shortcut.ShortcutOperation getShortcutOpType() {
    return Shortcut.ShortcutOperation.FIRE_EVENT;
  }

  public String getShortcutAttributeValue(String shortcutKey) {
    JsonObject shortcutInfo = new JsonObject();

    shortcutInfo.put("panel", getWidget().getTopLevelPanelName().toString());
    shortcutInfo.put("key", shortcutKey);
    shortcutInfo.put("id", getWidget().getRenderId());
    shortcutInfo.put("op", getShortcutOpType().toString());

    // The guard avoids building the pretty JSON string unless debug logging is on.
    if(PLLoggerCategory.UI.isDebugEnabled()) {
      PLLoggerCategory.UI.debug("Shortcut info: " + shortcutInfo.toPrettyJsonString());
    }

    return shortcutInfo.toJsonString();
  }

  public void conditionallyAddDisabledAttributeToExistingAttrBuilder(HtmlAttributeBuilder attrBuilder,
                                                                     boolean disabled) {
    // Nothing is emitted when the flag is false. The attribute is never set to "false".
    attrBuilder.addConditionalAttribute(disabled, "aria-disabled", "true");
  }

  public void conditionallyAddInvalidAttributeToExistingAttrBuilder(HtmlAttributeBuilder attrBuilder, boolean invalid) {
    attrBuilder.addConditionalAttribute(invalid, "aria-invalid", "true" );
  }


  /**
   * Set the attributes specific to the AriaInfo supported by Gosu pcf. Attributes that are excluded from
   * the outer wrapper by the {@link #getAriaAttributesToBeExcludedFromOuterWrapper()} method are
   * not set. This is the responsibility for implementations of that method, which must set the attributes
   * on more specific elements defined by their renderer
   */
  private void buildAriaAttributesOntoOuterWrapper( HtmlAttributeBuilder attrBuilder )
  {
    // Nothing is added when the merged aria info is empty. Excluded keys must be emitted by the
    // subclass on its own elements.
    getPcfAriaInfoMergedWithAriaInfoDefaults().ifPresent( info -> info.processAttributesExcluding(
            attrBuilder::addAttribute,
            getAriaAttributesToBeExcludedFromOuterWrapper() ) );
  }

  /**
   * Derived classes may override this method to return a set of attributes that should be excluded from
   * the outer wrapper. By default this just returns an empty set. When, for instance, the aria label is placed
   * on an inner element explicitly by the renderer, this method should return a set containing
   * {@link AriaInfoKey#ARIA_LABEL}, so that it is not also placed on the outer wrapper.
   */
  protected Set<AriaInfoKey<?>> getAriaAttributesToBeExcludedFromOuterWrapper()
  {
    return ImmutableSet.of();
  }


  /**
   * Returns a shared frozen role-only info. Every AriaRole value has an entry.
   */
  protected static Optional<AriaInfo> optionalAriaInfoForRole( AriaRole role )
  {
    return OPTIONAL_INFO_BY_ROLE.get( role );
  }
}
