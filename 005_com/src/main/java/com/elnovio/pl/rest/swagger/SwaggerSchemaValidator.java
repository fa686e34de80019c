/*
 * Checks a parsed Swagger document against rules that its JSON structure alone does not enforce,
 * and adds each problem to a shared validation result instead of throwing. The static validate
 * entry builds one validator per call, and validateRoot walks the document from the top down:
 * paths into path items, path items into parameters and operations, operations into parameters,
 * responses and security requirements, and responses into schemas and headers. Root-level
 * parameters, responses, security, schema imports and tags are checked after the paths. Most
 * findings go through addObjectError or addPropertyError, which attach a message key to the source
 * location of an object or of one of its properties. The set of operation ids seen so far is the
 * only state that grows during the walk, so operation ids must be unique across the whole
 * document.
 */
package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.rest.swagger.model.BaseSwaggerObject;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerHeader;
import com.elnovio.pl.rest.swagger.model.SwaggerItemsImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;
import com.elnovio.pl.rest.swagger.model.SwaggerResponse;
import com.elnovio.pl.rest.swagger.model.SwaggerResponseSchema;
import com.elnovio.pl.rest.swagger.model.SwaggerSchemaItems;
import com.elnovio.pl.rest.swagger.model.SwaggerSecurityRequirement;
import com.elnovio.pl.rest.swagger.model.SwaggerSecurityScheme;
import com.elnovio.pl.rest.swagger.model.SwaggerTag;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.api.rest.swagger.SwaggerParameter;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Holds the document, the result sink and the walk state for one validate call; instances are
 * created only through the static validate method.
 */
public class SwaggerSchemaValidator {
  /**
   * Document being checked; security requirements and duplicate-tag errors look back into it while
   * deeper objects are visited.
   */
  private SwaggerDocument _root;
  /**
   * Receives every issue found; the validator only adds to it and never reads it back.
   */
  private JsonValidationResult _validationResult;
  private String _schemaName;
  /**
   * Location of the Swagger file itself, with an empty property path, used for the
   * published-document checks that have no object of their own to point at.
   */
  private JsonLocation _rootLocation;
  /**
   * Operation ids already seen in this run, shared by all path items, so a second operation with
   * the same id anywhere in the document is reported.
   */
  private Set<String> _operationIds = new HashSet<>();
  /**
   * Loads the schema named by an x-gw-schema-import value; a null result or a RuntimeException
   * means the import is bad.
   */
  private Function<String, ? extends JsonSchemaWithValidation> _jsonSchemaLoader;
  /**
   * Resource bundle that the message keys passed to addObjectError and addPropertyError must
   * belong to, as checked by their PropertyKey annotations.
   */
  @NonNls
  public static final String BUNDLE = "locale.display";

  /**
   * Single entry point: validates the whole document in one call and reports through
   * validationResult. isPublished switches on the extra top-level required-property checks.
   */
  public static void validate(
      SwaggerDocument root, JsonValidationResult validationResult, boolean isPublished,
      String swaggerSchemaName, Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader)
  {
    // A fresh instance per call keeps the operation-id set from leaking between documents.
    new SwaggerSchemaValidator(root, validationResult, swaggerSchemaName, jsonSchemaLoader).validateRoot(isPublished);
  }

  /**
   * Resolves the Swagger file from the schema name up front, so root-level issues can point at
   * that file.
   */
  private SwaggerSchemaValidator(
      SwaggerDocument root, JsonValidationResult validationResult,
      String schemaName, Function<String, ? extends JsonSchemaWithValidation> jsonSchemaLoader)
  {
    _root = root;
    _validationResult = validationResult;
    _schemaName = schemaName;
    File swaggerFile = JsonFileUtil.getFileForSwaggerSchema(schemaName);
    _rootLocation = new JsonLocation(swaggerFile, Collections.emptyList());
    _jsonSchemaLoader = jsonSchemaLoader;
  }

  /**
   * Runs the optional published checks first, then walks the document. A missing map or list is
   * skipped at each step rather than reported, except where a required-property rule below says
   * otherwise.
   */
  private void validateRoot(boolean isPublished)
  {
    // Published documents must carry paths, info, basePath, and info's title and version; each
    // missing one is reported at the file root together with the schema name and the property
    // name.
    if (isPublished) {
      if (_root.getPaths() == null) {
        _validationResult.addIssue(_rootLocation, JsonValidationIssueSeverity.Error, "Java.REST.Configuration.Validation.MissingCombinationProperty", _schemaName, "paths");
      }
      if (_root.getInfo() == null) {
        _validationResult.addIssue(_rootLocation, JsonValidationIssueSeverity.Error, "Java.REST.Configuration.Validation.MissingCombinationProperty", _schemaName, "info");
      }
      else {
        // title and version are only checked when info exists, so a missing info yields one error,
        // not three.
        if (_root.getInfo().getTitle() == null) {
          _validationResult.addIssue(_rootLocation, JsonValidationIssueSeverity.Error, "Java.REST.Configuration.Validation.MissingCombinationProperty", _schemaName, "title");
        }
        if (_root.getInfo().getVersion() == null) {
          _validationResult.addIssue(_rootLocation, JsonValidationIssueSeverity.Error, "Java.REST.Configuration.Validation.MissingCombinationProperty", _schemaName, "version");
        }
      }
      if (_root.getBasePath() == null) {
        _validationResult.addIssue(_rootLocation, JsonValidationIssueSeverity.Error, "Java.REST.Configuration.Validation.MissingCombinationProperty", _schemaName, "basePath");
      }
    }
    // validatePaths returns at once on null, so an unpublished document without paths is still
    // accepted here.
    validatePaths(_root.getPaths());
    if (_root.getParameters() != null) {
      // Shared parameter and response definitions are validated once here, not at each place that
      // refers to them.
      _root.getParameters().values().forEach(this::validateParameter);
    }
    if (_root.getResponses() != null) {
      _root.getResponses().values().forEach(this::validateResponse);
    }
    if (_root.getSecurity() != null) {
      _root.getSecurity().forEach(this::validateSecurityRequirement);
    }
    validateImports(_root.getXGwImport());
    validateUniqueTags(_root.getTags());
  }

  /**
   * Reports each repeated tag name, once for each extra occurrence: tags a, b, a, a give two
   * errors, both naming a. Tags without a name are ignored, and every error is placed on the
   * root's tags property.
   */
  private void validateUniqueTags(List<SwaggerTag> tags) {
    if (tags == null) {
      return;
    }
    Set<String> tagNames = new HashSet<>();
    for (int i = 0; i < tags.size(); i++) {
      SwaggerTag tag = tags.get(i);
      if (tag.getName() != null && ! tagNames.add(tag.getName())) {
        addPropertyError(_root, "tags", "Java.REST.Swagger.Validation.TagNotUnique", SchemaContextNamer.contextName(_root, "tags"), tag.getName());
      }
    }
  }

  /**
   * Tries to load every import value through the schema loader; keys are not examined. A loader
   * that throws a RuntimeException is treated the same as one that returns null.
   */
  private void validateImports(Map<String, String> imports) {
    if (imports == null) {
      return;
    }
    imports.forEach((key, value) -> {
      JsonSchemaWithValidation schema = null;
      try {
        schema = _jsonSchemaLoader.apply(value);
      } catch (RuntimeException e) {
        // schema load failed
      }
      if (schema == null) {
        addPropertyError(_root, "x-gw-schema-import", "Java.REST.Swagger.Validation.BadImport", SchemaContextNamer.contextName(_root, "x-gw-schema-import"), value);
      }
    });
  }

  private void validatePaths(Map<String, SwaggerPathItem> paths) {
    if (paths == null) {
      return;
    }
    // Path keys themselves are not checked; only the items under them are.
    paths.values().forEach(this::validatePathItem);
  }

  /**
   * Path-level parameters are checked for duplicates only among themselves; the operation-level
   * list is checked separately in validateOperation.
   */
  private void validatePathItem(SwaggerPathItem pathItem) {
    if (pathItem.getParameters() != null) {
      validateUniqueParameters(pathItem.getParameters());
      pathItem.getParameters().forEach(this::validateParameter);
    }
    if (pathItem.getOperations() != null) {
      pathItem.getOperations().values().forEach(this::validateOperation);
    }
  }

  /**
   * Resolves references first, so a $ref and an inline parameter that describe the same thing can
   * collide. References that do not resolve, and parameters missing in or name, drop out silently.
   * The key joins location and name, so query id and path id are distinct, while two query id
   * entries produce one error on the parent of the second.
   */
  private void validateUniqueParameters(List<SwaggerParameterImpl> parameters) {
    final List<SwaggerParameterImpl> resolvedParameters = parameters.stream()
       .map(p -> p.get$ref() == null ? p : SwaggerReferenceResolver.resolveParameterReference(p, _validationResult))
       .filter(p -> p != null && p.getIn() != null && p.getName() != null)
       .collect(Collectors.toList());
    Set<String> parameterKeys = new HashSet<>();
    for (SwaggerParameterImpl parameter : resolvedParameters) {
      String key = parameter.getIn() + "::" + parameter.getName();
      if (! parameterKeys.add(key)) {
        addPropertyError(parameter.getParent(), "parameters", "Java.REST.Swagger.Validation.DuplicateParameters", SchemaContextNamer.contextName(parameter.getParent(), "parameters"), parameter.getName(), parameter.getIn());
      }
    }
  }

  /**
   * A $ref parameter may carry no other property and is not checked further here. Otherwise name
   * and in are required, and the remaining rules depend on in: body parameters need a schema and
   * nothing type-like, and non-body parameters need a type and no schema.
   */
  private void validateParameter(SwaggerParameterImpl parameter) {
    // Any non-null value counts as set, so an explicit required false next to a $ref is still an
    // error.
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
      validatePropertyIsNotSetWithRef(parameter, parameter.getXGwExportEnumeration(), "x-gw-export-enumeration");

      // The referenced definition is not validated from here; definitions in the root parameters
      // map are covered by validateRoot.
      return;
    }

    if (parameter.getName() == null) {
      addObjectError(parameter, "Java.REST.Swagger.Validation.RequiredWhenNoRef", SchemaContextNamer.contextName(parameter), "name");
    }
    // Without in, none of the location-dependent rules can be chosen, so they are all skipped and
    // only this error is added.
    if (parameter.getIn() == null) {
      addObjectError(parameter, "Java.REST.Swagger.Validation.RequiredWhenNoRef", SchemaContextNamer.contextName(parameter), "in");
    }
    else {
      // Boolean.TRUE.equals treats a null required as false, so only an explicit true conflicts
      // with a default.
      if (Boolean.TRUE.equals(parameter.getRequired()) && parameter.getDefault() != null) {
        addPropertyError(parameter, "default", "Java.REST.Swagger.Validation.DefaultNotAllowedWhenRequired", SchemaContextNamer.contextName(parameter));
      }

      validatePropertyIsOkayToExportEnum(parameter, parameter.getType(), parameter.getXGwType(), parameter.getXGwExportEnumeration(), parameter.getEnum());

      // The enum constant is compared by identity, which is sound because enum values are
      // singletons.
      if (parameter.getIn() == SwaggerParameter.ParameterLocation.body) {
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

        // A body parameter with no name already got the RequiredWhenNoRef error above, so only a
        // wrong name is reported here.
        if (parameter.getName() != null && ! "body".equals(parameter.getName())) {
          addPropertyError(parameter, "name", "Java.REST.Swagger.Validation.BodyParameterMustBeNamedBody", SchemaContextNamer.contextName(parameter, "name"));
        }
        if (parameter.getSchema() == null) {
          addObjectError(parameter, "Java.REST.Swagger.Validation.SchemaRequiredForBodyParameters", SchemaContextNamer.contextName(parameter));
        }
      }
      else {
        if (parameter.getSchema() != null) {
          addPropertyError(parameter, "schema", "Java.REST.Swagger.Validation.SchemaOnlyAllowedForBodyParameters", SchemaContextNamer.contextName(parameter, "schema"));
        }
        if (parameter.getType() == null) {
          addObjectError(parameter, "Java.REST.Swagger.Validation.TypeRequiredForNonBodyParameters", SchemaContextNamer.contextName(parameter));
        }
        else if (parameter.getType().equals("array")) {
          if (parameter.getItems() != null) {
            validateItems(parameter.getItems());
          }
          else {
            addObjectError(parameter, "Java.REST.Swagger.Validation.ItemsRequiredForArrays", SchemaContextNamer.contextName(parameter));
          }
        }
        else {
          if (parameter.getItems() != null) {
            addPropertyError(parameter, "items", "Java.REST.Swagger.Validation.PropertyNotAllowedOnNonArrayType", SchemaContextNamer.contextName(parameter, "items"), "items");
          }
          if (parameter.getCollectionFormat() != null) {
            addPropertyError(parameter, "collectionFormat", "Java.REST.Swagger.Validation.PropertyNotAllowedOnNonArrayType", SchemaContextNamer.contextName(parameter, "collectionFormat"), "collectionFormat");
          }
        }
      }
      // A path parameter whose required is missing or false is an error; the property error is
      // placed on required but its message gets only the parameter's context name.
      if (parameter.getIn() == SwaggerParameter.ParameterLocation.path && ! Boolean.TRUE.equals(parameter.getRequired())) {
        addPropertyError(parameter, "required", "Java.REST.Swagger.Validation.PathParametersMustBeRequired", SchemaContextNamer.contextName(parameter));
      }
      if (parameter.getIn() != SwaggerParameter.ParameterLocation.query && parameter.getAllowEmptyValue() != null) {
        addPropertyError(parameter, "allowEmptyValue", "Java.REST.Swagger.Validation.AllowEmptyValueOnlyAllowedForQueryParameters", SchemaContextNamer.contextName(parameter, "allowEmptyValue"));
      }
    }
  }

  /**
   * Used when a $ref is present: any non-null sibling value, including false or an empty list, is
   * reported on that property.
   */
  private void validatePropertyIsNotSetWithRef(BaseSwaggerObject context, Object value, String propertyName) {
    if (value != null) {
      addPropertyError(context, propertyName, "Java.REST.Swagger.Validation.RefNotAllowedWithOtherProperties", SchemaContextNamer.contextName(context, propertyName), propertyName);
    }
  }

  /**
   * Same non-null rule as for $ref, but with the message that the property is not allowed on body
   * parameters.
   */
  private void validatePropertyIsNotSetWithBodyLocation(SwaggerParameterImpl parameter, Object value, String propertyName) {
    if (value != null) {
      addPropertyError(parameter, propertyName, "Java.REST.Swagger.Validation.PropertyNotAllowedOnBodyParameters", SchemaContextNamer.contextName(parameter, propertyName), propertyName);
    }
  }

  /**
   * Used for array-typed response schemas, whose format, custom type and enum settings belong on
   * their items instead.
   */
  private void validatePropertyIsNotSetForArrayType(BaseSwaggerObject parameter, Object value, String propertyName) {
    if (value != null) {
      addPropertyError(parameter, propertyName, "Java.REST.Swagger.Validation.PropertyNotAllowedOnArrayType", SchemaContextNamer.contextName(parameter, propertyName), propertyName);
    }
  }

  /**
   * A referenced response is passed to the resolver with the result sink and its return value is
   * not used; only the absence of sibling properties is then checked here.
   */
  private void validateResponse(SwaggerResponse response) {
    if (response.get$ref() != null) {
      SwaggerReferenceResolver.resolveResponseRef(response, _validationResult);
      validatePropertyIsNotSetWithRef(response, response.getDescription(), "description");
      validatePropertyIsNotSetWithRef(response, response.getSchema(), "schema");
      validatePropertyIsNotSetWithRef(response, response.getHeaders(), "headers");
      return;
    }

    // Inline responses must have a description; a missing schema or headers map is allowed.
    if (response.getDescription() == null) {
      addObjectError(response, "Java.REST.Swagger.Validation.RequiredWhenNoRef", SchemaContextNamer.contextName(response), "description");
    }

    validateResponseSchema(response.getSchema());

    if (response.getHeaders() != null) {
      response.getHeaders().values().forEach(this::validateHeader);
    }
  }

  /**
   * Checks parameters as for path items, then requires operationId and responses, and at least one
   * entry in responses.
   */
  private void validateOperation(SwaggerOperationImpl operation) {
    if (operation.getParameters() != null) {
      validateUniqueParameters(operation.getParameters());
      operation.getParameters().forEach(this::validateParameter);
    }
    if (operation.getOperationId() == null) {
      addObjectError(operation, "Java.REST.Swagger.Validation.RequiredProperty", SchemaContextNamer.contextName(operation), "operationId");
    }
    else if (! _operationIds.add(operation.getOperationId())) {
      addObjectError(_root, "Java.REST.Configuration.Validation.DuplicateOperationIds", _schemaName, operation.getOperationId());
    }
    if (operation.getResponses() == null) {
      addObjectError(operation, "Java.REST.Swagger.Validation.RequiredProperty", SchemaContextNamer.contextName(operation), "responses");
    }
    else if (operation.getResponses().isEmpty()) {
      addPropertyError(operation, "responses", "Java.REST.Swagger.Validation.ResponsesCannotBeEmpty", SchemaContextNamer.contextName(operation, "responses"));
    }
    else {
      operation.getResponses().values().forEach(this::validateResponse);
    }
    if (operation.getSecurity() != null) {
      operation.getSecurity().forEach(this::validateSecurityRequirement);
    }
  }

  /**
   * Headers follow the same type and items rules as non-body parameters, with the error messages
   * built for the header object.
   */
  private void validateHeader(SwaggerHeader header) {
    if (header.getType() == null) {
      addObjectError(header, "Java.REST.Swagger.Validation.RequiredProperty", SchemaContextNamer.contextName(header), "type");
    }
    else if (header.getType().equals("array")) {
      if (header.getItems() != null) {
        validateItems(header.getItems());
      }
      else {
        addObjectError(header, "Java.REST.Swagger.Validation.ItemsRequiredForArrays", SchemaContextNamer.contextName(header));
      }
    }
    else {
      if (header.getItems() != null) {
        addPropertyError(header, "items", "Java.REST.Swagger.Validation.PropertyNotAllowedOnNonArrayType", SchemaContextNamer.contextName(header, "items"), "items");
      }
      if (header.getCollectionFormat() != null) {
        addPropertyError(header, "collectionFormat", "Java.REST.Swagger.Validation.PropertyNotAllowedOnNonArrayType", SchemaContextNamer.contextName(header, "collectionFormat"), "collectionFormat");
      }
    }
  }

  /**
   * Parameter and header items are only required to have a type; no further rules are applied to
   * them.
   */
  private void validateItems(SwaggerItemsImpl items) {
    if (items.getType() == null) {
      addObjectError(items, "Java.REST.Swagger.Validation.RequiredProperty", SchemaContextNamer.contextName(items), "type");
    }
  }

  /**
   * Schemas with neither $ref nor type are accepted without further checks. With a $ref, a type of
   * object is tolerated but everything else is an error. Otherwise the type must be a native JSON
   * type for the remaining checks to run.
   */
  private void validateResponseSchema(SwaggerResponseSchema schema) {
    if (schema == null) { return; }

    if (schema.get$ref() == null && schema.getType() == null) {
      return;
    }

    if (schema.get$ref() != null) {
      // A type of object next to a $ref is allowed; any other type value is reported.
      if (schema.getType() != null && ! "object".equals(schema.getType())) {
        validatePropertyIsNotSetWithRef(schema, schema.getType(), "type");
      }
      validatePropertyIsNotSetWithRef(schema, schema.getFormat(), "format");
      validatePropertyIsNotSetWithRef(schema, schema.getXGwType(), "x-gw-type");
      validatePropertyIsNotSetWithRef(schema, schema.getEnum(), "enum");
      validatePropertyIsNotSetWithRef(schema, schema.getXGwExportEnumeration(), "x-gw-export-enumeration");
      return;
    }

    NativeJsonType jsonType = NativeJsonType.byName(schema.getType());
    if (jsonType == null) {
      return; // not a native type; can't validate anything else
    }
    if (jsonType == NativeJsonType.array) {
      if (schema.getItems() != null) {
        validateSchemaItems(schema.getItems());
      }
      else {
        addObjectError(schema, "Java.REST.Swagger.Validation.ItemsRequiredForArrays", SchemaContextNamer.contextName(schema));
      }
      // Format, custom type, enum and export settings are rejected on the array itself, even when
      // items are present.
      validatePropertyIsNotSetForArrayType(schema, schema.getFormat(), "format");
      validatePropertyIsNotSetForArrayType(schema, schema.getXGwType(), "x-gw-type");
      validatePropertyIsNotSetForArrayType(schema, schema.getEnum(), "enum");
      validatePropertyIsNotSetForArrayType(schema, schema.getXGwExportEnumeration(), "x-gw-export-enumeration");
    }
    else {
      // Asks the converter factory for a converter for this type, format and custom type; a
      // JsonValidationException means the combination is not supported, and its message is passed
      // on in the error.
      try {
        JsonDataConverterFactoryImpl.getInstance().forJsonType(new FormattedJsonType(jsonType, schema.getFormat(), schema.getXGwType()));
      } catch (JsonValidationException e) {
        addObjectError(schema, "Java.REST.Swagger.Validation.InvalidFormattedType", SchemaContextNamer.contextName(schema), e.getMessage());
      }
      validatePropertyIsOkayToExportEnum(schema, schema.getType(), schema.getXGwType(), schema.getXGwExportEnumeration(), schema.getEnum());
    }
  }

  /**
   * Like validateResponseSchema, except that an item with neither $ref nor type is an error rather
   * than being skipped.
   */
  private void validateSchemaItems(SwaggerSchemaItems items) {
    if (items.get$ref() == null && items.getType() == null) {
      addObjectError(items, "Java.REST.Swagger.Validation.RefOrTypeIsRequired", SchemaContextNamer.contextName(items));
      return;
    }

    if (items.get$ref() != null) {
      if (items.getType() != null && ! "object".equals(items.getType())) {
        validatePropertyIsNotSetWithRef(items, items.getType(), "type");
      }

      validatePropertyIsNotSetWithRef(items, items.getFormat(), "format");
      validatePropertyIsNotSetWithRef(items, items.getXGwType(), "x-gw-type");
      validatePropertyIsNotSetWithRef(items, items.getEnum(), "enum");
      validatePropertyIsNotSetWithRef(items, items.getXGwExportEnumeration(), "x-gw-export-enumeration");
      return;
    }

    // Unknown type names stop the checks here without an error, as in validateResponseSchema.
    NativeJsonType jsonType = NativeJsonType.byName(items.getType());
    if (jsonType == null) {
      return; // not a native type; can't validate anything else
    }
    try {
      JsonDataConverterFactoryImpl.getInstance().forJsonType(new FormattedJsonType(jsonType, items.getFormat(), items.getXGwType()));
    } catch (JsonValidationException e) {
      addObjectError(items, "Java.REST.Swagger.Validation.InvalidFormattedType", SchemaContextNamer.contextName(items), e.getMessage());
    }
    validatePropertyIsOkayToExportEnum(items, items.getType(), items.getXGwType(), items.getXGwExportEnumeration(), items.getEnum());
  }

  /**
   * Each requirement name must match a key in the root's securityDefinitions. For an oauth2 scheme
   * every listed scope must be a key in its scopes map, and a missing map rejects all scopes.
   * Other scheme types must list no scopes.
   */
  private void validateSecurityRequirement(SwaggerSecurityRequirement securityRequirement) {
    securityRequirement.getRequirements().forEach((name, value) -> {
      // A document without securityDefinitions makes every requirement name unresolvable, so each
      // name is reported.
      SwaggerSecurityScheme securityScheme = _root.getSecurityDefinitions() == null ? null : _root.getSecurityDefinitions().get(name);
      if (securityScheme ==null) {
        addPropertyError(securityRequirement, name, "Java.REST.Swagger.Validation.BadSecurityScheme", SchemaContextNamer.contextName(securityRequirement, name), name);
      }
      else {
        if (securityScheme.getType() == SwaggerSecurityScheme.SecuritySchemeType.oauth2) {
          value.forEach(scope -> {
            // One error per unknown scope: scopes read and admin against a scheme that defines
            // only read give a single error naming admin.
            if (securityScheme.getScopes() == null || ! securityScheme.getScopes().containsKey(scope)) {
              addPropertyError(securityRequirement, name, "Java.REST.Swagger.Validation.BadSecurityScope", SchemaContextNamer.contextName(securityRequirement, name), name, scope);
            }
          });
        }
        else if (! value.isEmpty()) {
          // only oauth2 schemes may list scopes
          addPropertyError(securityRequirement, name, "Java.REST.Swagger.Validation.ScopesNotAllowed", SchemaContextNamer.contextName(securityRequirement, name), name);
        }
      }
    });
  }

  /**
   * Rules for typekey-based custom types: a type starting with typekey. must sit on a string.
   * Exporting its enumeration while also listing an enum only gives a warning. Setting
   * x-gw-export-enumeration at all, true or false, without such a type is an error.
   */
  private void validatePropertyIsOkayToExportEnum(BaseSwaggerObject contextObject, String type, String xGwType, Boolean xGwExportEnumeration, List<Object> enums) {
    if (xGwType != null && xGwType.startsWith("typekey.")) {
      if (type != null && "string".equals(type)) {
        if (xGwExportEnumeration != null && xGwExportEnumeration && enums != null) {
          // Issues its own warning, since addPropertyError always uses Error severity.
          _validationResult.addIssue(
              new JsonValidationIssue(contextObject.getLocation().getPropertyLocations("x-gw-export-enumeration"),
              JsonValidationIssueSeverity.Warning, "Java.REST.Swagger.Validation.TypeList.ExportAndEnum",
                  SchemaContextNamer.contextName(contextObject, "x-gw-export-enumeration")));
        }
      } else {
        // Also reached when type is null: type integer, or a missing type, with x-gw-type
        // typekey.Foo reports here.
        addPropertyError(contextObject, "x-gw-type", "Java.REST.Swagger.Validation.TypeList.MustBeString", SchemaContextNamer.contextName(contextObject, "x-gw-type"), xGwType);
      }
    } else if (xGwExportEnumeration != null) {
        addPropertyError(contextObject, "x-gw-export-enumeration", "Java.REST.Swagger.Validation.TypeList.Export", SchemaContextNamer.contextName(contextObject, "x-gw-export-enumeration"));
    }
  }

  /**
   * Places an Error on the whole object's locations; use this when no single property is at fault.
   */
  private void addObjectError(BaseJsonParseObject contextObject, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object ... messageArgs) {
    _validationResult.addIssue(
        new JsonValidationIssue(contextObject.getLocation().getObjectLocations(),
            JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }

  /**
   * Places an Error on the locations of one named property of the object, so the message points at
   * that property rather than at the whole object.
   */
  private void addPropertyError(BaseJsonParseObject contextObject, String propertyName, @NotNull @PropertyKey(resourceBundle = BUNDLE) String messageKey, Object ... messageArgs) {
    _validationResult.addIssue(
        new JsonValidationIssue(contextObject.getLocation().getPropertyLocations(propertyName),
            JsonValidationIssueSeverity.Error, messageKey, messageArgs));
  }
}
