/*
 * Turns a parameter's declared constraint settings into a list of ConstraintValidator objects,
 * checking each setting against the parameter's JSON type and Java element type. A setting that
 * does not fit its type, or has a bad value, gets no validator; error() records an issue on the
 * shared JsonValidationResult instead, and the subclass's errorLocations and messagePrefix supply
 * where the issue points and its first message parameter. For array parameters, the subclass's
 * buildItemValidators supplies per-item validators, which are wrapped in one
 * ArrayConstraintValidator.
 */
package com.elnovio.pl.rest.dispatch.parameters.constraints;

import com.elnovio.pl.json.converters.JsonDataConverter;
import com.elnovio.pl.json.schema.DefaultValueConverter;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.JavaTypes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Builds a List of applicable {@link com.elnovio.pl.rest.dispatch.parameters.constraints.ConstraintValidator} objects
 * for a given data type and a set of constraints defined for a parameter.
 * <p/>
 * Problems with the constraint definitions are recorded as issues on the supplied validation result.
 */
public abstract class ConstraintValidatorFactoryBase {

  /**
   * Used to record problems with the definition of parameter constraints.
   */
  @NotNull
  private JsonValidationResult _validationResult;

  @NonNls
  public static final String BUNDLE = "locale.display";

  /**
   * Every error() call adds to this one result for the factory's lifetime, so it gathers the
   * issues of all constraints built by this instance.
   */
  public ConstraintValidatorFactoryBase(@NotNull JsonValidationResult validationResult) {
    _validationResult = validationResult;
  }

  /**
   * Each constraint is checked on its own, so a bad setting drops only its own validator and the
   * others are still built. A null argument means the constraint is not set, and an empty list
   * comes back when nothing applies.
   */
  protected List<? extends ConstraintValidator> buildConstraintValidators(Boolean exclusiveMaximum, Boolean exclusiveMinimum,
                                                                          Integer maxItems, Integer maxLength,
                                                                          BigDecimal maximum, Integer minItems, Integer minLength,
                                                                          BigDecimal minimum, BigDecimal multipleOf,
                                                                          String pattern, Boolean uniqueItems,
                                                                          List<Object> enumValues, NativeJsonType jsonType,
                                                                          IType elementType,
                                                                          FormattedJsonType formattedJsonType,
                                                                          JsonDataConverter dataConverter) {
    List<ConstraintValidator> constraintValidators = new ArrayList<>();

    if (jsonType == NativeJsonType.array) {
      // For an array, the first type parameter of elementType is taken as the item type. An empty
      // item-validator list adds no wrapper.
      List<? extends ConstraintValidator> itemValidators = buildItemValidators(elementType.getTypeParameters()[0], formattedJsonType, dataConverter);
      if (!itemValidators.isEmpty()) {
        constraintValidators.add(new ArrayConstraintValidator(itemValidators));
      }
    }

    // Item counts apply only to arrays, and zero is accepted. Only a negative count is reported,
    // e.g. minItems -1 records MinItemsMustBePositive with -1 as a parameter.
    if (minItems != null) {
      if (jsonType == NativeJsonType.array) {
        if (minItems >= 0) {
          constraintValidators.add(new MinItemsConstraintValidator(minItems));
        } else {
          error("minItems", "Java.REST.Configuration.Validation.MinItemsMustBePositive", messagePrefix(), minItems);
        }
      } else {
        error("minItems", "Java.REST.Configuration.Validation.MinItemsOnlyAllowedOnArray", messagePrefix());
      }
    }
    if (maxItems != null) {
      if (jsonType == NativeJsonType.array) {
        if (maxItems >= 0) {
          constraintValidators.add(new MaxItemsConstraintValidator(maxItems));
        } else {
          error("maxItems", "Java.REST.Configuration.Validation.MaxItemsMustBePositive", messagePrefix(), maxItems);
        }
      } else {
        error("maxItems", "Java.REST.Configuration.Validation.MaxItemsOnlyAllowedOnArray", messagePrefix());
      }
    }
    // Only an explicit TRUE adds the check, so uniqueItems false or null on a non-array is not
    // reported.
    if (Boolean.TRUE.equals(uniqueItems)) {
      if (jsonType == NativeJsonType.array) {
        constraintValidators.add(new UniqueItemsConstraintValidator());
      } else {
        error("uniqueItems", "Java.REST.Configuration.Validation.UniqueItemsOnlyAllowedOnArray", messagePrefix());
      }
    }

    // The bound is converted to the exact element type, and a lossy conversion shows up as
    // ArithmeticException. For example, minimum 2.5 on an Integer parameter records
    // MinimumValueHasWrongType with 2.5 and the type's relative name. A null exclusiveMinimum
    // counts as inclusive.
    if (minimum != null) {
      if (JavaTypes.NUMBER().isAssignableFrom(elementType)) {
        try {
          constraintValidators.add(
            new MinConstraintValidator(convertBigDecimalToTargetType(minimum, elementType), Boolean.TRUE.equals(exclusiveMinimum)));
        } catch (ArithmeticException e) {
          error("minimum", "Java.REST.Configuration.Validation.MinimumValueHasWrongType", messagePrefix(), minimum, elementType.getRelativeName());
        }
      } else {
        error("minimum", "Java.REST.Configuration.Validation.MinimumOnlyAllowedOnNumericParameters", messagePrefix());
      }
    }
    if (maximum != null) {
      if (JavaTypes.NUMBER().isAssignableFrom(elementType)) {
        try {
          constraintValidators.add(
            new MaxConstraintValidator(convertBigDecimalToTargetType(maximum, elementType), Boolean.TRUE.equals(exclusiveMaximum)));
        } catch (ArithmeticException e) {
          error("maximum", "Java.REST.Configuration.Validation.MaximumValueHasWrongType", messagePrefix(), maximum, elementType.getRelativeName());
        }
      } else {
        error("maximum", "Java.REST.Configuration.Validation.MaximumOnlyAllowedOnNumericParameters", messagePrefix());
      }
    }
    if (multipleOf != null) {
      if (JavaTypes.NUMBER().isAssignableFrom(elementType)) {
        // Zero and negative values are rejected before any conversion, e.g. multipleOf 0 records
        // MultipleOfMustBePositive.
        if (multipleOf.compareTo(BigDecimal.ZERO) > 0) {
          try {
            constraintValidators.add(new MultipleOfConstraintValidator(convertBigDecimalToTargetType(multipleOf, elementType)));
          } catch (ArithmeticException e) {
            error("multipleOf", "Java.REST.Configuration.Validation.MultipleOfValueHasWrongType", messagePrefix(), multipleOf, elementType.getRelativeName());
          }
        } else {
          error("multipleOf", "Java.REST.Configuration.Validation.MultipleOfMustBePositive", messagePrefix(), multipleOf);
        }
      } else {
        error("multipleOf", "Java.REST.Configuration.Validation.MultipleOfOnlyAllowedOnNumericParameters", messagePrefix());
      }
    }
    // Length limits need the element type to equal String. As with item counts, zero is allowed
    // and only negatives are reported.
    if (minLength != null) {
      if (JavaTypes.STRING().equals(elementType)) {
        if (minLength >= 0) {
          constraintValidators.add(new MinLengthConstraintValidator(minLength));
        } else {
          error("minLength", "Java.REST.Configuration.Validation.MinLengthMustBePositive", messagePrefix(), minLength);
        }
      } else {
        error("minLength", "Java.REST.Configuration.Validation.MinLengthOnlyAllowedOnString", messagePrefix());
      }
    }
    if (maxLength != null) {
      if (JavaTypes.STRING().equals(elementType)) {
        if (maxLength >= 0) {
          constraintValidators.add(new MaxLengthConstraintValidator(maxLength));
        } else {
          error("maxLength", "Java.REST.Configuration.Validation.MaxLengthMustBePositive", messagePrefix(), maxLength);
        }
      } else {
        error("maxLength", "Java.REST.Configuration.Validation.MaxLengthOnlyAllowedOnString", messagePrefix());
      }
    }
    if (pattern != null) {
      if (JavaTypes.STRING().equals(elementType)) {
        // A PatternSyntaxException thrown while building the validator is recorded with the
        // parser's message instead of propagating.
        try {
          constraintValidators.add(new PatternConstraintValidator(pattern));
        } catch (PatternSyntaxException e) {
          error("pattern", "Java.REST.Configuration.Validation.PatternSyntaxException", messagePrefix(), pattern, e.getMessage());
        }
      } else {
        error("pattern", "Java.REST.Configuration.Validation.PatternOnlyAllowedOnString", messagePrefix());
      }
    }

    // Enum lists are ignored on array and object parameters. A null list means unset, while an
    // empty one is reported.
    if ((enumValues != null) && (jsonType != NativeJsonType.array) && (jsonType != NativeJsonType.object)) {
      // If we ever add support for using enums for object types, we need to make sure that we check for duplicate values
      // by taking the JsonConverter into account, as it may resolve to the same value on the a server.

      if (enumValues.isEmpty()) {
        error("enum", "Java.REST.Configuration.Validation.EmptyEnumProperty", messagePrefix());
      } else {
        Set<Object> convertedValues = convertEnumValues(enumValues, formattedJsonType, dataConverter);
        // The validator is added only when every raw value converted to a distinct non-null value.
        // For example, "a", "b", "a" gives a set of 2, which does not match 3, so no enum check is
        // added and a uniqueness issue is recorded. A null dataConverter also leaves the set empty
        // and skips the check.
        if (convertedValues.size() == enumValues.size()) {
          constraintValidators.add(new EnumConstraintValidator(convertedValues, enumValues));
        }
      }
    }

    return constraintValidators;
  }

  /**
   * Integer, Long and BigInteger use the exact conversions, which throw ArithmeticException on a
   * fraction or an out-of-range value, e.g. 3000000000 for Integer. Float and double never throw
   * and may round. Any other target type, such as Short, throws UnsupportedOperationException,
   * which the callers do not catch.
   */
  private Number convertBigDecimalToTargetType(BigDecimal bd, IType targetType) {
    if (JavaTypes.BIG_DECIMAL().equals(targetType)) {
      return bd;
    } else if (JavaTypes.BIG_INTEGER().equals(targetType)) {
      return bd.toBigIntegerExact(); // Throws ArithmeticException if there is a fractional part
    } else if (JavaTypes.INTEGER().equals(targetType)) {
      return bd.intValueExact();    // Throws ArithmeticException on a fractional part or overflow
    } else if (JavaTypes.LONG().equals(targetType)) {
      return bd.longValueExact();   // Throws ArithmeticException on a fractional part or overflow
    } else if (JavaTypes.FLOAT().equals(targetType)) {
      return bd.floatValue();
    } else if (JavaTypes.DOUBLE().equals(targetType)) {
      return bd.doubleValue();
    } else {
      throw new UnsupportedOperationException("Unexpected type " + targetType);
    }
  }

  /**
   * Values that convert to null are left out silently. Each repeat of an already-converted value
   * records EnumValuesMustBeUnique and names the raw value.
   */
  private Set<Object> convertEnumValues(List<Object> originalEnumValues, FormattedJsonType formattedType, JsonDataConverter dataConverter) {
    if (dataConverter == null) {
      return Collections.emptySet();
    }
    Set<Object> convertedValues = new HashSet<>();
    for (Object enumValue : originalEnumValues) {
      Object convertedValue = convertSingleValue(enumValue, formattedType, dataConverter);
      if (convertedValue != null) {
        if (!convertedValues.add(convertedValue)) {
          error("enum", "Java.REST.Configuration.Validation.EnumValuesMustBeUnique", messagePrefix(), enumValue.toString());
        }
      }
    }
    return convertedValues;
  }

  /**
   * The callback records BadEnumValueType, with the value and type, on the same result whenever
   * DefaultValueConverter reports a bad value.
   */
  private Object convertSingleValue(Object rawValue, FormattedJsonType formattedType, JsonDataConverter dataConverter) {
    return DefaultValueConverter.convertRawValueToRuntimeValue(rawValue, dataConverter, formattedType,
                                                               (value, type) -> error("enum",
                                                                                      "Java.REST.Configuration.Validation.BadEnumValueType",
                                                                                      messagePrefix(), value, type));
  }

  /**
   * Issues always have Error severity, and every caller passes messagePrefix() as the first
   * message parameter.
   */
  private void error(String propertyName, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageParameters) {
    _validationResult.addIssue(new JsonValidationIssue(errorLocations(propertyName), JsonValidationIssueSeverity.Error, messageKey,
                                                       messageParameters));
  }

  /**
   * Gives the location(s) attached to an issue about the named property, such as "minItems" or
   * "enum".
   */
  protected abstract List<JsonLocation> errorLocations(String propertyName);

  protected abstract String messagePrefix();

  /**
   * Called only for array parameters, with the item type. An empty result adds no item checks.
   */
  protected abstract List<? extends ConstraintValidator> buildItemValidators(IType elementType, FormattedJsonType formattedJsonType, JsonDataConverter dataConverter);
}
