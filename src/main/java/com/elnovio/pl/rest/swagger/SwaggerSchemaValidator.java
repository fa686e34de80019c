/*
 * Checks a parsed Swagger document for rules beyond its structure and records each problem as an
 * issue in a shared JsonValidationResult instead of throwing. The static validate entry builds a
 * single-use validator holding the root, the result, the schema name, a file location for
 * root-level issues and a loader used to test imports. validateRoot runs publish-only checks
 * first, then walks paths, path items, operations, parameters, responses, headers, items, security
 * requirements, tags, imports, suppress-warnings, parameter sets and CORS policies. Each issue is
 * attached to the JSON location of the offending object or property. A set of operation ids
 * persists across the walk, so duplicates are found across the whole document.
 */
package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.base.JsonBaseImpl;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.rest.swagger.model.BaseSwaggerObject;
import com.elnovio.pl.rest.swagger.model.SwaggerCorsPolicy;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerHeader;
import com.elnovio.pl.rest.swagger.model.SwaggerItemsImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterSet;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;
import com.elnovio.pl.rest.swagger.model.SwaggerResponse;
import com.elnovio.pl.rest.swagger.model.SwaggerResponseSchema;
import com.elnovio.pl.rest.swagger.model.SwaggerSchemaItems;
import com.elnovio.pl.rest.swagger.model.SwaggerSecurityRequirement;
import com.elnovio.pl.rest.swagger.model.SwaggerSecurityScheme;
import com.elnovio.pl.rest.swagger.model.SwaggerTag;
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.api.rest.swagger.SwaggerParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class SwaggerSchemaValidator {
  /**
   * The document under check; it is also consulted for cross-references such as CORS policies,
   * parameter sets, security definitions and whether warnings are allowed.
   */
  private SwaggerDocument _root;
  /**
   * Receives every issue found; validation reports problems only by adding issues here, so callers
   * read this result afterwards.
   */
  private JsonValidationResult _validationResult;
  private String _schemaName;
  /**
   * Points at the schema's file with an empty path; it is used for root-level issues about missing
   * properties, which have no location of their own.
   */
  private JsonLocation _rootLocation;
  /**
   * Operation ids seen so far across all paths; the first occurrence is recorded and each repeat
   * adds one duplicate error.
   */
  private Set<String> _operationIds = new HashSet<>();
  /**
   * Maps an import value to a loaded schema; both a null result and a RuntimeException count as an
   * import that failed.
   */
  private Function<String, ? extends JsonSchemaWithValidation> _jsonSchemaLoader;
  @NonNls
  public static final String BUNDLE = "locale.display";

  /**
   * @param root the root of the parsed swagger document to validate
   * @param validationResult the result object to store validation results in
   * @param swaggerSchemaName the name of the parsed swagger document
   * @param jsonSchemaLoader function to load a data model by name
   */
  public static void validate(SwaggerDocument root, JsonValidationResult validationResult,
                              boolean isPublished, String swaggerSchemaName,
                              Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader) {
    // A fresh instance per call keeps the operation-id set empty at the start of each document.
    new SwaggerSchemaValidator(root, validationResult, swaggerSchemaName, jsonSchemaLoader)
            .validateRoot(isPublished);
  }

  private SwaggerSchemaValidator(SwaggerDocument root, JsonValidationResult validationResult,
                                 String schemaName,
                                 Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader) {
    _root = root;
    _validationResult = validationResult;
    _schemaName = schemaName;
    // The file is resolved from the schema name only to give root-level issues a file location.
    File swaggerFile = JsonFileUtil.getFileForSwaggerSchema(schemaName);
    _rootLocation = new JsonLocation(swaggerFile, Collections.emptyList());
    _jsonSchemaLoader = jsonSchemaLoader;
  }

  /**
   * Publish-only checks run first: required top-level properties and the root CORS policy
   * reference. The structural walk after them runs whether or not the document is published.
   */
  private void validateRoot(boolean isPublished) {
    if (isPublished) {
      if (_root.getPaths() == null) {
        // Missing properties cannot be pointed at, so these errors use the root file location and
        // pass the schema name and the missing property name as message arguments.
        _validationResult.addIssue(_rootLocation, JsonValidationIssueSeverity.Error,
                "Java.REST.Configuration.Validation.MissingCombinationProperty",
                _schemaName, "paths");
      }
      if (_root.getInfo() == null) {
        _validationResult.addIssue(_rootLocation, JsonValidationIssueSeverity.Error,
                "Java.REST.Configuration.Validation.MissingCombinationProperty",
                _schemaName, "info");
      } else {
        // Title and version are checked only when info exists, so a missing info gives one error
        // rather than three.
        if (_root.getInfo().getTitle() == null) {
          _validationResult.addIssue(_rootLocation, JsonValidationIssueSeverity.Error,
                  "Java.REST.Configuration.Validation.MissingCombinationProperty",
                  _schemaName, "title");
        }
        if (_root.getInfo().getVersion() == null) {
          _validationResult.addIssue(_rootLocation, JsonValidationIssueSeverity.Error,
                  "Java.REST.Configuration.Validation.MissingCombinationProperty",
                  _schemaName, "version");
        }
      }
      if (_root.getBasePath() == null) {
        _validationResult.addIssue(_rootLocation, JsonValidationIssueSeverity.Error,
                "Java.REST.Configuration.Validation.MissingCombinationProperty",
                _schemaName, "basePath");
      }

      // The named policy must be a key of x-gw-cors-policies; for example policy "default" with
      // policies {"strict": ...} fails, and any policy fails when the map is absent.
      if (_root.getXGwCorsPolicy() != null) {
        String corsPolicy = _root.getXGwCorsPolicy();
        if (_root.getXGwCorsPolicies() == null || !_root.getXGwCorsPolicies().containsKey(corsPolicy)) {
          addPropertyError(_root, "x-gw-cors-policy",
                  "Java.REST.Swagger.Validation.BadCorsPolicy",
                  SchemaContextNamer.contextName(_root, "x-gw-cors-policy"), corsPolicy);
        }
      }
    }

    // Operations are reached through the paths, which fills _operationIds. Root parameters and
    // responses below are checked once as definitions, apart from where they are referenced.
    validatePaths(_root.getPaths(), isPublished);
    if (_root.getParameters() != null) {
      _root.getParameters().values().forEach(this::validateParameter);
    }
    if (_root.getResponses() != null) {
      _root.getResponses().values().forEach(this::validateResponse);
    }
    if (_root.getSecurity() != null) {
      _root.getSecurity().forEach(this::validateSecurityRequirement);
    }
    // Imports, tags and suppress-warnings are checked even for unpublished documents.
    validateImports(_root.getXGwImport());
    validateUniqueTags(_root.getTags());
    validateXGwSuppressWarnings();

    if (_root.getXGwParameterSets() != null) {
      _root.getXGwParameterSets().values().forEach(this::validateParameterSet);
    }
    // The policies themselves are always checked, while references to them are checked only when
    // published.
    validateCorsPolicies(_root.getXGwCorsPolicies());
  }

  /**
   * Set.add returns false on a repeat, so tags A, B, A give one error naming A, and three A tags
   * give two errors. Tags with no name are skipped.
   */
  private void validateUniqueTags(List<SwaggerTag> tags) {
    if (tags == null) {
      return;
    }
    Set<String> tagNames = new HashSet<>();
    for (SwaggerTag tag : tags) {
      if (tag.getName() != null && !tagNames.add(tag.getName())) {
        addPropertyError(_root, "tags", "Java.REST.Swagger.Validation.TagNotUnique",
                SchemaContextNamer.contextName(_root, "tags"), tag.getName());
      }
    }
  }

  private void validateImports(Map<String, String> imports) {
    if (imports == null) {
      return;
    }
    // Only the import value is loaded; the key is not used in the check.
    imports.forEach((key, value) -> {
      JsonSchemaWithValidation schema = null;
      try {
        // A loader exception is swallowed so that it is reported the same way as a null result, as
        // one BadImport error.
        schema = _jsonSchemaLoader.apply(value);
      } catch (RuntimeException ignored) {
      }
      if (schema == null) {
        addPropertyError(_root, "x-gw-schema-import",
                "Java.REST.Swagger.Validation.BadImport",
                SchemaContextNamer.contextName(_root, "x-gw-schema-import"), value);
      }
    });
  }

  /**
   * Parsing is delegated to the shared parser with callbacks that throw; the first exception ends
   * the parse, so at most one issue is recorded per call.
   */
  private void validateXGwSuppressWarnings() {
    try {
      String propName = "x-gw-suppress-warnings";
      // Locations and the path string are computed before the lambdas because they must be
      // effectively final to be captured.
      List<JsonLocation> propLocations = _root.getLocation().getLocations(propName);
      String propJsonPathStr = _root.getJsonPath().child(propName).toJsonPathString();

      JsonBaseImpl.parseXGwSuppressWarnings(
              _root.getXGwSuppressWarnings(),
              null,
              wc -> {
                // Called with the repeated warning category; throwing stops parsing at the first
                // duplicate.
                throw new JsonValidationException(propLocations,
                        "Java.REST.Swagger.Validation.DuplicateWarningCategory",
                        propJsonPathStr, propName, wc);
              },
              () -> {
                // Called with no argument for the case the message key names; it also stops
                // parsing by throwing.
                throw new JsonValidationException(propLocations,
                        "Java.REST.Swagger.Validation.RedundantAllWarningCategory",
                        propJsonPathStr, propName);
              }
      );
    } catch (JsonValidationException e) {
      // Turns the thrown issue into a result entry so that the remaining checks still run.
      e.addIssueToResult(_validationResult);
    }
  }

  private void validatePaths(Map<String, SwaggerPathItem> paths, boolean isPublished) {
    if (paths == null) {
      return;
    }
    // Only the path items are checked; the path keys are not.
    paths.values().forEach(pi -> validatePathItem(pi, isPublished));
  }

  /**
   * Path-level parameters are checked for duplicates before each one is checked alone, then each
   * operation is checked, then, only when published, the item's CORS reference.
   */
  private void validatePathItem(SwaggerPathItem pathItem, boolean isPublished) {
    if (pathItem.getParameters() != null) {
      validateUniqueParameters(pathItem, pathItem.getParameters());
      pathItem.getParameters().forEach(this::validateParameter);
    }
    if (pathItem.getOperations() != null) {
      pathItem.getOperations().values().forEach(this::validateOperation);
    }
    if (isPublished) {
      String corsPolicy = pathItem.getXGwCorsPolicy();
      // Same rule as the root policy: the name must be a key of the root's policies map.
      if (corsPolicy != null &&
              (_root.getXGwCorsPolicies() == null || !_root.getXGwCorsPolicies().containsKey(corsPolicy))) {
        addPropertyError(pathItem, "x-gw-cors-policy",
                "Java.REST.Swagger.Validation.BadCorsPolicy",
                SchemaContextNamer.contextName(pathItem, "x-gw-cors-policy"), corsPolicy);
      }
    }
  }

  /**
   * References are resolved first so a $ref and an inline parameter with the same key collide.
   * Parameters that fail to resolve or lack in or name are dropped, since validateParameter
   * reports those itself. Each key repeat after the first adds one error.
   */
  private void validateUniqueParameters(BaseSwaggerObject container, List<SwaggerParameterImpl> parameters) {
    List<SwaggerParameterImpl> resolvedParameters = parameters.stream()
            .map(p -> p.get$ref() == null ? p : SwaggerReferenceResolver.resolveParameterReference(p, _validationResult))
            .filter(p -> p != null && p.getIn() != null && p.getName() != null)
            .collect(Collectors.toList());

    Set<String> parameterKeys = new HashSet<>();
    for (SwaggerParameterImpl parameter : resolvedParameters) {
      String key = parameter.getParameterKey();
      if (!parameterKeys.add(key)) {
        // Parameter sets get an object-level error with a set-specific message; paths and
        // operations point at their parameters property.
        if (container instanceof SwaggerParameterSet) {
          addObjectError(container, "Java.REST.Swagger.Validation.DuplicateParametersInParameterSet",
                  SchemaContextNamer.contextName(container), parameter.getName(), parameter.getIn());
        } else {
          addPropertyError(container, "parameters", "Java.REST.Swagger.Validation.DuplicateParameters",
                  SchemaContextNamer.contextName(container, "parameters"), parameter.getName(), parameter.getIn());
        }
      }
    }
  }

  /**
   * A $ref parameter must carry no other property: each non-null sibling gets its own error, and
   * no further checks run. Otherwise name and in are required, and the location-specific rules
   * follow.
   */
  private void validateParameter(SwaggerParameterImpl parameter) {
    if (parameter.get$ref() != null) {
      validatePropertyIsNotSetWithRef(parameter, parameter.getName(), "name");
      validatePropertyIsNotSetWithRef(parameter, parameter.getIn(), "in");
      validatePropertyIsNotSetWithRef(parameter, parameter.getDescription(), "description");
      validatePropertyIsNotSetWithRef(parameter, parameter.getRequired(), "required");
      validatePropertyIsNotSetWithRef(parameter, parameter.getSchema(), "schema");
      validatePropertyIsNotSetWithRef(parameter, parameter.getType(), "type");
      validatePropertyIsNotSetWithRef(parameter, parameter.getFormat(), "format");
      validatePropertyIsNotSetWithRef(parameter, parameter.getAllowEmptyValue(), "allowEmptyValue");
      validatePropertyIsNotSetWithRef(parameter, parameter.getItems(), "items");
      validatePropertyIsNotSetWithRef(parameter, parameter.getCollectionFormat(), "collectionFormat");
      validatePropertyIsNotSetWithRef(parameter, parameter.getDefault(), "default");
      validatePropertyIsNotSetWithRef(parameter, parameter.getMaximum(), "maximum");
      validatePropertyIsNotSetWithRef(parameter, parameter.getExclusiveMaximum(), "exclusiveMaximum");
      validatePropertyIsNotSetWithRef(parameter, parameter.getMinimum(), "minimum");
      validatePropertyIsNotSetWithRef(parameter, parameter.getExclusiveMinimum(), "exclusiveMinimum");
      validatePropertyIsNotSetWithRef(parameter, parameter.getMaxLength(), "maxLength");
      validatePropertyIsNotSetWithRef(parameter, parameter.getMinLength(), "minLength");
      validatePropertyIsNotSetWithRef(parameter, parameter.getPattern(), "pattern");
      validatePropertyIsNotSetWithRef(parameter, parameter.getMaxItems(), "maxItems");
      validatePropertyIsNotSetWithRef(parameter, parameter.getMinItems(), "minItems");
      validatePropertyIsNotSetWithRef(parameter, parameter.getUniqueItems(), "uniqueItems");
      validatePropertyIsNotSetWithRef(parameter, parameter.getEnum(), "enum");
      validatePropertyIsNotSetWithRef(parameter, parameter.getMultipleOf(), "multipleOf");
      validatePropertyIsNotSetWithRef(parameter, parameter.getXGwType(), "x-gw-type");
      validatePropertyIsNotSetWithRef(parameter, parameter.getXGwSchemaRef(), "x-gw-schema-ref");
      validatePropertyIsNotSetWithRef(parameter, parameter.getXGwExportEnumeration(), "x-gw-export-enumeration");
      return;
    }

    // A missing name is reported but checking goes on, since the later rules do not need the name.
    if (parameter.getName() == null) {
      addObjectError(parameter, "Java.REST.Swagger.Validation.RequiredWhenNoRef",
              SchemaContextNamer.contextName(parameter), "name");
    }
    if (parameter.getIn() == null) {
      addObjectError(parameter, "Java.REST.Swagger.Validation.RequiredWhenNoRef",
              SchemaContextNamer.contextName(parameter), "in");
      // Every remaining rule depends on the location, so a missing in ends the check here.
      return;
    }
    // Required true with any default is an error; required false or null allows a default.
    if (Boolean.TRUE.equals(parameter.getRequired()) && parameter.getDefault() != null) {
      addPropertyError(parameter, "default",
              "Java.REST.Swagger.Validation.DefaultNotAllowedWhenRequired",
              SchemaContextNamer.contextName(parameter));
    }
    // The enum-export rules apply to every parameter location.
    validatePropertyIsOkayToExportEnum(parameter, parameter.getType(), parameter.getXGwType(), parameter.getXGwExportEnumeration(), parameter.getEnum());

    // Body parameters describe their payload only through schema, so each simple-type property set
    // here gets one error.
    if (parameter.getIn() == SwaggerParameter.ParameterLocation.body) {
      /* body parameters */

      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getType(), "type");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getFormat(), "format");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getItems(), "items");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getCollectionFormat(), "collectionFormat");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getDefault(), "default");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getMaximum(), "maximum");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getExclusiveMaximum(), "exclusiveMaximum");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getMinimum(), "minimum");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getExclusiveMinimum(), "exclusiveMinimum");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getMaxLength(), "maxLength");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getMinLength(), "minLength");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getPattern(), "pattern");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getMaxItems(), "maxItems");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getMinItems(), "minItems");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getUniqueItems(), "uniqueItems");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getEnum(), "enum");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getMultipleOf(), "multipleOf");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getXGwType(), "x-gw-type");
      validatePropertyIsNotSetWithBodyLocation(parameter, parameter.getXGwExportEnumeration(), "x-gw-export-enumeration");

      // A null name is already reported above, so only a non-null name other than "body" errors
      // here.
      if (parameter.getName() != null && !"body".equals(parameter.getName())) {
        addPropertyError(parameter, "name",
                "Java.REST.Swagger.Validation.BodyParameterMustBeNamedBody",
                SchemaContextNamer.contextName(parameter, "name"));
      }

      if (parameter.getSchema() == null) {
        addObjectError(parameter, "Java.REST.Swagger.Validation.SchemaRequiredForBodyParameters",
                SchemaContextNamer.contextName(parameter));
      }

    } else {

      // Non-body parameters may not have a schema and must have a type.
      if (parameter.getSchema() != null) {
        addPropertyError(parameter, "schema",
                "Java.REST.Swagger.Validation.SchemaOnlyAllowedForBodyParameters",
                SchemaContextNamer.contextName(parameter, "schema"));
      }

      if (parameter.getType() == null) {
        addObjectError(parameter, "Java.REST.Swagger.Validation.TypeRequiredForNonBodyParameters",
                SchemaContextNamer.contextName(parameter));
      } else {
        // Array rules run only when type is present, because validatePossibleArray reads the type
        // without a null check.
        validatePossibleArray(parameter);
      }
    }

    // Path parameters need required to be exactly TRUE; both null and false give an error.
    if (parameter.getIn() == SwaggerParameter.ParameterLocation.path &&
            !Boolean.TRUE.equals(parameter.getRequired())) {
      addPropertyError(parameter, "required",
              "Java.REST.Swagger.Validation.PathParametersMustBeRequired",
              SchemaContextNamer.contextName(parameter));
    }

    // Outside query parameters any allowEmptyValue, false included, is an error.
    if (parameter.getIn() != SwaggerParameter.ParameterLocation.query &&
            parameter.getAllowEmptyValue() != null) {
      addPropertyError(parameter, "allowEmptyValue",
              "Java.REST.Swagger.Validation.AllowEmptyValueOnlyAllowedForQueryParameters",
              SchemaContextNamer.contextName(parameter, "allowEmptyValue"));
    }

    // A formData parameter of type "file" may not have any of the listed constraints. Items and
    // collectionFormat are not listed, since validatePossibleArray already forbids them for a
    // non-array type such as "file".
    if (parameter.getIn() == SwaggerParameter.ParameterLocation.formData &&
            Objects.equals("file", parameter.getType())) {
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getFormat(), "format");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getDefault(), "default");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getMaximum(), "maximum");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getExclusiveMaximum(), "exclusiveMaximum");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getMinimum(), "minimum");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getExclusiveMinimum(), "exclusiveMinimum");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getMaxLength(), "maxLength");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getMinLength(), "minLength");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getPattern(), "pattern");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getMaxItems(), "maxItems");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getMinItems(), "minItems");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getUniqueItems(), "uniqueItems");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getEnum(), "enum");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getMultipleOf(), "multipleOf");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getXGwType(), "x-gw-type");
      validatePropertyIsNotSetWithFileTypeParameter(parameter, parameter.getXGwExportEnumeration(), "x-gw-export-enumeration");
    }

    // The location is checked first, so a non-formData parameter gets only the location error; the
    // type must match the name of NativeJsonType.string only for formData parameters.
    if (parameter.getXGwSchemaRef() != null) {
      if (parameter.getIn() != SwaggerParameter.ParameterLocation.formData) {
        addPropertyError(parameter, "x-gw-schema-ref",
                "Java.REST.Swagger.Validation.XGwSchemaRefOnlyAllowedForFormDataParameters",
                SchemaContextNamer.contextName(parameter, "x-gw-schema-ref"));
      } else if (!NativeJsonType.string.getName().equals(parameter.getType())) {
        addPropertyError(parameter, "x-gw-schema-ref",
                "Java.REST.Swagger.Validation.XGwSchemaRefOnlyAllowedForStringType",
                SchemaContextNamer.contextName(parameter, "x-gw-schema-ref"));
      }
    }
  }

  /**
   * Used for parameters, responses, response schemas and schema items; the property name both
   * locates the error and is its message argument.
   */
  private void validatePropertyIsNotSetWithRef(BaseSwaggerObject context, Object value, String propertyName) {
    if (value != null) {
      addPropertyError(context, propertyName,
              "Java.REST.Swagger.Validation.RefNotAllowedWithOtherProperties",
              SchemaContextNamer.contextName(context, propertyName), propertyName);
    }
  }

  /**
   * One error per non-null value, pointed at that property of the body parameter.
   */
  private void validatePropertyIsNotSetWithBodyLocation(SwaggerParameterImpl parameter, Object value, String propertyName) {
    if (value != null) {
      addPropertyError(parameter, propertyName,
              "Java.REST.Swagger.Validation.PropertyNotAllowedOnBodyParameters",
              SchemaContextNamer.contextName(parameter, propertyName), propertyName);
    }
  }

  /**
   * One error per non-null value, pointed at that property of the file-type parameter.
   */
  private void validatePropertyIsNotSetWithFileTypeParameter(SwaggerParameterImpl parameter, Object value, String propertyName) {
    if (value != null) {
      addPropertyError(parameter, propertyName,
              "Java.REST.Swagger.Validation.PropertyNotAllowedOnFileTypeParameters",
              SchemaContextNamer.contextName(parameter, propertyName), propertyName);
    }
  }

  /**
   * One error per non-null value, pointed at that property of the array schema.
   */
  private void validatePropertyIsNotSetForArrayType(BaseSwaggerObject parameter, Object value, String propertyName) {
    if (value != null) {
      addPropertyError(parameter, propertyName,
              "Java.REST.Swagger.Validation.PropertyNotAllowedOnArrayType",
              SchemaContextNamer.contextName(parameter, propertyName), propertyName);
    }
  }

  /**
   * For a $ref response the resolver is called with the shared result and its return value is not
   * used; then any sibling property is an error and no further checks run.
   */
  private void validateResponse(SwaggerResponse response) {
    if (response.get$ref() != null) {
      SwaggerReferenceResolver.resolveResponseRef(response, _validationResult);

      validatePropertyIsNotSetWithRef(response, response.getDescription(), "description");
      validatePropertyIsNotSetWithRef(response, response.getSchema(), "schema");
      validatePropertyIsNotSetWithRef(response, response.getHeaders(), "headers");
      return;
    }

    // Description is required only for inline responses.
    if (response.getDescription() == null) {
      addObjectError(response, "Java.REST.Swagger.Validation.RequiredWhenNoRef",
              SchemaContextNamer.contextName(response), "description");
    }
    // A null schema is allowed; validateResponseSchema returns at once for it.
    validateResponseSchema(response.getSchema());
    if (response.getHeaders() != null) {
      response.getHeaders().values().forEach(this::validateHeader);
    }
  }

  /**
   * Parameters are checked for duplicates, then for mixing body and formData, then one by one. Set
   * names are looked up in the root, and unknown names are reported and left out of the cross-set
   * duplicate check.
   */
  private void validateOperation(SwaggerOperationImpl operation) {
    if (operation.getParameters() != null) {
      validateUniqueParameters(operation, operation.getParameters());
      validateBodyAndFormDataDoNotCoexist(operation);
      operation.getParameters().forEach(this::validateParameter);
    }
    if (operation.getXGwParameterSets() != null) {
      List<SwaggerParameterSet> parameterSets = new ArrayList<>();
      // For example sets ["a", "b"] with the root defining only "a" give one
      // BadParameterSetReference naming "b", and the uniqueness check runs over "a" alone.
      for (String parameterSet : operation.getXGwParameterSets()) {
        if (_root.getXGwParameterSets() != null && _root.getXGwParameterSets().containsKey(parameterSet)) {
          parameterSets.add(_root.getXGwParameterSets().get(parameterSet));
        } else {
          addPropertyError(operation, "x-gw-parameter-sets",
                  "Java.REST.Swagger.Validation.BadParameterSetReference",
                  SchemaContextNamer.contextName(operation, "x-gw-parameter-sets"), parameterSet);
        }
      }
      validateUniquenessAcrossParameterSets(operation, parameterSets);
    }
    // A missing id is reported on the operation; a repeated id is reported on the root with the
    // schema name.
    if (operation.getOperationId() == null) {
      addObjectError(operation, "Java.REST.Swagger.Validation.RequiredProperty",
              SchemaContextNamer.contextName(operation), "operationId");
    } else {
      // The first use of an id is kept; any later use errors, whichever path it is under.
      if (!_operationIds.add(operation.getOperationId())) {
        addObjectError(_root, "Java.REST.Configuration.Validation.DuplicateOperationIds",
                _schemaName, operation.getOperationId());
      }
    }
    // An absent responses map and an empty one get different errors; only a non-empty map has its
    // responses checked.
    if (operation.getResponses() == null) {
      addObjectError(operation, "Java.REST.Swagger.Validation.RequiredProperty",
              SchemaContextNamer.contextName(operation), "responses");
    } else if (operation.getResponses().isEmpty()) {
      addPropertyError(operation, "responses", "Java.REST.Swagger.Validation.ResponsesCannotBeEmpty",
              SchemaContextNamer.contextName(operation, "responses"));
    } else {
      operation.getResponses().values().forEach(this::validateResponse);
    }
    if (operation.getSecurity() != null) {
      operation.getSecurity().forEach(this::validateSecurityRequirement);
    }
  }

  /**
   * Only the in value written on each listed parameter is compared; $ref parameters are not
   * resolved here.
   */
  private void validateBodyAndFormDataDoNotCoexist(SwaggerOperationImpl operation) {
    List<SwaggerParameterImpl> parameters = operation.getParameters();
    if (parameters.stream().anyMatch(p -> p.getIn() == SwaggerParameter.ParameterLocation.body) &&
            parameters.stream().anyMatch(p -> p.getIn() == SwaggerParameter.ParameterLocation.formData)) {
      addObjectError(operation, "Java.REST.Swagger.Validation.BodyParameterCoexistWithFormDataParameter",
              SchemaContextNamer.contextName(operation));
    }
  }

  /**
   * Type is required; array rules run only once a type is known.
   */
  private void validateHeader(SwaggerHeader header) {
    if (header.getType() == null) {
      addObjectError(header, "Java.REST.Swagger.Validation.RequiredProperty",
              SchemaContextNamer.contextName(header), "type");
      return;
    }
    validatePossibleArray(header);
  }

  /**
   * Requires a non-null type, which both callers ensure. An array type must have items; any other
   * type may have neither items nor collectionFormat.
   */
  private void validatePossibleArray(SwaggerTypeFields typeFields) {
    if (typeFields.getType().equals("array")) {
      if (typeFields.getItems() != null) {
        validateItems(typeFields.getItems());
      } else {
        addObjectError(typeFields, "Java.REST.Swagger.Validation.ItemsRequiredForArrays",
                SchemaContextNamer.contextName(typeFields));
      }
    } else {
      if (typeFields.getItems() != null) {
        addPropertyError(typeFields, "items",
                "Java.REST.Swagger.Validation.PropertyNotAllowedOnNonArrayType",
                SchemaContextNamer.contextName(typeFields, "items"), "items");
      }
      if (typeFields.getCollectionFormat() != null) {
        addPropertyError(typeFields, "collectionFormat",
                "Java.REST.Swagger.Validation.PropertyNotAllowedOnNonArrayType",
                SchemaContextNamer.contextName(typeFields, "collectionFormat"), "collectionFormat");
      }
    }
  }

  /**
   * Items only need a type; nothing deeper in the items is checked.
   */
  private void validateItems(SwaggerItemsImpl items) {
    if (items.getType() == null) {
      addObjectError(items, "Java.REST.Swagger.Validation.RequiredProperty",
              SchemaContextNamer.contextName(items), "type");
    }
  }

  /**
   * A schema with neither $ref nor type is not checked further. With a $ref, a type is allowed
   * only if it is "object"; other siblings listed below are errors.
   */
  private void validateResponseSchema(SwaggerResponseSchema schema) {
    if (schema == null) {
      // Response schemas are optional (if there isn't a body, you leave the property out)
      return;
    }

    if (schema.get$ref() == null && schema.getType() == null) {
      return;
    }

    if (schema.get$ref() != null) {
      if (schema.getType() != null && !"object".equals(schema.getType())) {
        validatePropertyIsNotSetWithRef(schema, schema.getType(), "type");
      }
      validatePropertyIsNotSetWithRef(schema, schema.getFormat(), "format");
      validatePropertyIsNotSetWithRef(schema, schema.getXGwType(), "x-gw-type");
      validatePropertyIsNotSetWithRef(schema, schema.getEnum(), "enum");
      validatePropertyIsNotSetWithRef(schema, schema.getXGwExportEnumeration(), "x-gw-export-enumeration");

      return;
    }

    // A type name NativeJsonType does not know ends the check without an error.
    NativeJsonType jsonType = NativeJsonType.byName(schema.getType());
    if (jsonType == null) {
      return;
    }
    // Array schemas must have items and may not set format, x-gw-type, enum or the export flag.
    if (jsonType == NativeJsonType.array) {
      if (schema.getItems() != null) {
        validateSchemaItems(schema.getItems());
      } else {
        addObjectError(schema, "Java.REST.Swagger.Validation.ItemsRequiredForArrays",
                SchemaContextNamer.contextName(schema));
      }

      validatePropertyIsNotSetForArrayType(schema, schema.getFormat(), "format");
      validatePropertyIsNotSetForArrayType(schema, schema.getXGwType(), "x-gw-type");
      validatePropertyIsNotSetForArrayType(schema, schema.getEnum(), "enum");
      validatePropertyIsNotSetForArrayType(schema, schema.getXGwExportEnumeration(), "x-gw-export-enumeration");
    } else {
      // The converter lookup is run only as a check of the type, format and x-gw-type together;
      // its result is discarded and a JsonValidationException's message becomes the issue
      // argument.
      try {
        JsonDataConverterFactoryImpl.getInstance().forJsonType(new FormattedJsonType(jsonType,
                schema.getFormat(), schema.getXGwType()));
      } catch (JsonValidationException e) {
        addObjectError(schema, "Java.REST.Swagger.Validation.InvalidFormattedType",
                SchemaContextNamer.contextName(schema), e.getMessage());
      }
      validatePropertyIsOkayToExportEnum(schema, schema.getType(), schema.getXGwType(), schema.getXGwExportEnumeration(), schema.getEnum());
    }
  }

  /**
   * Unlike a response schema, schema items must have either a $ref or a type; having neither is an
   * error.
   */
  private void validateSchemaItems(SwaggerSchemaItems items) {
    if (items.get$ref() == null && items.getType() == null) {
      addObjectError(items, "Java.REST.Swagger.Validation.RefOrTypeIsRequired", SchemaContextNamer.contextName(items));
      return;
    }

    // As for response schemas, a $ref allows only "object" as a type and no format, x-gw-type,
    // enum or export flag.
    if (items.get$ref() != null) {
      if (items.getType() != null && !"object".equals(items.getType())) {
        validatePropertyIsNotSetWithRef(items, items.getType(), "type");
      }
      validatePropertyIsNotSetWithRef(items, items.getFormat(), "format");
      validatePropertyIsNotSetWithRef(items, items.getXGwType(), "x-gw-type");
      validatePropertyIsNotSetWithRef(items, items.getEnum(), "enum");
      validatePropertyIsNotSetWithRef(items, items.getXGwExportEnumeration(), "x-gw-export-enumeration");

      return;
    }

    // An unknown type name ends the check without an error, before the converter lookup.
    NativeJsonType jsonType = NativeJsonType.byName(items.getType());
    if (jsonType == null) {
      return;
    }
    try {
      JsonDataConverterFactoryImpl.getInstance().forJsonType(new FormattedJsonType(jsonType,
              items.getFormat(), items.getXGwType()));
    } catch (JsonValidationException e) {
      addObjectError(items, "Java.REST.Swagger.Validation.InvalidFormattedType",
              SchemaContextNamer.contextName(items), e.getMessage());
    }
    validatePropertyIsOkayToExportEnum(items, items.getType(), items.getXGwType(), items.getXGwExportEnumeration(), items.getEnum());
  }

  /**
   * Each scheme name must be defined in the root's securityDefinitions. For oauth2 each listed
   * scope must be a key of its scopes, so {"auth": ["read", "write"]} with scopes {read} gives one
   * error for "write"; other scheme types must list no scopes.
   */
  private void validateSecurityRequirement(SwaggerSecurityRequirement securityRequirement) {
    securityRequirement.getRequirements().forEach((name, value) -> {
      SwaggerSecurityScheme securityScheme = _root.getSecurityDefinitions() == null ? null :
              _root.getSecurityDefinitions().get(name);
      if (securityScheme == null) {
        addPropertyError(securityRequirement, name,
                "Java.REST.Swagger.Validation.BadSecurityScheme",
                SchemaContextNamer.contextName(securityRequirement, name), name);
      } else if (securityScheme.getType() == SwaggerSecurityScheme.SecuritySchemeType.oauth2) {
        value.forEach(scope -> {
          if (securityScheme.getScopes() == null || !securityScheme.getScopes().containsKey(scope)) {
            addPropertyError(securityRequirement, name,
                    "Java.REST.Swagger.Validation.BadSecurityScope",
                    SchemaContextNamer.contextName(securityRequirement, name), name, scope);
          }
        });
      } else if (!value.isEmpty()) {
        addPropertyError(securityRequirement, name,
                "Java.REST.Swagger.Validation.ScopesNotAllowed",
                SchemaContextNamer.contextName(securityRequirement, name), name);
      }
    });
  }

  /**
   * An x-gw-type starting with "typekey." needs type "string"; then export true together with an
   * enum gives only a warning, and only when the root allows warnings. Without that prefix, any
   * export flag, true or false, is an error.
   */
  private void validatePropertyIsOkayToExportEnum(BaseSwaggerObject contextObject, String type,
                                          String xGwType, Boolean xGwExportEnumeration,
                                          List<Object> enums) {
    if (xGwType != null && xGwType.startsWith("typekey.")) {
      if (type != null && "string".equals(type)) {
        if (xGwExportEnumeration != null && xGwExportEnumeration && enums != null && _root.validationWarningsAllowed()) {
          // Built directly because the two helpers only make errors, and this issue has Warning
          // severity.
          _validationResult.addIssue(new JsonValidationIssue(
                  contextObject.getLocation().getLocations("x-gw-export-enumeration"),
                  JsonValidationIssueSeverity.Warning,
                  "Java.REST.Swagger.Validation.TypeList.ExportAndEnum",
                  new Object[] { SchemaContextNamer.contextName(contextObject, "x-gw-export-enumeration")}
          ));
        }
      } else {
        addPropertyError(contextObject, "x-gw-type",
                "Java.REST.Swagger.Validation.TypeList.MustBeString",
                SchemaContextNamer.contextName(contextObject, "x-gw-type"), xGwType);
      }
    } else if (xGwExportEnumeration != null) {
      addPropertyError(contextObject, "x-gw-export-enumeration",
              "Java.REST.Swagger.Validation.TypeList.Export",
              SchemaContextNamer.contextName(contextObject, "x-gw-export-enumeration"));
    }
  }

  /**
   * Duplicates inside one set are checked here; duplicates across the sets an operation uses are
   * checked per operation.
   */
  private void validateParameterSet(SwaggerParameterSet parameterSet) {
    validateUniqueParameters(parameterSet, parameterSet.getParameters());
    parameterSet.getParameters().forEach(this::validateParameter);
  }

  /**
   * Parameters sharing one $ref across sets are kept once, so two sets referencing R give no
   * error, while inline parameters are always kept. The rest are resolved with null in place of
   * the shared result, then keyed; inline query "id" in two sets gives one error.
   */
  private void validateUniquenessAcrossParameterSets(SwaggerOperationImpl operation, List<SwaggerParameterSet> parameterSets) {
    Set<String> refs = new HashSet<>();
    List<SwaggerParameterImpl> allParameters = new ArrayList<>();
    for (SwaggerParameterSet parameterSet : parameterSets) {
      for (SwaggerParameterImpl parameter : parameterSet.getParameters()) {
        if (parameter.get$ref() == null || refs.add(parameter.get$ref())) {
          allParameters.add(parameter);
        }
      }
    }

    List<SwaggerParameterImpl> resolvedParameters = allParameters.stream()
            .map(p -> p.get$ref() == null ? p :
                    SwaggerReferenceResolver.resolveParameterReference(p, null))
            .filter(p -> p != null && p.getIn() != null && p.getName() != null)
            .collect(Collectors.toList());

    Set<String> parameterKeys = new HashSet<>();
    for (SwaggerParameterImpl parameter : resolvedParameters) {
      String key = parameter.getParameterKey();
      if (!parameterKeys.add(key)) {
        addPropertyError(operation, "x-gw-parameter-sets",
                "Java.REST.Swagger.Validation.DuplicateParametersAcrossParameterSets",
                SchemaContextNamer.contextName(operation, "x-gw-parameter-sets"),
                parameter.getName(), parameter.getIn());
      }
    }
  }

  /**
   * Policy names are not checked; only each policy's content is.
   */
  private void validateCorsPolicies(Map<String, SwaggerCorsPolicy> corsPolicies) {
    if (corsPolicies == null) {
      return;
    }
    corsPolicies.forEach((key, value) -> validateCorsPolicy(value));
  }

  /**
   * A null or empty allowOrigins is an error. Otherwise the value is split on commas and trimmed,
   * and "*" or "any" must be the only entry; for example "*, x" splits into two entries, errors
   * and returns.
   */
  private void validateCorsPolicy(SwaggerCorsPolicy corsPolicy) {
    if (corsPolicy.getAllowOrigins() == null || corsPolicy.getAllowOrigins().isEmpty()) {
      addObjectError(corsPolicy, "Java.REST.Swagger.Validation.CorsAllowOriginsCannotBeEmpty",
              SchemaContextNamer.contextName(corsPolicy));
    } else {
      List<String> origins = Arrays.stream(corsPolicy.getAllowOrigins().split(","))
              .map(String::trim)
              .collect(Collectors.toList());
      if (origins.size() > 1) {
        // "*" is tested before "any", so a list holding both reports only "*".
        if (origins.contains("*")) {
          addPropertyError(corsPolicy, "allowOrigins",
                  "Java.REST.Swagger.Validation.CorsAllowOriginsMustBeOnlyElement",
                  SchemaContextNamer.contextName(corsPolicy, "allowOrigins"), "*");
          return;
        } else if (origins.contains("any")) {
          addPropertyError(corsPolicy, "allowOrigins",
                  "Java.REST.Swagger.Validation.CorsAllowOriginsMustBeOnlyElement",
                  SchemaContextNamer.contextName(corsPolicy, "allowOrigins"), "any");
          return;
        }
      }

      // Reached only when no only-element error returned early; credentials together with a
      // wildcard is then an error.
      if (corsPolicy.isAllowCredentials() && corsPolicy.isAllowWildcard()) {
        addPropertyError(corsPolicy, "allowCredentials",
                "Java.REST.Swagger.Validation.CorsAllowOriginsWildcardAndCredentials",
                SchemaContextNamer.contextName(corsPolicy, "allowCredentials"));
      }
    }
  }

  /**
   * Attaches an Error-severity issue to the locations of the whole object.
   */
  private void addObjectError(BaseJsonParseObject contextObject, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    _validationResult.addIssue(new JsonValidationIssue(
            contextObject.getLocation().getLocations(),
            JsonValidationIssueSeverity.Error,
            messageKey,
            messageArgs
    ));
  }

  /**
   * Attaches an Error-severity issue to the locations of the named property within the object.
   */
  private void addPropertyError(BaseJsonParseObject contextObject, String propertyName, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object... messageArgs) {
    _validationResult.addIssue(new JsonValidationIssue(
            contextObject.getLocation().getLocations(propertyName),
            JsonValidationIssueSeverity.Error,
            messageKey,
            messageArgs
    ));
  }
}
