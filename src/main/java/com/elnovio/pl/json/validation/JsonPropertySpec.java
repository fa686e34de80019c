/*
 * Describes one property of a JSON object spec and checks a Jackson node against it. A property
 * holds a scalar type (boolean, integer, number or string, with optional enum values and a format
 * check), or a nested object spec, or the any flag, which turns off checking. When the array flag
 * is set and the node is an array, each element is checked under an indexed child path. Issues go
 * into a JsonValidationResult, with locations from the line-number map. Required and allowed
 * status can depend on predicates over the owning ObjectNode, and their descriptions are produced
 * lazily.
 */
package com.elnovio.pl.json.validation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.json.util.JsonPath;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.NativeJsonType;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonPropertySpec
{
    private final String _name;
    private final NativeJsonType _scalarType;
    private final boolean _any;
    private final JsonObjectSpec _objectType;
    /**
     * Null means no enum restriction; otherwise a sorted copy, so error messages list the values
     * in natural order, e.g. {"b","a"} is shown as ['a','b'].
     */
    private final Set<String> _enumValues;
    private final boolean _array;
    /**
     * Only exposed through isMap; validate never reads it, because map values are checked through
     * the object spec that the builder wraps around the value type.
     */
    private final boolean _map;
    private final boolean _required;
    private final Predicate<? super ObjectNode> _predicate;
    private final Supplier<String> _descriptionForPredicate;
    private final Predicate<? super ObjectNode> _allowedWhenPredicate;
    private final Supplier<String> _descriptionForAllowedPredicate;
    private final Function<? super JsonNode, String> _formatValidator;

    JsonPropertySpec( String name, NativeJsonType scalarType, boolean any, JsonObjectSpec objectType, Set<String> enumValues,
                      boolean array, boolean map, boolean required, Predicate<? super ObjectNode> predicate,
                      Supplier<String> descriptionForPredicate, Predicate<? super ObjectNode> allowedWhenPredicate,
                      Supplier<String> descriptionForAllowedPredicate, Function<? super JsonNode, String> formatValidator )
    {
      _name = name;
      _scalarType = scalarType;
      _any = any;
      _objectType = objectType;
      _enumValues = enumValues == null ? null : new TreeSet<>( enumValues );
      _array = array;
      _map = map;
      _required = required;
      _predicate = predicate;
      _descriptionForPredicate = descriptionForPredicate;
      _allowedWhenPredicate = allowedWhenPredicate;
      _descriptionForAllowedPredicate = descriptionForAllowedPredicate;
      _formatValidator = formatValidator;
    }

    public String getName()
    {
      return _name;
    }

    public boolean isAny()
    {
      return _any;
    }

    public NativeJsonType getScalarType()
    {
      return _scalarType;
    }

    public JsonObjectSpec getObjectType()
    {
      return _objectType;
    }

    public boolean isArray()
    {
      return _array;
    }

    public boolean isMap()
    {
      return _map;
    }

    public boolean isAllowed( JsonNodeWrapper owningObject )
    {
      // Assumes the wrapper holds an ObjectNode; a null wrapper passes null straight to the
      // predicate.
      ObjectNode node = owningObject == null ? null : (ObjectNode)owningObject.getNode();
      return isAllowed( node );
    }

    boolean isAllowed( ObjectNode owningObject )
    {
      // With no predicate the property is allowed in every owning object.
      return _allowedWhenPredicate == null || _allowedWhenPredicate.test( owningObject );
    }

    public boolean isRequired( JsonNodeWrapper owningObject )
    {
      ObjectNode node = owningObject == null ? null : (ObjectNode)owningObject.getNode();
      return isRequired( node );
    }

    boolean isRequired( ObjectNode owningObject )
    {
      // The static flag wins; the predicate can only add a conditional requirement, never remove
      // an unconditional one.
      return _required || (_predicate != null && _predicate.test( owningObject ));
    }

    public String localizeRequiredDescription()
    {
      // Null when there is no conditional predicate; the supplier runs on each call, so the
      // message is localized when it is requested.
      return _descriptionForPredicate == null ? null : _descriptionForPredicate.get();
    }

    public String localizedAllowedDescription()
    {
      return _descriptionForAllowedPredicate == null ? null : _descriptionForAllowedPredicate.get();
    }

    /**
     * Public entry point: each call gets a fresh result, unlike the package-private overload,
     * which adds to a result the caller owns.
     */
    public JsonValidationResult validate( JsonNodeWrapper jsonNode, JsonPath path, JsonLineNumberMap lineNumberMap )
    {
      JsonValidationResult validationResult = new JsonValidationResult();
      validate( jsonNode.getNode(), path, lineNumberMap, validationResult );
      return validationResult;
    }

    void validate( JsonNode node, JsonPath path, JsonLineNumberMap lineNumberMap, JsonValidationResult validationResult )
    {
      // A scalar type takes precedence over both the any flag and an object type.
      if( _scalarType != null )
      {
        // Checked once against the property's own path, before any elements, so a repeated key is
        // reported once rather than per element.
        checkForDuplicate( path, validationResult, lineNumberMap );

        // A non-array node for an array property falls through to the single-value check, so a
        // lone value of the right type is accepted.
        if( _array && node.isArray() )
        {
          for( int i = 0; i < node.size(); i++ )
          {
            validateScalarType( node.get( i ), path.arrayElementChild( i ), lineNumberMap, validationResult );
          }
        }
        else
        {
          validateScalarType( node, path, lineNumberMap, validationResult );
        }
      }
      else if( !_any )
      {
        if( _array && node.isArray() )
        {
          // In this branch the duplicate check runs only for arrays; a single object goes straight
          // to the nested spec.
          checkForDuplicate( path, validationResult, lineNumberMap );
          for( int i = 0; i < node.size(); i++ )
          {
            validateObjectType( node.get( i ), path.arrayElementChild( i ), lineNumberMap, validationResult );
          }
        }
        else
        {
          validateObjectType( node, path, lineNumberMap, validationResult );
        }
      }
    }

    /**
     * Reports a non-object node with wording chosen by path.isArrayElement, e.g. an element of
     * "items" gets the "object"/"objects" variant; an object is handed to the nested spec with the
     * same path and result.
     */
    private void validateObjectType( JsonNode node, JsonPath path, JsonLineNumberMap lineNumberMap, JsonValidationResult validationResult )
    {
      if( !node.isObject() )
      {
        if( path.isArrayElement() )
        {
          validationResult.addIssue( lineNumberMap.getLocation( path ), JsonValidationIssueSeverity.Error,
                                     "Java.Json.Spec.Validation.WrongArrayPropertyType", path.containingProperty(), "object", "objects" );
        }
        else
        {
          validationResult.addIssue( lineNumberMap.getLocation( path ), JsonValidationIssueSeverity.Error,
                                     "Java.Json.Spec.Validation.WrongPropertyType", path.containingProperty(), "object" );
        }
      }
      else
      {
        // isObject has already confirmed the node kind, so the cast matches.
        _objectType.validate( (ObjectNode)node, path, lineNumberMap, validationResult );
      }
    }

    /**
     * isIntegralNumber rejects parsed decimals such as 1.0 for integer, while number accepts both
     * 1 and 1.0. Enum membership is only checked once the node is textual.
     */
    private void validateScalarType( JsonNode node, JsonPath path, JsonLineNumberMap lineNumberMap, JsonValidationResult validationResult )
    {
      if( _scalarType == NativeJsonType.boolean_type )
      {
        if( !node.isBoolean() )
        {
          addScalarValidationError( path, lineNumberMap, validationResult );
        }
      }
      else if( _scalarType == NativeJsonType.integer )
      {
        if( !node.isIntegralNumber() )
        {
          addScalarValidationError( path, lineNumberMap, validationResult );
        }
      }
      else if( _scalarType == NativeJsonType.number )
      {
        if( !node.isNumber() )
        {
          addScalarValidationError( path, lineNumberMap, validationResult );
        }
      }
      else if( _scalarType == NativeJsonType.string )
      {
        if( !node.isTextual() )
        {
          addScalarValidationError( path, lineNumberMap, validationResult );
        }
        else if( _enumValues != null )
        {
          String value = node.textValue();
          if( !_enumValues.contains( value ) )
          {
            // Built from the sorted set, e.g. "['a','b']"; the message names the property by _name
            // rather than by path.
            String enumValuesDisplay =
              "[" + _enumValues.stream().map( enumValue -> "'" + enumValue + "'" ).collect( Collectors.joining( "," ) ) + "]";
            if( _array )
            {
              validationResult.addIssue( lineNumberMap.getLocation( path ), JsonValidationIssueSeverity.Error,
                                         "Java.Json.Spec.Validation.InvalidEnumInArray", _name, enumValuesDisplay );
            }
            else
            {
              validationResult.addIssue( lineNumberMap.getLocation( path ), JsonValidationIssueSeverity.Error,
                                         "Java.Json.Spec.Validation.InvalidEnum", _name, enumValuesDisplay );
            }
          }
        }
      }
      else
      {
        // Any other NativeJsonType has no matching check here, so it throws instead of silently
        // passing.
        throw new IllegalStateException( "Unexpected scalar type" + _scalarType );
      }
      // The format validator runs whatever the outcome of the type check; a null return means the
      // value is acceptable, otherwise the string is the reason.
      if( _formatValidator != null )
      {
        String errorMessage = _formatValidator.apply( node );
        if( errorMessage != null )
        {
          if( _array )
          {
            validationResult.addIssue( lineNumberMap.getLocation( path ), JsonValidationIssueSeverity.Error,
                                       "Java.Json.Spec.Validation.FormatErrorForArrayElement", path.containingProperty(),
                                       node.isTextual() ? node.textValue() : node.toString(), errorMessage );
          }
          else
          {
            validationResult.addIssue( lineNumberMap.getLocation( path ), JsonValidationIssueSeverity.Error,
                                       "Java.Json.Spec.Validation.FormatError", path.containingProperty(),
                                       node.isTextual() ? node.textValue() : node.toString(), errorMessage );
          }
        }
      }
    }

    /**
     * Forms the plural by appending "s" to the type name, e.g. "integer" becomes "integers" in the
     * array variant.
     */
    private void addScalarValidationError( JsonPath path, JsonLineNumberMap lineNumberMap, JsonValidationResult validationResult )
    {
      if( _array )
      {
        validationResult.addIssue( lineNumberMap.getLocation( path ), JsonValidationIssueSeverity.Error,
                                   "Java.Json.Spec.Validation.WrongArrayPropertyType", path.containingProperty(), _scalarType.getName(),
                                   _scalarType.getName() + "s" );
      }
      else
      {
        validationResult.addIssue( lineNumberMap.getLocation( path ), JsonValidationIssueSeverity.Error,
                                   "Java.Json.Spec.Validation.WrongPropertyType", path.containingProperty(), _scalarType.getName() );
      }
    }

    /**
     * More than one line number for a path means the same key appeared more than once in the
     * source text.
     */
    static void checkForDuplicate( @NotNull JsonPath nodePath, @NotNull JsonValidationResult validationResult, @NotNull JsonLineNumberMap lineNumberMap )
    {
      JsonLocation location = lineNumberMap.getLocation( nodePath );
      if( isReportableDuplicate( location.getLineNumbers() ) )
      {
        validationResult.addIssue( location, JsonValidationIssueSeverity.Error, "Java.Json.Spec.Validation.DuplicatePath", nodePath.toString() );
      }
    }

    private static boolean isReportableDuplicate( @Nullable List<Integer> lineNumbers )
    {
      // A null list or a single line means the path occurred at most once.
      return lineNumbers != null && lineNumbers.size() > 1;
    }
}
