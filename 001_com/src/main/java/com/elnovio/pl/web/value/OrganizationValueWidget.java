/*
 * Turns typed text into an organization by looking up its trimmed name. When no organization
 * matches, or several do, it raises errors the user can see. Validation throws those errors.
 * convertValueFromString instead reports multiple matches as a page message and keeps the current
 * model value. Setting the model value turns a circular-organization root cause into a displayable
 * error.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.CircularOrganizationException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.widget.WebMessage;

import gw.lang.parser.exceptions.IEvaluationException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class OrganizationValueWidget extends BasePickerValueWidget {

  public OrganizationValueWidget(OrganizationValueWidgetConfig config) {
    super(config);
  }

  public void validateValue(String currentValueAsString ) throws UserDisplayableException {
    // Blank input with nothing posted from the request skips the lookup and goes straight to the
    // superclass checks.
    if( isValueFromRequestSet() || !StringUtils.isEmpty(currentValueAsString)) {
      try {
        // Null is returned only for blank trimmed input, because a failed name lookup already
        // throws inside.
        if (null == innerConvertValueFromString(currentValueAsString)) {
          throw new UserDisplayableException(PLDisplayKeys.Java_OrganizationValueWidget_Error_NoOrganization, "", getCurrentValueAsString() );
        }
      } catch (MultipleMatchesException ignore) {
        throw new UserDisplayableException(PLDisplayKeys.Java_OrganizationValueWidget_Error_MultiOrganizations, "", getCurrentValueAsString());
      }
    }
    super.validateValue(currentValueAsString);
  }

  /**
   * When more than one organization matches, an error message is added and the old model value is
   * returned, so the model stays unchanged.
   */
  public Object convertValueFromString(String requestValue) {
    try {
      return innerConvertValueFromString(requestValue);
    } catch (MultipleMatchesException ignore) {
      getLocation().getWebMessageContext().addMessage(new WebMessage(this, WebMessage.Severity.ERROR, "Should only find one organization with name [" + requestValue + "]"));
      return getModelValue();
    }
  }

  private Object innerConvertValueFromString(String requestValue) {
    requestValue = StringUtils.trim(requestValue);
    if ( StringUtils.isEmpty( requestValue )) {
      return null;
    } else if (requestValue.equals(convertValueToString(getModelValue()))) {
      return getModelValue();
    } else {
      try {
        OrganizationBase rtn = PLDependencies.getOrganizationFinder().findOrganizationByName(requestValue);
        if (rtn == null) {
          throw new UserDisplayableException(PLDisplayKeys.Java_OrganizationValueWidget_Error_NoOrganization, "", requestValue);
        }
        return rtn;
      } catch (MultipleMatchesException ignore) {
        // Passed on so that each caller can handle multiple matches in its own way.
        throw ignore;
      }
    }
  }

  @Override
  public void setModelValue(Object newValue) {
    try {
      super.setModelValue(newValue);
    } catch (IEvaluationException re) {
      // Only a circular-organization root cause is replaced; any other evaluation error is thrown
      // again unchanged.
      Throwable rootCause = ExceptionUtils.getRootCause(re);
      if (rootCause instanceof CircularOrganizationException) {
        throw new UserDisplayableException(PLDisplayKeys.Java_OrganizationValueWidget_CircularOrganizationException);
      }

      throw re;
    }
  }

  
}
