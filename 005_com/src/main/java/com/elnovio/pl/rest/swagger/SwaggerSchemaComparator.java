/*
 * Reports incompatible changes between a newer Swagger document and an older one, or between a
 * combining document and each document it combines, as errors and warnings in a shared
 * JsonValidationResult. Each of the two static entry points builds a private comparator for one
 * pair and calls compareRoots. That call walks paths, then operations by verb, then parameters,
 * responses, headers, schemas and constraints, looking up each older element by key in the newer
 * one. Every finding goes through four add helpers that attach the issue to an object or property
 * location in the newer document, with errorHeader naming both documents as the first message
 * argument. Referenced JSON schema definitions are resolved and compared with
 * SchemaVersionComparator instances held in a static cache that every comparator shares until
 * resetCache clears it.
 */
package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.base.BaseVersionComparator;
import com.elnovio.pl.json.base.BaseVersionComparator.Mode;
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
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields.CollectionFormat;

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

import static com.elnovio.pl.rest.swagger.SchemaContextNamer.contextName;

/**
 * Compares a newer version of a Swagger document against an older version of the same document, or against the
 * documents it combines, and reports incompatible changes as validation issues.
 */
public class SwaggerSchemaComparator
{
  /**
   * Every comparison step appends its issues here; the caller owns this result and may pass the
   * same one to several comparators, as compareSchemaWithCombinedSchemas does.
   */
  private final JsonValidationResult _validationResult;
  /**
   * The newer document: issue locations always point into its objects, and its name appears first
   * in the error header.
   */
  private final SwaggerDocument _newSchemaRoot;
  /**
   * The older or combined document; it is only read, never given issue locations directly except
   * when its own $ref fails to resolve.
   */
  private final SwaggerDocument _oldSchemaRoot;
  /**
   * Selects which header message errorHeader uses: true for combined documents, false for two
   * versions of one document.
   */
  private final boolean _combinationValidation;
  /**
   * Handed to SchemaResolver whenever both sides carry a $ref, to load the JSON schema the
   * reference points to.
   */
  private final Function<String, ? extends JsonSchemaWithValidation> _jsonSchemaLoader;

  /**
   * Compares the new schema to the old schema, and returns any validation results found in the comparison.
   *
   * @param newerVersion     the newer version of the schema
   * @param olderVersion     the older version of the schema
   * @param jsonSchemaLoader Loader for the JSON schema
   * @return any validation results
   */
  public static JsonValidationResult compareSchemas(SwaggerDocument newerVersion, SwaggerDocument olderVersion, Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader)
  {
    // A fresh result per call, so the returned issues come only from this one comparison.
    JsonValidationResult validationResult = new JsonValidationResult();
    // The comparator keeps no state beyond the result, so it is discarded once compareRoots
    // returns.
    new SwaggerSchemaComparator(jsonSchemaLoader, validationResult, newerVersion, olderVersion, false).compareRoots();
    return validationResult;
  }

  /**
   * Extracts out the <code>x-gw-combine</code> extension from the specified schema root, which determines which
   * originating schemas are combined into this one. For each such schema definition referenced by name, its
   * {@link SwaggerDocument} is loaded by the specified schema loader, and the schemas are compared for validation
   * concerns.
   *
   * @param schema           the combined schema under test
   * @param schemaLoader     loads parts of the combined schema by name
   * @param jsonSchemaLoader Loader for the JSON schema
   * @param validationResult the result of comparing the schemas
   */
  public static void compareSchemaWithCombinedSchemas(SwaggerDocument schema, Function<String, SwaggerDocument> schemaLoader, Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader, JsonValidationResult validationResult)
  {
    // Without an x-gw-combine list nothing is compared and the result is left as it was.
    if (schema.getXGwCombine() != null) {
      for (String combinedSchemaName : schema.getXGwCombine()) {
        SwaggerDocument combinedSchema = null;
        try {
          // A loader exception or a null return both leave combinedSchema null, so that name is
          // skipped without adding any issue.
          combinedSchema = schemaLoader.apply(combinedSchemaName);
        }
        catch (Exception e) {
          // schemas that fail to load are skipped
        }
        if (combinedSchema != null) {
          // The combined document takes the old role, so each of its paths, operations, parameters
          // and successful responses must still be present and compatible in the combining schema;
          // issues from all combined documents accumulate in one result.
          new SwaggerSchemaComparator(jsonSchemaLoader, validationResult, schema, combinedSchema, true).compareRoots();
        }
      }
    }
  }

  private SwaggerSchemaComparator(Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader, JsonValidationResult validationResult, SwaggerDocument newSchemaRoot, SwaggerDocument oldSchemaRoot, boolean combinationValidation)
  {
    _jsonSchemaLoader = jsonSchemaLoader;
    _validationResult = validationResult;
    _newSchemaRoot = newSchemaRoot;
    _oldSchemaRoot = oldSchemaRoot;
    _combinationValidation = combinationValidation;
  }

  private void compareRoots()
  {
    // Missing path maps count as empty: an old document with no paths yields no issues, while a
    // new one with no paths gets one MissingPath error per old path.
    comparePaths(nullToEmpty(_newSchemaRoot.getPaths()), nullToEmpty(_oldSchemaRoot.getPaths()));
  }

  private void comparePaths(Map<String, SwaggerPathItem> newerPaths, Map<String, SwaggerPathItem> olderPaths)
  {
    // Iterates the older keys so every removed path is reported and paths that exist only in the
    // newer document are ignored. Example: old {/a, /b}, new {/a, /c} gives one MissingPath for
    // /b, a deep comparison of /a, and nothing for /c.
    for (String path : olderPaths.keySet()) {
      if (newerPaths.containsKey(path)) {
        comparePaths(newerPaths.get(path), olderPaths.get(path));
      }
      else {
        // Anchored to the "paths" property of the new root because the missing path item has no
        // location of its own in the new document.
        addPropertyError(_newSchemaRoot, "paths", "Java.REST.Configuration.SchemaComparison.MissingPath", errorHeader(), "paths", path);
      }
    }
    // we eagerly allow new paths to be added at this level
  }

  private void comparePaths(SwaggerPathItem newerPath, SwaggerPathItem olderPath)
  {
    // Only the operation maps are passed down; path-level parameters are reached later through
    // each operation's parent in gatherParameters.
    compareOperations(newerPath, nullToEmpty(newerPath.getOperations()), nullToEmpty(olderPath.getOperations()));
  }

  private void compareOperations(SwaggerPathItem newerPathItem, Map<String, SwaggerOperationImpl> newerOperations, Map<String, SwaggerOperationImpl> olderOperations)
  {
    for (String verb : olderOperations.keySet()) {
      if (newerOperations.containsKey(verb)) {
        // Operations are matched by their verb key, so an operation moved to another verb shows up
        // as a missing operation.
        compareOperations(newerOperations.get(verb), olderOperations.get(verb));
      }
      else {
        // operations missing at the swagger path level
        addObjectError(newerPathItem, "Java.REST.Configuration.SchemaComparison.MissingOperation", errorHeader(), contextName(newerPathItem), verb);
      }
    }
    // we eagerly allow new operations to be added at this level
  }

  private void compareOperations(SwaggerOperationImpl newerOperation, SwaggerOperationImpl olderOperation)
  {
    // Only an operation that stops being deprecated is flagged; newly deprecating one is allowed.
    // A missing flag is reported on the operation object, an explicit false on its deprecated
    // property.
    if (Boolean.TRUE.equals(olderOperation.getDeprecated()) && !Boolean.TRUE.equals(newerOperation.getDeprecated())) {
      if (newerOperation.getDeprecated() == null) {
        // missing value
        addObjectWarning(newerOperation, "Java.REST.Configuration.SchemaComparison.Deprecated", errorHeader(), contextName(newerOperation), newerOperation.getDeprecated());
      }
      else {
        // included, but set to false
        addPropertyWarning(newerOperation, "deprecated", "Java.REST.Configuration.SchemaComparison.Deprecated", errorHeader(), contextName(newerOperation, "deprecated"), newerOperation.getDeprecated());
      }
    }

    List<String> newConsumes = determineConsumes(newerOperation);
    List<String> oldConsumes = determineConsumes(olderOperation);
    // Consumes are compared as sets after normalization, so every old media type must remain.
    // Example: old [application/json; charset=UTF-8] and new [text/plain, application/json] both
    // normalize to contain application/json and pass; an old operation with no consumes always
    // passes.
    if (!normalizeMediaTypes(newConsumes).containsAll(normalizeMediaTypes(oldConsumes))) {
      addObjectWarning(newerOperation, "Java.REST.Configuration.SchemaComparison.ChangedOperationConsumes", errorHeader(), contextName(newerOperation), joinList(oldConsumes), joinList(newConsumes));
    }

    List<String> newProduces = determineProduces(newerOperation);
    List<String> oldProduces = determineProduces(olderOperation);
    // produces are compared in order
    for (int i = 0; i < oldProduces.size(); i++) {
      if (i >= newProduces.size() || !normalizeMediaType(newProduces.get(i)).equals(normalizeMediaType(oldProduces.get(i)))) {
        addObjectWarning(newerOperation, "Java.REST.Configuration.SchemaComparison.ChangedOperationProduces", errorHeader(), contextName(newerOperation), joinList(oldProduces), joinList(newProduces));
        break;
      }
    }

    // A missing x-gw-serialization is treated as options with every value null, so the checks
    // below need no null tests on the options object.
    SwaggerJsonSerializationOptions oldSerializationOptions = getSerializationOptions(olderOperation);
    SwaggerJsonSerializationOptions newSerializationOptions = getSerializationOptions(newerOperation);

    // Any difference in includeEmptyArrays warns, including a change between unset and an explicit
    // value, because Objects.equals also treats null as a distinct value.
    if (!Objects.equals(newSerializationOptions.getIncludeEmptyArrays(), oldSerializationOptions.getIncludeEmptyArrays())) {
      addPropertyWarning(newerOperation, "x-gw-serialization", "Java.REST.Configuration.SchemaComparison.SerializationEmptyArraysOptionChanged", errorHeader(), contextName(newerOperation, "x-gw-serialization"), "includeEmptyArrays", oldSerializationOptions.getIncludeEmptyArrays(), newSerializationOptions.getIncludeEmptyArrays());
    }
    // The two null-output options are only flagged when they newly become true; turning them off
    // or leaving them unset passes.
    if (Boolean.TRUE.equals(newSerializationOptions.getIncludeNullItems()) && !Boolean.TRUE.equals(oldSerializationOptions.getIncludeNullItems())) {
      addPropertyWarning(newerOperation, "x-gw-serialization", "Java.REST.Configuration.SchemaComparison.SerializationNullOptionsChanged", errorHeader(), contextName(newerOperation, "x-gw-serialization"), "includeNullItems", oldSerializationOptions.getIncludeNullItems());
    }
    if (Boolean.TRUE.equals(newSerializationOptions.getIncludeNullProperties()) && !Boolean.TRUE.equals(oldSerializationOptions.getIncludeNullProperties())) {
      addPropertyWarning(newerOperation, "x-gw-serialization", "Java.REST.Configuration.SchemaComparison.SerializationNullOptionsChanged", errorHeader(), contextName(newerOperation, "x-gw-serialization"), "includeNullProperties", oldSerializationOptions.getIncludeNullProperties());
    }

    // Parameters are keyed by name and location, so a query and a header parameter with the same
    // name stay distinct, and moving a parameter to a new location reads as one removal plus one
    // addition.
    Map<String, SwaggerParameterImpl> newParameters = gatherParameters(newerOperation);
    Map<String, SwaggerParameterImpl> oldParameters = gatherParameters(olderOperation);
    for (String key : oldParameters.keySet()) {
      if (newParameters.containsKey(key)) {
        compareParameters(newParameters.get(key), oldParameters.get(key));
      }
      else {
        // When the new operation has no parameters list the error goes on the operation object,
        // otherwise on its parameters property; the missing parameter may have been declared at
        // path level.
        if (newerOperation.getParameters() == null) {
          addObjectError(newerOperation, "Java.REST.Configuration.SchemaComparison.MissingParameter", errorHeader(), contextName(newerOperation), parameterName(oldParameters.get(key)));
        }
        else {
          addPropertyError(newerOperation, "parameters", "Java.REST.Configuration.SchemaComparison.MissingParameter", errorHeader(), contextName(newerOperation, "parameters"), parameterName(oldParameters.get(key)));
        }
      }
    }
    // allow new parameters, but only if they are not required
    for (String key : newParameters.keySet()) {
      // A parameter that exists only in the new operation is warned about only when it is
      // required; optional additions pass silently.
      if (!oldParameters.containsKey(key)) {
        SwaggerParameterImpl newParameter = newParameters.get(key);
        if (Boolean.TRUE.equals(newParameter.getRequired())) {
          // The warning points at the new parameter's required property, since that flag is what
          // makes the addition incompatible.
          addPropertyWarning(newParameter, "required", "Java.REST.Configuration.SchemaComparison.NewRequiredParameter", errorHeader(), contextName(newParameter, "required"), parameterName(newParameter));
        }
      }
    }

    Map<String, SwaggerResponse> newResponses = gatherResponses(newerOperation);
    Map<String, SwaggerResponse> oldResponses = gatherResponses(olderOperation);
    for (String key : oldResponses.keySet()) {
      // only successful responses are compared
      if (key.startsWith("2")) {
        // Only keys starting with "2" are compared, so "200" and "201" are checked while "default"
        // and "404" are skipped whether they were removed or changed.
        if (newResponses.containsKey(key)) {
          compareResponses(newResponses.get(key), oldResponses.get(key));
        }
        else {
          // Same anchoring rule as for parameters: the operation object when it has no responses
          // map, otherwise its responses property.
          if (newerOperation.getResponses() == null) {
            addObjectError(newerOperation, "Java.REST.Configuration.SchemaComparison.ResponseRemoved", errorHeader(), contextName(newerOperation), key);
          }
          else {
            addPropertyError(newerOperation, "responses", "Java.REST.Configuration.SchemaComparison.ResponseRemoved", errorHeader(), contextName(newerOperation, "responses"), key);
          }
        }
      }
    }
    // newly added successful responses only produce a warning
    for (String key : newResponses.keySet()) {
      // A newly added successful code warns; the location is taken from the entry as written in
      // the operation, which may be the $ref object rather than the resolved response held in
      // newResponses.
      if (key.startsWith("2") && !oldResponses.containsKey(key)) {
        SwaggerResponse newlyAddedResponse = newerOperation.getResponses().get(key);
        addObjectWarning(newlyAddedResponse, "Java.REST.Configuration.SchemaComparison.ResponseAdded", errorHeader(), contextName(newlyAddedResponse), key);
      }
    }
  }

  private void compareParameters(SwaggerParameterImpl newParameter, SwaggerParameterImpl oldParameter)
  {
    // Making an existing parameter required warns; dropping the requirement is allowed.
    if (Boolean.TRUE.equals(newParameter.getRequired()) && !Boolean.TRUE.equals(oldParameter.getRequired())) {
      addPropertyWarning(newParameter, "required", "Java.REST.Configuration.SchemaComparison.RequiredChanged", errorHeader(), contextName(newParameter, "required"));
    }

    // Parameter schemas are compared in INPUT mode, while response schemas use OUTPUT mode, which
    // reverses which narrowing and widening changes the version comparator accepts.
    compareSchemas(EnumSet.of(Mode.INPUT), newParameter, newParameter.getSchema(), oldParameter.getSchema());
    // true asks for the full constraint comparison, because input constraints must only loosen
    // across versions.
    compareTypeAndConstraints(newParameter, oldParameter, true);
  }

  private void compareSchemas(EnumSet<Mode> comparisonModes, BaseJsonParseObject newContext, SwaggerSchema newSchema, SwaggerSchema oldSchema)
  {
    // Adding or removing a schema is an error and ends the comparison, since there is nothing on
    // one side to compare; schemaName renders the type and $ref of whichever side exists for the
    // message.
    if (newSchema == null) {
      if (oldSchema != null) {
        addObjectError(newContext, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newContext), "schema", schemaName(oldSchema), null);
      }
      return; // nothing more to be done
    }
    else if (oldSchema == null) {
      addPropertyError(newContext, "schema", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newContext, "schema"), "schema", null, schemaName(newSchema));
      return; // nothing more to be done
    }

    // The type check is null-safe; a removed type is reported on the schema object and a changed
    // or added one on its type property.
    if (!Objects.equals(newSchema.getType(), oldSchema.getType())) {
      if (newSchema.getType() == null) {
        addObjectError(newSchema, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newSchema), "type", oldSchema.getType(), newSchema.getType());
      }
      else {
        addPropertyError(newSchema, "type", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newSchema, "type"), "type", oldSchema.getType(), newSchema.getType());
      }
    }

    // Runs even after a type mismatch, so a single schema can report both a type error and $ref
    // issues.
    compareReferencedJsonSchemaDefinitionsFromSwaggerSchema(comparisonModes, newSchema, oldSchema);
  }

  private void compareResponseSchemas(BaseJsonParseObject newContext, SwaggerResponseSchema newSchema, SwaggerResponseSchema oldSchema)
  {
    // Response bodies are output, so the referenced definitions are compared in OUTPUT mode.
    EnumSet<Mode> comparisonModes = EnumSet.of(Mode.OUTPUT);
    compareSchemas(comparisonModes, newContext, newSchema, oldSchema);

    // compareSchemas has already reported a schema present on only one side; the remaining checks
    // need both.
    if (newSchema != null && oldSchema != null) {
      SwaggerSchemaItems newSchemaItems = newSchema.getItems();
      SwaggerSchemaItems oldSchemaItems = oldSchema.getItems();

      if (newSchemaItems != null && oldSchemaItems != null) {
        // false skips min, max, pattern and similar constraints for output items, leaving only the
        // type, format, x-gw-type, allowEmptyValue and collectionFormat checks.
        compareTypeAndConstraints(newSchemaItems, oldSchemaItems, false);

        compareReferencedJsonSchemaDefinitionsFromSwaggerItems(comparisonModes, newSchemaItems, oldSchemaItems);

        // output enums can only be changed in certain circumstances
        List<Object> newItemsEnum = newSchemaItems.getEnum();
        List<Object> oldItemsEnum = oldSchemaItems.getEnum();
        // For output the new enum must be a subset of the old one. Example: old [A, B, C] and new
        // [A, B] pass, new [A, D] warns because D is new, and dropping the enum warns; with no old
        // enum any new enum is accepted.
        if (oldItemsEnum != null) {
          if (newItemsEnum == null) {
            addObjectWarning(newSchemaItems, "Java.REST.Configuration.SchemaComparison.IllegalOutputConstraintChange", errorHeader(), contextName(newSchemaItems), "enum", joinList(oldItemsEnum), joinList(newItemsEnum));
          }
          else if (!oldItemsEnum.containsAll(newItemsEnum)) {
            addPropertyWarning(newSchemaItems, "enum", "Java.REST.Configuration.SchemaComparison.EnumValuesChangedForOutput", errorHeader(), contextName(newSchemaItems, "enum"), joinList(oldItemsEnum), joinList(newItemsEnum));
          }
        }
      }

      // Format is compared here for response schemas; for parameters the same check runs in
      // compareTypeAndConstraints.
      if (!Objects.equals(newSchema.getFormat(), oldSchema.getFormat())) {
        if (newSchema.getFormat() == null) {
          addObjectError(newSchema, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newSchema), "format", oldSchema.getFormat(), newSchema.getFormat());
        }
        else {
          addPropertyError(newSchema, "format", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newSchema, "format"), "format", oldSchema.getFormat(), newSchema.getFormat());
        }
      }

      // The x-gw-type extension must match exactly; removal goes on the schema object and any
      // other change on the property.
      if (!Objects.equals(newSchema.getXGwType(), oldSchema.getXGwType())) {
        if (newSchema.getXGwType() == null) {
          addObjectError(newSchema, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newSchema), "x-gw-type", oldSchema.getXGwType(), newSchema.getXGwType());
        }
        else {
          addPropertyError(newSchema, "x-gw-type", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newSchema, "x-gw-type"), "x-gw-type", oldSchema.getXGwType(), newSchema.getXGwType());
        }
      }

      // output enum values may only be removed, not added
      if (oldSchema.getEnum() != null) {
        // Same subset rule as for output items above, applied to the response schema's own enum.
        if (newSchema.getEnum() == null) {
          addObjectWarning(newSchema, "Java.REST.Configuration.SchemaComparison.IllegalOutputConstraintChange", errorHeader(), contextName(newSchema), "enum", joinList(oldSchema.getEnum()), joinList(newSchema.getEnum()));
        }
        else if (!oldSchema.getEnum().containsAll(newSchema.getEnum())) {
          addPropertyWarning(newSchema, "enum", "Java.REST.Configuration.SchemaComparison.EnumValuesChangedForOutput", errorHeader(), contextName(newSchema, "enum"), joinList(oldSchema.getEnum()), joinList(newSchema.getEnum()));
        }
      }
      // other output constraints are not compared
    }
  }

  private void compareReferencedJsonSchemaDefinitionsFromSwaggerSchema(EnumSet<Mode> comparisonModes, SwaggerSchema newSchema, SwaggerSchema oldSchema)
  {
    // A plain schema is both the holder that SchemaResolver resolves and the context that receives
    // any issues.
    compareReferencedJsonSchemaDefinitions(comparisonModes, newSchema, newSchema.get$ref(), newSchema, oldSchema, oldSchema.get$ref(), oldSchema);
  }

  private void compareReferencedJsonSchemaDefinitionsFromSwaggerItems(EnumSet<Mode> comparisonModes, SwaggerSchemaItems newSchemaItems, SwaggerSchemaItems oldSchemaItems)
  {
    // For items the parent schema is what gets resolved, while the items object receives the
    // issues; the casts require the items' parent to be a SwaggerSchema.
    compareReferencedJsonSchemaDefinitions(comparisonModes, (SwaggerSchema)newSchemaItems.getParent(), newSchemaItems.get$ref(), newSchemaItems, (SwaggerSchema)oldSchemaItems.getParent(), oldSchemaItems.get$ref(), oldSchemaItems);
  }

  private void compareReferencedJsonSchemaDefinitions(EnumSet<Mode> comparisonModes, SwaggerSchema newSchema, String newRef, BaseSwaggerObject newContext, SwaggerSchema oldSchema, String oldRef, BaseSwaggerObject oldContext)
  {
    // A $ref present on only one side is an error, with no resolution attempted; when both are
    // null nothing is checked at all.
    if (newRef == null && oldRef != null) {
      addObjectError(newContext, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newContext), "$ref", oldRef, newRef);
    }
    else if (newRef != null && oldRef == null) {
      addPropertyError(newContext, "$ref", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newContext, "$ref"), "$ref", oldRef, newRef);
    }
    else if (newRef != null) {
      // Each side is resolved against its own document root, and any resolution issues land in the
      // same result; if either side resolves to null the definitions are not compared.
      JsonSchemaDefinitionImpl newDefn = SchemaResolver.resolveSchema(newContext.getRoot(), newSchema, contextName(newContext), _jsonSchemaLoader, _validationResult);
      JsonSchemaDefinitionImpl oldDefn = SchemaResolver.resolveSchema(oldContext.getRoot(), oldSchema, contextName(oldContext), _jsonSchemaLoader, _validationResult);
      if (newDefn != null && oldDefn != null) {
        // Each issue from the version comparison is re-added as
        // IncompatiblePropertySchemaReference on the new $ref with its severity kept; issues of
        // any other severity are not re-added.
        BaseVersionComparator.BaseVersionComparison schemaVersionComparison = getCachedSchemaVersionComparator(comparisonModes, newDefn, oldDefn).compareReferencedTypes(newDefn, oldDefn);
        schemaVersionComparison.getIssues().forEach(i -> {
          JsonValidationIssueSeverity severity = i.getSeverity();
          if (severity == JsonValidationIssueSeverity.Error) {
            addPropertyError(newContext, "$ref", "Java.REST.Configuration.SchemaComparison.IncompatiblePropertySchemaReference", errorHeader(), contextName(newContext, "$ref"), i.localizeMessage());
          }
          else if (severity == JsonValidationIssueSeverity.Warning) {
            addPropertyWarning(newContext, "$ref", "Java.REST.Configuration.SchemaComparison.IncompatiblePropertySchemaReference", errorHeader(), contextName(newContext, "$ref"), i.localizeMessage());
          }
        });
      }
    }
  }

  /**
   * Cache key for comparators: two keys are equal when they have the same mode set and equal new
   * and old schema containers, so one pair compared in INPUT and in OUTPUT mode gets two
   * comparators.
   */
  private class SchemaVersionComparatorKey
  {
    final EnumSet<Mode> _comparisonModes;
    final JsonSchemaImpl _newSchema;
    final JsonSchemaImpl _oldSchema;

    SchemaVersionComparatorKey(EnumSet<Mode> comparisonModes, JsonSchemaImpl newSchema, JsonSchemaImpl oldSchema)
    {
      _comparisonModes = comparisonModes;
      _newSchema = newSchema;
      _oldSchema = oldSchema;
    }

    @Override
    public int hashCode()
    {
      // Hashes the same three fields that equals compares, as the hash map lookup requires.
      return Objects.hash(_comparisonModes, _newSchema, _oldSchema);
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o) {
        return true;
      }
      if (!(o instanceof SchemaVersionComparatorKey)) {
        return false;
      }
      SchemaVersionComparatorKey k = (SchemaVersionComparatorKey)o;
      // Compares the mode set and both containers with Objects.equals.
      return Objects.equals(_comparisonModes, k._comparisonModes) &&
             Objects.equals(_newSchema, k._newSchema) &&
             Objects.equals(_oldSchema, k._oldSchema)
        ;
    }
  }

  /**
   * Static, so it is shared by all comparator instances; entries are only ever added, until
   * resetCache clears them all.
   */
  private static Map<SchemaVersionComparatorKey, SchemaVersionComparator> _cachedSchemaVersionComparators = new ConcurrentHashMap<>();

  /**
   * Package-private; drops every cached comparator so later comparisons build new ones.
   */
  static void resetCache()
  {
    _cachedSchemaVersionComparators.clear();
  }

  private SchemaVersionComparator getCachedSchemaVersionComparator(EnumSet<Mode> comparisonModes, JsonSchemaDefinitionImpl newDefn, JsonSchemaDefinitionImpl oldDefn)
  {
    // The key uses each definition's container rather than the definition, so all definitions from
    // the same pair of containers and modes share one comparator.
    SchemaVersionComparatorKey schemaVersionComparatorKey = new SchemaVersionComparatorKey(comparisonModes, newDefn.getContainer(), oldDefn.getContainer());
    SchemaVersionComparator schemaVersionComparator = _cachedSchemaVersionComparators.get(schemaVersionComparatorKey);
    // On a miss a comparator for the requested modes is created and stored; later calls with an
    // equal key reuse it.
    if (schemaVersionComparator == null) {
      schemaVersionComparator = new SchemaVersionComparator(comparisonModes);
      _cachedSchemaVersionComparators.put(schemaVersionComparatorKey, schemaVersionComparator);
    }
    return schemaVersionComparator;
  }

  private void compareResponses(SwaggerResponse newResponse, SwaggerResponse oldResponse)
  {
    // The response schema is compared first, then headers, but only when both responses have
    // header maps and only for names present in both, so added or removed headers are never
    // reported.
    compareResponseSchemas(newResponse, newResponse.getSchema(), oldResponse.getSchema());
    if (newResponse.getHeaders() != null && oldResponse.getHeaders() != null) {
      for (String key : newResponse.getHeaders().keySet()) {
        if (oldResponse.getHeaders().containsKey(key)) {
          compareHeaders(newResponse.getHeaders().get(key), oldResponse.getHeaders().get(key));
        }
      }
    }
  }

  private void compareHeaders(SwaggerHeader newHeader, SwaggerHeader oldHeader)
  {
    // false skips the constraint checks, leaving headers with the type, format, x-gw-type,
    // allowEmptyValue and collectionFormat rules.
    compareTypeAndConstraints(newHeader, oldHeader, false);
    // skip header naming here
  }

  private void compareTypeAndConstraints(SwaggerTypeFields newParameter, SwaggerTypeFields oldParameter, boolean compareConstraints)
  {
    // Shared by parameters, headers and items; a type difference is always reported on the type
    // property, even when the new type is null.
    if (!Objects.equals(newParameter.getType(), oldParameter.getType())) {
      addPropertyError(newParameter, "type", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newParameter, "type"), "type", oldParameter.getType(), newParameter.getType());
    }
    if (!Objects.equals(newParameter.getFormat(), oldParameter.getFormat())) {
      if (newParameter.getFormat() == null) {
        addObjectError(newParameter, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newParameter), "format", oldParameter.getFormat(), newParameter.getFormat());
      }
      else {
        addPropertyError(newParameter, "format", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newParameter, "format"), "format", oldParameter.getFormat(), newParameter.getFormat());
      }
    }
    if (!Objects.equals(newParameter.getXGwType(), oldParameter.getXGwType())) {
      if (newParameter.getXGwType() == null) {
        addObjectError(newParameter, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newParameter), "x-gw-type", oldParameter.getXGwType(), newParameter.getXGwType());
      }
      else {
        addPropertyError(newParameter, "x-gw-type", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newParameter, "x-gw-type"), "x-gw-type", oldParameter.getXGwType(), newParameter.getXGwType());
      }
    }
    // Only a change from allowing empty values to not allowing them warns; enabling the flag is
    // allowed.
    if (!Boolean.TRUE.equals(newParameter.getAllowEmptyValue()) && Boolean.TRUE.equals(oldParameter.getAllowEmptyValue())) {
      if (newParameter.getAllowEmptyValue() == null) {
        addObjectWarning(newParameter, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newParameter), "allowEmptyValue", oldParameter.getAllowEmptyValue(), newParameter.getAllowEmptyValue());
      }
      else {
        addPropertyWarning(newParameter, "allowEmptyValue", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newParameter, "allowEmptyValue"), "allowEmptyValue", oldParameter.getAllowEmptyValue(), newParameter.getAllowEmptyValue());
      }
    }
    // An unset collectionFormat counts as csv, so old unset with new csv passes, while old unset
    // with new multi is an error.
    if (!collectionFormat(newParameter).equals(collectionFormat(oldParameter))) {
      if (newParameter.getCollectionFormat() == null) {
        addObjectError(newParameter, "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newParameter), "collectionFormat", oldParameter.getCollectionFormat(), newParameter.getCollectionFormat());
      }
      else {
        addPropertyError(newParameter, "collectionFormat", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newParameter, "collectionFormat"), "collectionFormat", oldParameter.getCollectionFormat(), newParameter.getCollectionFormat());
      }
    }

    // Only parameters pass true, so constraints are checked for input only.
    if (compareConstraints) {
      compareConstraints(newParameter, oldParameter);
    }

    // Recurses into array item definitions with the same constraint flag, as deep as the items
    // nest.
    if (newParameter.getItems() != null && oldParameter.getItems() != null) {
      compareTypeAndConstraints(newParameter.getItems(), oldParameter.getItems(), compareConstraints);
    }
  }

  private void compareConstraints(SwaggerTypeFields newParameter, SwaggerTypeFields oldParameter)
  {
    // The maximum is checked only when the new side sets one. Example: old 100 with new 50 warns,
    // old 100 with new 200 passes and then checks exclusiveMaximum, and old unset with new 10
    // warns because a limit was added.
    if (newParameter.getMaximum() != null) {
      if (!isLegalMaximumChange(newParameter.getMaximum(), oldParameter.getMaximum())) {
        // maximum values can only be increased on input fields
        addPropertyWarning(newParameter, "maximum", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), contextName(newParameter, "maximum"), "maximum", oldParameter.getMaximum(), newParameter.getMaximum());
      }
      else if (Boolean.TRUE.equals(newParameter.getExclusiveMaximum()) && !Boolean.TRUE.equals(oldParameter.getExclusiveMaximum())) {
        // the maximum newly became exclusive
        addPropertyWarning(newParameter, "exclusiveMaximum", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), contextName(newParameter, "exclusiveMaximum"), "exclusiveMaximum", oldParameter.getExclusiveMaximum(), newParameter.getExclusiveMaximum());
      }
    }
    if (newParameter.getMinimum() != null) {
      // Mirrors the maximum check: old 0 with new 5 warns, old 5 with new 0 passes, and a newly
      // set minimum warns.
      if (!isLegalMinimumChange(newParameter.getMinimum(), oldParameter.getMinimum())) {
        // minimum values can only be decreased on input fields
        addPropertyWarning(newParameter, "minimum", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), contextName(newParameter, "minimum"), "minimum", oldParameter.getMinimum(), newParameter.getMinimum());
      }
      else if (Boolean.TRUE.equals(newParameter.getExclusiveMinimum()) && !Boolean.TRUE.equals(oldParameter.getExclusiveMinimum())) {
        // the minimum newly became exclusive
        addPropertyWarning(newParameter, "exclusiveMinimum", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), contextName(newParameter, "exclusiveMinimum"), "exclusiveMinimum", oldParameter.getExclusiveMinimum(), newParameter.getExclusiveMinimum());
      }
    }
    // These run even when the new limit is null, and isLegalMaximumChange accepts null, so
    // removing a length or item limit passes.
    if (!isLegalMaximumChange(newParameter.getMaxLength(), oldParameter.getMaxLength())) {
      addPropertyWarning(newParameter, "maxLength", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), contextName(newParameter, "maxLength"), "maxLength", oldParameter.getMaxLength(), newParameter.getMaxLength());
    }
    if (!isLegalMinimumChange(newParameter.getMinLength(), oldParameter.getMinLength())) {
      addPropertyWarning(newParameter, "minLength", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), contextName(newParameter, "minLength"), "minLength", oldParameter.getMinLength(), newParameter.getMinLength());
    }
    if (!isLegalMaximumChange(newParameter.getMaxItems(), oldParameter.getMaxItems())) {
      addPropertyWarning(newParameter, "maxItems", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), contextName(newParameter, "maxItems"), "maxItems", oldParameter.getMaxItems(), newParameter.getMaxItems());
    }
    if (!isLegalMinimumChange(newParameter.getMinItems(), oldParameter.getMinItems())) {
      addPropertyWarning(newParameter, "minItems", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), contextName(newParameter, "minItems"), "minItems", oldParameter.getMinItems(), newParameter.getMinItems());
    }

    // any change to a set pattern is flagged
    if (newParameter.getPattern() != null && !Objects.equals(newParameter.getPattern(), oldParameter.getPattern())) {
      addPropertyWarning(newParameter, "pattern", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), contextName(newParameter, "pattern"), "pattern", oldParameter.getPattern(), newParameter.getPattern());
    }
    // uniqueItems newly becoming true is flagged
    if (Boolean.TRUE.equals(newParameter.getUniqueItems()) && !Boolean.TRUE.equals(oldParameter.getUniqueItems())) {
      addPropertyWarning(newParameter, "uniqueItems", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), contextName(newParameter, "uniqueItems"), "uniqueItems", oldParameter.getUniqueItems(), newParameter.getUniqueItems());
    }

    // For input the new enum must keep every old value and may add more. Example: old [A, B] and
    // new [A, B, C] pass, new [A] warns, and adding an enum where there was none warns.
    if (newParameter.getEnum() != null) {
      if (oldParameter.getEnum() == null) {
        addPropertyWarning(newParameter, "enum", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), contextName(newParameter, "enum"), "enum", joinList(oldParameter.getEnum()), joinList(newParameter.getEnum()));
      }
      else if (!newParameter.getEnum().containsAll(oldParameter.getEnum())) {
        addPropertyWarning(newParameter, "enum", "Java.REST.Configuration.SchemaComparison.EnumValuesChanged", errorHeader(), contextName(newParameter, "enum"), joinList(oldParameter.getEnum()), joinList(newParameter.getEnum()));
      }
    }
    // Any differing multipleOf set on the new side warns; removing it passes.
    if (newParameter.getMultipleOf() != null && !Objects.equals(newParameter.getMultipleOf(), oldParameter.getMultipleOf())) {
      addPropertyWarning(newParameter, "multipleOf", "Java.REST.Configuration.SchemaComparison.IllegalConstraintChange", errorHeader(), contextName(newParameter, "multipleOf"), "multipleOf", oldParameter.getMultipleOf(), newParameter.getMultipleOf());
    }

    // Any default change warns, including adding or removing one, because Objects.equals treats
    // null as a distinct value.
    if (!Objects.equals(newParameter.getDefault(), oldParameter.getDefault())) {
      addPropertyWarning(newParameter, "default", "Java.REST.Configuration.SchemaComparison.IllegalPropertyChange", errorHeader(), contextName(newParameter, "default"), "default", oldParameter.getDefault(), newParameter.getDefault());
    }
  }

  /**
   * A null new limit always passes; otherwise the old limit must exist and the new one must not be
   * lower. Example: new 5 with old null gives false, new 5 with old 3 gives true.
   */
  private <T extends Comparable<T>> boolean isLegalMaximumChange(T newMax, T oldMax)
  {
    return newMax == null || (oldMax != null && newMax.compareTo(oldMax) >= 0);
  }

  private <T extends Comparable<T>> boolean isLegalMinimumChange(T newMin, T oldMin)
  {
    // Mirror of the maximum rule: a null new limit passes, otherwise the old must exist and the
    // new must not be higher.
    return newMin == null || (oldMin != null && newMin.compareTo(oldMin) <= 0);
  }

  /**
   * A missing consumes list becomes empty, so an old operation without consumes always satisfies
   * the containsAll check.
   */
  private List<String> determineConsumes(SwaggerOperationImpl operation)
  {
    List<String> consumes = operation.getConsumes();
    if (consumes == null) {
      consumes = Collections.emptyList();
    }
    return consumes;
  }

  private List<String> determineProduces(SwaggerOperationImpl operation)
  {
    // A missing produces list becomes empty, so the in-order loop runs zero times for the old
    // side.
    List<String> produces = operation.getProduces();
    if (produces == null) {
      produces = Collections.emptyList();
    }
    return produces;
  }

  private List<String> normalizeMediaTypes(List<String> mediaTypes)
  {
    // Normalizes every entry in order; null entries stay null rather than being dropped.
    return mediaTypes.stream().map(this::normalizeMediaType).collect(Collectors.toList());
  }

  private String joinList(List<?> values)
  {
    // Produces the text used in messages: "null" for a missing list, otherwise bracketed and
    // comma-separated, such as [A, B].
    if (values == null) {
      return "null";
    }
    else {
      return "[" + values.stream().map(Object::toString).collect(Collectors.joining(", ")) + "]";
    }
  }

  private String normalizeMediaType(String mediaType)
  {
    // Returns type/subtype only, dropping media type parameters, so "application/json;
    // charset=UTF-8" compares equal to "application/json"; a string MediaType.parse rejects is
    // compared exactly as written.
    if (mediaType == null) {
      return null;
    }

    try {
      MediaType mediaTypeObject = MediaType.parse(mediaType);
      return mediaTypeObject.getType() + "/" + mediaTypeObject.getSubtype();
    }
    catch (IllegalArgumentException e) {
      // return it as is
      return mediaType;
    }
  }

  /**
   * Path-level parameters are added first and operation-level ones second, so an operation
   * parameter with the same name and location replaces the path one in the map.
   */
  private Map<String, SwaggerParameterImpl> gatherParameters(SwaggerOperationImpl operation)
  {
    Map<String, SwaggerParameterImpl> parameterMap = new HashMap<>();
    // The cast requires the operation's parent to be a SwaggerPathItem.
    List<SwaggerParameterImpl> pathParameters = ((SwaggerPathItem)operation.getParent()).getParameters();
    if (pathParameters != null) {
      for (SwaggerParameterImpl parameter : pathParameters) {
        // A $ref is resolved only when the root document defines parameters; otherwise the
        // reference is dropped, and any entry that ends up null is left out of the map.
        if (parameter.get$ref() != null) {
          if (operation.getRoot().getParameters() != null) {
            parameter = SwaggerReferenceResolver.resolveParameterReference(parameter, null);
          }
          else {
            // no root parameters to resolve against; skip the reference
            parameter = null;
          }
        }
        if (parameter != null) { // resolution may fail
          // Keys look like "id::path", joining the parameter's name and its in value.
          parameterMap.put(parameter.getName() + "::" + parameter.getIn(), parameter);
        }
      }
    }
    if (operation.getParameters() != null) {
      for (SwaggerParameterImpl parameter : operation.getParameters()) {
        if (parameter.get$ref() != null) {
          // Same reference handling as for path-level parameters above.
          if (operation.getRoot().getParameters() != null) {
            parameter = SwaggerReferenceResolver.resolveParameterReference(parameter, null);
          }
          else {
            // no root parameters to resolve against; skip the reference
            parameter = null;
          }
        }
        if (parameter != null) { // resolution may fail
          parameterMap.put(parameter.getName() + "::" + parameter.getIn(), parameter);
        }
      }
    }
    return parameterMap;
  }

  private Map<String, SwaggerResponse> gatherResponses(SwaggerOperationImpl operation)
  {
    // Keyed by status code as written; $ref entries are resolved only when the root defines
    // responses, and unresolved ones are omitted.
    Map<String, SwaggerResponse> responseMap = new HashMap<>();
    if (operation.getResponses() != null) {
      operation.getResponses().forEach((key, value) -> {
        if (value.get$ref() != null) {
          if (operation.getRoot().getResponses() != null) {
            value = SwaggerReferenceResolver.resolveResponseRef(value, null);
          }
          else {
            // no root responses to resolve against; skip the reference
            value = null;
          }
        }
        if (value != null) { // resolution may fail
          responseMap.put(key, value);
        }
      });
    }
    return responseMap;
  }

  private CollectionFormat collectionFormat(SwaggerTypeFields parameter)
  {
    CollectionFormat collectionFormat = parameter.getCollectionFormat();
    // csv is the value an unset format is treated as, so an explicit csv and an absent format
    // compare equal.
    return collectionFormat != null ? collectionFormat : CollectionFormat.csv;
  }

  private SwaggerJsonSerializationOptions getSerializationOptions(SwaggerOperationImpl operation)
  {
    SwaggerJsonSerializationOptions options = operation.getXGwSerialization();
    if (options == null) {
      // All four options are null, which the checks in compareOperations read as unset.
      options = new SwaggerJsonSerializationOptions(null, null, null, null);
    }
    return options;
  }

  private <K, V> Map<K, V> nullToEmpty(Map<K, V> map)
  {
    // Returns the given map itself when it is not null; only a null map is replaced with an empty
    // one.
    return map == null ? Collections.emptyMap() : map;
  }

  private String parameterName(SwaggerParameterImpl parameter)
  {
    // The parameter's JSON path is formatted as extra context to name it in messages.
    return parameter.getJsonPath().formatAdditionalContext();
  }

  private String schemaName(SwaggerSchema schema)
  {
    // Renders only the type and $ref of a schema as a small JSON string, such as
    // {"type":"string"}; a schema with neither becomes an empty object.
    JsonObject object = new JsonObject();
    if (schema.getType() != null) {
      object.put("type", schema.getType());
    }
    if (schema.get$ref() != null) {
      object.put("$ref", schema.get$ref());
    }
    return object.toJsonString();
  }

  private String errorHeader()
  {
    // This header text is passed as the first argument of every issue, naming the new document
    // first and the old one second.
    if (_combinationValidation) {
      return DisplayKey.get("Java.REST.Configuration.SchemaComparison.IllegalChangeAcrossCombines", _newSchemaRoot.getFullyQualifiedName(), _oldSchemaRoot.getFullyQualifiedName());
    }
    return DisplayKey.get("Java.REST.Configuration.SchemaComparison.IllegalChangeAcrossVersions", _newSchemaRoot.getFullyQualifiedName(), _oldSchemaRoot.getFullyQualifiedName());
  }

  /**
   * Object-level helpers point at the whole object when the offending property is absent in the
   * new document; the property helpers point at one named property. Each pair differs only in
   * severity.
   */
  private void addObjectError(BaseJsonParseObject contextObject, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs)
  {
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getObjectLocations(), JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  private void addObjectWarning(BaseJsonParseObject contextObject, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs)
  {
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getObjectLocations(), JsonValidationIssueSeverity.Warning, messageKey, messageArgs));
  }

  private void addPropertyError(BaseJsonParseObject contextObject, String propertyName, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs)
  {
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getPropertyLocations(propertyName), JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  private void addPropertyWarning(BaseJsonParseObject contextObject, String propertyName, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs)
  {
    _validationResult.addIssue(new JsonValidationIssue(contextObject.getLocation().getPropertyLocations(propertyName), JsonValidationIssueSeverity.Warning, messageKey, messageArgs));
  }

  /**
   * The bundle named here is the one the message keys in the add helpers are checked against
   * through their PropertyKey annotations.
   */
  @NonNls
  public static final String BUNDLE = "locale.display";
}
