package com.elnovio.pl.web.menus;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.action.Shortcut;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.WidgetRendererBase;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.LocationGroupMenuItemWidget;
import com.elnovio.pl.web.panel.toolbar.AddMenuItemWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;
import com.elnovio.pl.web.widget.MenuItems;
import com.elnovio.pl.web.widget.Widget;

import gw.api.locale.DisplayKey;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for renderers of MenuItems. Defines the low-level API for item properties.
 */
public abstract class MenuItemRenderer<T extends Widget<?> & IMinimizableWidgetWithIcon>
  extends WidgetRendererBase<T>
  implements IIconRendererMixin {

  private static final Pattern _minLabelPattern = Pattern.compile("\\h*(\\d+|\\w{2,})\\h*");

  /**
   * Constructor. Takes the RenderContext and Widget as arguments.
   */
  public MenuItemRenderer(RenderContext ctx, T widget) {
    super(ctx, widget);
  }

  /**
   * Renders the menu item defined by this renderer. This is to be called by any subclasses of MenuItemRenderer.
   * Subclasses adjust the result by overriding the hook methods below.
   * @return HtmlPart that renders the menu item.
   */
  protected HtmlPart renderAsMenuItem() {
    MenuItems.MenuItemBuilder builder = MenuItems.builder(this);

    if (renderSubMenuBelowParent()) {
      builder.withSubMenuItemsBelow();
    }
    if (isTopLevelMenu()) {
      builder.asTopLevel();
    }
    if (isOnDemand()) {
      builder.asOnDemand();
    }
    if (shouldStartExpanded()) {
      builder.asStartExpanded();
    }
    if (shouldHideExpander()) {
      builder.asHiddenExpander();
    }

    if (shouldDisableExpander()) {
      builder.asDisabledExpander();
    }
    if (isDisabled()) {
      builder.asDisabled();
    }
    if (hasChildren()) {
      builder.hasSubMenuItems();
    }
    if (hasStaticMenus()) {
      builder.withStaticMenus();
    }
    
    if (isOpenOnHover()) {
      builder.withOpenOnHover();
    }

    if (isActive()) {
      builder.asActive();
    }
    
    if (hasFlattenedLabelStyle()) {
      builder.withFlattenedMenuLabelStyle();
    }
    
    if (isMultiColumn()){
      builder.asMultiColumn();
    }
    
    if (isClickToggleSubMenu()) {
      builder.withClickToggleSubMenu();
    }

    if (isNeverUseExpandDivider()) {
      builder.neverUseExpandDivider();
    }

    if (hasGraphics()) {
      builder.withGraphics();
    }

    if (!allowsLabel()) {
      builder.withHiddenLabel();
    }

    if (getWidget().hasIcon()) {
      builder.withIconHTML(getIconHtml(getWidget()));
    }

    Optional<NestedTemplate> htmlLabel = getHtmlLabel();
    if (htmlLabel.isPresent()) {
      builder.withHtmlLabel(htmlLabel.get());
    } else if (getLabel().isPresent()) {
      builder.withLabel(getLabel().get());
    }

    getSubLabel().ifPresent(builder::withSubLabel);

    getClickAction().ifPresent(builder::withClickSpec);
    getMenuGroup().ifPresent(builder::withMenuGroup);
    getActionHelper().ifPresent(builder::withActionProperties);

    getToolTip().ifPresent(builder::withToolTip);

    getMinimizedViewHtml().ifPresent(builder::withMinimizedView);

    return builder.render(getContext(), renderChildren());
  }

  /**
   * MenuItems render sub-menus that are placed to the right, by default.  Sub-classes that do differently can override this
   * method to render sub-menus below the item, instead.
   * @return true to render a drop-down sub-menu under this item, as with a menu bar, rather than to the right.
   */
  protected boolean renderSubMenuBelowParent() {
    return false;
  }

  /**
   * @return true if this menu item should render a label to the client. False if it should not,
   * to save real estate.
   */
  protected boolean allowsLabel() {
    return true;
  }

  /**
   * @return true if this menu item is a MenuBar item.
   */
  protected boolean isTopLevelMenu() {
    return false;
  }

  /**
   * @return true if this menu item has not generated its children yet.
   */
  protected boolean isOnDemand() {
    return getWidget().isDeferGeneratingChildren() && !getWidget().hasGeneratedChildren();
  }

  /**
   * @return true to start the menu item in an expanded state.
   */
  protected boolean shouldStartExpanded() {
    return false;
  }

  /**
   * @return true to not render any expander arrow.
   */
  protected boolean shouldHideExpander() {
    return false;
  }

  protected boolean shouldDisableExpander() {
    return false;
  }

  /**
   * @return true if this menu item's action is disabled, or not available. Disabled items still show, but when
   * clicked, do nothing.
   */
  protected boolean isDisabled() {
    return getActionHelper().map(ActionWidgetRenderHelper::isDisabled).orElse(false);
  }

  /**
   * @return true if this menu item is the currently-selected one.
   */
  protected boolean isActive() {
    return false;
  }

  protected Optional<MenuItems.MenuGroup> getMenuGroup() {
    return Optional.empty();
  }

  /**
   * @return The ID of the HTML element to register as being the "onClick" handler.
   */
  @SuppressWarnings("unchecked")
  protected Optional<String> getClickAction() {
    return getActionHelper().map(a -> a.getWidgetAction(ActionWidgetRenderHelper.IdType.ANCESTOR));
  }

  /**
   * @return True if this item should still render its children. False if this menu item has no ability to drill-down.
   */
  protected boolean hasChildren() {

    // If we should generate children, but aren't yet, pretend we have children to prevent directly
    // launching an action.
    if (getWidget().isDeferGeneratingChildren()) {
      return true;
    }

    return hasVisibleMenuItem();
  }

  private boolean hasVisibleMenuItem() {
    PCFElement anyVisibleMenuItem = PCFElementFindUtil.findDescendantByCriteria( getWidget(),
      pcfElement -> validMenuItemChildType(pcfElement) &&
                   ((Widget<?>) pcfElement).isWidgetVisible(true, getContext(), null) );
    return anyVisibleMenuItem != null;
  }

  /**
   * @param pcfElement - the element to check
   * @return True if pcfElement is of a valid child type
   */
  private boolean validMenuItemChildType(PCFElement pcfElement) {
    return (pcfElement instanceof MenuItemWidget && !(pcfElement instanceof LocationGroupMenuItemWidget)) || pcfElement instanceof AddMenuItemWidget;
  }

  /**
   * @return The simple text label of this menu item.
   */
  protected Optional<String> getLabel() {
    return Optional.empty();
  }

  protected boolean hasFlattenedLabelStyle() {
    return false;
  }
  
  /**
   * @return The advanced/HTML label of this menu item.
   */
  protected Optional<NestedTemplate> getHtmlLabel() {
    return getLabel().flatMap(l -> getActionHelper().flatMap(a -> a.getUnderlinedLabel(getContext(), l)));
  }

  /**
   * @return The label of a sub-menu that is shown subtly, within the main label.
   */
  protected Optional<String> getSubLabel() {
    return Optional.empty();
  }

  /**
   * @return True to render this menu's children inside it, temporarily leaving the current set of menu hierarchy.
   * This includes children that are generated dynamically, or MenuItemSets. Otherwise, children are recursively rendered
   * as MenuItems.
   */
  protected boolean hasStaticMenus() {
    return false;
  }

  /**
   * @return True to open this menu item's sub-menu when mouse-hovered, or false to require clicking.
   */
  protected boolean isOpenOnHover() {
    return true;
  }

  /**
   * @return true if this item will display its children in two columns.
   */
  protected boolean isMultiColumn(){
    return false;
  }

  /**
   * @return true if this item needs clicking, not hovering, to expand its child menu.
   */
  protected boolean isClickToggleSubMenu() {
    return false;
  }

  /**
   * @return true for cases, in MenuDividers mode, where we never render the "|" dividers to separate highest-level menu
   * groups.
   */
  protected boolean isNeverUseExpandDivider() {
    return false;
  }

  protected boolean hasGraphics() {
    return false;
  }

  /**
   * @return The ActionWidgetRenderHelper instance that configures this menu item. This is used for special behaviors,
   * but is not required.
   */
  protected Optional<ActionWidgetRenderHelper> getActionHelper() {
    return Optional.empty();
  }

  @Override
  public boolean shortcutOpensSubMenu() {
    return hasChildren();
  }

  /**
   * @return The tooltip to show to hovering users.
   */
  protected Optional<String> getToolTip() {
    return Optional.empty();
  }

  /**
   * @return The HTML to show when this menu item is rendered in minimized form.
   */
  protected Optional<NestedTemplate> getMinimizedViewHtml() {
    String label = getLabel().orElse( "" ).trim();

    // 1. If at least one minimized label exists, use it.
    Optional<String> minLabel = getMinimizedLabel();
    if (minLabel.isPresent()) {
      return Optional.of(minimizedViewTemplate(minLabel.get(), label));
    }

    // 2. If this item has an icon, use it.
    Optional<NestedTemplate> minimizedIconHtml = getMinimizedIconHtml( getWidget(), label );
    if( minimizedIconHtml.isPresent() ) {
      return minimizedIconHtml;
    }

    // 3. Otherwise, generate the minimized label from the action's label.
    if (!label.isEmpty()) {
      String tooltip = label;
      Optional<Shortcut> shortcut = getActionHelper().flatMap(ActionWidgetRenderHelper::getShortcut);
      if (shortcut.isPresent()) {
        String shortcutWithoutWords = shortcut.get().getKeyWithoutShortcutWords();
        if (!Strings.isNullOrEmpty(shortcutWithoutWords)) {
          tooltip = DisplayKey.get("Java.Web.ShortcutHelp.Button.LabelWithShortcut", label, shortcutWithoutWords);
        }
      }

      // Compute acronym from the first letter of the 1st two words of text
      Matcher minLabelCandidates = _minLabelPattern.matcher(label);
      char[] abbreviation = new char[2];
      for (int i = 0; minLabelCandidates.find() && i < abbreviation.length; i++) {
        String word = minLabelCandidates.group(1);
        if (!word.isEmpty()) {
          abbreviation[i] = word.charAt(0);
        }
      }
      String truncatedLabel;
      if (abbreviation[1] == '\u0000') {
        // Insufficient words in label to yield acronym. Instead, use the first two
        // characters of the label.
        truncatedLabel = label.substring(0, Math.min(label.length(), abbreviation.length));
      } else {
        truncatedLabel = new String(abbreviation).toUpperCase();
      }
      return Optional.of(minimizedViewTemplate(truncatedLabel, tooltip));
    }

    return Optional.empty();
  }

  /**
   * @return A shorter label to show in minimized form. If not defined, a minimized working label will be generated.
   */
  protected Optional<String> getMinimizedLabel() {
    return getWidget().getMinimizedLabel();
  }


  /**
   * @return Template with given text and tooltip to be used as inline minimized label.
   */
  private NestedTemplate minimizedViewTemplate(String text, String tooltip) {
    HtmlTemplate.Model minLabelModel = getTemplateModel("MinimizedView");
    minLabelModel.put("text", text);
    minLabelModel.put("tooltip", Strings.emptyToNull(tooltip));
    return NestedTemplate.create( minLabelModel );
  }
}
