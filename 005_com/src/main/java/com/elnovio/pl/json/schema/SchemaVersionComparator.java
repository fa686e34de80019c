/*
 * Checks a newer JSON schema against an older one and records each incompatibility as an error or
 * warning on a BaseVersionComparison, by overriding hooks of the base comparator. For each pair of
 * matching properties, compareProperties picks a branch from the older property's shape (scalar,
 * scalar array, object, object array), compares formatted types or referenced definitions, and
 * then runs the shared constraint checks. Every constraint check ends in compareConstraints, which
 * is given two predicates, one for a change that breaks input and one for a change that breaks
 * output, and applies them according to the modes in _comparisonModes. Referenced definitions are
 * compared recursively through compareReferencedTypes and reported as incompatible or as
 * compatible but renamed.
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
 * <p>Compares two versions of a JSON schema, describing the differences as validation issues.
 */
public class SchemaVersionComparator extends BaseVersionComparator {
  /**
   * Static entry point that hands straight to the base class's compareBaseWithCombinedBases;
   * schemaLoader turns a string into a schema so combined schemas can be loaded, and all issues
   * land in validationResult.
   */
  public static void compareSchemaWithCombinedSchemas(
    @NotNull EnumSet<Mode> comparisonModes,
    @NotNull JsonSchemaImpl schema,
    @NotNull Function<String, JsonSchemaImpl> schemaLoader,
    @NotNull JsonValidationResult validationResult) {
    compareBaseWithCombinedBases(comparisonModes, schema, schemaLoader, validationResult);
  }

  public SchemaVersionComparator(@NotNull EnumSet<Mode> comparisonModes) {
    super(comparisonModes);
  }

  /**
   * Package-private form that also passes a type filter and the combination flag to the base
   * class, which this class reads back through createIssueWithCombinationHeader and
   * _newerBase/_olderBase.
   */
  SchemaVersionComparator(
    @NotNull EnumSet<Mode> comparisonModes,
    @NotNull Function<JsonBaseTypeImpl, Boolean> typeFilter,
    boolean combinationComparison) {
    super(comparisonModes, typeFilter, combinationComparison);
  }

  /**
   * Adds a required-properties check before the base comparison: input breaks when the newer type
   * requires a name the older did not, output breaks when a name required before is no longer
   * required. Example: older {id}, newer {id, name} gives an input change only. The cast means
   * both types must be JsonSchemaDefinitionImpl.
   */
  @Override
  protected void compareTypes(
    @NotNull BaseVersionComparison comparison,
    @NotNull JsonBaseTypeImpl newerType,
    @NotNull JsonBaseTypeImpl olderType) {
    // Collect additional definition-specific comparison results.
    compareConstraints(
      comparison,
      newerType,
      olderType,
      false,
      true,
      "required",
      type -> ((JsonSchemaDefinitionImpl) type).getRequiredPropertyNames(),
      (newerRequiredProperties, olderRequiredProperties) ->
        !olderRequiredProperties.containsAll(newerRequiredProperties),
      (newerRequiredProperties, olderRequiredProperties) ->
        !newerRequiredProperties.containsAll(olderRequiredProperties));

    // The basic type comparison then collects all common comparison results.
    super.compareTypes(comparison, newerType, olderType);
  }

  /**
   * Chooses how illegalNumericConstraintChange reads its two operands.
   */
  private enum NumericConstraintType {
    LOWER_BOUND,
    UPPER_BOUND,
    MULTIPLE_OF
  }

  @Override
  protected void compareProperties(
    @NotNull JsonBasePropertyImpl newerBaseProperty, @NotNull JsonBasePropertyImpl olderBaseProperty,
    @NotNull BaseVersionComparison comparison) {
    // These casts mean the base class must pass schema properties here; any other property type
    // throws ClassCastException.
    JsonSchemaPropertyImpl newerProperty = (JsonSchemaPropertyImpl) newerBaseProperty;
    JsonSchemaPropertyImpl olderProperty = (JsonSchemaPropertyImpl) olderBaseProperty;

    // The older property's shape picks the branch; if the newer shape differs an error is added
    // and the shape-specific checks are skipped, but the shared constraint checks after the branch
    // still run.
    if (olderProperty.isScalar()) {
      if (newerProperty.isScalar()) {
        FormattedJsonType newerFormattedType = newerProperty.getFormattedType();
        FormattedJsonType olderFormattedType = olderProperty.getFormattedType();
        // If either side has no formatted type, the scalar type check is skipped without any
        // issue.
        if ((newerFormattedType != null) && (olderFormattedType != null)) {
          compareScalarTypes(newerProperty, newerFormattedType, olderFormattedType, comparison);
        }
      } else {
        comparison.addError(
          newerProperty.getLocation().getObjectLocations(),
          "Java.Json.Schema.Comparison.NotBothScalarProperties",
          newerProperty.getSourceQualifiedName());
      }
    } else if (olderProperty.isScalarArray()) {
      if (newerProperty.isScalarArray()) {
        JsonSchemaItemsImpl newerPropertyItems = newerProperty.getItems();
        JsonSchemaItemsImpl olderPropertyItems = olderProperty.getItems();
        // Missing items on either side skip both the item type check and the item constraint
        // check.
        if ((newerPropertyItems != null) && (olderPropertyItems != null)) {
          compareScalarTypes(
            newerProperty,
            newerPropertyItems.getFormattedType(),
            olderPropertyItems.getFormattedType(),
            comparison);
          // Item-level constraints are checked here in addition to the property-level constraints
          // checked after the branch.
          compareAllConstraints(
            comparison, newerPropertyItems, olderPropertyItems, e -> ((JsonSchemaItemsImpl) e).getConstraints());
        }
      } else {
        comparison.addError(
          newerProperty.getLocation().getObjectLocations(),
          "Java.Json.Schema.Comparison.NotBothScalarArrayProperties",
          newerProperty.getSourceQualifiedName());
      }
    } else if (olderProperty.isObject()) {
      if (newerProperty.isObject()) {
        comparePropertyRefs(newerProperty, olderProperty, comparison);
      } else {
        comparison.addError(
          newerProperty.getLocation().getObjectLocations(),
          "Java.Json.Schema.Comparison.NotBothObjectProperties",
          newerProperty.getSourceQualifiedName());
      }
    } else if (olderProperty.isObjectArray()) {
      if (newerProperty.isObjectArray()) {
        JsonSchemaItemsImpl newerPropertyItems = newerProperty.getItems();
        JsonSchemaItemsImpl olderPropertyItems = olderProperty.getItems();
        if ((newerPropertyItems != null) && (olderPropertyItems != null)) {
          compareItemRefs(newerPropertyItems, olderPropertyItems, comparison);
          compareAllConstraints(
            comparison, newerPropertyItems, olderPropertyItems, e -> ((JsonSchemaItemsImpl) e).getConstraints());
        }
      } else {
        comparison.addError(
          newerProperty.getLocation().getObjectLocations(),
          "Java.Json.Schema.Comparison.NotBothObjectArrayProperties",
          newerProperty.getSourceQualifiedName());
      }
    } else {
      // Reached only when the older property fits none of the four shapes; the newer property's
      // shape is not consulted here.
      throw new IllegalStateException(
        "Property " + olderProperty.getFullyQualifiedName() + " is not a scalar, scalar array, object, or object array");
    }

    // Runs for every shape, including after a shape-mismatch error above.
    compareAllConstraints(
      comparison, newerProperty, olderProperty, e -> ((JsonSchemaPropertyImpl) e).getConstraints());
    // changesAllowed is false, so single-mode warnings use the Strict keys. The input predicate
    // flags any difference, including adding or removing a default, while the output predicate
    // returns false, so in OUTPUT-only mode a changed default is never reported; with both modes
    // it is reported through the input predicate.
    compareConstraints(
      comparison,
      newerProperty,
      olderProperty,
      false,
      false,
      "default",
      p -> ((JsonSchemaPropertyImpl) p).getRawDefaultValue(),
      (newerDefaultValue, olderDefaultValue) -> !Objects.equals(newerDefaultValue, olderDefaultValue),
      (newerDefaultValue, olderDefaultValue) -> false);
  }

  /**
   * getConstraints hides whether the element is a property or an items object, since both expose
   * JsonSchemaPropertyConstraints; each constraint is read and compared independently of the
   * others.
   */
  private void compareAllConstraints(
    @NotNull BaseVersionComparison comparison, @NotNull BaseJsonParseObject newerElement,
    @NotNull BaseJsonParseObject olderElement,
    @NotNull Function<BaseJsonParseObject, JsonSchemaPropertyConstraints> getConstraints) {
    // Basic property constraints.
    compareBooleanConstraint(
      comparison, newerElement, olderElement, "readOnly", e -> getConstraints.apply(e).getReadOnly());
    compareBooleanConstraint(
      comparison, newerElement, olderElement, "exclusiveMinimum", e -> getConstraints.apply(e).getExclusiveMinimum());
    compareBooleanConstraint(
      comparison, newerElement, olderElement, "exclusiveMaximum", e -> getConstraints.apply(e).getExclusiveMaximum());
    compareNumericConstraints(
      comparison, newerElement, olderElement, "minimum", NumericConstraintType.LOWER_BOUND,
      e -> getConstraints.apply(e).getMinimum());
    compareNumericConstraints(
      comparison, newerElement, olderElement, "maximum", NumericConstraintType.UPPER_BOUND,
      e -> getConstraints.apply(e).getMaximum());
    compareNumericConstraints(
      comparison, newerElement, olderElement, "minLength", NumericConstraintType.LOWER_BOUND,
      e -> getConstraints.apply(e).getMinLength());
    compareNumericConstraints(
      comparison, newerElement, olderElement, "maxLength", NumericConstraintType.UPPER_BOUND,
      e -> getConstraints.apply(e).getMaxLength());
    // For enum, removing an allowed value breaks input and adding one breaks output; see
    // compareEnumeratedConstraints.
    compareEnumeratedConstraints(
      comparison, newerElement, olderElement, "enum", e -> getConstraints.apply(e).getEnumValues());
    // Pattern is compared by equality only, so adding a pattern breaks input, removing one breaks
    // output, and changing one breaks both.
    compareGeneralConstraints(
      comparison, newerElement, olderElement, "pattern", e -> getConstraints.apply(e).getPattern());
    compareNumericConstraints(
      comparison, newerElement, olderElement, "multipleOf", NumericConstraintType.MULTIPLE_OF,
      e -> getConstraints.apply(e).getMultipleOf());

    // Scalar array property constraints.
    compareNumericConstraints(
      comparison, newerElement, olderElement, "minItems", NumericConstraintType.LOWER_BOUND,
      e -> getConstraints.apply(e).getMinItems());
    compareNumericConstraints(
      comparison, newerElement, olderElement, "maxItems", NumericConstraintType.UPPER_BOUND,
      e -> getConstraints.apply(e).getMaxItems());
    compareBooleanConstraint(
      comparison, newerElement, olderElement, "uniqueItems", e -> getConstraints.apply(e).getUniqueItems());

    // Elnovio extended property constraints.
    // x-gw-nullable is a "positive" constraint, so its input and output checks are swapped.
    compareInverseBooleanConstraint(
      comparison, newerElement, olderElement, "x-gw-nullable", e -> getConstraints.apply(e).getXGwNullable());
  }

  /**
   * Non-inverse boolean check: turning a flag on is an input change, turning it off or removing it
   * is an output change.
   */
  private void compareBooleanConstraint(
    @NotNull BaseVersionComparison comparison,
    @NotNull BaseJsonParseObject newerProperty, @NotNull BaseJsonParseObject olderProperty,
    @NotNull String constraintName, @NotNull Function<BaseJsonParseObject, Boolean> getBooleanConstraint) {
    compareBooleanConstraintHelper(
      comparison, newerProperty, olderProperty, false, constraintName, getBooleanConstraint);
  }

  /**
   * Inverse boolean check: the two predicates are swapped in single-mode comparisons and the
   * Inverse display keys are used.
   */
  private void compareInverseBooleanConstraint(
    @NotNull BaseVersionComparison comparison,
    @NotNull BaseJsonParseObject newerProperty, @NotNull BaseJsonParseObject olderProperty,
    @NotNull String constraintName, @NotNull Function<BaseJsonParseObject, Boolean> getBooleanConstraint) {
    compareBooleanConstraintHelper(
      comparison, newerProperty, olderProperty, true, constraintName, getBooleanConstraint);
  }

  /**
   * Input predicate: newer is true while older is null or false. Output predicate: newer is null
   * while older is set, or newer is false while older is null or true. Example: readOnly from null
   * to true is an input change; from true to false, or from false to null, is an output change.
   */
  private void compareBooleanConstraintHelper(
    @NotNull BaseVersionComparison comparison,
    @NotNull BaseJsonParseObject newerProperty, @NotNull BaseJsonParseObject olderProperty, boolean inverse,
    @NotNull String constraintName, @NotNull Function<BaseJsonParseObject, Boolean> getBooleanConstraint) {
    compareConstraints(
      comparison,
      newerProperty,
      olderProperty,
      inverse,
      true,
      constraintName,
      getBooleanConstraint,
      (newerBooleanConstraint, olderBooleanConstraint) ->
          (newerBooleanConstraint != null) && newerBooleanConstraint && ((olderBooleanConstraint == null) || !olderBooleanConstraint),
      (newerBooleanConstraint, olderBooleanConstraint) -> (newerBooleanConstraint == null)
          ? (olderBooleanConstraint != null)
          : (!newerBooleanConstraint) && ((olderBooleanConstraint == null) || olderBooleanConstraint));
  }

  /**
   * Input breaks when the newer bound is set and either the older is unset or the newer is
   * stricter; output breaks when the older bound is set and either the newer is unset or the older
   * is stricter, which is why the operands are swapped in the second predicate. Example: minimum
   * from 0 to 5 gives illegalNumericConstraintChange(LOWER_BOUND, 5, 0), which is true, so an
   * input change.
   */
  private <CONSTRAINT extends Number & Comparable<CONSTRAINT>> void compareNumericConstraints(
    @NotNull BaseVersionComparison comparison, @NotNull BaseJsonParseObject newerProperty,
    @NotNull BaseJsonParseObject olderProperty, @NotNull String constraintName,
    @NotNull NumericConstraintType numericConstraintType,
    @NotNull Function<BaseJsonParseObject, CONSTRAINT> getNumericConstraint) {
    compareConstraints(
      comparison,
      newerProperty,
      olderProperty,
      false,
      true,
      constraintName,
      getNumericConstraint,
      (newerNumericConstraint, olderNumericConstraint) ->
        (newerNumericConstraint != null) &&
          ((olderNumericConstraint == null) ||
            illegalNumericConstraintChange(numericConstraintType, newerNumericConstraint, olderNumericConstraint)),
      (newerNumericConstraint, olderNumericConstraint) -> (olderNumericConstraint != null) &&
        ((newerNumericConstraint == null) ||
          illegalNumericConstraintChange(numericConstraintType, olderNumericConstraint, newerNumericConstraint)));
  }

  /**
   * Returns true when leftOperand is stricter than rightOperand. Lower bound: left is greater.
   * Upper bound: left is smaller.
   */
  @SuppressWarnings("unchecked")
  private <OPERAND extends Number & Comparable<OPERAND>> boolean illegalNumericConstraintChange(
    @NotNull NumericConstraintType numericConstraintType, @NotNull OPERAND leftOperand, @NotNull OPERAND rightOperand) {
    switch (numericConstraintType) {
      case LOWER_BOUND:
        return leftOperand.compareTo(rightOperand) > 0;
      case UPPER_BOUND:
        return leftOperand.compareTo(rightOperand) < 0;
      // Multiple-of: left is stricter when right is not a multiple of it. Example: left 4, right 2
      // gives remainder 2, so true; left 2, right 4 gives remainder 0, so false. The BigDecimal
      // casts need the multipleOf getter to return BigDecimal.
      case MULTIPLE_OF:
        return ((BigDecimal) rightOperand).remainder((BigDecimal) leftOperand).compareTo(BigDecimal.ZERO) != 0;
      default:
        return true;
    }
  }

  /**
   * Input breaks when the newer set exists and either there was no older set or it drops an older
   * value; output breaks when the older set exists and either the newer is unset or it adds a
   * value. Example: older {A, B}, newer {A} is an input change; newer {A, B, C} is an output
   * change.
   */
  private <VALUE> void compareEnumeratedConstraints(
    @NotNull BaseVersionComparison comparison, @NotNull BaseJsonParseObject newerElement,
    @NotNull BaseJsonParseObject olderElement, @NotNull String constraintName,
    @NotNull Function<BaseJsonParseObject, Collection<VALUE>> getEnumeratedConstraint) {
    compareConstraints(
      comparison,
      newerElement,
      olderElement,
      false,
      true,
      constraintName,
      getEnumeratedConstraint,
      (newerEnumeratedConstraint, olderEnumeratedConstraint) ->
        (newerEnumeratedConstraint != null) &&
          ((olderEnumeratedConstraint == null) || !newerEnumeratedConstraint.containsAll(olderEnumeratedConstraint)),
      (newerEnumeratedConstraint, olderEnumeratedConstraint) -> (olderEnumeratedConstraint != null) &&
        ((newerEnumeratedConstraint == null) || !olderEnumeratedConstraint.containsAll(newerEnumeratedConstraint)));
  }

  /**
   * Equality-based check: a newer non-null value that differs is an input change, and an older
   * non-null value that differs is an output change.
   */
  private <VALUE> void compareGeneralConstraints(
    @NotNull BaseVersionComparison comparison, @NotNull BaseJsonParseObject newerElement,
    @NotNull BaseJsonParseObject olderElement, @NotNull String constraintName,
    @NotNull Function<BaseJsonParseObject, VALUE> getGeneralConstraint) {
    compareConstraints(
      comparison,
      newerElement,
      olderElement,
      false,
      true,
      constraintName,
      getGeneralConstraint,
      (newerConstraint, olderConstraint) ->
        (newerConstraint != null) && !Objects.equals(newerConstraint, olderConstraint),
      (newerConstraint, olderConstraint) ->
        (olderConstraint != null) && !Objects.equals(newerConstraint, olderConstraint));
  }

  private <CONSTRAINT> void compareConstraints(
    @NotNull BaseVersionComparison comparison, @NotNull BaseJsonParseObject newerElement,
    @NotNull BaseJsonParseObject olderElement, boolean inverse, boolean changesAllowed, @NotNull String constraintName,
    @NotNull Function<BaseJsonParseObject, CONSTRAINT> getConstraint,
    @NotNull BiFunction<CONSTRAINT, CONSTRAINT, Boolean> isIllegalInputChange,
    @NotNull BiFunction<CONSTRAINT, CONSTRAINT, Boolean> isIllegalOutputChange) {
    // Each constraint is read once from each side; either value may be null, and both are passed
    // as message arguments, older first.
    CONSTRAINT newerConstraint = getConstraint.apply(newerElement);
    CONSTRAINT olderConstraint = getConstraint.apply(olderElement);

    String displayKey;

    // With both modes, either predicate triggers one combined warning; inverse and changesAllowed
    // are ignored on this path.
    if (_comparisonModes.contains(Mode.INPUT) && _comparisonModes.contains(Mode.OUTPUT)) {
      if (isIllegalInputChange.apply(newerConstraint, olderConstraint) ||
        isIllegalOutputChange.apply(newerConstraint, olderConstraint)) {
        comparison.addWarning(
          newerElement.getLocation().getObjectLocations(),
          "Java.Json.Schema.Comparison.IllegalInputAndOutputConstraintChange",
          SchemaContextNamer.contextName(newerElement, constraintName),
          constraintName,
          olderConstraint,
          newerConstraint);
      }
    } else if (_comparisonModes.contains(Mode.INPUT)) {
      // In INPUT-only mode an inverse constraint uses the output predicate, so for x-gw-nullable
      // turning the flag off is what gets reported.
      BiFunction<CONSTRAINT, CONSTRAINT, Boolean> comparisonFunction = inverse ? isIllegalOutputChange : isIllegalInputChange;
      if (comparisonFunction.apply(newerConstraint, olderConstraint)) {
        // Key choice: Strict when changes are not allowed at all, else the Inverse or plain key.
        // If neither mode is set, nothing is reported; all constraint findings are warnings, not
        // errors.
        displayKey = !changesAllowed ? "Java.Json.Schema.Comparison.IllegalInputConstraintChangeStrict" :
          inverse ? "Java.Json.Schema.Comparison.IllegalInputInverseConstraintChange"
            : "Java.Json.Schema.Comparison.IllegalInputConstraintChange";
        comparison.addWarning(
          newerElement.getLocation().getObjectLocations(),
          displayKey,
          SchemaContextNamer.contextName(newerElement, constraintName),
          constraintName,
          olderConstraint,
          newerConstraint);
      }
    } else if (_comparisonModes.contains(Mode.OUTPUT)) {
      // Mirror of the INPUT-only branch, with the predicates swapped the other way for inverse
      // constraints.
      BiFunction<CONSTRAINT, CONSTRAINT, Boolean> comparisonFunction = inverse ? isIllegalInputChange : isIllegalOutputChange;
      if (comparisonFunction.apply(newerConstraint, olderConstraint)) {
        displayKey = !changesAllowed ? "Java.Json.Schema.Comparison.IllegalOutputConstraintChangeStrict" :
          inverse ? "Java.Json.Schema.Comparison.IllegalOutputInverseConstraintChange"
            : "Java.Json.Schema.Comparison.IllegalOutputConstraintChange";
        comparison.addWarning(
          newerElement.getLocation().getObjectLocations(),
          displayKey,
          SchemaContextNamer.contextName(newerElement, constraintName),
          constraintName,
          olderConstraint,
          newerConstraint);
      }
    }
  }

  @Override
  protected void addMajorVersionPolicyWarning(@NotNull JsonParseObjectLocation location, @NotNull BaseVersionComparison comparison) {
    comparison.addWarning(location.getObjectLocations(), "Java.Json.Schema.Comparison.MajorVersionPolicyViolation");
  }

  @Override
  protected void addMissingTypeError(@NotNull JsonParseObjectLocation location, @NotNull BaseVersionComparison comparison,
      @NotNull String typeName) {
    comparison.addError(location.getObjectLocations(), "Java.Json.Schema.Comparison.MissingDefinition", typeName);
  }

  @Override
  protected void addMissingPropertyError(@NotNull JsonParseObjectLocation location, @NotNull BaseVersionComparison comparison,
      @NotNull JsonBaseTypeImpl type, @NotNull String missingPropertyName) {
    comparison.addError(
      location.getObjectLocations(), "Java.Json.Schema.Comparison.MissingProperty", type.getName(), missingPropertyName);
  }

  /**
   * The inner message is rendered first with DisplayKey.get and then wrapped as the third argument
   * of the header key, after the names of the newer and older bases, so _newerBase and _olderBase
   * must already be set when this runs.
   */
  @Override
  protected JsonValidationIssue createIssueWithCombinationHeader(
    @NotNull List<JsonLocation> locations, @NotNull JsonValidationIssueSeverity severity,
    @NotNull String displayKey, @NotNull Object... args) {
    String wrappedMessage = DisplayKey.get(displayKey, args);
    return new JsonValidationIssue(
      locations,
      severity,
      "Java.Json.Schema.Comparison.CombinationHeader",
      new Object[]{
        _newerBase.getFullyQualifiedName(),
        _olderBase.getFullyQualifiedName(),
        wrappedMessage});
  }

  /**
   * FormattedJsonType.equals decides compatibility, so any difference in type or format is an
   * error; the message lists the newer type, then the older one.
   */
  private void compareScalarTypes(
    @NotNull JsonSchemaPropertyImpl newerProperty, @NotNull FormattedJsonType newerPropertyType,
    @NotNull FormattedJsonType olderPropertyType, @NotNull BaseVersionComparison comparison) {
    if (!newerPropertyType.equals(olderPropertyType)) {
      comparison.addError(
        newerProperty.getLocation().getObjectLocations(),
        "Java.Json.Schema.Comparison.IncompatibleScalarTypes",
        newerProperty.getSourceQualifiedName(),
        newerPropertyType.toString(),
        olderPropertyType.toString());
    }
  }

  /**
   * Object properties are compared through the definitions they reference rather than through
   * their own shape.
   */
  private void comparePropertyRefs(
    @NotNull JsonSchemaPropertyImpl newerProperty, @NotNull JsonSchemaPropertyImpl olderProperty,
    @NotNull BaseVersionComparison comparison) {
    // This assert only runs with assertions enabled; the equals call below needs a non-null
    // reference string.
    assert newerProperty.getReferencedTypeString() != null;
    // An unchanged reference without an alias needs no comparison; an aliased reference is
    // always compared, since the aliased type may have changed.
    JsonSchemaImpl.DefinitionReferenceImpl newerParsedDefinitionReference =
      newerProperty.getContainerType().getContainer().parseDefinitionReference(newerProperty.getReferencedTypeString());
    // Identical reference strings without an alias are not compared; an aliased reference is
    // compared even if the strings match.
    if (!newerParsedDefinitionReference.getAlias().isEmpty() ||
      !newerProperty.getReferencedTypeString().equals(olderProperty.getReferencedTypeString())) {
      // Resolution happens here, before compareRefs, so an exception thrown while resolving is not
      // handled by compareRefs' catch block.
      JsonSchemaDefinitionImpl newerDefinition = newerProperty.getReferencedDefinition();
      JsonSchemaDefinitionImpl olderDefinition = olderProperty.getReferencedDefinition();
      compareRefs(() -> newerDefinition, () -> olderDefinition, newerProperty, comparison);
    }
  }

  private void compareItemRefs(
    @NotNull JsonSchemaItemsImpl newerItems, @NotNull JsonSchemaItemsImpl olderItems, @NotNull BaseVersionComparison comparison) {
    assert newerItems.getRef() != null;
    JsonSchemaImpl.DefinitionReferenceImpl newerParsedDefinitionReference =
      newerItems.getContainingProperty().getContainerType().getContainer().parseDefinitionReference(newerItems.getRef());
    // Same skip rule as for object properties, applied to the items reference.
    if (!newerParsedDefinitionReference.getAlias().isEmpty() || !newerItems.getRef().equals(olderItems.getRef())) {
      // Method references defer resolution into compareRefs, where a failing lookup is caught and
      // skipped.
      compareRefs(newerItems::getReferencedDefinition, olderItems::getReferencedDefinition,
        newerItems.getContainingProperty(), comparison);
    }
  }

  /**
   * Compare two referenced types.
   */
  private void compareRefs(
    @NotNull Supplier<? extends JsonSchemaDefinitionImpl> newerRef,
    @NotNull Supplier<? extends JsonSchemaDefinitionImpl> olderRef,
    @NotNull JsonSchemaPropertyImpl newerProperty,
    @NotNull BaseVersionComparison comparison) {
    JsonSchemaDefinitionImpl newerDefinition;
    JsonSchemaDefinitionImpl olderDefinition;
    // A null or unresolvable definition on either side ends the comparison with no issue added.
    try {
      newerDefinition = newerRef.get();
      olderDefinition = olderRef.get();
      if ((newerDefinition == null) || (olderDefinition == null)) {
        return;
      }
    } catch (Exception e) {
      // Definitions that cannot be resolved are skipped.
      return;
    }

    // Recursive comparison of the two definitions; only its structural-compatibility result is
    // used here, and its own issues are not copied into comparison. Incompatible gives an error,
    // compatible but differently named gives a warning, and compatible with the same name adds
    // nothing.
    BaseVersionComparison subComparison = compareReferencedTypes(newerDefinition, olderDefinition);
    if (!subComparison.areStructurallyCompatible()) {
      comparison.addError(
        newerDefinition.getLocation().getObjectLocations(),
        "Java.Json.Schema.Comparison.IncompatibleTypeReferences",
        newerProperty.getSourceQualifiedName(),
        newerDefinition.getFullyQualifiedName(),
        olderDefinition.getFullyQualifiedName());
    } else if (!newerDefinition.getName().contentEquals(olderDefinition.getName())) {
      comparison.addWarning(
        newerDefinition.getLocation().getObjectLocations(),
        "Java.Json.Schema.Comparison.DifferentlyNamedCompatibleTypeReferences",
        newerProperty.getSourceQualifiedName(),
        newerDefinition.getFullyQualifiedName(),
        olderDefinition.getFullyQualifiedName());
    }
  }
}
