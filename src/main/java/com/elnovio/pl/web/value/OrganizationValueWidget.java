/*
 * Picker widget whose text is an organization name. Conversion trims the input, maps blank to
 * null, and keeps the current model value when the text equals its string form; otherwise it looks
 * the name up through the organization finder. Validation turns a missing organization or several
 * matches into user-displayable errors. Plain conversion instead reports several matches as a page
 * error message and keeps the old model value. Setting the model translates circular-organization
 * failures into a user message.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.CircularOrganizationException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.widget.WebMessage;

import entity.Organization;

import gw.api.database.MultipleMatchesException;
import gw.util.GosuExceptionUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class OrganizationValueWidget<T extends OrganizationValueWidgetConfig> extends BasePickerValueWidget<T> {

  public OrganizationValueWidget(T config) {
    super(config);
  }

  public void validateValue(String currentValueAsString) throws UserDisplayableException {
    // Lookup runs when a request value was set or the text is non-empty; blank text with no
    // request value goes straight to the base checks.
    if (isValueFromRequestSet() || !StringUtils.isEmpty(currentValueAsString)) {
      try {
        // A failed name lookup already throws inside the conversion, so a null here comes back
        // when the trimmed text is blank while a request value was set.
        if (null == innerConvertValueFromString(currentValueAsString))
          throw new UserDisplayableException(new DisplayKey("Java.OrganizationValueWidget.Error.NoOrganization"), "", getCurrentValueAsString());
      } catch (MultipleMatchesException ignore) {
        throw new UserDisplayableException(new DisplayKey("Java.OrganizationValueWidget.Error.MultiOrganizations"), "", getCurrentValueAsString());
      }
    }
    super.validateValue(currentValueAsString);
  }

  public Object convertValueFromString(String requestValue) {
    try {
      return innerConvertValueFromString(requestValue);
    } catch (MultipleMatchesException ignore) {
      // Several matches do not fail conversion here. An error message is attached to the page and
      // the unchanged model value is returned.
      getLocation().getWebMessageContext().addMessage(new WebMessage(this, WebMessage.Severity.ERROR,
                                                                     "Should only find one organization with name [" + requestValue + "]"));
      return getModelValue();
    }
  }

  private Object innerConvertValueFromString(String requestValue) {
    // A null requestValue is treated as blank.
    requestValue = StringUtils.trim(requestValue);
    if (StringUtils.isEmpty(requestValue)) {
      return null;
    } else if (requestValue.equals(convertValueToString(getModelValue()))) {
      return getModelValue();
    } else {
      try {
        Organization rtn = PLDependencies.getOrganizationFinder().findOrganizationByName(requestValue);
        if (rtn == null) {
          throw new UserDisplayableException(new DisplayKey("Java.OrganizationValueWidget.Error.NoOrganization"), "", requestValue);
        } else {
          return rtn;
        }
      } catch (MultipleMatchesException ignore) {
        throw ignore;
      }
    }
  }

  public void setModelValue(Object newValue) {
    try {
      super.setModelValue(newValue);
    } catch (Exception re) {
      // Catches a CircularOrganizationException thrown directly or found as the root cause. Every
      // other exception is rethrown through forceThrow.
      if (re instanceof CircularOrganizationException || ExceptionUtils.getRootCause(re) instanceof CircularOrganizationException) {
        throw new UserDisplayableException(new DisplayKey("Java.OrganizationValueWidget.CircularOrganizationException"));
      } else {
        throw GosuExceptionUtil.forceThrow(re);
      }
    }
  }

}
