package com.elnovio.pl.json.validation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonPath;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Rules for one JSON object: named properties, an optional spec applied to every other field, and
 * checks for required properties.
 */
public class JsonObjectSpec {
  private final String _typeName;

  private final Map<String, JsonPropertySpec> _namedProperties;

  private final JsonPropertySpec _additionalProperties;

  public JsonObjectSpec( String typeName,
                         Map<String, JsonPropertySpec> namedProperties,
                         JsonPropertySpec additionalProperties ) {
    _typeName = typeName;
    // A null map means no named properties. The given map is kept, not copied, so its iteration
    // order sets the order of missing-property issues.
    _namedProperties = namedProperties == null ? Collections.emptyMap() : namedProperties;
    // Null means any field without a named spec is reported as unknown.
    _additionalProperties = additionalProperties;
  }

  /**
   * Validate a JsonNode against the spec.
   * @param jsonNode the JsonNodeTree.
   * @param lineNumberMap line number map.
   * @return a JsonValidationResult that can be empty but not null
   */
  public @NotNull JsonValidationResult validate( @NotNull ObjectNode jsonNode, @NotNull JsonLineNumberMap lineNumberMap ) {
    JsonValidationResult validationResult = new JsonValidationResult();
    validate( jsonNode, JsonPath.DOCUMENT_ROOT, lineNumberMap, validationResult, INITIAL_DUPLICATE_DEPTH );
    return validationResult;
  }

  /**
   * Each path is expected once. A path whose line-number list is longer than the depth is a
   * duplicate key. For example, key "a" written twice gives two lines; 2 > 1, so one issue is
   * reported and depth becomes 2.
   */
  static final int INITIAL_DUPLICATE_DEPTH = 1;
  void validate( ObjectNode jsonNode, JsonPath nodePath, JsonLineNumberMap lineNumberMap,
                 JsonValidationResult validationResult, int duplicateDepth ) {
    Iterator<String> fieldNameIterator = jsonNode.fieldNames();
    Set<String> nonNullFields = new HashSet<>();
    JsonLocation location = lineNumberMap.getLocation(nodePath);
    // The raised depth is passed down. Children of a duplicated object also map to two lines each,
    // and 2 > 2 is false, so they are not reported again.
    duplicateDepth = checkForDuplicate( location, nodePath, validationResult, duplicateDepth );
    while( fieldNameIterator.hasNext() ) {
      final String fieldName = fieldNameIterator.next();
      final JsonNode node = jsonNode.get( fieldName );

      // A field holding JSON null is skipped entirely. It is not type-checked, not reported as
      // unknown, and counts as absent for the required check below.
      if( node != null && !node.isNull() ) {
        nonNullFields.add( fieldName );
        // First, see if there's a matching named property in the spec
        JsonPropertySpec propertySpec = _namedProperties.get( fieldName );

        // If not, and we are allowing any additional properties, get the spec of any additional properties from the
        // spec.
        if( propertySpec == null ) {
          // Named specs win. The additional spec only covers names missing from the map.
          propertySpec = _additionalProperties;
        }

        // If there is matching property either named or additional in the spec, then check it.
        if( propertySpec != null ) {
          // The predicate sees the owning object, not the field value, so it can depend on sibling
          // fields.
          if( propertySpec.isAllowed( jsonNode ) ) {
            propertySpec.validate( node, nodePath.child(fieldName), lineNumberMap, validationResult, duplicateDepth );
          } else {
            String allowedConditionDescription = propertySpec.localizedAllowedDescription();
            // Without a description, a disallowed field is reported the same way as an unknown
            // one.
            if( allowedConditionDescription == null ) {
              validationResult.addIssue( lineNumberMap.getLocation(nodePath.child( fieldName )), JsonValidationIssueSeverity.Error,
                                         "Java.Json.Spec.Validation.UnknownProperty", fieldName);
            } else {
              validationResult.addIssue( lineNumberMap.getLocation(nodePath.child( fieldName )), JsonValidationIssueSeverity.Error,
                                         "Java.Json.Spec.Validation.ConditionallyDisallowedProperty",
                                         fieldName, allowedConditionDescription);
            }
          }
          // If there is neither a matching named property in the spec, nor are additional properties allowed
          // by the spec at all, then flag this JSON as being invalid.
        } else {
          validationResult.addIssue( lineNumberMap.getLocation(nodePath.child( fieldName )), JsonValidationIssueSeverity.Error,
                                     "Java.Json.Spec.Validation.UnknownProperty", fieldName);
        }
      }
    }

    // Check for required fields
    _namedProperties.forEach( ( name, property ) -> {
      // This runs after the loop because nonNullFields must be complete. A disallowed property is
      // never reported as missing, since isAllowed is tested first. A missing field has no
      // location of its own, so the object's location is used.
      if( property.isAllowed( jsonNode ) && property.isRequired( jsonNode ) && !nonNullFields.contains( name ) ) {
        final String requiredConditionDescription = property.localizeRequiredDescription();
        if( requiredConditionDescription == null ) {
          // formatter:off
          validationResult.addIssue( location, JsonValidationIssueSeverity.Error,
                                     "Java.Json.Spec.Validation.MissingRequiredProperty",
                                     name);
          // formatter:on
        } else {
          // formatter:off
          validationResult.addIssue( location, JsonValidationIssueSeverity.Error,
                                     "Java.Json.Spec.Validation.MissingConditionallyRequiredProperty",
                                     name, requiredConditionDescription);
          // formatter:on
        }
      }
    } );
  }

  /**
   * Get the type name for this object.  This is really only for things like error messages.
   */
  public String getTypeName() {
    return _typeName;
  }

  /**
   * Get named properties.
   */
  public Map<String, JsonPropertySpec> getNamedProperties() {
    return _namedProperties;
  }

  /**
   * Get the additional property spec.
   */
  public JsonPropertySpec getAdditionalProperties() {
    return _additionalProperties;
  }

  /**
   * Shared with JsonPropertySpec. Callers must use the returned depth for everything below
   * nodePath. Without line numbers no duplicate can be seen, and the depth is unchanged.
   */
  static int checkForDuplicate(
    @NotNull JsonLocation location, @NotNull JsonPath nodePath,
    @NotNull JsonValidationResult validationResult, int duplicateDepth ) {
    final List<Integer> lineNumbers = location.getLineNumbers();
    if (lineNumbers == null) {
      // We can't find duplicates without line numbers
      return duplicateDepth;
    }
    final int duplicateCnt = lineNumbers.size();
    if( duplicateCnt > duplicateDepth ) {
      // formatter:off
      validationResult.addIssue( location, JsonValidationIssueSeverity.Error,
                                 "Java.Json.Spec.Validation.DuplicatePath",
                                 nodePath.toString());
      // formatter:on
      duplicateDepth++;
    }
    return duplicateDepth;
  }
}
