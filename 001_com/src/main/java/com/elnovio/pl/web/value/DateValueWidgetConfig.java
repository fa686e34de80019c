/*
 * Holds the date and time format types for a date widget; each is parsed by name, and an empty
 * string clears it to null. When the Japanese imperial calendar is enabled, `createMenuChild` adds
 * a calendar-switch item set, either to the menu icon created by the superclass or to a new menu
 * icon inserted as the first child. No new menu is created inside a menu-panel detail view or
 * under menu links or accelerated menu actions. The items are built here, but their visibility,
 * labels, availability and checked state are computed at render time. Each does so by finding the
 * enclosing DateValueWidget and calling `isCalendarToggleVisible`, `getDisplayName` and
 * `getCurrentCalendarType`.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.metadata.schema.i18n.CalendarType;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.action.JavaScriptActionListener;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.method.JavaMethodCall;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.DetailViewWidgetConfig;
import com.elnovio.pl.web.menus.AcceleratedMenuActionsWidgetConfig;
import com.elnovio.pl.web.menus.MenuIconWidget;
import com.elnovio.pl.web.menus.MenuIconWidgetConfig;
import com.elnovio.pl.web.menus.MenuItemDividerWidget;
import com.elnovio.pl.web.menus.MenuItemDividerWidgetConfig;
import com.elnovio.pl.web.menus.MenuItemSetWidget;
import com.elnovio.pl.web.menus.MenuItemSetWidgetConfig;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.menus.MenuLinksWidgetConfig;
import com.elnovio.pl.web.menus.SwitchCalendarMenuItemWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.i18n.DateTimeFormat;
import gw.lang.reflect.IMethodCallHandler;

import org.apache.commons.lang.StringUtils;

public class DateValueWidgetConfig extends ValueWidgetConfig {

  private DateTimeFormat _dateFormat;
  private DateTimeFormat _timeFormat;

  protected ActionWidgetConfig createMenuChild() {
    ActionWidgetConfig menuChild = super.createMenuChild();
    if (DateFormatUtil.isJapaneseImperialCalendarEnabled()) {
      // A menu child that is not a MenuIconWidgetConfig, including null, is passed as null, which
      // makes `addToggleCalendarMenu` try to create its own icon.
      addToggleCalendarMenu(menuChild instanceof MenuIconWidgetConfig ? (MenuIconWidgetConfig) menuChild : null);
    }
    return menuChild;
  }

  private void addToggleCalendarMenu(MenuIconWidgetConfig menuIcon) {
    // Stays true when the calendar items join an existing menu icon; a divider is then added to
    // separate them.
    boolean isSharedMenu = true;
    if (menuIcon == null) {
      // Dont support on panel menu
      DetailViewWidgetConfig dv = PCFElementConfigFindUtil.findAncestor(this, DetailViewWidgetConfig.class);
      if (dv != null && dv.isMenuPanel())
        return;

      // Don't add a menu when an ancestor holds menu links or accelerated menu actions
      if (PCFElementConfigFindUtil.findAncestor(this, new PCFElementConfigFindCriteria() {
        public boolean isMatch(PCFElementConfig pcfElementConfig) {
          return pcfElementConfig instanceof MenuLinksWidgetConfig
              || pcfElementConfig instanceof AcceleratedMenuActionsWidgetConfig;
        }
      }) != null)
        return;

      menuIcon = new MenuIconWidgetConfig();
      // The id is the widget id plus "MenuIcon", so "BirthDate" gets "BirthDateMenuIcon"; the icon
      // is inserted before all other children.
      menuIcon.setId(getId() + "MenuIcon");
      menuIcon.markImplicitId();
      menuIcon.setElementClass(MenuIconWidget.class);
      addChild(0, menuIcon);
      isSharedMenu = false;
    }

    MenuItemSetWidgetConfig setConfig = new MenuItemSetWidgetConfig();
    setConfig.setElementClass(MenuItemSetWidget.class);
    // Visibility is evaluated per render on the enclosing DateValueWidget rather than fixed here.
    setConfig.setVisible(new JavaMethodCall(new IMethodCallHandler() {
      public Object handleCall(Object thisPtr, Object[] args) {
        return PCFElementFindUtil.findAncestor(((Widget) thisPtr), DateValueWidget.class)
            .isCalendarToggleVisible();
      }
    }));
    // Index 0 puts the calendar items ahead of any existing items in a shared menu.
    menuIcon.addChild(0, setConfig);

    for (CalendarType type : CalendarType.getAllTypes()) {
      MenuItemWidgetConfig itemConfig = new MenuItemWidgetConfig();
      // The item id must stay equal to the calendar key, because the label, available and checked
      // handlers turn the id back into a CalendarType or compare it with the current type's key.
      itemConfig.setId(type.getKey());
      itemConfig.markImplicitId();
      itemConfig.setElementClass(SwitchCalendarMenuItemWidget.class);
      itemConfig.setAction(new JavaScriptActionListener(null) {
        public String getJavascript(PCFElement provider) {
          // Passes the date widget's render id and this item's id, which is the calendar key.
          return "javascript:toggleCalendarType('" 
                  + PCFElementFindUtil.findAncestor(provider, DateValueWidget.class).getRenderId(null)
                  + "', '" + provider.getId() + "')";
        }
      });
      itemConfig.setLabel(new JavaMethodCall(new IMethodCallHandler() {
        public Object handleCall(Object thisPtr, Object[] args) {
          MenuItemWidget item = (MenuItemWidget) thisPtr;
          DateValueWidget dateWidget = PCFElementFindUtil.findAncestor(item, DateValueWidget.class);
          return dateWidget.getDisplayName(CalendarType.getTypeByName(item.getId()));
        }
      }));
      // An item is available only for the calendar not in use and is checked only for the one in
      // use. `setHideIfDisabled("false")` keeps the current calendar's item visible even though it
      // is unavailable.
      itemConfig.setAvailable(new JavaMethodCall(new IMethodCallHandler() {
        public Object handleCall(Object thisPtr, Object[] args) {
          MenuItemWidget item = (MenuItemWidget) thisPtr;
          return !item.getId().equals(PCFElementFindUtil.findAncestor(item, DateValueWidget.class).getCurrentCalendarType().getKey());
        }
      }));
      itemConfig.setChecked(new JavaMethodCall(new IMethodCallHandler() {
        public Object handleCall(Object thisPtr, Object[] args) {
          MenuItemWidget item = (MenuItemWidget) thisPtr;
          return item.getId().equals(PCFElementFindUtil.findAncestor(item, DateValueWidget.class).getCurrentCalendarType().getKey());
        }
      }));
      itemConfig.setHideIfDisabled("false");
      setConfig.addChild(itemConfig);
    }
    
    if (isSharedMenu) {
      // Separate the calendar items from the rest of the shared menu
      MenuItemDividerWidgetConfig dividerConfig = new MenuItemDividerWidgetConfig();
      dividerConfig.setElementClass(MenuItemDividerWidget.class);
      // Added after the calendar items, so the divider falls between them and the shared menu's
      // own items.
      setConfig.addChild(dividerConfig);
    }
  }

  /**
   * Clearing the date format while a time format is set makes the widget time-only.
   */
  public void setDateFormat(String dateFormat) {
    if (StringUtils.isEmpty(dateFormat)) {
      _dateFormat = null;
    } else {
      _dateFormat = DateTimeFormat.getByName(dateFormat);
    }
  }

  public void setTimeFormat(String timeFormat) {
    if (StringUtils.isEmpty(timeFormat)) {
      _timeFormat = null;
    } else {
      // Names are resolved with `DateTimeFormat.getByName`.
      _timeFormat = DateTimeFormat.getByName(timeFormat);
    }
  }

  public DateTimeFormat getDateFormat() {
    return _dateFormat;
  }

  public DateTimeFormat getTimeFormat() {
    return _timeFormat;
  }

  public String getSmokeTestBaseType() {
    return "gw.smoketest.platform.web.DateElement";
  }
}
