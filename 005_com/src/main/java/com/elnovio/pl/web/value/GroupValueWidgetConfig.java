/*
 * Configuration for group widgets that holds search and select action listeners, both transient so
 * Java serialization leaves them out.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.ActionListener;

public class GroupValueWidgetConfig extends TextValueWidgetConfig {
  public static final String GROUP_PICKER_MENU_ICON_ID = "GroupPickerMenuIcon";
  public static final String GROUP_SEARCH_MENU_ICON_ID = "GroupSearchMenuIcon";
  private transient ActionListener _searchLocation;
  private transient ActionListener _selectLocation;

  public GroupValueWidgetConfig() {
    super();
  }

  public ActionListener getSearchLocation() {
    return _searchLocation;
  }

  public ActionListener getSelectLocation() {
    return _selectLocation;
  }

}
