/*
 * Checks a newer Swagger document against an older one, or a document against each document it
 * combines, and records compatibility issues in a JsonValidationResult. Each static entry point
 * builds a private instance for one pair of documents and calls compareRoots. That walks the old
 * document's paths, then each operation by verb, then its parameters, its 2xx responses, their
 * schemas and headers, and finally type fields, constraints and referenced JSON schema
 * definitions. Removals and incompatible type changes are added as errors unconditionally, while
 * every warning branch is gated by a flag read from the newer root. Referenced-definition
 * comparisons reuse SchemaVersionComparator instances from a static cache.
 */
package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.base.BaseVersionComparator;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.schema.SchemaVersionComparator;
import com.elnovio.pl.rest.dispatch.SchemaResolver;
import com.elnovio.pl.rest.swagger.model.BaseSwaggerObject;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerHeader;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;
import com.elnovio.pl.rest.swagger.model.SwaggerResponse;
import com.elnovio.pl.rest.swagger.model.SwaggerResponseSchema;
import com.elnovio.pl.rest.swagger.model.SwaggerSchema;
import com.elnovio.pl.rest.swagger.model.SwaggerSchemaItems;
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;

import gw.api.json.JsonObject;
import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.api.rest.MediaType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Compares two Swagger schemas to look for compatibility issues across versions.
 */
public class SwaggerSchemaComparator {
  /**
   * Sink for every issue of one comparison. In combination mode the caller passes the same result
   * to several comparator instances, and it is also handed to SchemaResolver during $ref
   * resolution.
   */
  private final JsonValidationResult _validationResult;
  private final SwaggerDocument _newSchemaRoot;
  private final SwaggerDocument _oldSchemaRoot;
  /**
   * Selects which header message errorHeader builds and which of the newer root's warning flags
   * sets _allowWarnings.
   */
  private final boolean _combinationValidation;
  /**
   * Passed to SchemaResolver to load the JSON schemas behind $ref values when definitions are
   * compared.
   */
  private final Function<String, ? extends JsonSchemaWithValidation> _jsonSchemaLoader;
  /**
   * Fixed in the constructor. Every warning-producing branch below checks it first, so with it
   * false only errors are recorded.
   */
  private final boolean _allowWarnings;

  /**
   * Compares two versions of a Swagger schema and returns a validation result containing any issues found.
   *
   * @param newerVersion The newer version of the schema being validated
   * @param olderVersion The older version of the schema to compare
   * @return A validation result containing any issues found
   */
  public static JsonValidationResult compareSchemas(SwaggerDocument newerVersion, SwaggerDocument olderVersion,
                                               Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader) {
    // A fresh result per call, so issues from separate version comparisons never mix.
    JsonValidationResult validationResult = new JsonValidationResult();
    // combinationValidation is false here, so the header uses the across-versions message and
    // warnings follow validationWarningsAllowed.
    new SwaggerSchemaComparator(jsonSchemaLoader, validationResult, newerVersion, olderVersion, false).compareRoots();
    return validationResult;
  }

  /**
   * Compare a specified schema with its combined schemas.
   */
  public static void compareSchemaWithCombinedSchemas(SwaggerDocument schema,
                                                      Function<String, SwaggerDocument> schemaLoader,
                                                      Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader,
                                                      JsonValidationResult validationResult) {
    // A null combine list means there is nothing to compare. Each listed name is then loaded and
    // compared independently, all into the caller's result.
    if (schema.getXGwCombine() != null) {
      for (String combinedSchemaName : schema.getXGwCombine()) {
        SwaggerDocument combinedSchema = null;
        // A loader exception and a null return are treated alike: that combined schema is skipped
        // without any issue being recorded.
        try {
          combinedSchema = schemaLoader.apply(combinedSchemaName);
        } catch (Exception e) {
          // Combined schemas that cannot be loaded are skipped
        }
        if (combinedSchema != null) {
          // The outer schema plays the "new" role and the combined one the "old" role, so every
          // path, verb, parameter and 2xx response of the combined document must also exist in the
          // outer schema.
          new SwaggerSchemaComparator(jsonSchemaLoader, validationResult, schema, combinedSchema, true).compareRoots();
        }
      }
    }
  }

  private SwaggerSchemaComparator(Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader, JsonValidationResult validationResult,
                                  SwaggerDocument newSchemaRoot, SwaggerDocument oldSchemaRoot, boolean combinationValidation) {
    _jsonSchemaLoader = jsonSchemaLoader;
    _validationResult = validationResult;
    _newSchemaRoot = newSchemaRoot;
    _oldSchemaRoot = oldSchemaRoot;
    _combinationValidation = combinationValidation;
    // Read from the newer root only. For example, with combinationValidation true,
    // combinationWarningsAllowed() alone decides whether any warning is recorded.
    _allowWarnings = combinationValidation ? newSchemaRoot.combinationWarningsAllowed() : newSchemaRoot.validationWarningsAllowed();
  }

  private void compareRoots() {
    // Missing paths maps become empty maps. An old document with no paths therefore produces no
    // path issues, and a new one with none reports every old path as missing.
    comparePaths(nullToEmpty(_newSchemaRoot.getPaths()), nullToEmpty(_oldSchemaRoot.getPaths()));
  }

  private void comparePaths(Map<String, SwaggerPathItem> newerPaths, Map<String, SwaggerPathItem> olderPaths) {
    // Iterates the older keys, so removals are errors and additions pass silently. For example,
    // old {/a, /b} and new {/a} yields one MissingPath error on the new root's "paths" property
    // naming "/b".
    for (String path : olderPaths.keySet()) {
      if (newerPaths.containsKey(path)) {
        comparePaths(newerPaths.get(path), olderPaths.get(path));
      } else {
        addPropertyError(_newSchemaRoot, "paths", "Java.REST.Configuration.SchemaComparison.MissingPath", errorHeader(), "paths", path);
      }
    }
  }

  /**
   * Keeps the newer path item as the location for missing-operation errors.
   */
  private void comparePaths(SwaggerPathItem newerPath, SwaggerPathItem olderPath) {
    compareOperations(newerPath, nullToEmpty(newerPath.getOperations()), nullToEmpty(olderPath.getOperations()));
  }

  private void compareOperations(SwaggerPathItem newerPathItem, Map<String, SwaggerOperationImpl> newerOperations, Map<String, SwaggerOperationImpl> olderOperations) {
    // Keys are verbs. An old verb absent from the new path item is reported on the path item
    // object itself.
    for (String verb : olderOperations.keySet()) {
      if (newerOperations.containsKey(verb)) {
        compareOperations(newerOperations.get(verb), olderOperations.get(verb));
      } else {
        addObjectError(newerPathItem, "Java.REST.Configuration.SchemaComparison.MissingOperation", errorHeader(), SchemaContextNamer.contextName(newerPathItem), verb);
      }
    }
  }

  private void compareOperations(SwaggerOperationImpl newerOperation, SwaggerOperationImpl olderOperation) {
    // This whole block records only warnings: deprecation, media types and serialization options.
    if (_allowWarnings) {
      // Fires when the old operation was deprecated=true and the new one is false or unset. When
      // the new value is null the warning sits on the operation object, otherwise on its
      // "deprecated" property; that object-versus-property split for null new values recurs
      // throughout the file.
      if (Boolean.TRUE.equals(olderOperation.getDeprecated()) && !Boolean.TRUE.equals(newerOperation.getDeprecated())) {
        if (newerOperation.getDeprecated() == null) {
          addObjectWarning(newerOperation, "Java.REST.Configuration.SchemaComparison.Deprecated", errorHeader(), SchemaContextNamer.contextName(newerOperation), newerOperation.getDeprecated());
        } else {
          addPropertyWarning(newerOperation, "deprecated", "Java.REST.Configuration.SchemaComparison.Deprecated", errorHeader(), SchemaContextNamer.contextName(newerOperation, "deprecated"), newerOperation.getDeprecated());
        }
      }
      
      // determineConsumes turns a null list into an empty one, so an old operation without
      // consumes never triggers this warning.
      List<String> newConsumes = determineConsumes(newerOperation);
      List<String> oldConsumes = determineConsumes(olderOperation);
      // Containment check after stripping media-type parameters, ignoring order. For example, old
      // [application/json; charset=UTF-8] and new [text/plain, application/json] both normalize to
      // include application/json, so no warning is recorded.
      if (!normalizeMediaTypes(newConsumes).containsAll(normalizeMediaTypes(oldConsumes))) {
        addObjectWarning(newerOperation, "Java.REST.Configuration.SchemaComparison.ChangedOperationConsumes", errorHeader(), SchemaContextNamer.contextName(newerOperation), joinList(oldConsumes), joinList(newConsumes));
      }
  
      List<String> newProduces = determineProduces(newerOperation);
      List<String> oldProduces = determineProduces(olderOperation);
      // Produces are compared position by position, unlike consumes. Old [application/json,
      // text/plain] and new [text/plain, application/json] mismatch at index 0; a shorter new list
      // trips the i >= size test; a longer new list passes.
      for (int i = 0; i < oldProduces.size(); i++) {
        if (i >= newProduces.size() || !normalizeMediaType(newProduces.get(i)).equals(normalizeMediaType(oldProduces.get(i)))) {
          addObjectWarning(newerOperation, "Java.REST.Configuration.SchemaComparison.ChangedOperationProduces", errorHeader(), SchemaContextNamer.contextName(newerOperation), joinList(oldProduces), joinList(newProduces));
          // The break limits this check to one warning per operation.
          break;
        }
      }

      // A missing x-gw-serialization block is replaced by an all-null options object, so the
      // comparisons below treat it as every option unset.
      SwaggerJsonSerializationOptions oldSerializationOptions = getSerializationOptions(olderOperation);
      SwaggerJsonSerializationOptions newSerializationOptions = getSerializationOptions(newerOperation);
      // Any change to includeEmptyArrays warns, including null versus false, because
      // Objects.equals distinguishes them.
      if (!Objects.equals(newSerializationOptions.getIncludeEmptyArrays(), oldSerializationOptions.getIncludeEmptyArrays())) {
        addPropertyWarning(newerOperation,
                "x-gw-serialization",
                "Java.REST.Configuration.SchemaComparison.SerializationEmptyArraysOptionChanged",
                errorHeader(),
                SchemaContextNamer.contextName(newerOperation, "x-gw-serialization"),
                "includeEmptyArrays",
                oldSerializationOptions.getIncludeEmptyArrays(),
                newSerializationOptions.getIncludeEmptyArrays());
      }
      // Only switching includeNullItems on warns: new true against old false or null. Turning it
      // off is accepted.
      if (Boolean.TRUE.equals(newSerializationOptions.getIncludeNullItems()) && !Boolean.TRUE.equals(oldSerializationOptions.getIncludeNullItems())) {
        addPropertyWarning(newerOperation,
                "x-gw-serialization",
                "Java.REST.Configuration.SchemaComparison.SerializationNullOptionsChanged",
                errorHeader(),
                SchemaContextNamer.contextName(newerOperation, "x-gw-serialization"),
                "includeNullItems",
                oldSerializationOptions.getIncludeNullItems());
      }
      // Same one-directional rule as above, applied to includeNullProperties.
      if (Boolean.TRUE.equals(newSerializationOptions.getIncludeNullProperties()) && !Boolean.TRUE.equals(oldSerializationOptions.getIncludeNullProperties())) {
        addPropertyWarning(newerOperation,
                "x-gw-serialization",
                "Java.REST.Configuration.SchemaComparison.SerializationNullOptionsChanged",
                errorHeader(),
                SchemaContextNamer.contextName(newerOperation, "x-gw-serialization"),
                "includeNullProperties",
                oldSerializationOptions.getIncludeNullProperties());
      }
    }

    // Both maps merge path-level and operation-level parameters under keys of the form name::in,
    // so the same name in query and header counts as two parameters.
    Map<String, SwaggerParameterImpl> newParameters = gatherParameters(newerOperation);
    Map<String, SwaggerParameterImpl> oldParameters = gatherParameters(olderOperation);
    for (String key : oldParameters.keySet()) {
      if (newParameters.containsKey(key)) {
        compareParameters(newParameters.get(key), oldParameters.get(key));
      } else {
        // When the new operation has no operation-level parameter list at all, the error is placed
        // on the operation object rather than on its "parameters" property.
        if (newerOperation.getAllOperationParameters() == null) {
          addObjectError(newerOperation, "Java.REST.Configuration.SchemaComparison.MissingParameter", errorHeader(), SchemaContextNamer.contextName(newerOperation), parameterName(oldParameters.get(key)));
        } else {
          addPropertyError(newerOperation, "parameters", "Java.REST.Configuration.SchemaComparison.MissingParameter", errorHeader(), SchemaContextNamer.contextName(newerOperation, "parameters"), parameterName(oldParameters.get(key)));
        }
      }
    }

    if (_allowWarnings) {
      // Parameters present only in the new operation are checked for required=true. Optional
      // additions are silent, and all of this is skipped when warnings are disallowed.
      for (String key : newParameters.keySet()) {
        if (!oldParameters.containsKey(key)) {
          SwaggerParameterImpl newParameter = newParameters.get(key);
          if (Boolean.TRUE.equals(newParameter.getRequired())) {
            addPropertyWarning(newParameter, "required", "Java.REST.Configuration.SchemaComparison.NewRequiredParameter", errorHeader(), SchemaContextNamer.contextName(newParameter, "required"), parameterName(newParameters.get(key)));
          }
        }
      }
    }

    Map<String, SwaggerResponse> newResponses = gatherResponses(newerOperation);
    Map<String, SwaggerResponse> oldResponses = gatherResponses(olderOperation);
    // Only status keys beginning with "2" are considered. For example, "200" and "201" are
    // checked, while "404" and "default" are ignored both for removal and for addition.
    for (String key : oldResponses.keySet()) {
      if (key.startsWith("2")) {
        // For now, only compare 2xx responses
        if (newResponses.containsKey(key)) {
          compareResponses(newResponses.get(key), oldResponses.get(key));
        } else {
          // No responses map on the new operation means the error goes on the operation object;
          // otherwise it goes on its "responses" property.
          if (newerOperation.getResponses() == null) {
            addObjectError(newerOperation, "Java.REST.Configuration.SchemaComparison.ResponseRemoved", errorHeader(), SchemaContextNamer.contextName(newerOperation), key);
          } else {
            addPropertyError(newerOperation, "responses", "Java.REST.Configuration.SchemaComparison.ResponseRemoved", errorHeader(), SchemaContextNamer.contextName(newerOperation, "responses"), key);
          }
        }
      }
    }

    if (_allowWarnings) {
      for (String key : newResponses.keySet()) {
        if (key.startsWith("2") && !oldResponses.containsKey(key)) {
          // getResponses() is non-null here because gatherResponses takes its entries from it. The
          // declared entry, possibly a $ref, is used as the warning location rather than the
          // resolved response.
          SwaggerResponse newlyAddedResponse = newerOperation.getResponses().get(key);
          addObjectWarning(newlyAddedResponse, "Java.REST.Configuration.SchemaComparison.ResponseAdded", errorHeader(), SchemaContextNamer.contextName(newlyAddedResponse), key);
        }
      }
    }
  }

  private void compareParameters(SwaggerParameterImpl newParameter, SwaggerParameterImpl oldParameter) {
    // A parameter that becomes required, from false or unset to true, is a warning when warnings
    // are allowed.
    if (_allowWarnings && Boolean.TRUE.equals(newParameter.getRequired()) && !Boolean.TRUE.equals(oldParameter.getRequired())) {
      addPropertyWarning(newParameter, "required", "Java.REST.Configuration.SchemaComparison.RequiredChanged", errorHeader(), SchemaContextNamer.contextName(newParameter, "required"));
    }

    // Any difference in x-gw-schema-ref, including adding or removing it, is an error.
    if (!Objects.equals(newParameter.getXGwSchemaRef(), oldParameter.getXGwSchemaRef())) {
      if (newParameter.getXGwSchemaRef() == null) {
        addObjectError(newParameter, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newParameter), "x-gw-schema-ref", oldParameter.getXGwSchemaRef(), newParameter.getXGwSchemaRef());
      } else {
        addPropertyError(newParameter, "x-gw-schema-ref", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "x-gw-schema-ref"), "x-gw-schema-ref", oldParameter.getXGwSchemaRef(), newParameter.getXGwSchemaRef());
      }
    }

    // Parameters are compared in INPUT mode. Type and constraint checking then runs with
    // constraints enabled, unlike for headers and response items.
    compareSchemas(EnumSet.of(BaseVersionComparator.Mode.INPUT), newParameter, newParameter.getSchema(), oldParameter.getSchema());
    compareTypeAndConstraints(newParameter, oldParameter, true);
  }

  /**
   * Both schemas null is accepted. Removing a schema is an error on the context object, and adding
   * one is an error on its "schema" property. Only when both exist are the type and referenced
   * definitions compared.
   */
  private void compareSchemas(EnumSet<BaseVersionComparator.Mode> comparisonModes, BaseJsonParseObject newContext, SwaggerSchema newSchema, SwaggerSchema oldSchema) {
    if (newSchema == null) {
      if (oldSchema != null) {
        // schemaName renders the old schema as a small JSON object holding its type and $ref, so
        // the message shows what was removed.
        addObjectError(newContext, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newContext), "schema", schemaName(oldSchema), null);
      }
      return;
    }

    if (oldSchema == null) {
      addPropertyError(newContext, "schema", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newContext, "schema"), "schema", null, schemaName(newSchema));
      return;
    }

    if (!Objects.equals(newSchema.getType(), oldSchema.getType())) {
      if (newSchema.getType() == null) {
        addObjectError(newSchema, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newSchema), "type", oldSchema.getType(), newSchema.getType());
      } else {
        addPropertyError(newSchema, "type", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newSchema, "type"), "type", oldSchema.getType(), newSchema.getType());
      }
    }

    // Runs even after a type mismatch, so one schema can yield both a type error and definition
    // issues.
    compareReferencedJsonSchemaDefinitionsFromSwaggerSchema(comparisonModes, newSchema, oldSchema);
  }

  private void compareResponseSchemas(BaseJsonParseObject newContext, SwaggerResponseSchema newSchema, SwaggerResponseSchema oldSchema) {
    // Responses use OUTPUT mode, which is also the mode for their items' definitions below.
    EnumSet<BaseVersionComparator.Mode> comparisonModes = EnumSet.of(BaseVersionComparator.Mode.OUTPUT);
    compareSchemas(comparisonModes, newContext, newSchema, oldSchema);

    // Needed because the code below dereferences both schemas.
    if (newSchema == null || oldSchema == null) {
      // A missing schema on either side has already been reported by compareSchemas
      return;
    }
    
    SwaggerSchemaItems newSchemaItems = newSchema.getItems();
    SwaggerSchemaItems oldSchemaItems = oldSchema.getItems();

    // Items are compared only when both sides define them. Constraints stay off because they are
    // passed false.
    if (newSchemaItems != null && oldSchemaItems != null) {
      compareTypeAndConstraints(newSchemaItems, oldSchemaItems, false);
      compareReferencedJsonSchemaDefinitionsFromSwaggerItems(comparisonModes, newSchemaItems, oldSchemaItems);

      if (_allowWarnings) {
        List<Object> newItemsEnum = newSchemaItems.getEnum();
        List<Object> oldItemsEnum = oldSchemaItems.getEnum();
        // For output the enum rule is the reverse of the input rule. Old [A, B] with new [A, B, C]
        // warns because C is not among the old values, while new [A] passes; dropping the enum
        // entirely warns with "null" as the new list.
        if (oldItemsEnum != null) {
          if (newItemsEnum == null) {
            addObjectWarning(newSchemaItems, "Java.REST.Configuration.SchemaComparison.IllegalOutputConstraintChange", errorHeader(), SchemaContextNamer.contextName(newSchemaItems), "enum", joinList(oldItemsEnum), joinList(null));
          } else if (!oldItemsEnum.containsAll(newItemsEnum)) {
            addPropertyWarning(newSchemaItems, "enum", "Java.REST.Configuration.SchemaComparison.EnumValuesChangedForOutput", errorHeader(), SchemaContextNamer.contextName(newSchemaItems, "enum"), joinList(oldItemsEnum), joinList(newItemsEnum));
          }
        }
      }
    }

    // A changed format is an error, placed on the schema object when the new format is null and on
    // its "format" property otherwise.
    if (!Objects.equals(newSchema.getFormat(), oldSchema.getFormat())) {
      if (newSchema.getFormat() == null) {
        addObjectError(newSchema, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newSchema), "format", oldSchema.getFormat(), newSchema.getFormat());
      } else {
        addPropertyError(newSchema, "format", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newSchema, "format"), "format", oldSchema.getFormat(), newSchema.getFormat());
      }
    }

    // x-gw-type changes follow the same error and placement rule as format.
    if (!Objects.equals(newSchema.getXGwType(), oldSchema.getXGwType())) {
      if (newSchema.getXGwType() == null) {
        addObjectError(newSchema, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newSchema), "x-gw-type", oldSchema.getXGwType(), newSchema.getXGwType());
      } else {
        addPropertyError(newSchema, "x-gw-type", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newSchema, "x-gw-type"), "x-gw-type", oldSchema.getXGwType(), newSchema.getXGwType());
      }
    }
    
    // The schema-level enum follows the same subset-of-old rule as the items enum above.
    if (_allowWarnings && oldSchema.getEnum() != null) {
      if (newSchema.getEnum() == null) {
        addObjectWarning(newSchema, "Java.REST.Configuration.SchemaComparison.IllegalOutputConstraintChange", errorHeader(), SchemaContextNamer.contextName(newSchema), "enum", joinList(oldSchema.getEnum()), joinList(newSchema.getEnum()));
      } else if (!oldSchema.getEnum().containsAll(newSchema.getEnum())) {
        addPropertyWarning(newSchema, "enum", "Java.REST.Configuration.SchemaComparison.EnumValuesChangedForOutput", errorHeader(), SchemaContextNamer.contextName(newSchema, "enum"), joinList(oldSchema.getEnum()), joinList(newSchema.getEnum()));
      }
    }
  }

  private void compareReferencedJsonSchemaDefinitionsFromSwaggerSchema(EnumSet<BaseVersionComparator.Mode> comparisonModes, SwaggerSchema newSchema, SwaggerSchema oldSchema) {
    // The schema is both the object resolved and the location for issues.
    compareReferencedJsonSchemaDefinitions(comparisonModes, newSchema, newSchema.get$ref(), newSchema, oldSchema, oldSchema.get$ref(), oldSchema);
  }

  private void compareReferencedJsonSchemaDefinitionsFromSwaggerItems(EnumSet<BaseVersionComparator.Mode> comparisonModes, SwaggerSchemaItems newSchemaItems, SwaggerSchemaItems oldSchemaItems) {
    // Items are resolved through their parent schema, cast to SwaggerSchema, while the items
    // object serves as the issue location and supplies the $ref values.
    compareReferencedJsonSchemaDefinitions(comparisonModes, (SwaggerSchema)newSchemaItems.getParent(), newSchemaItems.get$ref(), newSchemaItems, (SwaggerSchema)oldSchemaItems.getParent(), oldSchemaItems.get$ref(), oldSchemaItems);
  }

  private void compareReferencedJsonSchemaDefinitions(EnumSet<BaseVersionComparator.Mode> comparisonModes, SwaggerSchema newSchema, String newRef, BaseSwaggerObject newContext, SwaggerSchema oldSchema, String oldRef, BaseSwaggerObject oldContext) {
    // Removing or adding a $ref is an error. Definitions are resolved and compared only when both
    // sides have one.
    if (newRef == null) {
      if (oldRef != null) {
        addObjectError(newContext, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newContext), "$ref", oldRef, null);
      }
    } else if (oldRef == null) {
      addPropertyError(newContext, "$ref", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newContext, "$ref"), "$ref", null, newRef);
    } else {
      // Either resolution may yield null, which skips the comparison. The shared result is passed
      // in, so any issues the resolver records land with the others.
      JsonSchemaDefinitionImpl newDefn = SchemaResolver.resolveSchema(newContext.getRoot(), newSchema, SchemaContextNamer.contextName(newContext), _jsonSchemaLoader, _validationResult);
      JsonSchemaDefinitionImpl oldDefn = SchemaResolver.resolveSchema(oldContext.getRoot(), oldSchema, SchemaContextNamer.contextName(oldContext), _jsonSchemaLoader, _validationResult);
      if (newDefn != null && oldDefn != null) {
        // Comparator issues are re-wrapped as IncompatiblePropertySchemaReference on the new
        // "$ref" property, with the nested localized message as the argument. Errors are always
        // kept, warnings only if allowed, and any other severity is dropped.
        BaseVersionComparator.BaseVersionComparison schemaVersionComparison = getCachedSchemaVersionComparator(comparisonModes, newDefn, oldDefn).compareReferencedTypes(newDefn, oldDefn);
        schemaVersionComparison.getIssues().forEach(i -> {
          JsonValidationIssueSeverity severity = i.getSeverity();
          if (severity == JsonValidationIssueSeverity.Error) {
            addPropertyError(newContext, "$ref", "Java.REST.Configuration.SchemaComparison.IncompatiblePropertySchemaReference", errorHeader(), SchemaContextNamer.contextName(newContext, "$ref"), i.localizeMessage());
          } else if (severity == JsonValidationIssueSeverity.Warning && _allowWarnings) {
            addPropertyWarning(newContext, "$ref", "Java.REST.Configuration.SchemaComparison.IncompatiblePropertySchemaReference", errorHeader(), SchemaContextNamer.contextName(newContext, "$ref"), i.localizeMessage());
          }
        });
      }
    }
  }

  /**
   * Cache key for comparators. Equality uses the mode set and the two schema containers, so one
   * comparator serves every definition pair drawn from the same two containers in the same mode.
   */
  private class SchemaVersionComparatorKey {
    final EnumSet<BaseVersionComparator.Mode> _comparisonModes;
    final JsonSchemaImpl _newSchema;
    final JsonSchemaImpl _oldSchema;

    SchemaVersionComparatorKey(EnumSet<BaseVersionComparator.Mode> comparisonModes, JsonSchemaImpl newSchema, JsonSchemaImpl oldSchema) {
      _comparisonModes = comparisonModes;
      _newSchema = newSchema;
      _oldSchema = oldSchema;
    }

    @Override
    public int hashCode() {
      // Hashes the same three fields that equals compares, keeping the key usable in the map.
      return Objects.hash(_comparisonModes, _newSchema, _oldSchema);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof SchemaVersionComparatorKey)) {
        return false;
      }
      SchemaVersionComparatorKey k = (SchemaVersionComparatorKey)o;
      return Objects.equals(_comparisonModes, k._comparisonModes) &&
              Objects.equals(_newSchema, k._newSchema) &&
              Objects.equals(_oldSchema, k._oldSchema);
    }
  }

  /**
   * Static, so cached comparators are shared by all comparator instances and threads, and entries
   * stay until resetCache clears them.
   */
  private static Map<SchemaVersionComparatorKey, SchemaVersionComparator> _cachedSchemaVersionComparators = new ConcurrentHashMap<>();
  @NonNls
  public static final String BUNDLE = "locale.display";

  /**
   * Package-private hook that empties the cache, for example so later comparisons start without
   * reused comparators.
   */
  static void resetCache() {
    _cachedSchemaVersionComparators.clear();
  }

  private SchemaVersionComparator getCachedSchemaVersionComparator(EnumSet<BaseVersionComparator.Mode> comparisonModes, JsonSchemaDefinitionImpl newDefn, JsonSchemaDefinitionImpl oldDefn) {
    // Keyed by getContainer() of each definition, not by the definitions themselves.
    // compareReferencedTypes is still called per definition pair on the shared comparator.
    SchemaVersionComparatorKey schemaVersionComparatorKey = new SchemaVersionComparatorKey(comparisonModes, newDefn.getContainer(), oldDefn.getContainer());
    SchemaVersionComparator schemaVersionComparator = _cachedSchemaVersionComparators.get(schemaVersionComparatorKey);
    if (schemaVersionComparator == null) {
      schemaVersionComparator = new SchemaVersionComparator(comparisonModes);
      _cachedSchemaVersionComparators.put(schemaVersionComparatorKey, schemaVersionComparator);
    }
    return schemaVersionComparator;
  }

  private void compareResponses(SwaggerResponse newResponse, SwaggerResponse oldResponse) {
    // The response schema is checked first, then headers.
    compareResponseSchemas(newResponse, newResponse.getSchema(), oldResponse.getSchema());
    // Headers are compared only when both maps exist and only for names present in both. Added or
    // removed headers are not reported.
    if (newResponse.getHeaders() != null && oldResponse.getHeaders() != null) {
      for (String key : newResponse.getHeaders().keySet()) {
        if (oldResponse.getHeaders().containsKey(key)) {
          compareHeaders(newResponse.getHeaders().get(key), oldResponse.getHeaders().get(key));
        }
      }
    }
  }

  /**
   * Uses the non-body path with constraints off, so only type, format, x-gw-type, allowEmptyValue,
   * collectionFormat and nested items are checked.
   */
  private void compareHeaders(SwaggerHeader newHeader, SwaggerHeader oldHeader) {
    // Treat a header like a non-body parameter
    compareTypeAndConstraints(newHeader, oldHeader, false);
  }

  private void compareTypeAndConstraints(SwaggerTypeFields newParameter, SwaggerTypeFields oldParameter, boolean compareConstraints) {
    // Unlike the checks below, a type mismatch is always reported on the "type" property, even
    // when the new type is null.
    if (!Objects.equals(newParameter.getType(), oldParameter.getType())) {
      addPropertyError(newParameter, "type", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "type"), "type", oldParameter.getType(), newParameter.getType());
    }

    if (!Objects.equals(newParameter.getFormat(), oldParameter.getFormat())) {
      if (newParameter.getFormat() == null) {
        addObjectError(newParameter, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newParameter), "format", oldParameter.getFormat(), newParameter.getFormat());
      } else {
        addPropertyError(newParameter, "format", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "format"), "format", oldParameter.getFormat(), newParameter.getFormat());
      }
    }

    if (!Objects.equals(newParameter.getXGwType(), oldParameter.getXGwType())) {
      if (newParameter.getXGwType() == null) {
        addObjectError(newParameter, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newParameter), "x-gw-type", oldParameter.getXGwType(), newParameter.getXGwType());
      } else {
        addPropertyError(newParameter, "x-gw-type", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "x-gw-type"), "x-gw-type", oldParameter.getXGwType(), newParameter.getXGwType());
      }
    }

    // Warns when allowEmptyValue goes from true to false or unset, with the usual
    // object-versus-property placement.
    if (_allowWarnings && !Boolean.TRUE.equals(newParameter.getAllowEmptyValue()) && Boolean.TRUE.equals(oldParameter.getAllowEmptyValue())) {
      if (newParameter.getAllowEmptyValue() == null) {
        addObjectWarning(newParameter, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newParameter), "allowEmptyValue", oldParameter.getAllowEmptyValue(), newParameter.getAllowEmptyValue());
      } else {
        addPropertyWarning(newParameter, "allowEmptyValue", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "allowEmptyValue"), "allowEmptyValue", oldParameter.getAllowEmptyValue(), newParameter.getAllowEmptyValue());
      }
    }

    // Both sides default to csv, so old unset and new csv are equal. Old unset and new pipes is an
    // error on the "collectionFormat" property.
    if (!collectionFormat(newParameter).equals(collectionFormat(oldParameter))) {
      if (newParameter.getCollectionFormat() == null) {
        addObjectError(newParameter, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newParameter), "collectionFormat", oldParameter.getCollectionFormat(), newParameter.getCollectionFormat());
      } else {
        addPropertyError(newParameter, "collectionFormat", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "collectionFormat"), "collectionFormat", oldParameter.getCollectionFormat(), newParameter.getCollectionFormat());
      }
    }

    // Constraint checks need both allowed warnings and a caller flag; in this file only
    // compareParameters passes true.
    if (_allowWarnings && compareConstraints) {
      compareConstraints(newParameter, oldParameter);
    }
    // Array items are compared recursively
    if (newParameter.getItems() != null && oldParameter.getItems() != null) {
      // Recurses into nested array items with the same flag, to any depth both sides define.
      compareTypeAndConstraints(newParameter.getItems(), oldParameter.getItems(), compareConstraints);
    }
  }

  /**
   * Warns when a new input constraint is stricter than the old one. Every branch fires only when
   * the new side sets the constraint, so removing a constraint is never reported, except default.
   */
  private void compareConstraints(SwaggerTypeFields newParameter, SwaggerTypeFields oldParameter) {
    // For example, old maximum 100 and new 50 warns on "maximum", while new 150 does not. With an
    // unchanged 100, turning exclusiveMaximum on warns on "exclusiveMaximum" instead, since that
    // check runs only when the maximum itself passed.
    if (newParameter.getMaximum() != null) {
      if (isIllegalMaximumChange(newParameter.getMaximum(), oldParameter.getMaximum())) {
        addPropertyWarning(newParameter, "maximum", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "maximum"), "maximum", oldParameter.getMaximum(), newParameter.getMaximum());
      } else if (Boolean.TRUE.equals(newParameter.getExclusiveMaximum()) && !Boolean.TRUE.equals(oldParameter.getExclusiveMaximum())) {
        addPropertyWarning(newParameter, "exclusiveMaximum", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "exclusiveMaximum"), "exclusiveMaximum", oldParameter.getExclusiveMaximum(), newParameter.getExclusiveMaximum());
      }
    }
    // Mirror of the maximum rule: a higher new minimum, or a newly exclusive one at the same
    // value, warns.
    if (newParameter.getMinimum() != null) {
      if (isIllegalMinimumChange(newParameter.getMinimum(), oldParameter.getMinimum())) {
        addPropertyWarning(newParameter, "minimum", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "minimum"), "minimum", oldParameter.getMinimum(), newParameter.getMinimum());
      } else if (Boolean.TRUE.equals(newParameter.getExclusiveMinimum()) && !Boolean.TRUE.equals(oldParameter.getExclusiveMinimum())) {
        addPropertyWarning(newParameter, "exclusiveMinimum", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "exclusiveMinimum"), "exclusiveMinimum", oldParameter.getExclusiveMinimum(), newParameter.getExclusiveMinimum());
      }
    }
    // The same helper rules apply to lengths and item counts. For example, maxLength old 20 and
    // new 10 warns, and new unset never warns.
    if (isIllegalMaximumChange(newParameter.getMaxLength(), oldParameter.getMaxLength())) {
      addPropertyWarning(newParameter, "maxLength", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "maxLength"), "maxLength", oldParameter.getMaxLength(), newParameter.getMaxLength());
    }
    if (isIllegalMinimumChange(newParameter.getMinLength(), oldParameter.getMinLength())) {
      addPropertyWarning(newParameter, "minLength", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "minLength"), "minLength", oldParameter.getMinLength(), newParameter.getMinLength());
    }
    if (isIllegalMaximumChange(newParameter.getMaxItems(), oldParameter.getMaxItems())) {
      addPropertyWarning(newParameter, "maxItems", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "maxItems"), "maxItems", oldParameter.getMaxItems(), newParameter.getMaxItems());
    }
    if (isIllegalMinimumChange(newParameter.getMinItems(), oldParameter.getMinItems())) {
      addPropertyWarning(newParameter, "minItems", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "minItems"), "minItems", oldParameter.getMinItems(), newParameter.getMinItems());
    }
    // Any new pattern that differs from the old one warns, including adding a pattern where there
    // was none.
    if (newParameter.getPattern() != null && !Objects.equals(newParameter.getPattern(), oldParameter.getPattern())) {
      addPropertyWarning(newParameter, "pattern", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "pattern"), "pattern", oldParameter.getPattern(), newParameter.getPattern());
    }
    if (Boolean.TRUE.equals(newParameter.getUniqueItems()) && !Boolean.TRUE.equals(oldParameter.getUniqueItems())) {
      addPropertyWarning(newParameter, "uniqueItems", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "uniqueItems"), "uniqueItems", oldParameter.getUniqueItems(), newParameter.getUniqueItems());
    }
    // For input the new enum must contain every old value. Old [A, B] with new [A] warns, new [A,
    // B, C] passes, and adding an enum where none existed warns.
    if (newParameter.getEnum() != null) {
      if (oldParameter.getEnum() == null) {
        addPropertyWarning(newParameter, "enum", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "enum"), "enum", joinList(oldParameter.getEnum()), joinList(newParameter.getEnum()));
      } else if (!newParameter.getEnum().containsAll(oldParameter.getEnum())) {
        addPropertyWarning(newParameter, "enum", "Java.REST.Configuration.SchemaComparison.EnumValuesChanged", errorHeader(), SchemaContextNamer.contextName(newParameter, "enum"), joinList(oldParameter.getEnum()), joinList(newParameter.getEnum()));
      }
    }
    // Any non-null multipleOf that differs from the old one warns, including a newly added one.
    if (newParameter.getMultipleOf() != null && !Objects.equals(newParameter.getMultipleOf(), oldParameter.getMultipleOf())) {
      addPropertyWarning(newParameter, "multipleOf", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "multipleOf"), "multipleOf", oldParameter.getMultipleOf(), newParameter.getMultipleOf());
    }
    // Unlike the others, any default change warns, including removal or addition.
    if (!Objects.equals(newParameter.getDefault(), oldParameter.getDefault())) {
      addPropertyWarning(newParameter, "default", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), SchemaContextNamer.contextName(newParameter, "default"), "default", oldParameter.getDefault(), newParameter.getDefault());
    }
  }

  /**
   * Returns true when a maximum is added or lowered. For example, new 10 and old null gives true,
   * new 10 and old 20 gives true, new 30 and old 20 gives false, and new null gives false.
   */
  private <T extends Comparable<T>> boolean isIllegalMaximumChange(T newMax, T oldMax) {
    return newMax != null && (oldMax == null || newMax.compareTo(oldMax) < 0);
  }

  /**
   * Returns true when a minimum is added or raised. For example, new 5 and old 3 gives true, new 3
   * and old 5 gives false.
   */
  private <T extends Comparable<T>> boolean isIllegalMinimumChange(T newMin, T oldMin) {
    return newMin != null && (oldMin == null || newMin.compareTo(oldMin) > 0);
  }

  /**
   * Replaces a missing consumes list with an immutable empty list so the caller can stream it.
   */
  private List<String> determineConsumes(SwaggerOperationImpl operation) {
    List<String> consumes = operation.getConsumes();
    if (consumes == null) {
      consumes = Collections.emptyList();
    }
    return consumes;
  }

  private List<String> determineProduces(SwaggerOperationImpl operation) {
    List<String> produces = operation.getProduces();
    if (produces == null) {
      produces = Collections.emptyList();
    }
    return produces;
  }

  private List<String> normalizeMediaTypes(List<String> mediaTypes) {
    // Normalizes each entry in order into a new list; null entries stay null.
    return mediaTypes.stream().map(this::normalizeMediaType).collect(Collectors.toList());
  }

  /**
   * A null list renders as "null", and a list renders bracketed and comma-separated, e.g. [a, b]
   * becomes "[a, b]".
   */
  private String joinList(List<?> values) {
    if (values == null) {
      return "null";
    }
    return "[" + values.stream().map(Object::toString).collect(Collectors.joining(", ")) + "]";
  }

  /**
   * Strips off any parameters from a media type.  Media types that cannot be parsed are returned unchanged.
   */
  private String normalizeMediaType(String mediaType) {
    if (mediaType == null) {
      return null;
    }
    try {
      // Keeps only type and subtype, e.g. "application/json; charset=UTF-8" becomes
      // "application/json".
      MediaType mediaTypeObject = MediaType.parse(mediaType);
      return mediaTypeObject.getType() + "/" + mediaTypeObject.getSubtype();
    } catch (IllegalArgumentException e) {
      return mediaType;
    }
  }

  private Map<String, SwaggerParameterImpl> gatherParameters(SwaggerOperationImpl operation) {
    Map<String, SwaggerParameterImpl> parameterMap = new HashMap<>();
    // Path-level parameters come from the operation's parent, cast to SwaggerPathItem, and are
    // inserted first.
    List<SwaggerParameterImpl> pathParameters = ((SwaggerPathItem)operation.getParent()).getParameters();
    if (pathParameters != null) {
      for (SwaggerParameterImpl parameter : pathParameters) {
        // A $ref parameter is resolved only when the root has a parameters section; otherwise it
        // is dropped. A null resolution result is also skipped.
        if (parameter.get$ref() != null) {
          if (operation.getRoot().getParameters() != null) {
            parameter = SwaggerReferenceResolver.resolveParameterReference(parameter, null);
          } else {
            parameter = null;
          }
        }
        if (parameter != null) {
          // The key is name and location joined by "::", e.g. "id::path".
          parameterMap.put(parameter.getName() + "::" + parameter.getIn(), parameter);
        }
      }
    }
    // Operation-level parameters go in second, so one with the same name and location replaces the
    // path-level entry.
    List<SwaggerParameterImpl> operationParameters = operation.getAllOperationParameters();
    if (operationParameters != null) {
      for (SwaggerParameterImpl parameter : operationParameters) {
        if (parameter.get$ref() != null) {
          if (operation.getRoot().getParameters() != null) {
            parameter = SwaggerReferenceResolver.resolveParameterReference(parameter, null);
          } else {
            parameter = null;
          }
        }
        if (parameter != null) {
          parameterMap.put(parameter.getName() + "::" + parameter.getIn(), parameter);
        }
      }
    }
    return parameterMap;
  }

  private Map<String, SwaggerResponse> gatherResponses(SwaggerOperationImpl operation) {
    Map<String, SwaggerResponse> responseMap = new HashMap<>();
    if (operation.getResponses() != null) {
      operation.getResponses().forEach((key, value) -> {
        // Same treatment as for parameters: response $refs resolve only when the root defines
        // responses, and unresolved entries are omitted from the map.
        if (value.get$ref() != null) {
          if (operation.getRoot().getResponses() != null) {
            value = SwaggerReferenceResolver.resolveResponseRef(value, null);
          } else {
            value = null;
          }
        }
        if (value != null) {
          responseMap.put(key, value);
        }
      });
    }
    return responseMap;
  }

  private SwaggerTypeFields.CollectionFormat collectionFormat(SwaggerTypeFields parameter) {
    SwaggerTypeFields.CollectionFormat collectionFormat = parameter.getCollectionFormat();
    // Default applied on both sides so an unset format compares equal to explicit csv.
    return collectionFormat != null ? collectionFormat : SwaggerTypeFields.CollectionFormat.csv;
  }

  private SwaggerJsonSerializationOptions getSerializationOptions(SwaggerOperationImpl operation) {
    SwaggerJsonSerializationOptions options = operation.getXGwSerialization();
    if (options == null) {
      // All four options unset, so every getter used in compareOperations sees null.
      options = new SwaggerJsonSerializationOptions(null, null, null, null);
    }
    return options;
  }

  private <K, V> Map<K, V> nullToEmpty(Map<K, V> map) {
    // Returns the shared immutable empty map, which is used here only for reading.
    return map == null ? Collections.emptyMap() : map;
  }

  private String parameterName(SwaggerParameterImpl parameter) {
    // Uses the parameter's JSON path context text as its display name in messages.
    return parameter.getJsonPath().formatAdditionalContext();
  }

  /**
   * Builds a JSON object with just type and $ref, for example {"type":"object"}. A schema with
   * neither renders as an empty object.
   */
  private String schemaName(SwaggerSchema schema) {
    JsonObject object = new JsonObject();
    if (schema.getType() != null) {
      object.put("type", schema.getType());
    }
    if (schema.get$ref() != null) {
      object.put("$ref", schema.get$ref());
    }
    return object.toJsonString();
  }

  /**
   * Rebuilt on every issue; names both roots' fully qualified names in the message chosen by the
   * mode.
   */
  private String errorHeader() {
    if (_combinationValidation) {
      return DisplayKey.get("Java.REST.Configuration.SchemaComparison.IllegalChangeAcrossCombines", _newSchemaRoot.getFullyQualifiedName(), _oldSchemaRoot.getFullyQualifiedName());
    } else {
      return DisplayKey.get("Java.REST.Configuration.SchemaComparison.IllegalChangeAcrossVersions", _newSchemaRoot.getFullyQualifiedName(), _oldSchemaRoot.getFullyQualifiedName());
    }
  }

  private void addObjectError(BaseJsonParseObject contextObject, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    // Locates the issue at the whole object, used where the relevant property is absent on the new
    // side.
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getLocations(), JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  private void addObjectWarning(BaseJsonParseObject contextObject, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getLocations(), JsonValidationIssueSeverity.Warning, messageKey, messageArgs));
  }

  private void addPropertyError(BaseJsonParseObject contextObject, String propertyName, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    // Locates the issue at the named property within the context object.
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getLocations(propertyName), JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  private void addPropertyWarning(BaseJsonParseObject contextObject, String propertyName, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getLocations(propertyName), JsonValidationIssueSeverity.Warning, messageKey, messageArgs));
  }

}
