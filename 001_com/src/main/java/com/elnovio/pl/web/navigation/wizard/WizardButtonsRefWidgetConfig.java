/*
 * Configures the wizard buttons reference widget, which holds an optional pick-value expression, a
 * default-button choice and cancel and finish shortcut strings. When types are populated, the
 * pick-value expression is resolved against the symbol table, and the resolved type becomes the
 * expression's declared return type. Verification then checks the kind of parent this element sits
 * in. If a pick value exists and an enclosing LocationConfig is found, that location checks the
 * resolved pick type against its return type. Type population must therefore run before
 * verification, because verifyPickValue reads _pickType.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.types.DefaultButtonType;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.screen.ScreenRefWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

public class WizardButtonsRefWidgetConfig extends WidgetConfig {
  /**
   * Declared as returning Object until onPopulateTypes replaces the return type with the resolved
   * one.
   */
  private NoArgExpression _pickValue = new NoArgExpression(this, "pickValue", "Object");
  /**
   * Assigned only in onPopulateTypes, and only when a pick value expression exists; otherwise it
   * stays null.
   */
  private LazyType _pickType;
  private DefaultButtonType _defaultButton;

  private String cancelShortcut;
  private String finishShortcut;

  public BaseMethodCall getPickValue() {
    return _pickValue.get();
  }

  public void setPickValue(String pickValue) {
    _pickValue.set(pickValue);
  }

  public DefaultButtonType getDefaultButton() {
    return _defaultButton;
  }

  public void setDefaultButton(DefaultButtonType defaultButton) {
    _defaultButton = defaultButton;
  }

  public IType getPickType() {
    // Yields null when there is no pick value or before types have been populated.
    return _pickType == null ? null : _pickType.get();
  }

  public String getCancelShortcut() {
    return cancelShortcut;
  }

  public void setCancelShortcut(String cancelShortcut) {
    this.cancelShortcut = cancelShortcut;
  }

  public String getFinishShortcut() {
    return finishShortcut;
  }

  public void setFinishShortcut(String finishShortcut) {
    this.finishShortcut = finishShortcut;
  }

  @Override
  protected void onPopulateTypes(StandardSymbolTable table) {
    super.onPopulateTypes(table);
    BaseMethodCall pickValueExpr = _pickValue.get();
    if (pickValueExpr != null) {
      _pickType = pickValueExpr.resolveType(table);
      // Records the resolved type's name as the return type, so the pick value is no longer typed
      // as plain Object.
      _pickValue.setReturnType(_pickType.getNameFromType());
    }
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);

    PCFElementConfig parent = getParent();
    // A missing parent passes; otherwise the parent must be a location, a screen ref or a toolbar
    // widget, or an error is recorded.
    if (parent != null && (!(parent instanceof LocationConfig) &&
            !(parent instanceof ScreenRefWidgetConfig) &&
            !(parent instanceof ToolbarWidgetConfig))) {
      context.addError(this, "cannot be added to \"" + parent + "\", only to a Location or ScreenRef", null);
    }

    // Runs even when the parent check above has already added an error.
    verifyPickValue(context);
  }

  private void verifyPickValue(PCFVerificationContextImpl context) {
    BaseMethodCall pickValue = getPickValue();
    if (pickValue != null) {
      LocationConfig location = PCFElementConfigFindUtil.findAncestor(this, LocationConfig.class);
      if (location != null) {
        // Depends on _pickType having been set by onPopulateTypes for this same non-null pick
        // value.
        location.verifyPickValueTypeMatchesReturnType(context, _pickType.get(), this, false);
      }
    }
  }
}
