/*
 * Checks whether a newer version of a JSON schema stays compatible with an older one, and records
 * each problem as an error or a warning on a BaseVersionComparison. The inherited comparator
 * drives the walk over types and properties and calls back into compareTypes, compareProperties
 * and the add/create hooks here. compareProperties first checks that both versions of a property
 * have the same kind (scalar, scalar array, object or object array) and then checks the
 * constraints. Every semantic check goes through compareConstraints, which uses the input and
 * output modes held in _comparisonModes to pick a pair of predicates and a display key. Semantic
 * checks run only when the inherited _allowWarnings flag is set, while structural mismatches are
 * always reported as errors.
 */
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.base.BaseVersionComparator;
import com.elnovio.pl.json.base.JsonBasePropertyImpl;
import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.base.JsonParseObjectLocation;
import com.elnovio.pl.rest.swagger.SchemaContextNamer;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.locale.DisplayKey;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Compares two versions of a JSON schema for compatibility. Structural incompatibilities are reported as
 * errors; constraint changes that are illegal for the selected input/output modes are reported as warnings.
 */
@SuppressWarnings("SimplifiableIfElseStatement")
public class SchemaVersionComparator extends BaseVersionComparator {

  /**
   * Static entry point that hands the schema, the modes and the loader to the inherited
   * compareBaseWithCombinedBases, typed to the schema implementation. The loader maps a name to a
   * JsonSchemaImpl, and any issues are reported into validationResult.
   */
  public static void compareSchemaWithCombinedSchemas(@NotNull final EnumSet<Mode> comparisonModes,
                                                      @NotNull final JsonSchemaImpl schema,
                                                      @NotNull final Function<String, JsonSchemaImpl> schemaLoader,
                                                      @NotNull final JsonValidationResult validationResult) {
    compareBaseWithCombinedBases(comparisonModes, schema, schemaLoader, validationResult);
  }

  /**
   * Takes only the comparison modes; every other setting comes from the base class defaults.
   */
  public SchemaVersionComparator(@NotNull final EnumSet<Mode> comparisonModes) {
    super(comparisonModes);
  }


  /**
   * Package-private constructor that passes the type filter and the combination flag unchanged to
   * the base class.
   */
  SchemaVersionComparator(@NotNull final EnumSet<Mode> comparisonModes,
                          @NotNull final Function<JsonBaseTypeImpl, Boolean> typeFilter,
                          final boolean combinationComparison) {
    super(comparisonModes, typeFilter, combinationComparison);
  }


  /**
   * Compare two types: when warnings are allowed, the required property lists are compared first,
   * then the structural checks of {@code BaseVersionComparator} are applied.
   */
  @Override
  protected void compareTypes(@NotNull final BaseVersionComparison comparison,
                              @NotNull final JsonBaseTypeImpl newerType,
                              @NotNull final JsonBaseTypeImpl olderType) {
    // Required lists are compared with changesAllowed false, so a single-mode warning uses the
    // Strict display key. The input predicate fires when the newer version requires a name the
    // older did not, for example older {a} and newer {a, b}. The output predicate fires when a
    // name is dropped, for example older {a, b} and newer {a}. Both types must be
    // JsonSchemaDefinitionImpl, or the cast fails.
    if (_allowWarnings) {
      // Semantic compatibility checks
      compareConstraints(comparison, newerType, olderType, false, true, "required",
              type -> ((JsonSchemaDefinitionImpl) type).getRequiredPropertyNames(),
              (newerRequiredProperties, olderRequiredProperties) ->
                      !olderRequiredProperties.containsAll(newerRequiredProperties),
              (newerRequiredProperties, olderRequiredProperties) ->
                      !newerRequiredProperties.containsAll(olderRequiredProperties));
    }
    // Structural compatibility checks
    super.compareTypes(comparison, newerType, olderType);
  }

  /**
   * Tells illegalNumericConstraintChange which direction counts as tightening: a raised lower
   * bound, a lowered upper bound, or a multipleOf that no longer divides the other one.
   */
  private enum NumericConstraintType {LOWER_BOUND, UPPER_BOUND, MULTIPLE_OF}

  @Override
  protected void compareProperties(@NotNull final JsonBasePropertyImpl newerBaseProperty,
                                   @NotNull final JsonBasePropertyImpl olderBaseProperty,
                                   @NotNull final BaseVersionComparison comparison) {
    // The base class supplies generic properties, and this comparator only works with schema
    // properties, so both casts must succeed.
    final JsonSchemaPropertyImpl newerProperty = (JsonSchemaPropertyImpl)newerBaseProperty;
    final JsonSchemaPropertyImpl olderProperty = (JsonSchemaPropertyImpl)olderBaseProperty;
    // The branch is chosen by the older property's kind. A newer property of any other kind gets a
    // single kind-mismatch error, and that branch runs no type or reference check.
    if(olderProperty.isScalar()) {
      if(newerProperty.isScalar()) {
        final FormattedJsonType newerFormattedType = newerProperty.getFormattedType();
        final FormattedJsonType olderFormattedType = olderProperty.getFormattedType();
        // If either formatted type is null, the scalar type comparison is skipped silently and no
        // issue is reported.
        if(newerFormattedType != null && olderFormattedType != null) {
          compareScalarTypes(newerProperty, newerFormattedType, olderFormattedType, comparison);
        }
      } else {
        comparison.addError(newerProperty.getLocation().getLocations(),
                "Java.Json.Schema.Comparison.NotBothScalarProperties",
                newerProperty.getSourceQualifiedName());
      }
    } else if(olderProperty.isScalarArray()) {
      if(newerProperty.isScalarArray()) {
        final JsonSchemaItemsImpl newerPropertyItems = newerProperty.getItems();
        final JsonSchemaItemsImpl olderPropertyItems = olderProperty.getItems();
        if(newerPropertyItems != null && olderPropertyItems != null) {
          // For scalar arrays, the required formatted types of the items are compared in the same
          // way as plain scalars.
          compareScalarTypes(newerProperty,
                  newerPropertyItems.getRequiredFormattedType(),
                  olderPropertyItems.getRequiredFormattedType(),
                  comparison);
          // These checks apply the item-level constraints of the array, which are separate from
          // the property-level constraints checked after the branch.
          if(_allowWarnings) { // Semantic compatibility checks
            compareAllConstraints(comparison, newerPropertyItems, olderPropertyItems,
                    e -> ((JsonSchemaItemsImpl) e).getConstraints());
          }
        }
      } else {
        comparison.addError(newerProperty.getLocation().getLocations(),
                "Java.Json.Schema.Comparison.NotBothScalarArrayProperties",
                newerProperty.getSourceQualifiedName());
      }
    } else if(olderProperty.isObject()) {
      if(newerProperty.isObject()) {
        // For object properties, the referenced definitions are compared, and the comparison is
        // skipped when both point to the same base-local reference.
        comparePropertyRefs(newerProperty, olderProperty, comparison);
      } else {
        comparison.addError(newerProperty.getLocation().getLocations(),
                "Java.Json.Schema.Comparison.NotBothObjectProperties",
                newerProperty.getSourceQualifiedName());
      }
    } else if(olderProperty.isObjectArray()) {
      if(newerProperty.isObjectArray()) {
        final JsonSchemaItemsImpl newerPropertyItems = newerProperty.getItems();
        final JsonSchemaItemsImpl olderPropertyItems = olderProperty.getItems();
        if(newerPropertyItems != null && olderPropertyItems != null) {
          // Object arrays compare the item references first and then the item constraints. Both
          // steps are skipped if either items element is null.
          compareItemRefs(newerPropertyItems, olderPropertyItems, comparison);
          if (_allowWarnings) { // Semantic compatibility checks
            compareAllConstraints(comparison, newerPropertyItems, olderPropertyItems,
                    e -> ((JsonSchemaItemsImpl) e).getConstraints());
          }
        }
      } else {
        comparison.addError(newerProperty.getLocation().getLocations(),
                "Java.Json.Schema.Comparison.NotBothObjectArrayProperties",
                newerProperty.getSourceQualifiedName());
      }
    } else {
      // Reached only when the older property has none of the four kinds; the newer property's kind
      // is not checked first.
      throw new IllegalStateException("Property " + olderProperty.getFullyQualifiedName() +
              " is not a scalar, scalar array, object, or object array");
    }

    // Property-level constraints run after the kind branch, even when that branch has already
    // added an error. The default value uses changesAllowed false and an output predicate that
    // always returns false. So any change to the default warns in INPUT or combined mode, and
    // never warns in OUTPUT-only mode.
    if(_allowWarnings) { // Semantic compatibility checks
      compareAllConstraints(comparison, newerProperty, olderProperty,
              e -> ((JsonSchemaPropertyImpl) e).getConstraints());
      compareConstraints(comparison, newerProperty, olderProperty, false, false, "default",
              p -> ((JsonSchemaPropertyImpl) p).getRawDefaultValue(),
              (newerDefaultValue, olderDefaultValue) -> !Objects.equals(newerDefaultValue, olderDefaultValue),
              (newerDefaultValue, olderDefaultValue) -> false);
    }
  }

  /**
   * The getter is applied separately for each constraint, so each one is read and judged on its
   * own. Warnings appear in the order of these calls.
   */
  private void compareAllConstraints(@NotNull final BaseVersionComparison comparison,
                                     @NotNull final BaseJsonParseObject newerElement,
                                     @NotNull final BaseJsonParseObject olderElement,
                                     @NotNull final Function<BaseJsonParseObject, JsonSchemaPropertyConstraints> getConstraints) {
    // readOnly, exclusiveMinimum and exclusiveMaximum count as tighter when they are switched on.
    compareBooleanConstraint(comparison, newerElement, olderElement,
            "readOnly", e -> getConstraints.apply(e).getReadOnly());
    compareBooleanConstraint(comparison, newerElement, olderElement,
            "exclusiveMinimum", e -> getConstraints.apply(e).getExclusiveMinimum());
    compareBooleanConstraint(comparison, newerElement, olderElement,
            "exclusiveMaximum", e -> getConstraints.apply(e).getExclusiveMaximum());

    // Minimums and minimum lengths are lower bounds, and maximums and maximum lengths are upper
    // bounds.
    compareNumericConstraints(comparison, newerElement, olderElement,
            "minimum", NumericConstraintType.LOWER_BOUND, e -> getConstraints.apply(e).getMinimum());
    compareNumericConstraints(comparison, newerElement, olderElement,
            "maximum", NumericConstraintType.UPPER_BOUND, e -> getConstraints.apply(e).getMaximum());
    compareNumericConstraints(comparison, newerElement, olderElement,
            "minLength", NumericConstraintType.LOWER_BOUND, e -> getConstraints.apply(e).getMinLength());
    compareNumericConstraints(comparison, newerElement, olderElement,
            "maxLength", NumericConstraintType.UPPER_BOUND, e -> getConstraints.apply(e).getMaxLength());
    // enum compares value sets, and pattern uses plain equality.
    compareEnumeratedConstraints(comparison, newerElement, olderElement,
            "enum", e -> getConstraints.apply(e).getEnumValues());
    compareGeneralConstraints(comparison, newerElement, olderElement,
            "pattern", e -> getConstraints.apply(e).getPattern());
    // multipleOf is cast to BigDecimal inside illegalNumericConstraintChange, so its getter must
    // return BigDecimal values.
    compareNumericConstraints(comparison, newerElement, olderElement,
            "multipleOf", NumericConstraintType.MULTIPLE_OF, e -> getConstraints.apply(e).getMultipleOf());
    compareNumericConstraints(comparison, newerElement, olderElement,
            "minItems", NumericConstraintType.LOWER_BOUND, e -> getConstraints.apply(e).getMinItems());
    compareNumericConstraints(comparison, newerElement, olderElement,
            "maxItems", NumericConstraintType.UPPER_BOUND, e -> getConstraints.apply(e).getMaxItems());
    compareBooleanConstraint(comparison, newerElement, olderElement,
            "uniqueItems", e -> getConstraints.apply(e).getUniqueItems());
    // x-gw-nullable is compared with inverse logic: in single-mode comparisons, turning it off is
    // judged the way turning an ordinary flag on would be.
    compareInverseBooleanConstraint(comparison, newerElement, olderElement,
            "x-gw-nullable", e -> getConstraints.apply(e).getXGwNullable());
  }

  /**
   * Boolean constraint where true is the more restrictive value.
   */
  private void compareBooleanConstraint(@NotNull final BaseVersionComparison comparison,
                                        @NotNull final BaseJsonParseObject newerProperty,
                                        @NotNull final BaseJsonParseObject olderProperty,
                                        @NotNull final String constraintName,
                                        @NotNull final Function<BaseJsonParseObject, Boolean> getBooleanConstraint) {
    compareBooleanConstraintHelper(comparison, newerProperty, olderProperty, false,
            constraintName, getBooleanConstraint);
  }

  /**
   * Boolean constraint where false is the more restrictive value. The only change from the plain
   * version is that the inverse flag passed to the helper is true.
   */
  private void compareInverseBooleanConstraint(@NotNull final BaseVersionComparison comparison,
                                               @NotNull final BaseJsonParseObject newerProperty,
                                               @NotNull final BaseJsonParseObject olderProperty,
                                               @NotNull final String constraintName,
                                               @NotNull final Function<BaseJsonParseObject, Boolean> getBooleanConstraint) {
    compareBooleanConstraintHelper(comparison, newerProperty, olderProperty, true,
            constraintName, getBooleanConstraint);
  }

  /**
   * Null means unset. The input predicate fires when the newer value is true and the older one is
   * null or false, for example readOnly going from null to true. The output predicate fires when a
   * set older value becomes null, or when the newer value is false and the older one is null or
   * true. With inverse set, a single mode swaps these predicates: x-gw-nullable going from true to
   * false is flagged under INPUT.
   */
  private void compareBooleanConstraintHelper(@NotNull final BaseVersionComparison comparison,
                                              @NotNull final BaseJsonParseObject newerProperty,
                                              @NotNull final BaseJsonParseObject olderProperty,
                                              final boolean inverse,
                                              @NotNull final String constraintName,
                                              @NotNull final Function<BaseJsonParseObject, Boolean> getBooleanConstraint) {
    compareConstraints(comparison, newerProperty, olderProperty, inverse, true, constraintName,
            getBooleanConstraint,
            (newerBooleanConstraint, olderBooleanConstraint) ->
                    newerBooleanConstraint != null && newerBooleanConstraint &&
                            (olderBooleanConstraint == null || !olderBooleanConstraint),
            (newerBooleanConstraint, olderBooleanConstraint) ->
                    newerBooleanConstraint == null ? olderBooleanConstraint != null :
                            !newerBooleanConstraint && (olderBooleanConstraint == null || olderBooleanConstraint));
  }

  /**
   * The input predicate fires when the newer value exists and either the older one is absent or
   * the newer one is tighter. The output predicate is the mirror: it fires when the older value
   * exists and the newer one is absent or looser. Example: minimum 5 to 10 gives LOWER_BOUND(10,
   * 5), and 10 > 5 makes it an illegal input change. The output call, LOWER_BOUND(5, 10), is
   * false.
   */
  private <CONSTRAINT extends Number & Comparable<CONSTRAINT>> void compareNumericConstraints(
          @NotNull final BaseVersionComparison comparison,
          @NotNull final BaseJsonParseObject newerProperty,
          @NotNull final BaseJsonParseObject olderProperty,
          @NotNull final String constraintName,
          @NotNull final NumericConstraintType numericConstraintType,
          @NotNull final Function<BaseJsonParseObject, CONSTRAINT> getNumericConstraint) {
    compareConstraints(comparison, newerProperty, olderProperty, false, true, constraintName,
            getNumericConstraint,
            (newerNumericConstraint, olderNumericConstraint) ->
                    newerNumericConstraint != null && (olderNumericConstraint == null ||
                            illegalNumericConstraintChange(numericConstraintType,
                                    newerNumericConstraint, olderNumericConstraint)),
            (newerNumericConstraint, olderNumericConstraint) ->
                    olderNumericConstraint != null && (newerNumericConstraint == null ||
                            illegalNumericConstraintChange(numericConstraintType,
                                    olderNumericConstraint, newerNumericConstraint)));
  }

  /**
   * Returns true when the left operand is stricter than the right one. Callers put the candidate
   * stricter value on the left: newer for input, older for output.
   */
  private <OPERAND extends Number & Comparable<OPERAND>> boolean illegalNumericConstraintChange(
          @NotNull final NumericConstraintType numericConstraintType,
          @NotNull final OPERAND leftOperand,
          @NotNull final OPERAND rightOperand) {
    switch (numericConstraintType) {
      case LOWER_BOUND: {
        // Example: minLength with left 3 and right 1 gives compareTo > 0, so the change is
        // illegal. Equal values are never flagged.
        return leftOperand.compareTo(rightOperand) > 0;
      }
      case UPPER_BOUND: {
        return leftOperand.compareTo(rightOperand) < 0;
      }
      case MULTIPLE_OF: {
        // The right value must be an exact multiple of the left value. Example: older 0.5 and
        // newer 2 give 0.5 remainder 2 = 0.5, which is flagged for input. Older 2 and newer 0.5
        // give 0 and are not flagged. compareTo ignores scale, so 0.00 counts as zero.
        return ((BigDecimal) rightOperand).remainder((BigDecimal) leftOperand).compareTo(BigDecimal.ZERO) != 0;
      }
      default: {
        // Cannot be reached with the three enum values; an unknown kind would be treated as
        // illegal.
        return true;
      }
    }
  }

  /**
   * The input predicate fires when the newer enum lacks a value the older one allowed, or when an
   * enum is newly added. For example, {A, B} to {A} is flagged for input. The output predicate
   * fires when the older enum lacks a newer value, or when the enum is removed. For example, {A,
   * B} to {A, B, C} is flagged for output. Membership is checked with the elements' equals.
   */
  private <VALUE> void compareEnumeratedConstraints(
          @NotNull final BaseVersionComparison comparison,
          @NotNull final BaseJsonParseObject newerElement,
          @NotNull final BaseJsonParseObject olderElement,
          @NotNull final String constraintName,
          @NotNull final Function<BaseJsonParseObject, Collection<VALUE>> getEnumeratedConstraint) {
    compareConstraints(comparison, newerElement, olderElement, false, true, constraintName,
            getEnumeratedConstraint,
            (newerEnumeratedConstraint, olderEnumeratedConstraint) ->
                    newerEnumeratedConstraint != null && (olderEnumeratedConstraint == null ||
                            !newerEnumeratedConstraint.containsAll(olderEnumeratedConstraint)),
            (newerEnumeratedConstraint, olderEnumeratedConstraint) ->
                    olderEnumeratedConstraint != null && (newerEnumeratedConstraint == null ||
                            !olderEnumeratedConstraint.containsAll(newerEnumeratedConstraint)));
  }

  /**
   * Any inequality counts. Adding a value is an input problem, removing one is an output problem,
   * and changing a value that exists on both sides trips both predicates.
   */
  private <VALUE> void compareGeneralConstraints(@NotNull final BaseVersionComparison comparison,
                                                 @NotNull final BaseJsonParseObject newerElement,
                                                 @NotNull final BaseJsonParseObject olderElement,
                                                 @NotNull final String constraintName,
                                                 @NotNull final Function<BaseJsonParseObject, VALUE> getGeneralConstraint) {
    compareConstraints(comparison, newerElement, olderElement, false, true, constraintName,
            getGeneralConstraint,
            (newerConstraint, olderConstraint) -> newerConstraint != null && !Objects.equals(newerConstraint, olderConstraint),
            (newerConstraint, olderConstraint) -> olderConstraint != null && !Objects.equals(newerConstraint, olderConstraint));
  }

  /**
   * Both values are read before the modes are checked. If the mode set has neither INPUT nor
   * OUTPUT, nothing is reported. Every warning passes the context name, the constraint name, the
   * older value and the newer value, in that order, to the display key.
   */
  private <CONSTRAINT> void compareConstraints(@NotNull final BaseVersionComparison comparison,
                                               @NotNull final BaseJsonParseObject newerElement,
                                               @NotNull final BaseJsonParseObject olderElement,
                                               final boolean inverse,
                                               final boolean changesAllowed,
                                               @NotNull final String constraintName,
                                               @NotNull final Function<BaseJsonParseObject, CONSTRAINT> getConstraint,
                                               @NotNull final BiFunction<CONSTRAINT, CONSTRAINT, Boolean> isIllegalInputChange,
                                               @NotNull final BiFunction<CONSTRAINT, CONSTRAINT, Boolean> isIllegalOutputChange) {
    final CONSTRAINT newerConstraint = getConstraint.apply(newerElement);
    final CONSTRAINT olderConstraint = getConstraint.apply(olderElement);
    // With both modes, inverse and changesAllowed are ignored, because either predicate firing
    // produces the single combined warning.
    if (_comparisonModes.contains(Mode.INPUT) && _comparisonModes.contains(Mode.OUTPUT)) {
      if (isIllegalInputChange.apply(newerConstraint, olderConstraint) ||
              isIllegalOutputChange.apply(newerConstraint, olderConstraint)) {
        comparison.addWarning(newerElement.getLocation().getLocations(),
                "Java.Json.Schema.Comparison.IllegalInputAndOutputConstraintChange",
                SchemaContextNamer.contextName(newerElement, constraintName),
                constraintName, olderConstraint, newerConstraint);
      }
    } else if (_comparisonModes.contains(Mode.INPUT)) {
      // With INPUT only, inverse switches to the output predicate, which is how a constraint whose
      // restrictive value is false gets judged.
      final BiFunction<CONSTRAINT, CONSTRAINT, Boolean> comparisonFunction =
              inverse ? isIllegalOutputChange : isIllegalInputChange;
      if (comparisonFunction.apply(newerConstraint, olderConstraint)) {
        // changesAllowed false takes priority over inverse, so default and required changes always
        // use the Strict key.
        final String displayKey = !changesAllowed ?
                "Java.Json.Schema.Comparison.IllegalInputConstraintChangeStrict" :
                inverse ?
                        "Java.Json.Schema.Comparison.IllegalInputInverseConstraintChange" :
                        "Java.Json.Schema.Comparison.IllegalInputConstraintChange";
        comparison.addWarning(newerElement.getLocation().getLocations(), displayKey,
                SchemaContextNamer.contextName(newerElement, constraintName),
                constraintName, olderConstraint, newerConstraint);
      }
    } else if (_comparisonModes.contains(Mode.OUTPUT)) {
      // With OUTPUT only, the roles mirror the INPUT branch: the output predicate is used unless
      // inverse is set.
      final BiFunction<CONSTRAINT, CONSTRAINT, Boolean> comparisonFunction =
              inverse ? isIllegalInputChange : isIllegalOutputChange;
      if (comparisonFunction.apply(newerConstraint, olderConstraint)) {
        final String displayKey = !changesAllowed ?
                "Java.Json.Schema.Comparison.IllegalOutputConstraintChangeStrict" :
                inverse ?
                        "Java.Json.Schema.Comparison.IllegalOutputInverseConstraintChange" :
                        "Java.Json.Schema.Comparison.IllegalOutputConstraintChange";
        comparison.addWarning(newerElement.getLocation().getLocations(), displayKey,
                SchemaContextNamer.contextName(newerElement, constraintName),
                constraintName, olderConstraint, newerConstraint);
      }
    }
  }

  /**
   * Violations of the major-version policy are reported here as warnings with no arguments, not as
   * errors.
   */
  @Override
  protected void addMajorVersionPolicyWarning(@NotNull final JsonParseObjectLocation location,
                                              @NotNull final BaseVersionComparison comparison) {
    comparison.addWarning(location.getLocations(),
            "Java.Json.Schema.Comparison.MajorVersionPolicyViolation");
  }

  /**
   * A definition that is missing is structural, so it is reported as an error with the type name
   * as its only argument.
   */
  @Override
  protected void addMissingTypeError(@NotNull final JsonParseObjectLocation location,
                                     @NotNull final BaseVersionComparison comparison,
                                     @NotNull final String typeName) {
    comparison.addError(location.getLocations(),
            "Java.Json.Schema.Comparison.MissingDefinition", typeName);
  }

  /**
   * The arguments are the owning type's name and the missing property's name, in that order.
   */
  @Override
  protected void addMissingPropertyError(@NotNull final JsonParseObjectLocation location,
                                         @NotNull final BaseVersionComparison comparison,
                                         @NotNull final JsonBaseTypeImpl type,
                                         @NotNull final String missingPropertyName) {
    comparison.addError(location.getLocations(),
            "Java.Json.Schema.Comparison.MissingProperty", type.getName(), missingPropertyName);
  }

  /**
   * Formats the inner message from its own key and arguments first. That text is then the third
   * argument of the combination header, after the full names of the newer and older bases, so
   * those inherited fields must already be set.
   */
  @Override
  protected JsonValidationIssue createIssueWithCombinationHeader(@NotNull final List<JsonLocation> locations,
                                                                 @NotNull final JsonValidationIssueSeverity severity,
                                                                 @NotNull final String displayKey,
                                                                 @NotNull final Object... args) {
    final String wrappedMessage = DisplayKey.get(displayKey, args);
    return new JsonValidationIssue(locations, severity,
            "Java.Json.Schema.Comparison.CombinationHeader",
            new Object[]{ _newerBase.getFullyQualifiedName(), _olderBase.getFullyQualifiedName(), wrappedMessage });
  }

  /**
   * Compares with FormattedJsonType.equals. The error's arguments are the property's source name,
   * the newer type and then the older type.
   */
  private void compareScalarTypes(@NotNull final JsonSchemaPropertyImpl newerProperty,
                                  @NotNull final FormattedJsonType newerPropertyType,
                                  @NotNull final FormattedJsonType olderPropertyType,
                                  @NotNull final BaseVersionComparison comparison) {
    if (!newerPropertyType.equals(olderPropertyType)) {
      comparison.addError(newerProperty.getLocation().getLocations(),
              "Java.Json.Schema.Comparison.IncompatibleScalarTypes", newerProperty.getSourceQualifiedName(),
              newerPropertyType.toString(), olderPropertyType.toString());
    }
  }

  /**
   * The assert only runs with assertions enabled. Without them, a null reference string would fail
   * later, inside parseDefinitionReference or equals.
   */
  private void comparePropertyRefs(@NotNull final JsonSchemaPropertyImpl newerProperty,
                                   @NotNull final JsonSchemaPropertyImpl olderProperty,
                                   @NotNull final BaseVersionComparison comparison) {
    assert newerProperty.getReferencedTypeString() != null;
    final JsonSchemaImpl.DefinitionReferenceImpl newerParsedDefinitionReference =
            newerProperty.getContainerType().getContainer().parseDefinitionReference(
                    newerProperty.getReferencedTypeString());
    // If the reference has no base name and both reference strings are the same, the definitions
    // are not resolved and the comparison returns. An older reference that is null fails equals
    // and goes on to full resolution.
    if(newerParsedDefinitionReference.getBaseName().isEmpty() &&
            newerProperty.getReferencedTypeString().equals(olderProperty.getReferencedTypeString())) {
      // Avoid potentially deep-linked dereference if references are a base-local inclusion
      // that match
      return;
    }
    // Both definitions are resolved here before compareRefs is called, so an exception from
    // getReferencedDefinition is thrown from this method and not caught by compareRefs.
    final JsonSchemaDefinitionImpl newerDefinition = newerProperty.getReferencedDefinition();
    final JsonSchemaDefinitionImpl olderDefinition = olderProperty.getReferencedDefinition();
    compareRefs(() -> newerDefinition, () -> olderDefinition, newerProperty, comparison);
  }

  private void compareItemRefs(@NotNull final JsonSchemaItemsImpl newerItems,
                               @NotNull final JsonSchemaItemsImpl olderItems,
                               @NotNull final BaseVersionComparison comparison) {
    // The reference is parsed by the schema of the items' containing property. Any issue reported
    // later is tied to that property.
    assert newerItems.getRef() != null;
    // Avoid dereference if references are a base-local inclusion that matches
    final JsonSchemaImpl.DefinitionReferenceImpl newerParsedDefinitionReference =
            newerItems.getContainingProperty().getContainerType().getContainer().parseDefinitionReference(
                    newerItems.getRef());
    if(newerParsedDefinitionReference.getBaseName().isEmpty() &&
            newerItems.getRef().equals(olderItems.getRef())) {
      return;
    }
    // Method references put off resolution until compareRefs runs, so a failure to resolve falls
    // into its try block.
    compareRefs(newerItems::getReferencedDefinition, olderItems::getReferencedDefinition,
            newerItems.getContainingProperty(), comparison);
  }

  /**
   * Both suppliers are called inside the try. If either one throws or returns null, the method
   * returns without recording any issue.
   */
  @SuppressWarnings("Duplicates")
  private void compareRefs(@NotNull final Supplier<? extends JsonSchemaDefinitionImpl> newerRef,
                           @NotNull final Supplier<? extends JsonSchemaDefinitionImpl> olderRef,
                           @NotNull final JsonSchemaPropertyImpl newerProperty,
                           @NotNull final BaseVersionComparison comparison) {
    final JsonSchemaDefinitionImpl newerDefinition;
    final JsonSchemaDefinitionImpl olderDefinition;
    try {
      newerDefinition = newerRef.get();
      olderDefinition = olderRef.get();
      if(newerDefinition == null || olderDefinition == null) {
        return;
      }
    } catch(final Exception e) {
      return;
    }
    // The base class compares the two definitions, and only their structural compatibility decides
    // between an error and a possible warning here.
    final BaseVersionComparison subComparison = compareReferencedTypes(newerDefinition, olderDefinition);
    if(!subComparison.areStructurallyCompatible()) {
      // The error is reported at the newer definition's location, not the property's, with the
      // property name and both definition names as arguments.
      comparison.addError(newerDefinition.getLocation().getLocations(),
              "Java.Json.Schema.Comparison.IncompatibleTypeReferences",
              newerProperty.getSourceQualifiedName(),
              newerDefinition.getFullyQualifiedName(),
              olderDefinition.getFullyQualifiedName());
    } else if(_allowWarnings && !newerDefinition.getName().contentEquals(olderDefinition.getName())) {
      comparison.addWarning(newerDefinition.getLocation().getLocations(),
              "Java.Json.Schema.Comparison.DifferentlyNamedCompatibleTypeReferences",
              newerProperty.getSourceQualifiedName(),
              newerDefinition.getFullyQualifiedName(),
              olderDefinition.getFullyQualifiedName());
    }
  }
}
