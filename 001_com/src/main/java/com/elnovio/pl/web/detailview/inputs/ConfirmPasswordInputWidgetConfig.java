/*
 * Configures a compound password input that, at precompile time, expands into three child inputs:
 * an old-password entry, the new password and a confirmation entry. All three are bound to this
 * input's value expression and share its row and column sizes and its required flag. Setters store
 * attribute text either as raw strings or inside no-arg expressions, which the getters return as
 * method calls. Verification, run once types are populated, demands an old-password label unless
 * the require-old-password expression is absent or the literal false. The new-password child's
 * value widget config is kept so that lookups of the password validation attribute resolve against
 * it.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethod;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.value.PasswordValueWidget;
import com.elnovio.pl.web.value.PasswordValueWidgetConfig;
import com.elnovio.pl.web.value.TextValueWidget;
import com.elnovio.pl.web.value.TextValueWidgetConfig;

public class ConfirmPasswordInputWidgetConfig extends InputWidgetConfig
{
  /**
   * Ids given to the three generated children; each child is marked implicit right after its id is
   * set, and only the new-password id is public.
   */
  static final String OLDPASSWORD_INPUT_WIDGET_ID = "OldPasswordInputWidget";
  public static final String PASSWORD_INPUT_WIDGET_ID = "PasswordInputWidget";
  static final String CONFIRM_INPUT_WIDGET_ID = "ConfirmInputWidget";
  
  /**
   * Each holder is created with this config as owner plus its attribute name; requireOldPassword
   * is treated as a boolean expression, the two labels as objects.
   */
  private NoArgExpression _confirmLabel = new NoArgExpressionAsObject(this, "confirmLabel");
  private NoArgExpression _requireOldPassword = new NoArgExpressionAsBoolean(this, "requireOldPassword");
  private NoArgExpression _oldPasswordLabel = new NoArgExpressionAsObject(this, "oldPasswordLabel");
  private String _passwordValidationExpression;
  /**
   * Default size of 1 row by 30 columns; these values are copied into each child value widget
   * during precompile, so setters called afterwards do not reach the children.
   */
  private int _numRows = 1;
  private int _numCols = 30;
  
  /**
   * Assigned only in createNewPasswordWidget, and getMethod dereferences it, so looking up
   * passwordValidationExpression requires onPrecompile to have run first.
   */
  private PasswordValueWidgetConfig _passwordValueWidget;
  
  public void setConfirmLabel(String confirmLabel)
  {
    _confirmLabel.set(confirmLabel);
  }
  
  public void setRequireOldPassword(String requireOldPassword)
  {
    _requireOldPassword.set(requireOldPassword);
  }

  public void setOldPasswordLabel(String oldPasswordLabel)
  {
    _oldPasswordLabel.set(oldPasswordLabel);
  }

  public void setPasswordValidationExpression(String passwordValidationExpression)
  {
    _passwordValidationExpression = passwordValidationExpression;
  }
  
  public void setNumRows(int numRows)
  {
    _numRows = numRows;
  }

  public void setNumCols(int numCols)
  {
    _numCols = numCols;
  }
  
  /**
   * The parent precompiles first, then the children are added in the fixed order old, new,
   * confirm, which is the order addChild receives them.
   */
  protected void onPrecompile()
  {
    super.onPrecompile();
    createOldPasswordWidget();
    createNewPasswordWidget();
    createNewPasswordConfirmWidget();
  }
  
  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context)
  {
    super.onVerifyWithTypesPopulated(context);
    
    BaseMethodCall requireOldExpr = getRequireOldPassword();
    // Only the exact code string "false" switches the check off, and so does an unset attribute
    // (null). Any other expression, even a runtime condition, makes oldPasswordLabel required.
    if (requireOldExpr != null && !"false".equals(requireOldExpr.getCodeString()))
    {
      if (getOldPasswordLabel() == null)
      {
        context.addError(this, "Attribute 'oldPasswordLabel' is required when 'requireOldPassword' is true", null);
      }
    }
  }
  
  private void createOldPasswordWidget()
  {
    TextValueWidgetConfig valueWidgetConfig = new TextValueWidgetConfig();
    InputWidgetConfig oldConfig = new InputWidgetConfig(TextValueWidget.class, valueWidgetConfig);
    oldConfig.setFileNameAndLineNumber(getFileAndLineNumber());
    valueWidgetConfig.setFileNameAndLineNumber(getFileAndLineNumber());
    valueWidgetConfig.setEditable("true");
    oldConfig.setId(OLDPASSWORD_INPUT_WIDGET_ID);
    oldConfig.markImplicitId();
    oldConfig.setValueWidgetClass("PasswordValue");
    valueWidgetConfig.setNumRows(getNumRows());
    valueWidgetConfig.setNumCols(getNumCols());
    oldConfig.setLabel(getOldPasswordLabel());
    // All three children bind to this input's own value expression.
    oldConfig.setValue(getValueExpression());
    // The required flag is copied from this input's own value widget config, so all three children
    // agree on it.
    oldConfig.getValueWidgetConfig().setRequired(getValueWidgetConfig().getRequired());
    oldConfig.setEditable("true");
    // The old-password child's visibility is the requireOldPassword expression itself, so it is
    // shown only when that expression holds.
    oldConfig.setVisible(getRequireOldPassword());
    oldConfig.setElementClass(InputWidget.class);
    addChild(oldConfig);
  }
  
  private void createNewPasswordWidget()
  {
    // Kept in a field so that getMethod can resolve the password validation attribute against this
    // config.
    _passwordValueWidget = new PasswordValueWidgetConfig();
    InputWidgetConfig passwordConfig = new InputWidgetConfig(PasswordValueWidget.class, _passwordValueWidget);
    passwordConfig.setFileNameAndLineNumber(getFileAndLineNumber());
    _passwordValueWidget.setFileNameAndLineNumber(getFileAndLineNumber());
    _passwordValueWidget.setEditable("true");
    passwordConfig.setId(PASSWORD_INPUT_WIDGET_ID);
    passwordConfig.markImplicitId();
    _passwordValueWidget.setNumRows(getNumRows());
    _passwordValueWidget.setNumCols(getNumCols());
    passwordConfig.setLabel(getLabel());
    passwordConfig.setValue(getValueExpression());
    passwordConfig.getValueWidgetConfig().setRequired(getValueWidgetConfig().getRequired());
    passwordConfig.setValueWidgetClass("PasswordValue");
    passwordConfig.setEditable("true");
    // the model validation expression goes on the value widget
    passwordConfig.getValueWidgetConfig().setValidationExpression(getModelValidationExpression());
    // The request validation expression is copied from this input's value widget config, while the
    // password-specific expression below goes only onto the new-password value widget.
    passwordConfig.getValueWidgetConfig().setRequestValidationExpression(
        getValueWidgetConfig().getRequestValidationExpression());
    _passwordValueWidget.setPasswordValidationExpression(getPasswordValidationExpression());
    passwordConfig.setElementClass(InputWidget.class);
    addChild(passwordConfig);
  }
  
  private void  createNewPasswordConfirmWidget()
  {
    TextValueWidgetConfig valueWidgetConfig = new TextValueWidgetConfig();
    InputWidgetConfig confirmConfig = new InputWidgetConfig(TextValueWidget.class, valueWidgetConfig);
    confirmConfig.setFileNameAndLineNumber(getFileAndLineNumber());
    valueWidgetConfig.setFileNameAndLineNumber(getFileAndLineNumber());
    valueWidgetConfig.setEditable("true");
    confirmConfig.setId(CONFIRM_INPUT_WIDGET_ID);
    confirmConfig.markImplicitId();
    confirmConfig.setValueWidgetClass("PasswordValue");
    valueWidgetConfig.setNumRows(getNumRows());
    valueWidgetConfig.setNumCols(getNumCols());
    // The confirmation child takes its label from confirmLabel; no verification requires that
    // attribute.
    confirmConfig.setLabel(getConfirmLabel());
    confirmConfig.setValue(getValueExpression());
    confirmConfig.getValueWidgetConfig().setRequired(getValueWidgetConfig().getRequired());
    confirmConfig.setEditable("true");
    confirmConfig.setElementClass(InputWidget.class);
    addChild(confirmConfig);
  }
  
  /**
   * passwordValidationExpression is answered by the new-password value widget config, where
   * createNewPasswordWidget placed it; every other name falls through to the superclass.
   */
  public BaseMethod getMethod(String attributeName)
  {
    if (attributeName.equals("passwordValidationExpression"))
    {
      return _passwordValueWidget.getMethod(attributeName);
    }
    
    return super.getMethod(attributeName);
  }
  
  public BaseMethodCall getConfirmLabel()
  {
      return _confirmLabel.get();
  }
  
  public BaseMethodCall getRequireOldPassword()
  {
    return _requireOldPassword.get();
  }

  public BaseMethodCall getOldPasswordLabel()
  {
      return _oldPasswordLabel.get();
  }
  
  /**
   * Returned as the raw attribute text, not wrapped in an expression holder.
   */
  public String getPasswordValidationExpression()
  {
    return _passwordValidationExpression;
  }
  
  public int getNumRows()
  {
    return _numRows;
  }
  
  public int getNumCols()
  {
    return _numCols;
  }

}
