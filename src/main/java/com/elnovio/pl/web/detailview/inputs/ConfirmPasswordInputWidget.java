/*
 * Validates a password-change form made of three child value widgets found by id: the new
 * password, its confirmation and, when the config asks for it, the current password. On validation
 * it reads their current string values and adds request validation errors to the location's
 * message context for a mismatch, a wrong current password, a length-rule failure or
 * whitespace-only input. If any error was added, all three fields are blanked. Whether the current
 * password is needed comes from an expression on the widget config, evaluated against this widget.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.commons.util.CryptUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InvalidPasswordException;
import com.elnovio.pl.system.service.data.PasswordRestrictions;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WebMessageContext;

import gw.api.locale.DisplayKey;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class ConfirmPasswordInputWidget<T extends ConfirmPasswordInputWidgetConfig> extends InputWidget<T> {

  public ConfirmPasswordInputWidget( T config ) {
    super(config);
  }

  @Override
  protected void onValidate( Boolean parentEditable ) {
    String password = getPassword().getCurrentValueAsString();
    String confirm = getConfirm().getCurrentValueAsString();
    // When no old password is required an empty string is passed; it is never hashed, because the
    // old-password check below is gated by the same requireOldPassword call.
    String oldPassword = requireOldPassword() ? getOldPassword().getCurrentValueAsString() : "";
    WebMessageContext webMessageContext = getLocation().getWebMessageContext();
    addValidationErrors(password, confirm, oldPassword, webMessageContext);
  }

  private ValueWidget getPassword() {
    return (ValueWidget) findElementById("PasswordInputWidget");
  }

  private ValueWidget getConfirm() {
    return (ValueWidget) findElementById("ConfirmInputWidget");
  }

  private ValueWidget getOldPassword() {
    return (ValueWidget) findElementById("OldPasswordInputWidget");
  }

  /**
   * All applicable checks run and each adds its own message, so a mismatched confirmation that is
   * also too short yields two errors; the flag only records whether at least one fired.
   */
  void addValidationErrors(String password, String confirm, String oldPassword, WebMessageContext webMessageContext) {
    boolean raisedValidationError = false;
    // ObjectUtils.equals counts two nulls as equal, so a null password with a null confirmation
    // passes this check.
    if (!ObjectUtils.equals(password, confirm)) {
      webMessageContext.addMessage(new WebMessage(this, WebMessage.Severity.REQUEST_VALIDATION_ERROR, DisplayKey.get("Java.Admin.User.PASSWORDMMEX")));
      raisedValidationError = true;
    }
    // A non-blank password gets the old-password and length checks; a non-empty but
    // whitespace-only one (e.g. "   ") gets only the PasswordEmpty message; an empty or null
    // password gets only the mismatch check above.
    if(StringUtils.isNotBlank(password)) {
      if (requireOldPassword()) {
        // Does the old password match?
        String oldPasswdFromDb = getDatabasePassword();
        // The stored credential is compared with the hash of what was typed, so the equality only
        // holds if the stored value was produced by the same hashing.
        String enteredHashedPassword = CryptUtil.getSharedInstance().hashPasswordString(oldPassword);
        if (!oldPasswdFromDb.equals(enteredHashedPassword)) {
          webMessageContext.addMessage(new WebMessage(getOldPassword(), WebMessage.Severity.REQUEST_VALIDATION_ERROR, DisplayKey.get("Java.Admin.User.CurrentPasswordIncorrect")));
          raisedValidationError = true;
        }
      }

      PasswordRestrictions restrictions = new PasswordRestrictions();
      try {
        restrictions.checkPasswordValidity(password.toCharArray());
      } catch (InvalidPasswordException e) {
        // The exception only tells whether the password was too short; every other failure is
        // reported as too long, and both messages receive the minimum length and the maximum
        // length string as arguments.
        com.elnovio.pl.system.locale.DisplayKey errKey = e.isTooShort()
                ? new com.elnovio.pl.system.locale.DisplayKey("Java.Admin.User.PasswordTooShort")
                : new com.elnovio.pl.system.locale.DisplayKey("Java.Admin.User.PasswordTooLong");
        String errString = DisplayKey.get(errKey.getTag(),
                new String[]{Integer.toString(restrictions.getMinLength()), restrictions.getMaxLengthString()});
        webMessageContext.addMessage(new WebMessage(this, WebMessage.Severity.REQUEST_VALIDATION_ERROR, errString));
        raisedValidationError = true;
      }
    }else if(!StringUtils.isEmpty(password)) { // white space only entry
      webMessageContext.addMessage(new WebMessage(this, WebMessage.Severity.REQUEST_VALIDATION_ERROR, DisplayKey.get("Java.Admin.User.PasswordEmpty")));
      raisedValidationError = true;
    }
    if(raisedValidationError ){
      // Clearing runs once, after all checks, so every message is added before the fields are
      // emptied.
      clearPasswordFieldsOnWidget();
    }
  }

  void clearPasswordFieldsOnWidget() {
    // The old-password field is cleared even when the config does not require it.
    getOldPassword().setValueFromRequest("",null);
    getPassword().setValueFromRequest("",null);
    getConfirm().setValueFromRequest("",null);
  }

  String getDatabasePassword() {
    return PLDependencies.getCommonDependencies().getCurrentUser().getCredential().getPassword();
  }

  boolean requireOldPassword() {
    // An unset expression means no old password is required; otherwise the expression result is
    // cast to Boolean.
    if(getConfig().getRequireOldPassword() == null){
      return false;
    }
    return (Boolean) getConfig().getRequireOldPassword().invoke(this);
  }
}
