/*
 * Renders the west navigation panel for the top location of the main frame, falling back to the
 * containing location when that top location is an exit point. render() builds a top section from
 * the menu actions and a wrapper holding accelerated actions, the latest wizard title, the menu
 * tree, menu links and additional links. Both are stored in fields that renderChildren reads,
 * together with the bottom bar, drag bar and float toggle. Empty parts are dropped from each list.
 * When the location asks to hide an empty left nav and both sections are empty, the panel gets a
 * hidden class.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.render.AreaRenderer;
import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.menus.MenuActionsWidget;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.navigation.ExitPoint;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.TopLevelPanelName;

import gw.api.locale.DisplayKey;

import java.util.ArrayList;
import java.util.List;

public class WestPanelRenderer
    extends AreaRenderer
    implements IStyleTagRenderer
{
  /**
   * Set in render before super.render(); renderChildren reads them, so they are null if it runs
   * before render.
   */
  private HtmlPart _topSection;
  private HtmlPart _wrappedChildren;

  public WestPanelRenderer(RenderContext context) {
    super(context, "gw-west-panel");
  }

  @Override
  public HtmlPart render()
  {
    // Build the initial content
    Location<?> location = PLDependencies.getNavigator().getFrame(FrameId.MAIN).getTopLocation();
    // For an exit point, the menus come from its containing location; if there is none, the exit
    // point itself is used.
    if (location instanceof ExitPoint) {
      Location<?> containingLocation = PLDependencies.getNavigator().getContainingLocation(location);
      if (containingLocation != null) {
        location = containingLocation;
      }
    }

    _topSection = buildTopSection(location);
    _wrappedChildren = wrappedChildren(location);
    // The wrapper part is never EMPTY itself, so its emptiness is judged by its children; all
    // three conditions must hold for the panel to be hidden.
    if (location.isHideLeftNavIfEmpty() && _topSection == HtmlPart.EMPTY && _wrappedChildren.getChildren().isEmpty()) {
      getCssClasses().addClass("gw-hidden");
    }
    // The role, label and hidden class are all set before super.render() so they are in place when
    // the area renders.
    getAttributes().addAttribute("role", "region");
    getAttributes().addAttribute("aria-label", DisplayKey.get("Web.Aria.Label.WestPanel"));
    return super.render();
  }

  @Override
  public TopLevelPanelName getTopLevelPanelName()
  {
    return TopLevelPanelName.WEST;
  }

  @Override
  public String getContentStylingTag()
  {
    return "WestPanelWidget";
  }

  @Override
  protected List<HtmlPart> renderChildren()
  {
    // The argument order is the order of the children; EMPTY ones are omitted.
    return asListWithoutEmpty(
      _topSection,
      _wrappedChildren,
      buildBottomBar(),
      buildDragBar(),
      buildFloatToggle()
    );
  }

  private HtmlPart buildTopSection(Location location)
  {
    MenuActionsWidget menuActions = location.getMenuActions();

    // The top section is produced only when menu actions exist and report children to render;
    // otherwise HtmlPart.EMPTY is returned, which both render and asListWithoutEmpty compare by
    // identity.
    if (menuActions != null && menuActions.shouldRenderChildren()) {
      return wrapInTemplateWithId("area/WestPanelTopSection", "gw-west-panel--top-section",
        getContext().renderWidget(menuActions)
      );
    }
    return HtmlPart.EMPTY;
  }

  private HtmlPart wrappedChildren(Location location)
  {
    RenderContext context = getContext();

    // Each renderWidget result, plus the wizard title, passes through asListWithoutEmpty, so the
    // wrapper's children hold only non-EMPTY parts.
    return wrapInTemplateWithId("area/WestPanelChildrenWrapper", "gw-west-panel--children--wrapper", asListWithoutEmpty(
      context.renderWidget(location.getAcceleratedMenuActions()),
      titles(),
      context.renderWidget(location.getMenuTree()),
      context.renderWidget(menuLinks(location)),
      context.renderWidget(location.getAdditionalMenuLinks())
    ));
  }

  private HtmlPart titles()
  {
    LocationStack locationStack = PLDependencies.getNavigator().getFrame(FrameId.MAIN);

    if (locationStack != null) {
      // Walks a copy of the stack in reverse iteration order. The first Wizard with a non-empty
      // title or subtitle supplies the title, and wizards with both empty are skipped.
      for (Location locationOnStack : Lists.reverse(ImmutableList.copyOf(locationStack))) {
        if (locationOnStack instanceof Wizard) {
          Wizard wizard = (Wizard) locationOnStack;
          String title = wizard.getWizardTitle();
          String subTitle = wizard.getWizardSubTitle();
          if (!Strings.isNullOrEmpty(title) || !Strings.isNullOrEmpty(subTitle)) {
            return HtmlPart.createFromTemplateModelNoId(getTemplateModel("WizardTitle")
              .put("title", title)
              .put("subTitle", subTitle));
          }
        }
      }
    }
    return HtmlPart.EMPTY;
  }

  private MenuLinksWidget menuLinks(Location location)
  {
    MenuLinksWidget menuLinks = location.getMenuLinks();

    // A location whose links widget has no children borrows the first widget with children from
    // positions 1 onward of its window's frame stack; position 0 is never checked. For example, in
    // a stack of three where position 1 has no links and position 2 has four, position 2's widget
    // is used. A location with no links widget skips the search and returns null.
    if ((menuLinks != null) && (menuLinks.getNumChildren() == 0)) {
      LocationStack stack = PLDependencies.getNavigator().getFrame(location.getWindow());

      for (int i = 1; i < stack.size(); i++) {
        MenuLinksWidget nestedMenuLinks = (MenuLinksWidget) stack.get(i).getChild(PCFElementByClassCriteria.MENU_LINKS_WIDGET);
        if ((nestedMenuLinks != null) && (nestedMenuLinks.getNumChildren() > 0)) {
          menuLinks = nestedMenuLinks;
          break;
        }
      }
    }

    // Null is returned whenever the chosen widget is missing or still has no children.
    return ((menuLinks != null) && (menuLinks.getNumChildren() > 0)) ? menuLinks : null;
  }

  /**
   * Stub bottom bar with no widget content.
   */
  private HtmlPart buildBottomBar()
  {
    return wrapInTemplateWithId("area/WestPanelBottomBar", "gw-west-panel--bottom-bar");
  }

  /**
   * Stub drag bar.
   */
  private HtmlPart buildDragBar()
  {
    return wrapInTemplate("area/WestPanelDragBar");
  }

  /**
   * Stub float toggle.
   */
  private HtmlPart buildFloatToggle()
  {
    return wrapInTemplateWithIdAndLabel("area/WestPanelFloatToggle", "gw-west-panel-toggleMinMax_float",
      DisplayKey.get("Web.Aria.Label.WestPanelFloatToggle")
    );
  }

  /**
   * Helper to filter out empty {@link HtmlPart} objects when constructing a list of children to render.
   *
   * @param parts Varargs of individual {@link HtmlPart} objects to filter.
   * @return The given {@link HtmlPart}s as a list with the empty ones omitted.
   */
  private List<HtmlPart> asListWithoutEmpty(HtmlPart... parts) {
    List<HtmlPart> partsList = new ArrayList<HtmlPart>();
    for (HtmlPart part : parts) {
      // This is an identity check against the shared EMPTY instance, so other parts with no
      // content are kept.
      if (part != HtmlPart.EMPTY) {
        partsList.add(part);
      }
    }
    return partsList;
  }
}
