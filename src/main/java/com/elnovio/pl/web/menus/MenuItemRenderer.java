/*
 * Renders a menu item by turning a set of overridable hooks into options on a MenuItems builder,
 * then rendering that builder together with the widget's rendered children. Most hooks return
 * fixed defaults such as false or empty, which subclasses can override. A few hooks derive their
 * values from the action helper or from the merged ARIA info, and with no action helper the
 * disabled state, click action and underlined label all come out absent. The minimized view is
 * chosen in order: an explicit minimized label, then an icon, then a two-character abbreviation of
 * the label.
 */
package com.elnovio.pl.web.menus;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.ActionWidgetRenderHelper;
import com.elnovio.pl.web.action.Shortcut;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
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
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MenuItemRenderer<T extends Widget<?> & IMinimizableWidgetWithIcon>
  extends WidgetRendererBase<T>
  implements IIconRendererMixin
{
  public MenuItemRenderer( RenderContext renderContext, T widget )
  {
    super( renderContext, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.empty();
  }

  @Override
  protected Set<AriaInfoKey<?>> getAriaAttributesToBeExcludedFromOuterWrapper() {
    // These four keys are kept off the outer wrapper because renderAsMenuItem passes the role,
    // label, labelledby and describedby values to the builder itself.
    return ImmutableSet.of(AriaInfoKey.ROLE, AriaInfoKey.LABEL, AriaInfoKey.LABELLED_BY, AriaInfoKey.DESCRIBED_BY);
  }

  /**
   * Every hook is queried on each call. A boolean hook can only switch a builder option on, and an
   * optional hook calls the builder only when it has a value, so an absent value leaves the
   * builder's own default in place.
   */
  protected HtmlPart renderAsMenuItem()
  {
    MenuItems.MenuItemBuilder builder = MenuItems.builder( this );

    if( renderSubMenuBelowParent() )
    {
      builder.withSubMenuItemsBelow();
    }
    if( isTopLevelMenu() )
    {
      builder.asTopLevel();
    }
    if( isOnDemand() )
    {
      builder.asOnDemand();
    }
    if( shouldStartExpanded() )
    {
      builder.asStartExpanded();
    }
    if( shouldHideExpander() )
    {
      builder.asHiddenExpander();
    }
    if( shouldDisableExpander() )
    {
      builder.asDisabledExpander();
    }
    if( isDisabled() )
    {
      builder.asDisabled();
    }
    if( hasChildren() )
    {
      builder.hasSubMenuItems();
    }
    if( hasStaticMenus() )
    {
      builder.withStaticMenus();
    }
    if( isOpenOnHover() )
    {
      builder.withOpenOnHover();
    }
    if( isActive() )
    {
      builder.asActive();
    }
    if( hasFlattenedLabelStyle() )
    {
      builder.withFlattenedMenuLabelStyle();
    }
    if( isMultiColumn() )
    {
      builder.asMultiColumn();
    }
    if( isClickToggleSubMenu() )
    {
      builder.withClickToggleSubMenu();
    }
    if( isNeverUseExpandDivider() )
    {
      builder.neverUseExpandDivider();
    }
    if( hasGraphics() )
    {
      builder.withGraphics();
    }
    if ( !allowsLabel() )
    {
      builder.withHiddenLabel();
    }

    if( getWidget().hasIcon() )
    {
      builder.withIconHTML( getIconHtml( getWidget() ) );
    }
    //noinspection ResultOfMethodCallIgnored
    getIsSelected().ifPresent( builder::withSelected );
    //noinspection ResultOfMethodCallIgnored
    getAriaCurrent().ifPresent( builder::withCurrent );
    //noinspection ResultOfMethodCallIgnored
    getAriaControlsId().ifPresent( builder::withAriaControlsId );

    //noinspection ResultOfMethodCallIgnored
    getHtmlLabel().ifPresent( builder::withHtmlLabel );
    //noinspection ResultOfMethodCallIgnored
    getLabel().ifPresent( builder::withLabel );
    //noinspection ResultOfMethodCallIgnored
    getAriaLabel().ifPresent( builder::withAriaLabel );
    //noinspection ResultOfMethodCallIgnored
    getLabelledby().ifPresent( builder::withLabelledby );
    //noinspection ResultOfMethodCallIgnored
    getDescribedby().ifPresent( builder::withDescribedby );
    //noinspection ResultOfMethodCallIgnored
    getSubLabel().ifPresent( builder::withSubLabel );
    //noinspection ResultOfMethodCallIgnored
    getClickAction().ifPresent( builder::withClickSpec );
    //noinspection ResultOfMethodCallIgnored
    getMenuGroup().ifPresent( builder::withMenuGroup );
    //noinspection ResultOfMethodCallIgnored
    getActionHelper().ifPresent( builder::withActionProperties );
    //noinspection ResultOfMethodCallIgnored
    getToolTip().ifPresent( builder::withToolTip );

    //noinspection ResultOfMethodCallIgnored
    getMinimizedViewHtml().ifPresent( builder::withMinimizedView );
    // Only the role is taken from the merged ARIA info here, because the label, current,
    // labelledby and describedby values come through their own getters above. A null role leaves
    // the builder without one.
    getPcfAriaInfoMergedWithAriaInfoDefaults().ifPresent(info -> {
      AriaRole role = info.get(AriaInfoKey.ROLE);
      if(role != null) {
        builder.withAriaRole(role);
      }
    });

    return builder.render( getContext(), renderChildren() );
  }

  protected boolean renderSubMenuBelowParent()
  {
    return false;
  }

  protected boolean allowsLabel() { return true; }

  protected boolean isTopLevelMenu()
  {
    return false;
  }

  /**
   * An item is on demand only while its children are deferred and not yet generated; once they are
   * generated, it renders as a normal parent.
   */
  protected boolean isOnDemand()
  {
    return getWidget().isDeferGeneratingChildren() && !getWidget().hasGeneratedChildren();
  }

  protected boolean shouldStartExpanded()
  {
    return false;
  }

  protected boolean shouldHideExpander()
  {
    return false;
  }

  protected boolean shouldDisableExpander()
  {
    return false;
  }

  protected boolean isDisabled()
  {
    // With no action helper, this default never reports the item as disabled.
    return getActionHelper().map( ActionWidgetRenderHelper::isDisabled ).orElse( false );
  }

  protected boolean isActive()
  {
    return false;
  }

  protected Optional<Boolean> getIsSelected()
  {
    return Optional.empty();
  }

  protected Optional<String> getAriaCurrent()
  {
    // This is empty when there is no merged ARIA info; otherwise it holds the CURRENT value as a
    // string.
    return getPcfAriaInfoMergedWithAriaInfoDefaults()
            .map(info -> info.getAsString(AriaInfoKey.CURRENT));
  }

  protected Optional<String> getAriaControlsId()
  {
    return Optional.empty();
  }

  protected Optional<MenuItems.MenuGroup> getMenuGroup()
  {
    return Optional.empty();
  }

  protected Optional<String> getClickAction()
  {
    return getActionHelper().map( actionHelper -> actionHelper.getWidgetAction( ActionWidgetRenderHelper.IdType.ANCESTOR ) );
  }

  /**
   * An item with deferred children reports children without inspecting them. Otherwise the item
   * counts as a parent only if some descendant is a qualifying menu item that is visible in the
   * current context.
   */
  protected boolean hasChildren()
  {
    if( getWidget().isDeferGeneratingChildren() )
    {
      return true;
    }
    else
    {
      return hasVisibleMenuItem();
    }
  }

  private boolean hasVisibleMenuItem() {
    // The search stops at the first match. The cast to Widget is reached only after
    // validMenuItemChildType has accepted the element, because && short-circuits.
    PCFElement anyVisibleMenuItem = PCFElementFindUtil.findDescendantByCriteria(getWidget(),
        // Return the first visible menu item
        pcfElement -> validMenuItemChildType( pcfElement ) && ((Widget)pcfElement).isWidgetVisible( true, getContext(), null ));
    return anyVisibleMenuItem != null;
  }

  private boolean validMenuItemChildType( PCFElement element ) {
    // Because && binds tighter than ||, this accepts any MenuItemWidget that is not a
    // LocationGroupMenuItemWidget, or any AddMenuItemWidget.
    return (element instanceof MenuItemWidget) && !(element instanceof LocationGroupMenuItemWidget) ||
           element instanceof AddMenuItemWidget;
  }

  protected Optional<String> getLabel()
  {
    return Optional.empty();
  }

  protected Optional<String> getAriaLabel()
  {
    return getPcfAriaInfoMergedWithAriaInfoDefaults()
            .map(info -> info.getAsString(AriaInfoKey.LABEL));
  }

  protected Optional<String> getLabelledby()
  {
    return getPcfAriaInfoMergedWithAriaInfoDefaults()
            .map(info -> info.getAsString(AriaInfoKey.LABELLED_BY));
  }

  protected Optional<String> getDescribedby()
  {
    return getPcfAriaInfoMergedWithAriaInfoDefaults()
            .map(info -> info.getAsString(AriaInfoKey.DESCRIBED_BY));
  }

  protected boolean hasFlattenedLabelStyle()
  {
    return false;
  }

  protected Optional<NestedTemplate> getHtmlLabel()
  {
    // A value is present only when a label exists, an action helper exists, and that helper
    // returns an underlined form of the label.
    return getLabel().flatMap( label -> getActionHelper().flatMap( actionHelper -> actionHelper.getUnderlinedLabel( getContext(), label ) ) );
  }

  protected Optional<String> getSubLabel()
  {
    return Optional.empty();
  }

  protected boolean hasStaticMenus()
  {
    return false;
  }

  protected boolean isOpenOnHover()
  {
    return true;
  }

  protected boolean isMultiColumn()
  {
    return false;
  }

  protected boolean isClickToggleSubMenu()
  {
    return false;
  }

  protected boolean isNeverUseExpandDivider() { return false; }

  protected boolean hasGraphics()
  {
    return false;
  }

  protected Optional<ActionWidgetRenderHelper> getActionHelper()
  {
    return Optional.empty();
  }

  @Override
  public Shortcut.ShortcutOperation getShortcutOpType() {
    // A shortcut opens the menu when the item has children and fires the event otherwise. Each
    // call repeats the hasChildren check, which may search the descendants.
    return hasChildren() ? Shortcut.ShortcutOperation.OPEN_MENU : Shortcut.ShortcutOperation.FIRE_EVENT;
  }

  protected Optional<String> getToolTip()
  {
    return Optional.empty();
  }

  protected Optional<NestedTemplate> getMinimizedViewHtml()
  {
    // A missing label becomes "" and the label is trimmed, so a blank label skips the abbreviation
    // step and yields empty unless a minimized label or an icon applies.
    String label = getLabel().orElse( "" ).trim();

    //Check for developer supplied label
    Optional<String> minLabel = getMinimizedLabel();
    // An explicit minimized label takes priority, and the full trimmed label becomes its tooltip.
    if( minLabel.isPresent() )
    {
      return Optional.of( minimizedViewTemplate( minLabel.get(), label ) );
    }

    // Check for icon
    Optional<NestedTemplate> minimizedIconHtml = getMinimizedIconHtml( ((IWidgetWithIcon)getWidget()), label );
    if( minimizedIconHtml.isPresent() )
    {
      return minimizedIconHtml;
    }

    // Use the first characters of the first two words of the label, otherwise its first two characters
    if(!label.isEmpty()) {
      // The tooltip starts as the label and gains the shortcut text only when the shortcut's key
      // without its shortcut words is non-empty.
      String tooltip = label;
      Optional<Shortcut> shortcut = getActionHelper().flatMap( ActionWidgetRenderHelper::getShortcut );
      if( shortcut.isPresent() ) {
        String shortcutWithoutWords = shortcut.get().getKeyWithoutShortcutWords();
        if( !Strings.isNullOrEmpty( shortcutWithoutWords ) ) {
          tooltip = DisplayKey.get( "Java.Web.ShortcutHelp.Button.LabelWithShortcut", label, shortcutWithoutWords );
        }
      }
      // Abbreviation example: "Add a Note" matches "Add" and "Note", skips "a", and gives the
      // characters 'A' and 'N', so the result is "AN". The loop stops once two characters are
      // collected.
      Matcher minLabelCandidates = _minLabelPattern.matcher( label );
      char[] abbreviation = new char[2];
      int abbreviationPos = 0;
      while( minLabelCandidates.find() && abbreviationPos < abbreviation.length )
      {
        String word = minLabelCandidates.group();
        if( !word.isEmpty() )
        {
          abbreviation[abbreviationPos++] = word.charAt( 0 );
        }
      }
      String truncatedLabel;
      // When fewer than two matches are found, the first two characters of the label are used with
      // their case kept. For example, "Claim" gives "Cl" and "X" gives "X".
      if(abbreviationPos < abbreviation.length ) {
        // Fewer than two words found
        truncatedLabel = label.substring( 0, Math.min( label.length(), 2 ) );
      }
      else {
        // Two collected initials are upper-cased, so "open new" gives "ON".
        truncatedLabel = String.valueOf( abbreviation ).toUpperCase();
      }
      return Optional.of( minimizedViewTemplate( truncatedLabel, tooltip ) );
    }
    return Optional.empty();
  }

  protected Optional<String> getMinimizedLabel()
    {
    return getWidget().getMinimizedLabel();
  }

  private NestedTemplate minimizedViewTemplate( String text, String tooltip )
    {
      HtmlTemplate.Model model = getTemplateModel( "MinimizedView" );
      model.put( "text", text );
      // An empty tooltip is stored as null rather than "".
      model.put( "tooltip", Strings.emptyToNull( tooltip ) );
      return NestedTemplate.create( model );
    }

  /**
   * The pattern matches a run of digits or a run of at least two word characters. Single letters
   * are therefore skipped, but a single digit such as "3" still counts as a word.
   */
  private static final Pattern _minLabelPattern = Pattern.compile("(\\d+|\\w{2,})");
}
