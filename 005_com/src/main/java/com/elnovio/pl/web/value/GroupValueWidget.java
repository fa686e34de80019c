/*
 * Text widget that resolves typed group names to groups through the GroupFinder and registers
 * itself as the picker listener of its child picker delegates.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;

import org.apache.commons.lang.StringUtils;

public class GroupValueWidget<T extends GroupValueWidgetConfig> extends TextValueWidget<T> {
  public static final String GROUP_PICKER_MENU_ICON_ID = "GroupPickerMenuIcon";
  public static final String GROUP_SEARCH_MENU_ICON_ID = "GroupSearchMenuIcon";

  public GroupValueWidget(final T compiledElement) {
    super(compiledElement);
  }

  @Override
  protected void onPostCreate(final PCFVerificationContext context) {
    super.onPostCreate(context);

    // associate any pickers in to this widget
    getChildren(PickerListenerDelegate.class).forEach(delegate -> delegate.setPickerListener(this));
  }

  @Override
  public void validateValue(String currentValueAsString) throws UserDisplayableException {
    super.validateValue(currentValueAsString);

    try {
      // An unresolved name is reported as no group, and an AssertionError raised during lookup is
      // reported as multiple matching groups.
      if (null == convertValueFromString(currentValueAsString)) {
        throw new UserDisplayableException(new DisplayKey("Java.GroupValueWidget.Error.NoGroup"), "", getCurrentValueAsString());
      }
    } catch (AssertionError ae) {
      throw new UserDisplayableException(new DisplayKey("Java.GroupValueWidget.Error.MultiGroups"), "", getCurrentValueAsString());
    }
  }

  @Override
  public Object convertValueFromString(String requestValue) {
    // Input is trimmed, and blank input converts to null. Text equal to the current model value's
    // string form returns that value without a lookup, so " Group A " skips the finder while Group
    // A is already selected.
    requestValue = requestValue.trim();
    if (StringUtils.isEmpty(requestValue)) {
      return null;
    }

    if (!requestValue.equals(convertValueToString(getModelValue()))) {
      final GroupFinder groupFinder = PLDependencies.getGroupFinder();
      return groupFinder.findByName(requestValue);
    } else {
      return getModelValue();
    }
  }

}
