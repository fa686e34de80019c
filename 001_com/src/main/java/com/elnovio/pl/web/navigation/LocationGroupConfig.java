/*
 * Configuration for a location group. The constructor adds a default screen holding a toolbar.
 * Precompile builds an implicit MenuLinks widget from child location references and iterators when
 * none is declared, and adds an actWizard menu item. LocationGroupMenuItemWidgetConfig reuses
 * buildImplicitMenuLinkItems with wrapping turned on. The first-visitable-child method is written
 * as source here, compiled by LocationGroupConfigCodeGen and stored back with its parameter names.
 * getFirstVisitableChildDestination needs both of these, so populateType must run before it is
 * called.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.JavaMethodCall;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.menus.MenuLinksWidgetConfig;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.navigation.screen.ScreenWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidgetConfig;
import com.elnovio.pl.web.schema.current.LocationGroupNode;
import com.elnovio.pl.web.util.PCFLocationReference;

import gw.lang.reflect.IMethodCallHandler;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class LocationGroupConfig extends LocationConfig {
  /**
   * Returned by getPCFSuperClassName as the base class name of generated group types.
   */
  public static final String BASE_LOCATION_GROUP_CLASS_NAME = "pcf.api.LocationGroup";

  /**
   * Applied to the implicit menu links only when this group is nested; it has no effect when menu
   * links are declared.
   */
  private String _pageLinksRenderer;

  /**
   * A single shared instance built through the default constructor, so it too holds the screen and
   * toolbar children.
   */
  public static final LocationGroupConfig NULL_SENTINEL = new LocationGroupConfig();
  private LocationGroupConfigCodeGen _codegen = new LocationGroupConfigCodeGen(this);
  /**
   * Null until LocationGroupConfigCodeGen.populateType stores the compiled method.
   */
  private AnonymousMethod _firstVisitableChildDestinationMethod;
  /**
   * The sorted names of the method's parameters, in its parameter order, used to line up caller
   * arguments by name.
   */
  private String[] _firstVisitableChildDestinationMethodParamNames;

  /**
   * The toolbar is attached to the screen first, and then the screen becomes a child of the group.
   */
  public LocationGroupConfig() {
    ScreenWidgetConfig screenConfig = new ScreenWidgetConfig();
    screenConfig.setElementClass(ScreenWidget.class);
    
    ToolbarWidgetConfig toolbarConfig = new ToolbarWidgetConfig();
    toolbarConfig.setElementClass(ToolbarWidget.class);
    screenConfig.addChild(toolbarConfig);
    
    addChild(screenConfig);
  }

  public void setPageLinksRenderer(String pageLinksRenderer) {
    _pageLinksRenderer = pageLinksRenderer;
  }

  /**
   * The handler ignores both the target object and the arguments, and it returns false on every
   * call.
   */
  public BaseMethodCall getCanEdit() {
    // a location group is never editable
    return new JavaMethodCall(new IMethodCallHandler() {
         public Object handleCall(Object thisPtr, Object[] args) {
           return false;
         }
       });
  }

  @Override
  public boolean isCountsAsWork() {
    return false;
  }

    public CharSequence getPCFSuperClassName() {
    return LocationGroupConfig.BASE_LOCATION_GROUP_CLASS_NAME;
  }



  protected void onPrecompile() {
    super.onPrecompile();
    // Runs only when no menu links are declared. Items are built with wrapping off, so child
    // groups appear as plain menu items.
    if (getMenuLinks() == null) {
      MenuLinksWidgetConfig menuLinksConfig = new MenuLinksWidgetConfig();
      menuLinksConfig.setId("MenuLinks");
      menuLinksConfig.setTitle(getMenuLinksTitle());
      menuLinksConfig.setTitleIcon(getMenuLinksTitleIcon());
      menuLinksConfig.setElementClass(MenuLinksWidget.class);
      if (_pageLinksRenderer != null) {
        if (this.getParentLocationGroupConfig() != null) {
          menuLinksConfig.setPageLinksRenderer(_pageLinksRenderer);
        }
      }

      // This must come before addChild below: once a menu links child exists,
      // buildImplicitMenuLinkItems returns an empty list.
      List menuItems = buildImplicitMenuLinkItems(false);
      for (int i = 0; i < menuItems.size(); i++) {
        PCFElementConfig elementConfig = (PCFElementConfig) menuItems.get(i);
        menuLinksConfig.addChild(elementConfig);
      }
      this.addChild(menuLinksConfig);
    }

      // Added whether or not menu links were declared.
      MenuItemWidgetConfig actWizardMenuConfig = new MenuItemWidgetConfig();
      actWizardMenuConfig.setId("actWizard");
      actWizardMenuConfig.setElementClass(ActiveWizardMenuItemWidget.class);
      this.addChild(actWizardMenuConfig);
  }

  /**
   * Returns an empty list when menu links exist. Otherwise it returns one item for each child that
   * buildImplicitMenuItem converts, skips the rest, and makes item ids unique within this list.
   */
  public List buildImplicitMenuLinkItems(boolean shouldWrapLocationGroupActions) {
    if (getMenuLinks() != null) {
      return Collections.EMPTY_LIST;
    } else {
      String groupId = this.getId();
      List menuItems = new ArrayList();
        // Holds the ids already used in this list only; iterator children keep a separate set.
        Set takenIDMap = new HashSet();

      for (ListIterator childConfigs = this.iterateChildren(); childConfigs.hasNext(); ) {
        final PCFElementConfig element = (PCFElementConfig) childConfigs.next();
        PCFElementConfig widget = buildImplicitMenuItem(groupId, element, shouldWrapLocationGroupActions);
        if (widget != null) {
          getUniqueId(takenIDMap, widget);
          menuItems.add(widget);
        }

      }
      return menuItems;
    }
  }

  /**
   * A location reference becomes a menu item whose action is the location's go expression and
   * whose id is groupId_locationId, marked as implicit; a reference without a location gives null.
   * An iterator becomes a copy whose children are built recursively from its entry config. Any
   * other element gives null and is skipped.
   */
  private static PCFElementConfig buildImplicitMenuItem(String groupId, PCFElementConfig element, boolean shouldWrapLocationGroupActions) {
    if (element instanceof LocationRefElementConfig) {
      LocationRefElementConfig childLocationRefConfig = (LocationRefElementConfig) element;
      final PCFLocationReference location = childLocationRefConfig.getLocation();
      if (location != null) {
        // This node lookup only serves to tell whether the target location is itself a location
        // group.
        PLXMLNode locationNode = PLDependencies.getPCFService().getPCFNodeMap().getSingleNodeById(location.getLocationId());
        MenuItemWidgetConfig menuItemConfig = new MenuItemWidgetConfig();
        menuItemConfig.setElementClass(MenuItemWidget.class);
        menuItemConfig.setAction(location.getGoExpression());
        menuItemConfig.setLabel(childLocationRefConfig.getLabel());
        menuItemConfig.setShortcut(childLocationRefConfig.getShortcut());
        menuItemConfig.setId(groupId + '_' + childLocationRefConfig.getLocation().getLocationId());
        menuItemConfig.setHideIfDisabled(childLocationRefConfig.getHideIfDisabled());
        menuItemConfig.markImplicitId();

        // When wrapping is on and the target is a group, a wrapper widget is nested under the
        // item. In its own precompile that wrapper builds the target group's items, which gives
        // submenus.
        if (locationNode instanceof LocationGroupNode && shouldWrapLocationGroupActions) {
          LocationGroupMenuItemWidgetConfig widgetConfig = new LocationGroupMenuItemWidgetConfig(location.getLocationId(), menuItemConfig, shouldWrapLocationGroupActions);
          widgetConfig.setElementClass(LocationGroupMenuItemWidget.class);
          menuItemConfig.addChild(widgetConfig);
        }
          menuItemConfig.markMethodsAsNotParticipateInRefactoring();
      return menuItemConfig;
      }
    } else if (element instanceof IteratorWidgetConfig) {
      // The copy constructor leaves the declared iterator as it was while the copy receives the
      // generated items.
      IteratorWidgetConfig iteratorConfig = new IteratorWidgetConfig((IteratorWidgetConfig)element);
      iteratorConfig.setElementClass(IteratorWidget.class);

      Set takenIDMap = new HashSet();
      for (ListIterator childConfigs = ((IteratorWidgetConfig) element).getEntryConfig().iterateChildren(); childConfigs.hasNext(); ) {
        final PCFElementConfig child = (PCFElementConfig) childConfigs.next();
        PCFElementConfig widget = buildImplicitMenuItem(groupId, child, shouldWrapLocationGroupActions);
        if (widget != null) {
          getUniqueId(takenIDMap, widget);
          iteratorConfig.addChild(widget);
        }
      }

      return iteratorConfig;
    }
    return null;
  }

    /**
     * Suffixes start at 2 and are always added to the original id. Example: with {"G_A","G_A2"}
     * taken, the id "G_A" tries "G_A2" and then "G_A3", which is recorded and set.
     */
    private static void getUniqueId(Set takenIDMap, PCFElementConfig widget) {
        int idNum = 2;
        String id = widget.getId();
        while (takenIDMap.contains(id)) {
            id = widget.getId() + idNum;
            idNum++;
        }
        takenIDMap.add(id);
        widget.setId(id);
    }

    public PCFClassCodeGeneratorDelegate getCodeGenerator() {
    return _codegen;
  }

  @Override
  public CharSequence getDestinationSuperClassName() {
    return "pcf.api.TargetableDestination";
  }

  public Destination getFirstVisitableChildDestination(String[] paramNames, Object[] arguments) {
    // Arguments go into the stored parameter order, and names the caller does not supply get null.
    // Example: stored [account, policy] with paramNames [policy] and arguments [p] gives [null,
    // p]. The method is then called with a null target.
    Object[] fullArgs = new Object[_firstVisitableChildDestinationMethodParamNames.length];
    for (int i = 0; i < fullArgs.length; i++) {
      String paramName = _firstVisitableChildDestinationMethodParamNames[i];
      int index = ArrayUtils.indexOf(paramNames, paramName);
      if (index == -1) {
        fullArgs[i] = null;
      } else {
        fullArgs[i] = arguments[index];
      }
    }
    return (Destination) _firstVisitableChildDestinationMethod.handleCall(null, fullArgs);
  }

  public void setFirstVisitableChildDestinationMethod(AnonymousMethod firstVisitableChildDestinationMethod) {
    _firstVisitableChildDestinationMethod = firstVisitableChildDestinationMethod;
  }

  public AnonymousMethod getFirstVisitableChildDestinationMethod() {
    return _firstVisitableChildDestinationMethod;
  }

  /**
   * Writes script source that declares dest, lets each location reference or iterator child add
   * its checks, and ends with return null, so the result is null when no child supplies a
   * destination.
   */
  public void generateFirstVisitableChildDestinationCode(StringBuilder code) {
    code.append("var dest : ").append(Destination.class.getName()).append("\n");
    for (PCFElementConfig child : getChildren()) {
      if (child instanceof LocationRefIteratorWidgetConfig) {
        ((LocationRefIteratorWidgetConfig) child).generateFirstVisitableChildDestinationCode(code);
      } else if (child instanceof LocationRefElementConfig) {
        ((LocationRefElementConfig) child).generateFirstVisitableChildDestinationCode(code);
      }
    }
    code.append("return null\n");
  }

  /**
   * Must match the compiled method's parameter order; the code generator passes its sorted array.
   */
  public void setFirstVisitableChildDestinationMethodParamNames(String[] paramNames) {
    _firstVisitableChildDestinationMethodParamNames = paramNames;
  }
}
