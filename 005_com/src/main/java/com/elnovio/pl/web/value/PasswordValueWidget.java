package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.commons.util.CryptUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;

/**
 * A widget to render editable textboxes that have a specific type intended to hide passwords
 */
public class PasswordValueWidget<T extends PasswordValueWidgetConfig> extends TextValueWidget<T> {
  /**
   * Fixed mask length, so the display never reveals how long the stored password is.
   */
  private final static int NUM_ASTERISKS = 12;

  public PasswordValueWidget(T compiledElement) {
    super(compiledElement);
  }

  /**
   * Intentionally empty.
   */
  public void clearValueFromRequest() {
    // Don't mess with current value interfering with it since the current value does not get sent to the UI.
  }

  /**
   * Model values never reach the page; only a value typed in this request is echoed back.
   */
  public String getCurrentValueAsString() {
    //do not return model value
    return isValueFromRequestSet() ? super.getCurrentValueAsString() : StringUtils.EMPTY;
  }

  /**
   * The configured password check runs before the base validation, and a failure stops the base
   * checks from running.
   */
  @Override
  public void validateValue(String valueFromRequest) throws UserDisplayableException {
    //run the password validation first and interrupt on failure
    if (getConfig().getPasswordValidationExpression() != null) {
      // A non-null result is the error message; null means the password passed.
      Object error = getConfig().getPasswordValidationExpression().invoke(this, valueFromRequest);
      if (error != null) {
        throw new UserDisplayableException(error.toString());
      }
    }
    super.validateValue(valueFromRequest);
  }

  /**
   * An empty submission keeps the current model value, so a blank password field never overwrites
   * a stored password.
   */
  @Override
  public Object convertValueFromString(String requestValue) {
    if (StringUtils.isEmpty(requestValue)) {
      return getModelValue();
    } else if (getConfig().shouldApplyHash()) {
      char[] hashedPassword = CryptUtil.getSharedInstance().hashPassword(requestValue.toCharArray());
      return new String(hashedPassword);
    } else {
      return requestValue;
    }
  }

  @Override
  public String getCurrentValueForDisplay() {
    return Strings.repeat("*", NUM_ASTERISKS);
  }

  @Override
  public Optional<ReflectionDetails> calcReflectionDetails() {
    return Optional.empty();
  }
}
