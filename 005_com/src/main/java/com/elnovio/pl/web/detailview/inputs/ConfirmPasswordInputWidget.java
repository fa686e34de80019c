/*
 * Validates a password-change input made of child value widgets for the new password, its
 * confirmation and, when configured, the current password. onValidate reads the current values as
 * strings and passes them, with the page's message context, to addValidationErrors. That method
 * adds one request-validation error for each rule broken rather than stopping at the first. The
 * current password is hashed and compared with the stored credential of the current user, and the
 * length rules come from PasswordRestrictions. After a length or blank failure, the password and
 * confirmation fields are emptied.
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

/**
 *  ConfirmPasswordInputWidget validates the value widgets associated with a password value i.e.
 *  it compares password and confirm password input, applies password length restrictions to the password,
 *  and checks the user-entered old password.
 */
public class ConfirmPasswordInputWidget<T extends ConfirmPasswordInputWidgetConfig> extends InputWidget<T> {

  public ConfirmPasswordInputWidget(T config) {
    super(config);
  }

  @Override
  protected void onValidate(Boolean parentEditable) {
    String password = getPassword().getCurrentValueAsString();
    String confirm = getConfirm().getCurrentValueAsString();
    // When the old password is not required, an empty string is passed; addValidationErrors reads
    // it only when requireOldPassword is true.
    String oldPassword = requireOldPassword() ? getOldPassword().getCurrentValueAsString() : "";
    WebMessageContext webMessageContext = getLocation().getWebMessageContext();
    addValidationErrors(password, confirm, oldPassword, webMessageContext);
  }

  /**
   * Child widgets are looked up by the fixed ids in ConfirmPasswordInputWidgetConfig and cast to
   * ValueWidget.
   */
  private ValueWidget getPassword() {
    return (ValueWidget) findElementById(ConfirmPasswordInputWidgetConfig.PASSWORD_WIDGET_ID);
  }

  private ValueWidget getConfirm() {
    return (ValueWidget) findElementById(ConfirmPasswordInputWidgetConfig.CONFIRM_WIDGET_ID);
  }

  private ValueWidget getOldPassword() {
    return (ValueWidget) findElementById(ConfirmPasswordInputWidgetConfig.OLDPASSWORD_WIDGET_ID);
  }

  void addValidationErrors(String password, String confirm, String oldPassword, WebMessageContext webMessageContext) {
    //check for mismatches between password and confirmation
    if (!ObjectUtils.equals(password, confirm)) {
      webMessageContext.addMessage(new WebMessage(this,
              WebMessage.Severity.REQUEST_VALIDATION_ERROR,
              DisplayKey.get("Java.Admin.User.PASSWORDMMEX")));
    }

    //check the new password for length restrictions
    if (StringUtils.isNotBlank(password)) {

      // The current password is checked only when a non-blank new password was entered.
      if (requireOldPassword()) {

        //check the user-entered old password for match w/ DB
        String oldPasswdFromDb = getDatabasePassword();
        String enteredHashedPassword = CryptUtil.getSharedInstance().hashPasswordString(oldPassword);
        // The comparison is on hashed strings, so the stored credential holds the value produced
        // by the same CryptUtil hashing.
        if (!oldPasswdFromDb.equals(enteredHashedPassword)) {
          webMessageContext.addMessage(new WebMessage(this,
                  WebMessage.Severity.REQUEST_VALIDATION_ERROR,
                  DisplayKey.get("Java.Admin.User.CurrentPasswordIncorrect")));
        }
      }

      PasswordRestrictions restrictions = new PasswordRestrictions();
      try {
        restrictions.checkPasswordValidity(password.toCharArray());
      } catch (InvalidPasswordException e) {
        com.elnovio.pl.system.locale.DisplayKey errKey;
        // Any InvalidPasswordException that does not report too short is reported as too long.
        // Both messages receive the minimum length and the max-length string as their two
        // arguments.
        if (e.isTooShort()){
          errKey = new com.elnovio.pl.system.locale.DisplayKey("Java.Admin.User.PasswordTooShort");
        } else {
          errKey = new com.elnovio.pl.system.locale.DisplayKey("Java.Admin.User.PasswordTooLong");
        }
        String errString = DisplayKey.get(errKey.getTag(), new String[]{Integer.toString(restrictions.getMinLength()),
                restrictions.getMaxLengthString()});
        webMessageContext.addMessage(new WebMessage(this,
                WebMessage.Severity.REQUEST_VALIDATION_ERROR,
                errString));    //display the error message
        clearPasswordFieldsOnWidget();
      }
    } else if (!StringUtils.isEmpty(password)) {
      webMessageContext.addMessage(new WebMessage(this,
              WebMessage.Severity.REQUEST_VALIDATION_ERROR,
              DisplayKey.get("Java.Admin.User.PasswordEmpty")));    //prevent empty passwords
      clearPasswordFieldsOnWidget();
    }
  }

  /**
   * Clears entered values associated with the ConfirmPasswordInputWidget value widgets
   */
  void clearPasswordFieldsOnWidget() {
    // Only the new and confirmation values are reset; the old-password field keeps its entry.
    getPassword().setValueFromRequest("", null);
    getConfirm().setValueFromRequest("", null);
  }

  String getDatabasePassword() {
    return PLDependencies.getCommonDependencies().getCurrentUser().getCredential().getPassword();
  }

  boolean requireOldPassword() {
    // A missing handle means the old password is not asked for. Otherwise the configured
    // expression is evaluated against this widget on every call.
    if (getConfig().getRequireOldPassword() == null) {
      return false;
    }
    Boolean requireOldPassword = (Boolean) ((ConfirmPasswordInputWidgetConfig) getConfig()).getRequireOldPassword().invoke(this);
    return requireOldPassword;
  }

}
