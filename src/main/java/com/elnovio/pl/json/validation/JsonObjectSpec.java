/*
 * Checks one JSON object against a spec made of named property specs and an optional fallback spec
 * for any other field names. Issues are added to a JsonValidationResult, located through the
 * line-number map. The first pass walks the object's fields, rejects unknown or disallowed ones
 * and hands each non-null value to its property spec, which may recurse with the child path. It
 * also collects the names of non-null fields. The second pass uses that set to report required
 * properties that are absent, so it must run after the first.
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

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JsonObjectSpec
{
  private final String _typeName;
  private final Map<String, JsonPropertySpec> _namedProperties;
  private final JsonPropertySpec _additionalProperties;

  public JsonObjectSpec( String typeName,
                         Map<String, JsonPropertySpec> namedProperties,
                         JsonPropertySpec additionalProperties )
  {
    _typeName = typeName;
    // A null map is replaced by an empty one, so the lookup and the forEach below never need a
    // null check.
    _namedProperties = namedProperties == null ? Collections.emptyMap() : namedProperties;
    _additionalProperties = additionalProperties;
  }

  @NotNull
  public JsonValidationResult validate( @NotNull JsonNodeWrapper jsonNode, @NotNull JsonLineNumberMap lineNumberMap )
  {
    JsonValidationResult validationResult = new JsonValidationResult();
    // The root must be an object; any other node type fails this cast with ClassCastException.
    validate( (ObjectNode)jsonNode.getNode(), JsonPath.DOCUMENT_ROOT, lineNumberMap, validationResult );
    return validationResult;
  }

  void validate( ObjectNode jsonNode, JsonPath nodePath, JsonLineNumberMap lineNumberMap, JsonValidationResult validationResult )
  {
    Iterator<String> fieldNameIterator = jsonNode.fieldNames();
    Set<String> nonNullFields = new HashSet<>();
    JsonPropertySpec.checkForDuplicate( nodePath,  validationResult, lineNumberMap );
    while( fieldNameIterator.hasNext() )
    {
      String fieldName = fieldNameIterator.next();
      JsonNode node = jsonNode.get( fieldName );
      if ( node == null )
      {
        // Skip fields that have no value node
        continue;
      }
      // A field holding JSON null is left out of this set, so a required property given as null is
      // later reported as missing.
      if(!node.isNull()) {
        nonNullFields.add(fieldName);
      }
      JsonPropertySpec propertySpec = _namedProperties.get( fieldName );
      if( propertySpec == null )
      {
        // Names without their own spec fall back to the additional-properties spec; if that is
        // also null, the field is reported as unknown below.
        propertySpec = _additionalProperties;
      }

      if( propertySpec != null )
      {
        // A null value under a known or fallback spec is accepted without validation, but a null
        // under an unmatched name still reaches the unknown-property error.
        if ( node.isNull() )
        {
          continue;
        }

        // The whole object is passed, not the field value, so whether a field is allowed can
        // depend on its sibling fields.
        if( propertySpec.isAllowed( jsonNode ) )
        {
          propertySpec.validate( node, nodePath.child( fieldName ), lineNumberMap, validationResult );
        }
        else
        {
          String allowedConditionDescription = propertySpec.localizedAllowedDescription();
          // A null description means the spec gives no condition to explain, so the plain
          // unknown-property message is used instead of the conditional one.
          if( null == allowedConditionDescription )
          {
            validationResult.addIssue( lineNumberMap.getLocation( nodePath.child( fieldName ) ), JsonValidationIssueSeverity.Error, "Java.Json.Spec.Validation.UnknownProperty", fieldName );
          }
          else
          {
            validationResult.addIssue( lineNumberMap.getLocation( nodePath.child( fieldName ) ), JsonValidationIssueSeverity.Error, "Java.Json.Spec.Validation.ConditionallyDisallowedProperty", fieldName, allowedConditionDescription );
          }
        }
      }
      else
      {
        validationResult.addIssue( lineNumberMap.getLocation( nodePath.child( fieldName ) ), JsonValidationIssueSeverity.Error, "Java.Json.Spec.Validation.UnknownProperty", fieldName );
      }
    }

    // Look for missing properties, now that we've found all of the specified properties
    _namedProperties.forEach( ( name, property ) ->
                              {
                                // A property that is not allowed in this object is never reported
                                // as missing, even if it would be required.
                                if ( property.isAllowed( jsonNode ) && property.isRequired( jsonNode ) )
                                {
                                  if ( !nonNullFields.contains(name) )
                                  {
                                    String requiredConditionDescription = property.localizeRequiredDescription();
                                    // The property is absent, so it has no location of its own;
                                    // the issue points at the enclosing object instead.
                                    JsonLocation location = lineNumberMap.getLocation( nodePath );
                                    if ( requiredConditionDescription == null )
                                    {
                                      validationResult.addIssue( location, JsonValidationIssueSeverity.Error, "Java.Json.Spec.Validation.MissingRequiredProperty", name );
                                    }
                                    else
                                    {
                                        validationResult.addIssue( location, JsonValidationIssueSeverity.Error, "Java.Json.Spec.Validation.MissingConditionallyRequiredProperty", name, requiredConditionDescription );
                                    }

                                  }
                                }
                              } );
  }

  public String getTypeName()
  {
    return _typeName;
  }

  public Map<String, JsonPropertySpec> getNamedProperties()
  {
    return _namedProperties;
  }

  public JsonPropertySpec getAdditionalProperties()
  {
    return _additionalProperties;
  }
}
