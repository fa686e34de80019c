/*
 * Declares the contract for a widget configuration that acts on the checked rows of an iterator,
 * and a helper class that holds the three alternative action attributes: a per-row statement, an
 * all-rows statement and a pick-value expression. Before compilation the helper types the
 * attributes' arguments from the iterator's element, and later it verifies them. The helper casts
 * the wrapped configuration to PCFElementConfig, so any implementation must be both types. Each
 * setter also installs the shared CheckedValuesActionListener as the widget's action.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.config.codegen.method.OneArgStatement;
import com.elnovio.pl.web.config.codegen.method.TwoArgStatement;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.widget.Widget;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Map;

public interface CheckedValuesActionConfig {
  /**
   * Argument name for the typed array of checked row values that allCheckedRowsAction and
   * pickValue receive.
   */
  public static final String CHECKED_VALUES = "CheckedValues";
  /**
   * Argument name for the java.util.Map that allCheckedRowsAction can fill with errors, keyed by
   * row value.
   */
  public static final String CHECKED_VALUES_ERRORS = "CheckedValuesErrors";

  void setAction(ActionListener action);

  ActionListener getActionListener();

  BaseMethodCall getAllCheckedRowsAction();

  void setAllCheckedRowsAction(String allCheckedRowsAction);

  BaseMethodCall getCheckedRowAction();

  void setCheckedRowAction(String action);

  BaseMethodCall getPickValue();

  void setPickValue(String pickValue);

  String getIterator();

  String getIteratorElementName();

  IType getElementType();

  void verifyPickValueInSecondPassVerify(PCFVerificationContext context, Widget widget);

  void verifyActionIsSpecified(PCFVerificationContext context);

  class CheckedValuesAttributesConfigImpl {

    /**
     * One listener instance is handed to every configuration that sets any of the three actions.
     */
    private static final CheckedValuesActionListener ACTION_LISTENER = new CheckedValuesActionListener();
    private final OneArgStatement _checkedRowAction;
    private final TwoArgStatement _allCheckedRowsAction;
    private final OneArgExpression _pickValue;
    private CheckedValuesActionConfig _widgetConfig;

    /**
     * The casts here throw ClassCastException unless the config is also a PCFElementConfig. The
     * defaults (argument "VALUE" of type Object, Object[] plus Map, and Object) stand until
     * onPreCompile renames and retypes them.
     */
    public CheckedValuesAttributesConfigImpl(CheckedValuesActionConfig checkedValuesWidgetConfig) {
      _widgetConfig = checkedValuesWidgetConfig;
      PCFElementConfig elementConfig = (PCFElementConfig) checkedValuesWidgetConfig;
      _checkedRowAction = new OneArgStatement(elementConfig, "checkedRowAction", "VALUE", "Object");
      _allCheckedRowsAction = new TwoArgStatement(elementConfig, "allCheckedRowsAction",
          CHECKED_VALUES, "Object[]",CHECKED_VALUES_ERRORS,"java.util.Map");
      _pickValue = new OneArgExpression(elementConfig, "pickValue", "Object");
    }

    /**
     * Retypes the arguments from the iterator. For an element type Foo, checkedRowAction takes a
     * Foo named after the iterator element, allCheckedRowsAction takes Foo[] and Map, and
     * pickValue takes Foo[] named CheckedValues. With no element type, only pickValue is switched
     * to the error type, and the other two keep their Object-typed defaults.
     */
    public void onPreCompile() {
      String iteratorElementName = _widgetConfig.getIteratorElementName();
      IType iteratorElementType = _widgetConfig.getElementType();


      _checkedRowAction.setArgName(iteratorElementName);
      _allCheckedRowsAction.setArgNames(CHECKED_VALUES,CHECKED_VALUES_ERRORS);
      _pickValue.setArgName(CHECKED_VALUES);

      if (iteratorElementType != null) {
        _checkedRowAction.setArgType(iteratorElementType.getName());
        _allCheckedRowsAction.setArgTypes(iteratorElementType.getArrayType().getName(),
                TypeSystem.get(Map.class).getName());
        _pickValue.setArgType(iteratorElementType.getArrayType().getName());
      } else {
        // Tell the compiler to use an error type for these expressions
        _pickValue.setArgType("ErrorType");
      }
    }

    /**
     * Checks the pick expression's resolved type against the return type of the widget's location.
     * It does nothing when no pickValue is set or the widget has no location.
     */
    public void verifyPickValueInSecondPassVerify(PCFVerificationContext context, Widget widget) {
      final BaseMethodCall pickValueExpr = getPickValue();
      if (pickValueExpr != null) {
        Location location = widget.getLocation();
        if (location != null) {
          location.verifyPickValueTypeMatchesReturnType(context, pickValueExpr.resolveType(null).get(), widget, true);
        }
      }
    }

    public void verifyActionIsSpecified(PCFVerificationContext context) {
      // should be one of these three
      if (getAllCheckedRowsAction() == null && getCheckedRowAction() == null && getPickValue() == null) {
        // A single error is reported at most, and only when all three attributes are empty.
        context.addError((PCFElementConfig) _widgetConfig, "One of 'pickValue', 'checkedRowAction', 'allCheckedRowsAction' must be specified.", 0, null);
      }
    }

    /**
     * Expects that no listener has been set yet, so with assertions enabled, calling a second
     * setter on the same config trips this assert.
     */
    private void setupActionListener() {
      assert _widgetConfig.getActionListener() == null;
      _widgetConfig.setAction(ACTION_LISTENER);
    }


    public BaseMethodCall getAllCheckedRowsAction() {
      return _allCheckedRowsAction.get();
    }

    public void setAllCheckedRowsAction(String allCheckedRowsAction) {
      _allCheckedRowsAction.set(allCheckedRowsAction);
      setupActionListener();
    }

    public BaseMethodCall getCheckedRowAction() {
      return _checkedRowAction.get();
    }

    public void setCheckedRowAction(String checkedRowAction) {
      _checkedRowAction.set(checkedRowAction);
      setupActionListener();
    }

    public BaseMethodCall getPickValue(){
      return _pickValue.get();
    }

    public void setPickValue(String pickValue) {
      _pickValue.set(pickValue);
      setupActionListener();
    }
  }
}
