/*
 * Assembles menu item HTML with a fluent builder. Callers get a builder keyed by an id or by an
 * existing widget renderer, chain settings, then call render. Some settings are flags kept until
 * render. Others write straight into the outer or inner class and attribute builders, so they take
 * effect at once and accumulate. Rendering decides whether to show a divider, fills a
 * MenuItemTemplate model with every setting and wraps it as an HtmlPart, with or without an id.
 */
package com.elnovio.pl.web.widget;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.adaptor.render.WidgetRendererBase;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;
import java.util.Optional;

public class MenuItems {
  public enum MenuGroup {
    TabBar,
    Actions,
    Header;

    private static String menuGroupDataKey = "gw-menu-group";

    /**
     * Tags the outer element with the group name; for example, TabBar gives
     * data-gw-menu-group="TabBar".
     */
    public void addAttribute(HtmlAttributeBuilder attrBuilder) {
      attrBuilder.addAttribute("data-" + menuGroupDataKey, this.name());
    }
  }

  public static MenuItemBuilder builder(String id) {
    return new MenuItemBuilder(id);
  }

  /**
   * Takes the id and the outer attributes, classes and styles from the renderer, so the item
   * builds on what the renderer produced.
   */
  public static MenuItemBuilder builder(WidgetRendererBase renderer) {
    return new MenuItemBuilder(renderer);
  }

  public static class MenuItemBuilder {

    private final String _id;
    /**
     * Label and sublabel default to empty; empty values go to the model as null and count as no
     * label when the divider is decided.
     */
    private String _label = "";
    private NestedTemplate _htmlLabel;
    private String _subLabel = "";
    private boolean _useFlattenedMenuLabel = false;
    private boolean _multiColumn = false;
    private boolean _isClickToggleSubMenu = false;
    private boolean _onDemand = false;
    private boolean _disabled = false;
    private boolean _allowsLabel = true;
    private boolean _expanded = false;
    private boolean _hover = false;
    /**
     * Carries the class name the template gets for a disabled expander; empty means the expander
     * is enabled.
     */
    private String _disabledExpanderClass = "";
    private boolean _hiddenExpander = false;
    /**
     * Outer builders are either created fresh or supplied by a renderer. Inner builders are always
     * created here and hold the click, tooltip and action settings.
     */
    private final CssClassBuilder _outerClasses;
    private final HtmlAttributeBuilder _outerAttrs;
    private final HtmlStyleBuilder _outerStyles;
    private CssClassBuilder _innerClasses = new CssClassBuilder();
    private HtmlAttributeBuilder _innerAttrs = new HtmlAttributeBuilder();
    private boolean _hasChildren = false;
    private boolean _trailingIcon = false;
    /**
     * Defaults to true; a divider still needs a label and no hidden expander or click-toggle
     * submenu.
     */
    private boolean _useDividerIfNeeded = true;
    private boolean _hasGraphics = false;
    private NestedTemplate _minimizedView;
    private Optional<NestedTemplate> _iconHTML = Optional.empty();

    private MenuItemBuilder(String id) {
      _id = id;
      _outerAttrs = new HtmlAttributeBuilder();
      _outerClasses = new CssClassBuilder();
      _outerStyles = new HtmlStyleBuilder();
    }

    private MenuItemBuilder(WidgetRendererBase renderer) {
      _id = renderer.getRenderId();
      _outerAttrs = renderer.buildOuterElementAttributes();
      _outerClasses = renderer.buildOuterElementCssClasses();
      _outerStyles = renderer.buildOuterElementStyles();
    }

    public MenuItemBuilder asDisabled() {
      _disabled = true;
      return this;
    }

    public MenuItemBuilder withHiddenLabel() {
      _allowsLabel = false;
      return this;
    }

    public MenuItemBuilder withActionProperties(
        ActionWidgetRenderHelper helper) {
      // Lets the action helper add its attributes to the inner attribute builder.
      helper.addActionExtraAttributes(_innerAttrs, null);
      return this;
    }

    public MenuItemBuilder asTrailingIcon() {
      _trailingIcon = true;
      return this;
    }

    public MenuItemBuilder withIconHTML(Optional<NestedTemplate> iconHTML) {
      _iconHTML = iconHTML;
      return this;
    }

    public MenuItemBuilder withMinimizedView(NestedTemplate minimizedView) {
      _minimizedView = minimizedView;
      // Besides storing the view, this marks the outer element with gw-hasMinimizedView.
      _outerClasses.addClass("gw-hasMinimizedView");
      return this;
    }

    public MenuItemBuilder withLabel(String label) {
      _label = label;
      return this;
    }

    public MenuItemBuilder withHtmlLabel(NestedTemplate htmlLabel) {
      _htmlLabel = htmlLabel;
      return this;
    }

    public MenuItemBuilder withSubLabel(String subLabel) {
      _subLabel = subLabel;
      return this;
    }

    public MenuItemBuilder withFlattenedMenuLabelStyle() {
      _useFlattenedMenuLabel = true;
      return this;
    }

    public MenuItemBuilder withMenuGroup(MenuGroup group) {
      group.addAttribute(_outerAttrs);
      return this;
    }

    public MenuItemBuilder withOuterClasses(
        String... outerClasses) {
      _outerClasses.addClasses(outerClasses);
      return this;
    }

    public MenuItemBuilder asTopLevel() {
      _outerClasses.addClass("gw-isTopLevelMenu");
      return this;
    }

    public MenuItemBuilder asOnDemand() {
      _onDemand = true;
      // Sets both the model flag and a data-gw-submenu-ondemand flag attribute on the outer
      // element.
      _outerAttrs.addFlagAttribute("data-gw-submenu-ondemand", true);
      return this;
    }

    public MenuItemBuilder asStartExpanded() {
      _expanded = true;
      _outerClasses.addClass("gw-hasOpenSubMenu");
      return this;
    }

    public MenuItemBuilder asDisabledExpander() {
      _disabledExpanderClass = "gw-disabled";
      return this;
    }

    public MenuItemBuilder asHiddenExpander() {
      _hiddenExpander = true;
      return this;
    }

    public MenuItemBuilder withSelection(boolean flag) {
      // Forwards the given flag to the outer element's data-gw-selected attribute.
      _outerAttrs.addFlagAttribute("data-gw-selected", flag);
      return this;
    }

    public MenuItemBuilder asActive() {
      _outerClasses.addClass("gw-active");
      return this;
    }

    public MenuItemBuilder asMultiColumn() {
      _multiColumn = true;
      return this;
    }

    public MenuItemBuilder withOpenOnHover() {
      _hover = true;
      return this;
    }

    public MenuItemBuilder hasSubMenuItems() {
      _outerClasses.addClass("gw-hasChildren");
      _hasChildren = true;
      return this;
    }

    public MenuItemBuilder withStaticMenus() {
      _outerClasses.addClass("gw-staticMenus");
      return this;
    }

    public MenuItemBuilder withSubMenuItemsBelow() {
      _outerClasses.addClass("gw-putSubMenusBelow");
      return this;
    }

    public MenuItemBuilder withClickToggleSubMenu() {
      // Records click-toggle mode, which suppresses the divider and puts standardClickAction as
      // false in the model. It also routes clicks to toggleSubMenu.
      _isClickToggleSubMenu = true;
      return withClickSpec("toggleSubMenu");
    }

    public MenuItemBuilder neverUseExpandDivider() {
      _useDividerIfNeeded = false;
      return this;
    }

    public MenuItemBuilder withGraphics() {
      _hasGraphics = true;
      return this;
    }

    public MenuItemBuilder withClickSpec(String clickSpec) {
      // Both this method and withClickToggleSubMenu write data-gw-click on the inner attribute
      // builder.
      _innerAttrs.addAttribute("data-gw-click", clickSpec);
      return this;
    }

    public MenuItemBuilder withToolTip(String toolTip) {
      _innerAttrs.addAttribute("data-gw-tooltip",
          toolTip);
      // A tooltip is set together with the four mouse event classes on the inner element.
      _innerClasses.addClasses(
          "gw-mouseover-enabled", "gw-mouseout-enabled",
          "gw-mousemove-enabled", "gw-mouseenter-enabled");
      return this;
    }

    public HtmlPart render(RenderContext context) {
      return render(context, ImmutableList.of());
    }

    public HtmlPart render(RenderContext context,
        List<HtmlPart> children) {
      // Builds the model first. A null or empty id gives a part without an id; otherwise the part
      // is created with the id and the given children.
      HtmlTemplate.Model model = buildModel(context);
      if (Strings.isNullOrEmpty(_id)) {
        return HtmlPart.createFromTemplateModelNoId(model, children);
      } else {
        return HtmlPart.createFromTemplateModel(_id, model, children);
      }
    }

    private boolean hasAnyLabel() {
      return !Strings.isNullOrEmpty(_label) || _htmlLabel != null
          || !Strings.isNullOrEmpty(_subLabel);
    }

    /**
     * Checks in order: divider turned off by neverUseExpandDivider, hidden expander, click-toggle
     * submenu, then no label. For example, an item with defaults and only a sublabel gets a
     * divider.
     */
    private boolean shouldUseDivider() {
      if (!_useDividerIfNeeded) {
        return false;
      }
      if (_hiddenExpander) {
        return false;
      }
      if (_isClickToggleSubMenu) {
        return false;
      }
      if (!hasAnyLabel()) {
        return false;
      }
      return true;
    }

    private HtmlTemplate.Model buildModel(RenderContext context) {
      boolean hasDivider = shouldUseDivider();
      // This changes the kept inner class builder, so the class is added on each render call that
      // shows a divider.
      _innerClasses.addConditionalClass(hasDivider, "gw-hasDivider");
      HtmlTemplate.Model model = context.getTemplate("MenuItemTemplate").createModel();
      // The icon is put only when present, through putOptional. The showDivider value matches the
      // gw-hasDivider class added above.
      model.put("outerClasses", _outerClasses).put("outerAttributes", _outerAttrs)
          .put("innerAttrs", _innerAttrs)
          .put("innerClasses", _innerClasses)
          .put("useFlattenedMenuLabel", _useFlattenedMenuLabel)
          .put("label", Strings.emptyToNull(_label))
          .put("allowsLabel", _allowsLabel)
          .put("htmlLabel", _htmlLabel)
          .put("subLabel", Strings.emptyToNull(_subLabel))
          .put("renderId", _id)
          .put("onDemand", _onDemand)
          .put("expanded", _expanded)
          .put("hover", _hover)
          .put("hasChildren", _hasChildren)
          .put("multiCol", _multiColumn)
          .put("standardClickAction", !_isClickToggleSubMenu)
          .put("disabledExpander", _disabledExpanderClass)
          .put("hiddenExpander", _hiddenExpander)
          .put("showDivider", hasDivider)
          .put("disabled", _disabled)
          .put("hasGraphics", _hasGraphics)
          .put("trailingIcon", _trailingIcon)
          .putOptional("iconHTML", _iconHTML)
          .put("minimizedView", _minimizedView);
      return model;
    }
  }
}
