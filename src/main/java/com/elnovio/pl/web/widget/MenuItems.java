/*
 * Builds the HTML part for a single menu item through a fluent builder. A MenuItemBuilder starts
 * either from a bare id with fresh outer class, attribute and style builders, or from a
 * WidgetRendererBase whose render id and outer builders it adopts. Setters either record a flag
 * for later or write straight into the outer or inner builders. render turns the collected state
 * into a model for the "MenuItemTemplate" template, which decides the divider and the aria
 * labelling, and wraps it in an HtmlPart with any child parts.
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

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaRole;

import java.util.List;
import java.util.Optional;

public class MenuItems {

  /**
   * Each constant's name becomes the value of a data attribute on the item's outer element.
   */
  public enum MenuGroup {
    TabBar,
    Actions,
    Header;

    private static String menuGroupDataKey = "gw-menu-group";

    public void addAttribute(HtmlAttributeBuilder attrBuilder) {
      // The attribute name is "data-gw-menu-group", so for example Actions yields
      // data-gw-menu-group="Actions".
      attrBuilder.addAttribute( "data-" + menuGroupDataKey, name() );
    }
  }

  public static MenuItemBuilder builder(String id) {
    return new MenuItemBuilder(id);
  }

  /**
   * The renderer's builders are used as they are, so classes and attributes added later by this
   * builder go onto the builders the renderer returned.
   */
  public static MenuItemBuilder builder(WidgetRendererBase renderer) {
    return new MenuItemBuilder(renderer);
  }

  public static class MenuItemBuilder {
    /**
     * A null or empty id makes render build an HtmlPart without an id.
     */
    private final String _id;
    private String _label = null;
    private String _labelledby = null;
    private String _describedby = null;
    private String _ariaLabel = null;
    /**
     * Stays menuitem unless withAriaRole replaces it.
     */
    private AriaRole _ariaRole = AriaRole.menuitem;
    private NestedTemplate _htmlLabel;
    /**
     * Defaults to "" rather than null; hasAnyLabel treats empty as absent, and the model receives
     * null for it through emptyToNull.
     */
    private String _subLabel = "";
    /**
     * Null until withSelected runs, then the string "true" or "false", passed to the template as
     * ariaSelected.
     */
    private String _selected = null;
    private String _controlsId = null;
    private String _current = null;
    private boolean _useFlattenedMenuLabel = false;
    private boolean _multiColumn = false;
    private boolean _isClickToggleSubMenu = false;
    private boolean _onDemand = false;
    private boolean _disabled = false;
    private boolean _allowsLabel = true;
    private boolean _startExpanded = false;
    private boolean _hover = false;
    private boolean _disabledExpander = false;
    private boolean _hiddenExpander = false;
    private final CssClassBuilder _outerClasses;
    private final HtmlAttributeBuilder _outerAttrs;
    private final HtmlStyleBuilder _outerStyles;
    /**
     * Collects attributes and classes for the inner element: the click spec, the tooltip, action
     * attributes and the divider class added in buildModel.
     */
    private CssClassBuilder _innerClasses = new CssClassBuilder();
    private HtmlAttributeBuilder _innerAttrs = new HtmlAttributeBuilder();
    private boolean _hasChildren = false;
    private boolean _trailingIcon = false;
    /**
     * Only neverUseExpandDivider clears this; when it is cleared, shouldUseDivider returns false.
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

    public MenuItemBuilder withActionProperties(ActionWidgetRenderHelper helper) {
      // The helper writes its action attributes into the inner attributes, passing null as the
      // second argument.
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
      // Besides storing the view, tags the outer element so it can be styled as having a minimized
      // form.
      _outerClasses.addClass("gw-hasMinimizedView");
      return this;
    }


    public MenuItemBuilder withLabel(String label) {
      _label = label;
      return this;
    }

    public MenuItemBuilder withLabelledby(String labelledby) {
      _labelledby = labelledby;
      return this;
    }

    public MenuItemBuilder withDescribedby(String describedby) {
      _describedby = describedby;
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
      group.addAttribute( _outerAttrs );
      return this;
    }

    public MenuItemBuilder withOuterClasses(String... outerClasses) {
      _outerClasses.addClasses(outerClasses);
      return this;
    }

    public MenuItemBuilder withAriaLabel(String label) {
      _ariaLabel = label;
      return this;
    }

    public MenuItemBuilder asTopLevel() {
      _outerClasses.addClass("gw-isTopLevelMenu");
      return this;
    }

    public MenuItemBuilder asOnDemand() {
      _onDemand = true;
      // Besides the flag attribute, on-demand mode changes how getAriaLabel builds the accessible
      // label.
      _outerAttrs.addFlagAttribute("data-gw-submenu-ondemand", true);
      return this;
    }

    public MenuItemBuilder asStartExpanded() {
      _startExpanded = true;
      // The class is added right away, so the outer element is marked as open before any
      // client-side handling.
      _outerClasses.addClass("gw-hasOpenSubMenu");
      return this;
    }

    public MenuItemBuilder asDisabledExpander() {
      _disabledExpander = true;
      return this;
    }

    public MenuItemBuilder asHiddenExpander() {
      _hiddenExpander = true;
      return this;
    }

    public MenuItemBuilder withSelection(boolean isSelected) {
      // This writes a data-gw-selected flag on the outer element, whereas withSelected stores the
      // aria-selected value for the template.
      _outerAttrs.addFlagAttribute("data-gw-selected", isSelected);
      return this;
    }

    public MenuItemBuilder asActive() {
      _outerClasses.addClass("gw-active");
      return this;
    }

    public MenuItemBuilder withSelected( boolean flag ) {
      _selected = flag ? "true" : "false";
      return this;
    }

    public MenuItemBuilder withAriaControlsId(String controlsId) {
      _controlsId = controlsId;
      return this;
    }

    public MenuItemBuilder withCurrent(String current) {
      _current = current;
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

    /**
     * Indicates that the menu item has sub-menu items.
     */
    public MenuItemBuilder hasSubMenuItems() {
      _outerClasses.addClass("gw-hasChildren");
      _hasChildren = true;
      return this;
    }

    /**
     * Indicates that the menus should be created statically.
     */
    public MenuItemBuilder withStaticMenus() {
      _outerClasses.addClass("gw-staticMenus");
      return this;
    }

    /**
     * Indicates that menus should always appear below.
     */
    public MenuItemBuilder withSubMenuItemsBelow() {
      _outerClasses.addClass("gw-putSubMenusBelow");
      return this;
    }

    /**
     * Makes a click on the item toggle its sub-menu instead of running the standard click action.
     */
    public MenuItemBuilder withClickToggleSubMenu() {
      _isClickToggleSubMenu = true;
      // Setting the click spec to "toggleSubMenu" also makes the model report standardClickAction
      // as false and keeps shouldUseDivider from showing a divider.
      return withClickSpec("toggleSubMenu");
    }

    /**
     * Suppresses the expand divider even when it would otherwise be shown.
     */
    public MenuItemBuilder neverUseExpandDivider() {
      _useDividerIfNeeded = false;
      return this;
    }

    public MenuItemBuilder withGraphics() {
      _hasGraphics = true;
      return this;
    }

    public MenuItemBuilder withClickSpec(String clickSpec) {
      _innerAttrs.addAttribute("data-gw-click", clickSpec);
      return this;
    }

    public MenuItemBuilder withToolTip(String toolTip) {
      _innerAttrs.addAttribute("data-gw-tooltip", toolTip);
      return this;
    }

    public MenuItemBuilder withAriaRole(AriaRole role) {
      _ariaRole = role;
      return this;
    }

    public HtmlPart render(RenderContext context) {
      // Renders with an empty child list.
      return render(context, ImmutableList.of());
    }

    public HtmlPart render(RenderContext context, List<HtmlPart> children) {
      HtmlTemplate.Model model = buildModel(context);
      // Null and empty ids are handled alike, as the no-id variant.
      if (Strings.isNullOrEmpty(_id)) {
        return HtmlPart.createFromTemplateModelNoId(model, children);
      }
      return HtmlPart.createFromTemplateModel(_id, model, children);
    }

    private boolean hasAnyLabel() {
      // A label counts if the text label or sub-label is non-empty or an HTML label was given;
      // allowsLabel is not considered here.
      return !Strings.isNullOrEmpty(_label) || _htmlLabel != null || !Strings.isNullOrEmpty(_subLabel);
    }

    private boolean shouldUseDivider() {
      // Returns true only when none of the four checks rejects it: for example, an item labelled
      // "Edit" that also uses withClickToggleSubMenu gets no divider.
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

    private String getAriaLabel() {
      // On-demand items always get a formatted label. With no aria label and _label "More",
      // baseLabel is "More" and is formatted together with the deferred-menu keyword; if both are
      // empty the base is "" and trim drops leftover surrounding spaces.
      if (_onDemand) {
        String baseLabel = Strings.isNullOrEmpty(_ariaLabel) ? Strings.emptyToNull(_label) :
          Strings.emptyToNull(_ariaLabel);
        return DisplayKey.get("Web.Aria.Label.DeferredMenuFormat",
          DisplayKey.get("Web.Client.DeferredMenuAriaKeyword"),
          Strings.nullToEmpty(baseLabel)).trim();
      } else {
        // Outside on-demand mode, _label is not used as a fallback, and an empty aria label
        // becomes null.
        return Strings.emptyToNull(_ariaLabel);
      }
    }

    private HtmlTemplate.Model buildModel(RenderContext context) {
      // Computed once so the inner class and the showDivider value always agree.
      boolean useDivider = shouldUseDivider();
      // This adds to the same inner class builder on every render call.
      _innerClasses.addConditionalClass(useDivider, "gw-hasDivider");

      HtmlTemplate.Model model = context.getTemplate("MenuItemTemplate").createModel();

      // aria-labelledby is passed only when getAriaLabel returns null or empty, so on-demand
      // items, which always get a computed label unless it trims to empty, normally drop it. Empty
      // strings reach the template as null through emptyToNull.
      model
        .put("outerClasses", _outerClasses)
        .put("outerAttributes", _outerAttrs)
        .put("innerAttrs", _innerAttrs)
        .put("innerClasses", _innerClasses)
        .put("useFlattenedMenuLabel", _useFlattenedMenuLabel)
        .put("label", Strings.emptyToNull(_label))
        // an aria-label and an aria-labelledby are mutually exclusive, so if there is aria-label, we ignore the aria-labelledby
        .put("ariaLabel", getAriaLabel())
        .put("ariaLabelledby", Strings.isNullOrEmpty(getAriaLabel()) ? Strings.emptyToNull(_labelledby) : null)
        .put("ariaDescribedby", Strings.emptyToNull(_describedby))
        .put("ariaRole", _ariaRole)
        .put("allowsLabel", _allowsLabel)
        .put("htmlLabel", _htmlLabel)
        .put("subLabel", Strings.emptyToNull(_subLabel))
        .put("renderId", _id)
        .put("ariaSelected", _selected)
        .put("ariaControlsId", _controlsId)
        .put("ariaCurrent", _current)
        .put("onDemand", _onDemand)
        .put("startExpanded", _startExpanded)
        .put("hover", _hover)
        .put("hasChildren", _hasChildren)
        .put("multiCol", _multiColumn)
        .put("standardClickAction", !_isClickToggleSubMenu)
        .put("disabledExpander", _disabledExpander)
        .put("hiddenExpander", _hiddenExpander)
        .put("showDivider", useDivider)
        .put("disabled", _disabled)
        .put("hasGraphics", _hasGraphics)
        .put("trailingIcon", _trailingIcon)
        .putOptional("iconHTML", _iconHTML)
        .put("minimizedView", _minimizedView);

      // The model keeps references to the builder's own class and attribute builders rather than
      // snapshots.
      return model;
    }
  }
}
