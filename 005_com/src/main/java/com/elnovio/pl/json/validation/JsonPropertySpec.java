package com.elnovio.pl.json.validation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonPath;

import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.NativeJsonType;

import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Rules for one property value. Only one kind of check applies: the scalar type if set, otherwise
 * the object spec unless any is set.
 */
public class JsonPropertySpec {
  private final String _name;

  private final NativeJsonType _scalarType;

  private final boolean _any;

  private final JsonObjectSpec _objectType;

  private final Set<String> _enumValues;

  private final boolean _array;

  private final boolean _map;

  private final boolean _required;

  private final Predicate<? super ObjectNode> _requiredPredicate;

  private final Supplier<String> _requiredPredicateDescription;

  private final Predicate<? super ObjectNode> _allowedPredicate;

  private final Supplier<String> _allowedPredicateDescription;

  private final Function<? super JsonNode, String> _formatValidator;

  JsonPropertySpec( String name,
                    NativeJsonType scalarType,
                    boolean any,
                    JsonObjectSpec objectType,
                    Set<String> enumValues,
                    boolean array,
                    boolean map,
                    boolean required,
                    Predicate<? super ObjectNode> requiredPredicate,
                    Supplier<String> requiredPredicateDescription,
                    Predicate<? super ObjectNode> allowedPredicate,
                    Supplier<String> allowedPredicateDescription,
                    Function<? super JsonNode, String> formatValidator ) {
    _name = name;
    _scalarType = scalarType;
    _any = any;
    _objectType = objectType;
    // This is a sorted copy, so enum lists in messages come out in natural order: enums("b","a")
    // shows ['a','b']. Later changes to the caller's set do not reach the spec.
    _enumValues = enumValues == null ? null : new TreeSet<>( enumValues );
    _array = array;
    _map = map;
    _required = required;
    _requiredPredicate = requiredPredicate;
    _requiredPredicateDescription = requiredPredicateDescription;
    _allowedPredicate = allowedPredicate;
    _allowedPredicateDescription = allowedPredicateDescription;
    _formatValidator = formatValidator;
  }

  /**
   * Get the name for this property.
   */
  public String getName() {
    return _name;
  }

  /**
   * If the "any" flag was set True, then any kind of scalar or other should be allowed.
   */
  public boolean isAny() {
    return _any;
  }

  /**
   * Get the scalar type (one of the Json Native types).  null if type is not a scalar value.
   */
  public NativeJsonType getScalarType() {
    return _scalarType;
  }

  /**
   * Get the object containing sub-properties.  null if type is a scalar and not an object.
   */
  public JsonObjectSpec getObjectType() {
    return _objectType;
  }

  /**
   * Get whether this property is an array or not.
   */
  public boolean isArray() {
    return _array;
  }

  /**
   * Get a flag indicating whether this property is constrained to be a map (or a hash).
   */
  public boolean isMap() {
    return _map;
  }

  /**
   * Check whether this property is allowed to exist.  This is a stronger check than "is required" i.e. if we return
   * true on this test, then we might still return false on the required test.
   */
  public boolean isAllowed( ObjectNode owningObject ) {
    // No predicate means the property is always allowed.
    if( _allowedPredicate == null ) {
      return true;
    }
    return _allowedPredicate.test( owningObject );
  }

  /**
   * Check whether this property is required to exist.
   */
  public boolean isRequired( ObjectNode owningObject ) {
    // The unconditional flag decides before the predicate is consulted.
    if( _required ) {
      return true;
    }
    if( _requiredPredicate != null ) {
      return _requiredPredicate.test( owningObject );
    }
    return false;
  }

  /**
   * Get the description of why a property is required.  Could be a warning string for a debugger, or a localizedString.
   */
  @SuppressWarnings("WeakerAccess")
  public String localizeRequiredDescription() {
    // The supplier runs on every call, so the text is produced when an issue is reported.
    return _requiredPredicateDescription == null ? null : _requiredPredicateDescription.get();
  }

  /**
   * Get the description of why a property is disallowed.  Could be a warning string for a debugger, or a localizedString.
   */
  public String localizedAllowedDescription() {
    return _allowedPredicateDescription == null ? null : _allowedPredicateDescription.get();
  }

  /**
   * Validate a JsonNode against the spec.
   * @param jsonNode the JsonNode.
   * @param path the path for this node.
   * @param lineNumberMap line number map.
   * @return a JsonValidationResult that can be empty but not null
   */
  public JsonValidationResult validate( JsonNode jsonNode, JsonPath path, JsonLineNumberMap lineNumberMap ) {
    JsonValidationResult validationResult = new JsonValidationResult();
    // Standalone entry point. Duplicate checking starts at depth 1, as for a document root.
    validate( jsonNode, path, lineNumberMap, validationResult, JsonObjectSpec.INITIAL_DUPLICATE_DEPTH );
    return validationResult;
  }

  void validate( JsonNode node, JsonPath path, JsonLineNumberMap lineNumberMap,
                 JsonValidationResult validationResult, int duplicateDepth ) {
    // The object spec checks this same path again. Passing the returned depth on keeps a duplicate
    // from being reported twice.
    duplicateDepth = JsonObjectSpec.checkForDuplicate( lineNumberMap.getLocation(path), path, validationResult, duplicateDepth );
    // Scalar properties are checked by type; object properties are validated against their object spec.
    // Properties of "any" type are not checked.
    if( _scalarType != null ) {
      // Only a value that really is an array is iterated. A single value for an array property is
      // checked as one element. An array for a non-array property fails the scalar or object
      // check.
      if( _array && node.isArray() ) {
        for (int i = 0; i < node.size(); i++) {
          // Scalar elements are not checked for duplicates; object elements are, through the
          // object spec.
          validateScalarType(node.get( i ), path.arrayElementChild( i ), lineNumberMap, validationResult);
        }
      } else {
        validateScalarType(node, path, lineNumberMap, validationResult);
      }
    } else if( !_any ) {
      // With no scalar type and any set, the value is not examined further. Otherwise _objectType
      // must be non-null, or an object value ends in a NullPointerException.
      if( _array && node.isArray() ) {
        for (int i = 0; i < node.size(); i++) {
          validateObjectType(node.get( i ), path.arrayElementChild( i ), lineNumberMap, validationResult, duplicateDepth);
        }
      } else {
        validateObjectType(node, path, lineNumberMap, validationResult, duplicateDepth);
      }
    }
  }

  private void validateObjectType( JsonNode node, JsonPath path, JsonLineNumberMap lineNumberMap,
                                   JsonValidationResult validationResult, int duplicateDepth ) {
    if( !node.isObject() ) {
      // An array element gets the plural wording and names the array's property.
      if( path.isArrayElement() ) {
        validationResult.addIssue(lineNumberMap.getLocation(path), JsonValidationIssueSeverity.Error,
                "Java.Json.Spec.Validation.WrongArrayPropertyType", path.containingProperty(),
                "object", "objects");
      } else {
        validationResult.addIssue( lineNumberMap.getLocation( path ), JsonValidationIssueSeverity.Error,
                        "Java.Json.Spec.Validation.WrongPropertyType", path.containingProperty(), "object" );
      }
    } else {
      _objectType.validate( (ObjectNode)node, path, lineNumberMap, validationResult, duplicateDepth );
    }
  }

  private void validateScalarType( JsonNode node, JsonPath path, JsonLineNumberMap lineNumberMap,
                                   JsonValidationResult validationResult ) {
    if( _scalarType == NativeJsonType.boolean_type ) {
      if( !node.isBoolean() ) {
        addScalarValidationError( path, lineNumberMap, validationResult );
      }
    } else if( _scalarType == NativeJsonType.integer ) {
      // This follows how the number was parsed. 3.0 is a floating value and fails an integer
      // property, while number accepts both 3 and 3.0.
      if( !node.isIntegralNumber() ) {
        addScalarValidationError( path, lineNumberMap, validationResult );
      }
    } else if( _scalarType == NativeJsonType.number ) {
      if( !node.isNumber() ) {
        addScalarValidationError( path, lineNumberMap, validationResult );
      }
    } else if( _scalarType == NativeJsonType.string ) {
      if( !node.isTextual() ) {
        addScalarValidationError( path, lineNumberMap, validationResult );
      } else if( _enumValues != null ) {
        // Enum membership is only tested on text values; a non-text value has already received a
        // type error.
        final String value = node.textValue();
        if( !_enumValues.contains( value ) ) {
          final String enumValuesDisplay =
            "[" + _enumValues.stream().map( enumValue -> "'" + enumValue + "'" )
              .collect( Collectors.joining( "," ) ) + "]";
          // Wording follows the _array flag, not the node. A lone value for an array property
          // therefore also gets the array message.
          if( _array ) {
            // formatter:off
            validationResult.addIssue( lineNumberMap.getLocation(path), JsonValidationIssueSeverity.Error,
                                       "Java.Json.Spec.Validation.InvalidEnumInArray",
                                       _name, enumValuesDisplay );
            // formatter:on
          } else {
            // formatter:off
            validationResult.addIssue( lineNumberMap.getLocation(path), JsonValidationIssueSeverity.Error,
                                       "Java.Json.Spec.Validation.InvalidEnum",
                                       _name, enumValuesDisplay );
            // formatter:on
          }
        }
      }
    } else {
      // Any other NativeJsonType is a spec configuration error, not a data error.
      throw new IllegalStateException( "Unexpected scalar type" + _scalarType );
    }
    // This runs even when the type check above failed, so a wrong-typed value can get two issues.
    // A null result means the value is valid.
    if( _formatValidator != null ) {
      String errorMessage = _formatValidator.apply( node );
      if( errorMessage != null ) {
        // Text values are shown bare through textValue; other values use their JSON form from
        // toString.
        if( _array ) {
          // formatter:off
          validationResult.addIssue( lineNumberMap.getLocation(path), JsonValidationIssueSeverity.Error,
                                 "Java.Json.Spec.Validation.FormatErrorForArrayElement",
                                 path.containingProperty(), node.isTextual() ? node.textValue() : node.toString(), errorMessage );
          // formatter:on
        } else {
          // formatter:off
          validationResult.addIssue( lineNumberMap.getLocation(path), JsonValidationIssueSeverity.Error,
                             "Java.Json.Spec.Validation.FormatError",
                                 path.containingProperty(), node.isTextual() ? node.textValue() : node.toString(), errorMessage );
          // formatter:on
        }
      }
    }
  }

  /**
   * The plural is the type name with "s" appended.
   */
  private void addScalarValidationError(JsonPath path, JsonLineNumberMap lineNumberMap,
                                        JsonValidationResult validationResult) {
    if( _array ) {
      // formatter:off
      validationResult.addIssue( lineNumberMap.getLocation(path), JsonValidationIssueSeverity.Error,
                         "Java.Json.Spec.Validation.WrongArrayPropertyType",
                         path.containingProperty(), _scalarType.getName(), _scalarType.getName() + "s" );
      // formatter:on
    } else {
      // formatter:off
      validationResult.addIssue( lineNumberMap.getLocation(path), JsonValidationIssueSeverity.Error,
                         "Java.Json.Spec.Validation.WrongPropertyType",
                         path.containingProperty(), _scalarType.getName() );
      // formatter:on
    }
  }
}
