/*
 * Checks, when the configuration is verified, that a picker's pick location resolves to a location
 * whose return type fits the widget's value type. The pick location is written as a push
 * expression. getLocationKey parses that expression and loads the location's config. If the text
 * is not a simple push, it records an error and returns null, and each verify method then stops
 * quietly. The array check tests the whole array, hands single elements to verifyPickExpressions,
 * or sends conversion expressions to handleConversionCase. Every problem is reported through the
 * context rather than thrown.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.page.PopupConfig;
import com.elnovio.pl.web.navigation.wizard.PopupWizardConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.config.CommonServices;
import gw.lang.parser.exceptions.ParseIssue;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class handling pick locations and converted values.  This version
 * supports using the {@code pickLocation} attribute and relies on that API
 * for information about the pickLocation and returnType.
 */
public class PickerHelper {
  public static final String PICKED_VALUE_SYM = "PickedValue";

  /**
   * Returns true only when it adds an error. Popup and PopupWizard locations return false, and so
   * does a null location, which getLocationKey has either already reported or could not find as a
   * type.
   */
  public static boolean verifyPickLocationIsPopup(WidgetConfig widget, BaseMethodCall pickLocation, PCFVerificationContextImpl context) {
    String action;
    LocationConfig config;
    action = pickLocation.getCodeString();
    config = getLocationKey(action, context, widget);

    if (config == null || config instanceof PopupConfig || config instanceof PopupWizardConfig) {
      return false;
    } else {
      context.addError(widget, "pickLocation attribute is invalid, it must reference a Popup.", null);
      return true;
    }
    
  }

  /**
   * Verify that the pick expression is of the correct subtype of the given type.
   *
   * @param widget      - The widget associated with this pick expression
   * @param arrayValueType - The array type of expressions to check against. If conversion expression is present, use the array component type
   * @param pickLocation - the expression used to get the PickLocation for this picker
   * @param context     - location association
   */
  @SuppressWarnings({"SameParameterValue"})
  public static void verifyArrayPickExpressions(WidgetConfig widget,
                                                final IType arrayValueType,
                                                final BaseMethodCall conversionExpression,
                                                final BaseMethodCall pickLocation,
                                                final PCFVerificationContextImpl context) {
    // A null key means the push text was rejected, with an error already added, or it named no
    // loadable location, so nothing is left to check.
    final LocationConfig locKey = getLocationKey(pickLocation.getCodeString(), context, widget);
    if (locKey == null) {
      return;
    }
    final IType pickType = determinePickType(locKey);
    // The error names the widget's id, or its parent's id when the widget has none.
    if (pickType == null ) {
      String id = widget.getId();
      if ( id == null && widget.getParent() != null) {
        id = widget.getParent().getId();
      }
      context.addError(widget, "Location " + locKey + " must declare a return type to be picked from by " + id, null);
      return;
    }

    // Suppose the value type is an array of T. A location returning a single T with no conversion
    // is checked as one element against T. A location returning T[] must be assignable to the
    // whole array type. Any conversion expression goes to handleConversionCase.
    if (!pickType.isArray()) {
      if (conversionExpression == null) {
        //noinspection NullableProblems
        IType componentType = IteratorWidgetConfig.getComponentTypeFromIteratorDataType(arrayValueType);
        // When no component type can be derived, the error type is passed on instead of null.
        verifyPickExpressions(widget, componentType == null ? TypeSystem.getErrorType() : componentType, conversionExpression, pickLocation, context);
      }
      else {
        handleConversionCase(conversionExpression, widget, pickType, context, arrayValueType, locKey);
      }
    }
    else {
      if (conversionExpression == null) {
        if (!arrayValueType.isAssignableFrom(pickType)) {
          context.addError(widget, "Location " + locKey + " has type " + pickType + " which cannot be added into an array of type " + arrayValueType, null);
        }
      }
      else {
        handleConversionCase(conversionExpression, widget, pickType, context, arrayValueType, locKey);
      }
    }
  }

  /**
   * The conversion's return type decides the comparison. A non-array result is one element and is
   * compared with the array's component type, while an array result is compared with the whole
   * array type. verifyTypesComparable reports a mismatch by throwing ParseIssue, which is turned
   * into a widget error.
   */
  private static void handleConversionCase(BaseMethodCall conversionExpression, WidgetConfig widget, IType pickType, PCFVerificationContextImpl context, IType arrayValueType, LocationConfig locKey) {
    IType convertedType = conversionExpression != null
                          ? conversionExpression.getReturnType()
                          : pickType;
    try {
      if (!convertedType.isArray()) {
        IType componentType = IteratorWidgetConfig.getComponentTypeFromIteratorDataType(arrayValueType);
        CommonServices.getCoercionManager().verifyTypesComparable(componentType, convertedType, false);
      }
      else {
        CommonServices.getCoercionManager().verifyTypesComparable(arrayValueType, convertedType, false);
      }
    }
    catch (ParseIssue pe) {
      context.addError(widget, "After converting the type " + pickType + " from location " + locKey.getId() + " with the expression \"" + conversionExpression + "\" the type is " + convertedType + " which cannot be added to an array of type " + arrayValueType, null);
    }
  }

  public static void verifyPickExpressions(WidgetConfig config, final IType valueType, final BaseMethodCall conversionExpression,
                                           final BaseMethodCall pickLocation, final PCFVerificationContext context) {
    final LocationConfig locKey = getLocationKey(pickLocation.getCodeString(), context, config);
    if (locKey == null) {
      return;
    }
    IType pickType = determinePickType(locKey);
    if (pickType == null) {
      String msgStart = "The location " + locKey + " does not define a returnType, and " + config;
      if (conversionExpression == null) {
        context.addError(config, msgStart + " requires it to have returnType=\"" + valueType.getRelativeName() + "\"", 0, null);
      }
      else {
        context.addError(config, msgStart + " requires it to have type " + valueType.getRelativeName() + " after passing through the conversion expression \""
            + conversionExpression + "\"", 0, null);
      }
    }
    else {
      // With a conversion expression, its return type replaces the location's type, so the
      // location's own type is not compared.
      if (conversionExpression != null) {
        pickType = conversionExpression.getReturnType();
      }
      // Plain assignability or an allowed coercion is enough. For example, a location returning a
      // subtype of the value type passes through isAssignableFrom.
      if (!valueType.isAssignableFrom(pickType) && !CommonServices.getCoercionManager().canCoerce(valueType, pickType)) {
        String message = "The value of this picker is of type " + valueType;
        if (conversionExpression == null) {
          message += " but the location " + locKey + " has a returnType of " + pickType + "\n"
              + "\tYou can use a conversion expression to produce the correct value type.";
        }
        else {
          message += " but the conversion expression returns " + pickType + ".";
        }
        context.addError(config, message, 0, null);
      }
    }
  }

  /**
   * @return the PickLocation.getReturnType or ErrorType if no location found
   */
  private static IType determinePickType(LocationConfig config) {
    if (config == null) {
      return TypeSystem.getErrorType();
    }
    return config.getReturnType();
  }

  /**
   * Returns the error type when the action is not a simple push or names no loadable location. A
   * location without a return type yields null.
   */
  public static IType getPickExpressionType(WidgetConfig config, final String action, final PCFVerificationContext context) {
    LocationConfig loc = getLocationKey(action, context, config);
    if (loc == null) {
      return TypeSystem.getErrorType();
    }
    else {
      return determinePickType(loc);
    }
  }

  private static LocationConfig getLocationKey(final String action, final PCFVerificationContext context, WidgetConfig config) {
    // The whole action must match: a dot-free prefix, then ".push(" and arguments without
    // semicolons. "ClaimPopup.push(claim)" gives group 1 "ClaimPopup", while "a.b.push()" and
    // "X.push(a); Y.go()" fail with the simple-push error.
    Pattern pushPattern = Pattern.compile("([^.]*)\\.push\\([^;]*\\)");
    Matcher matchGroup = pushPattern.matcher(action);
    LocationConfig loc = null;
    if (!matchGroup.matches()) {
      context.addError(config, "The action for a pick widget must be a simple push", 0, null);
    }
    else {
      try {
        // Group 1 is appended to the PCF type prefix to name the location's type.
        IPCFType locationType = (IPCFType) TypeSystem.getByFullName(PCF2TypeLoader.PCF_FQN_PREFIX + "." + matchGroup.group(1));

        loc = (LocationConfig) locationType.getConfig();
      }
      catch (RuntimeException ex) {
        // Only a failure caused by ClassNotFoundException leaves loc null, with no error added.
        // Every other runtime failure propagates.
        if (!(ex.getCause() instanceof ClassNotFoundException)) {
          throw ex;
        }
      }
    }
    return loc;
  }

}
