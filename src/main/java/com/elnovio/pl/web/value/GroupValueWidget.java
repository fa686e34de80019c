/*
 * Text field widget whose input resolves to a group. onPostCreate makes the widget the picker
 * listener of its picker delegates, validateValue rejects input that finds no group or several,
 * and convertValueFromString does the lookup, reusing the model value when the text is unchanged.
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
  public GroupValueWidget(final T compiledElement) {
    super(compiledElement);
  }

  @Override
  protected void onPostCreate(final PCFVerificationContext context) {
    super.onPostCreate(context);

    // This runs after the parent's post-create step, and every PickerListenerDelegate child is
    // pointed at this widget as its picker listener.
    getChildren(PickerListenerDelegate.class).forEach(delegate -> delegate.setPickerListener(this));
  }

  @Override
  public void validateValue(final String currentValueAsString) throws UserDisplayableException {
    super.validateValue(currentValueAsString);

    try {
      // A null result covers both blank input and a name with no matching group, and both report
      // NoGroup with the current value string.
      if (null == convertValueFromString(currentValueAsString)) {
        throw new UserDisplayableException(new DisplayKey("Java.GroupValueWidget.Error.NoGroup"), "", getCurrentValueAsString());
      }
      // An AssertionError from the lookup means the name matched more than one group.
    } catch (AssertionError ae) {
      throw new UserDisplayableException(new DisplayKey("Java.GroupValueWidget.Error.MultiGroups"), "", getCurrentValueAsString());
    }
  }

  @Override
  public Object convertValueFromString(String requestValue) {
    // Input is trimmed first, so " Admins " is compared and looked up as "Admins".
    requestValue = requestValue.trim();

    if (StringUtils.isEmpty(requestValue)) {
      // the blank field is not accepted.
      return null;
    } else if (requestValue.equals(convertValueToString(getModelValue()))) {
      // so if nothing changed we don't hit the database
      return getModelValue();
    } else {
      // The finder is reached only when the trimmed text differs from the model value's string
      // form.
      GroupFinder groupFinder = PLDependencies.getGroupFinder();
      return groupFinder.findByName(requestValue);
    }
  }
}
