/*
 * Merges a Swagger document with the documents named in its x-gw-combine list and with an optional
 * template, producing one new SwaggerDocument. processCombineDirectives is the entry point: it
 * loads each named document through the caller's loader, records load failures in the validation
 * result, and hands the ordered list to a new combiner. combineSchemas then rebuilds the document
 * field by field. Each nested kind (path items, operations, parameters, responses, headers, tags,
 * CORS policies, parameter sets) has its own combine method, which the inherited map and list
 * helpers call on the group of values sharing a key. Scalar fields go through firstNonNull over
 * that ordered list, and optional nested objects come back null when no input has one.
 */
package com.elnovio.pl.rest.swagger;

import com.google.common.collect.Lists;
import com.elnovio.pl.json.base.JsonDocumentCacheImpl;
import com.elnovio.pl.json.base.JsonDocumentCombiner;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.rest.swagger.model.SwaggerContact;
import com.elnovio.pl.rest.swagger.model.SwaggerCorsPolicy;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerExternalDocumentation;
import com.elnovio.pl.rest.swagger.model.SwaggerHeader;
import com.elnovio.pl.rest.swagger.model.SwaggerInfo;
import com.elnovio.pl.rest.swagger.model.SwaggerItemsImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;
import com.elnovio.pl.rest.swagger.model.SwaggerLicense;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterSet;
import com.elnovio.pl.rest.swagger.model.SwaggerPathItem;
import com.elnovio.pl.rest.swagger.model.SwaggerResponse;
import com.elnovio.pl.rest.swagger.model.SwaggerResponseSchema;
import com.elnovio.pl.rest.swagger.model.SwaggerSchema;
import com.elnovio.pl.rest.swagger.model.SwaggerSchemaItems;
import com.elnovio.pl.rest.swagger.model.SwaggerSecurityRequirement;
import com.elnovio.pl.rest.swagger.model.SwaggerSecurityScheme;
import com.elnovio.pl.rest.swagger.model.SwaggerTag;
import com.elnovio.pl.rest.swagger.model.SwaggerTypeFields;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Declares no fields of its own; the merge steps are instance methods so they can be passed as
 * method references to the inherited helpers.
 */
public class SwaggerSchemaCombiner extends JsonDocumentCombiner
{
  /**
   * Returns the input schema itself, not a new object, when it has no combine directives and no
   * template; otherwise returns a newly built document. Example: schema A lists ["b", "c"] and
   * template T is given; if loading "c" throws an ordinary exception, the combined list is [A, B,
   * T] and one BadCombine error names "c".
   */
  public static SwaggerDocument processCombineDirectives(
      SwaggerDocument schema,
      SwaggerDocument template,
      JsonValidationResult validationResult,
      Function<String, ? extends SwaggerDocument> combinedSchemaLoader)
  {
    List<String> combines = getCombines(schema);
    // A null x-gw-combine list reads as empty through getCombines, so a template on its own is
    // still enough to force a combine.
    if (combines.isEmpty() && template == null)
    {
      return schema;
    }

    List<SwaggerDocument> schemasToCombine = new ArrayList<>();
    // The originating schema goes first, then each loaded directive in declared order, then the
    // template; every helper below receives the lists in this same order.
    schemasToCombine.add(schema);
    for (String combine : combines)
    {
      try
      {
        schemasToCombine.add(combinedSchemaLoader.apply(combine));
      }
      catch (JsonDocumentCacheImpl.CircularLoadException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        // The issue is located at the originating schema's file name, with a null second location
        // argument, and carries the failing directive string as its message argument; the loop
        // then continues with the next directive.
        validationResult.addIssue(
            new JsonLocation(JsonFileUtil.getFileNameWithPackage(schema), null),
            JsonValidationIssueSeverity.Error,
            "Java.REST.Swagger.Validation.BadCombine", combine);
      }
    }

    if (template != null)
    {
      // The template is appended after every combined document, so it comes last in the order the
      // helpers see.
      schemasToCombine.add(template);
    }

    return new SwaggerSchemaCombiner().combineSchemas(schema, schemasToCombine);
  }

  /**
   * Identity fields come from the originating schema alone: its fully qualified name, swagger
   * version, x-gw-suppress-warnings and the x-gw-combine list itself. The result therefore keeps
   * the originating schema's name and directives even when its other fields come from combined
   * files.
   */
  private SwaggerDocument combineSchemas(SwaggerDocument originatingSchema, List<SwaggerDocument> schemasToCombine)
  {
    // Paths, parameters, responses, security definitions, parameter sets and CORS policies are
    // merged per map key through combineMaps with the matching combine method, and tags are
    // matched by name. For x-gw-import the combining function returns values.get(0), so a key
    // found in several documents keeps the first value in list order with no merge. Security and
    // external docs pass through their copy functions.
    return new SwaggerDocument(
        createLocation(schemasToCombine),
        originatingSchema.getFullyQualifiedName(),
        originatingSchema.getSwagger(),
        combineSwaggerInfo(schemasToCombine),
        firstNonNull(schemasToCombine, SwaggerDocument::getHost),
        firstNonNull(schemasToCombine, SwaggerDocument::getBasePath),
        firstNonNull(schemasToCombine, SwaggerDocument::getSchemes),
        combineMaps(schemasToCombine, SwaggerDocument::getPaths, this::combinePathItems),
        combineMaps(schemasToCombine, SwaggerDocument::getParameters, this::combineParameters),
        combineMaps(schemasToCombine, SwaggerDocument::getResponses, this::combineResponses),
        combineMaps(schemasToCombine, SwaggerDocument::getSecurityDefinitions, this::combineSecuritySchemes),
        firstNonNullCopy(schemasToCombine, SwaggerDocument::getSecurity, this::copySecurityRequirements),
        combineListElementsById(schemasToCombine, SwaggerDocument::getTags, SwaggerTag::getName, this::combineTags),
        firstNonNullCopy(schemasToCombine, SwaggerDocument::getExternalDocs, SwaggerExternalDocumentation::copy),

        // These properties are taken from the originating schema and not combined.
        originatingSchema.getXGwSuppressWarnings(),
        originatingSchema.getXGwCombine(),
        combineMaps(schemasToCombine, SwaggerDocument::getXGwImport, values -> values.get(0)),
        firstNonNull(schemasToCombine, SwaggerDocument::getXGwApihandlers),
        combineMaps(schemasToCombine, SwaggerDocument::getXGwParameterSets, this::combineParameterSets),
        firstNonNull(schemasToCombine, SwaggerDocument::getXGwCorsPolicy),
        combineMaps(schemasToCombine, SwaggerDocument::getXGwCorsPolicies, this::combineCorsPolicies)
    );
  }

  /**
   * Lists.transform gives a lazy view, so getInfo is called again each time a helper walks the
   * list, and entries are null for documents without info. If every entry is null, no empty info
   * object is built.
   */
  private SwaggerInfo combineSwaggerInfo(List<SwaggerDocument> schemasToCombine)
  {
    List<SwaggerInfo> swaggerInfos = Lists.transform(schemasToCombine, SwaggerDocument::getInfo);
    if (swaggerInfos.stream().noneMatch(Objects::nonNull))
    {
      return null;
    }

    return new SwaggerInfo(
        createLocation(swaggerInfos),
        firstNonNull(swaggerInfos, SwaggerInfo::getTitle),
        firstNonNull(swaggerInfos, SwaggerInfo::getDescription),
        firstNonNull(swaggerInfos, SwaggerInfo::getTermsOfService),
        firstNonNullCopy(swaggerInfos, SwaggerInfo::getContact, SwaggerContact::copy),
        firstNonNullCopy(swaggerInfos, SwaggerInfo::getLicense, SwaggerLicense::copy),
        firstNonNull(swaggerInfos, SwaggerInfo::getVersion)
        );
  }

  /**
   * Passes null for $ref, so a reference on any input path item never reaches the combined item.
   * Operations are merged per map key and parameters per parameter key.
   */
  private SwaggerPathItem combinePathItems(List<SwaggerPathItem> pathItems)
  {
    return new SwaggerPathItem(
        createLocation(pathItems),
        null, // $ref is not combined
        combineMaps(pathItems, SwaggerPathItem::getOperations, this::combineOperations),
        combineListElementsById(pathItems, SwaggerPathItem::getParameters, SwaggerParameterImpl::getParameterKey, this::combineParameters),
        firstNonNull(pathItems, SwaggerPathItem::getXGwCorsPolicy)
    );
  }

  /**
   * Tags, consumes, produces and schemes are whole lists taken through firstNonNull, not unions of
   * the inputs. For x-gw-parameter-sets each element serves as its own key and s.get(0) as the
   * combiner, so a repeated entry collapses to its first occurrence.
   */
  private SwaggerOperationImpl combineOperations(List<SwaggerOperationImpl> operations)
  {
    return new SwaggerOperationImpl(
        createLocation(operations),
        firstNonNull(operations, SwaggerOperationImpl::getTags),
        firstNonNull(operations, SwaggerOperationImpl::getSummary),
        firstNonNull(operations, SwaggerOperationImpl::getDescription),
        firstNonNullCopy(operations, SwaggerOperationImpl::getExternalDocs, SwaggerExternalDocumentation::copy),
        firstNonNull(operations, SwaggerOperationImpl::getOperationId),
        firstNonNull(operations, SwaggerOperationImpl::getConsumes),
        firstNonNull(operations, SwaggerOperationImpl::getProduces),
        combineListElementsById(operations, SwaggerOperationImpl::getParameters, SwaggerParameterImpl::getParameterKey, this::combineParameters),
        combineMaps(operations, SwaggerOperationImpl::getResponses, this::combineResponses),
        firstNonNull(operations, SwaggerOperationImpl::getSchemes),
        firstNonNull(operations, SwaggerOperationImpl::getDeprecated),
        firstNonNullCopy(operations, SwaggerOperationImpl::getSecurity, this::copySecurityRequirements),
        firstNonNull(operations, SwaggerOperationImpl::getXGwAuthenticated),
        firstNonNull(operations, SwaggerOperationImpl::getXGwReserveDbConnection),
        firstNonNull(operations, SwaggerOperationImpl::getXGwPermissions),
        firstNonNull(operations, SwaggerOperationImpl::getXGwRunlevel),
        firstNonNull(operations, SwaggerOperationImpl::getXGwApihandler),
        firstNonNullCopy(operations, SwaggerOperationImpl::getXGwSerialization, SwaggerJsonSerializationOptions::copy),
        combineExtensions(operations, SwaggerOperationImpl::getXGwExtensions),
        combineListElementsById(operations, SwaggerOperationImpl::getXGwParameterSets, s -> s, s -> s.get(0))
    );
  }

  /**
   * Called for each group of parameters sharing a key; the nested items and schema go through
   * combineItems and combineSchemas, which return null when none of the grouped parameters has
   * one.
   */
  private SwaggerParameterImpl combineParameters(List<SwaggerParameterImpl> parameters)
  {
    return new SwaggerParameterImpl(
        createLocation(parameters),

        // SwaggerTypeFields
        firstNonNull(parameters, SwaggerTypeFields::getType),
        firstNonNull(parameters, SwaggerTypeFields::getFormat),
        firstNonNull(parameters, SwaggerTypeFields::getAllowEmptyValue),
        combineItems(Lists.transform(parameters, SwaggerTypeFields::getItems)),
        firstNonNull(parameters, SwaggerTypeFields::getCollectionFormat),
        firstNonNull(parameters, SwaggerTypeFields::getDefault),
        firstNonNull(parameters, SwaggerTypeFields::getMaximum),
        firstNonNull(parameters, SwaggerTypeFields::getExclusiveMaximum),
        firstNonNull(parameters, SwaggerTypeFields::getMinimum),
        firstNonNull(parameters, SwaggerTypeFields::getExclusiveMinimum),
        firstNonNull(parameters, SwaggerTypeFields::getMaxLength),
        firstNonNull(parameters, SwaggerTypeFields::getMinLength),
        firstNonNull(parameters, SwaggerTypeFields::getPattern),
        firstNonNull(parameters, SwaggerTypeFields::getMaxItems),
        firstNonNull(parameters, SwaggerTypeFields::getMinItems),
        firstNonNull(parameters, SwaggerTypeFields::getUniqueItems),
        firstNonNull(parameters, SwaggerTypeFields::getEnum),
        firstNonNull(parameters, SwaggerTypeFields::getMultipleOf),
        firstNonNull(parameters, SwaggerTypeFields::getXGwType),
        firstNonNull(parameters, SwaggerTypeFields::getXGwExportEnumeration),

        // SwaggerParameter
        firstNonNull(parameters, SwaggerParameterImpl::get$ref),
        firstNonNull(parameters, SwaggerParameterImpl::getName),
        firstNonNull(parameters, SwaggerParameterImpl::getIn),
        firstNonNull(parameters, SwaggerParameterImpl::getDescription),
        firstNonNull(parameters, SwaggerParameterImpl::getRequired),
        combineSchemas(Lists.transform(parameters, SwaggerParameterImpl::getSchema)),
        firstNonNull(parameters, SwaggerParameterImpl::getXGwSchemaRef),
        combineExtensions(parameters, SwaggerParameterImpl::getXGwExtensions)
    );
  }

  /**
   * An overload taking List<SwaggerSchema>, told apart from the document-level combineSchemas only
   * by parameter type; it keeps just $ref and type.
   */
  private SwaggerSchema combineSchemas(List<SwaggerSchema> schemas)
  {
    if (schemas.stream().noneMatch(Objects::nonNull))
    {
      return null;
    }

    return new SwaggerSchema(
        createLocation(schemas),
        firstNonNull(schemas, SwaggerSchema::get$ref),
        firstNonNull(schemas, SwaggerSchema::getType)
        );
  }

  /**
   * Passes null for the nested items field, so the merged items keep only one level of nesting
   * even if an input declares items within items.
   */
  private SwaggerItemsImpl combineItems(List<SwaggerItemsImpl> itemsList)
  {
    if (itemsList.stream().noneMatch(Objects::nonNull))
    {
      return null;
    }

    return new SwaggerItemsImpl(
        createLocation(itemsList),

        // SwaggerTypeFields
        firstNonNull(itemsList, SwaggerTypeFields::getType),
        firstNonNull(itemsList, SwaggerTypeFields::getFormat),
        firstNonNull(itemsList, SwaggerTypeFields::getAllowEmptyValue),
        null, // items
        firstNonNull(itemsList, SwaggerTypeFields::getCollectionFormat),
        firstNonNull(itemsList, SwaggerTypeFields::getDefault),
        firstNonNull(itemsList, SwaggerTypeFields::getMaximum),
        firstNonNull(itemsList, SwaggerTypeFields::getExclusiveMaximum),
        firstNonNull(itemsList, SwaggerTypeFields::getMinimum),
        firstNonNull(itemsList, SwaggerTypeFields::getExclusiveMinimum),
        firstNonNull(itemsList, SwaggerTypeFields::getMaxLength),
        firstNonNull(itemsList, SwaggerTypeFields::getMinLength),
        firstNonNull(itemsList, SwaggerTypeFields::getPattern),
        firstNonNull(itemsList, SwaggerTypeFields::getMaxItems),
        firstNonNull(itemsList, SwaggerTypeFields::getMinItems),
        firstNonNull(itemsList, SwaggerTypeFields::getUniqueItems),
        firstNonNull(itemsList, SwaggerTypeFields::getEnum),
        firstNonNull(itemsList, SwaggerTypeFields::getMultipleOf),
        firstNonNull(itemsList, SwaggerTypeFields::getXGwType),
        firstNonNull(itemsList, SwaggerTypeFields::getXGwExportEnumeration),

        // SwaggerItemsImpl
        combineExtensions(itemsList, SwaggerItemsImpl::getXGwExtensions)
    );
  }

  /**
   * Headers are merged per map key through combineHeaders; the response schema list is a lazy view
   * that holds null for responses without a schema.
   */
  private SwaggerResponse combineResponses(List<SwaggerResponse> responses)
  {
    return new SwaggerResponse(
        createLocation(responses),
        firstNonNull(responses, SwaggerResponse::get$ref),
        firstNonNull(responses, SwaggerResponse::getDescription),
        combineResponseSchemas(Lists.transform(responses, SwaggerResponse::getSchema)),
        combineMaps(responses, SwaggerResponse::getHeaders, this::combineHeaders)
    );
  }

  /**
   * The r == null guard is needed because the list may hold null for responses that have no
   * schema; without it, getItems would throw a NullPointerException.
   */
  private SwaggerResponseSchema combineResponseSchemas(List<SwaggerResponseSchema> responseSchemas)
  {
    if (responseSchemas.stream().noneMatch(Objects::nonNull))
    {
      return null;
    }

    return new SwaggerResponseSchema(
        createLocation(responseSchemas),
        firstNonNull(responseSchemas, SwaggerSchema::get$ref),
        firstNonNull(responseSchemas, SwaggerSchema::getType),
        firstNonNull(responseSchemas, SwaggerResponseSchema::getFormat),
        firstNonNull(responseSchemas, SwaggerResponseSchema::getEnum),
        firstNonNull(responseSchemas, SwaggerResponseSchema::getXGwType),
        firstNonNull(responseSchemas, SwaggerResponseSchema::getXGwExportEnumeration),
        combineSchemaItems(Lists.transform(responseSchemas, r -> r == null ? null : r.getItems()))
    );
  }

  /**
   * Returns null when no response schema carries items, so the combined response schema also has
   * no items.
   */
  private SwaggerSchemaItems combineSchemaItems(List<SwaggerSchemaItems> schemaItems)
  {
    if (schemaItems.stream().noneMatch(Objects::nonNull))
    {
      return null;
    }

    return new SwaggerSchemaItems(
        createLocation(schemaItems),
        firstNonNull(schemaItems, SwaggerTypeFields::getType),
        firstNonNull(schemaItems, SwaggerTypeFields::getFormat),
        firstNonNull(schemaItems, SwaggerTypeFields::getEnum),
        firstNonNull(schemaItems, SwaggerTypeFields::getXGwType),
        firstNonNull(schemaItems, SwaggerTypeFields::getXGwExportEnumeration),
        firstNonNull(schemaItems, SwaggerSchemaItems::get$ref)
    );
  }


  /**
   * Fills the same type fields as combineParameters, including one level of items through
   * combineItems, and adds only the description.
   */
  private SwaggerHeader combineHeaders(List<SwaggerHeader> headers)
  {
    return new SwaggerHeader(
        createLocation(headers),

        // SwaggerTypeFields
        firstNonNull(headers, SwaggerTypeFields::getType),
        firstNonNull(headers, SwaggerTypeFields::getFormat),
        firstNonNull(headers, SwaggerTypeFields::getAllowEmptyValue),
        combineItems(Lists.transform(headers, SwaggerTypeFields::getItems)),
        firstNonNull(headers, SwaggerTypeFields::getCollectionFormat),
        firstNonNull(headers, SwaggerTypeFields::getDefault),
        firstNonNull(headers, SwaggerTypeFields::getMaximum),
        firstNonNull(headers, SwaggerTypeFields::getExclusiveMaximum),
        firstNonNull(headers, SwaggerTypeFields::getMinimum),
        firstNonNull(headers, SwaggerTypeFields::getExclusiveMinimum),
        firstNonNull(headers, SwaggerTypeFields::getMaxLength),
        firstNonNull(headers, SwaggerTypeFields::getMinLength),
        firstNonNull(headers, SwaggerTypeFields::getPattern),
        firstNonNull(headers, SwaggerTypeFields::getMaxItems),
        firstNonNull(headers, SwaggerTypeFields::getMinItems),
        firstNonNull(headers, SwaggerTypeFields::getUniqueItems),
        firstNonNull(headers, SwaggerTypeFields::getEnum),
        firstNonNull(headers, SwaggerTypeFields::getMultipleOf),
        firstNonNull(headers, SwaggerTypeFields::getXGwType),
        firstNonNull(headers, SwaggerTypeFields::getXGwExportEnumeration),

        firstNonNull(headers, SwaggerHeader::getDescription)
    );

  }

  /**
   * No field-level merge: the selector s -> s passes each whole scheme to firstNonNullCopy, so the
   * result is a copy of one complete scheme, not a blend of several.
   */
  private SwaggerSecurityScheme combineSecuritySchemes(List<SwaggerSecurityScheme> securitySchemes)
  {
    return firstNonNullCopy(securitySchemes, s -> s, SwaggerSecurityScheme::copy);
  }

  /**
   * Builds a new list holding a copy of each requirement, in the same order as the input.
   */
  private List<SwaggerSecurityRequirement> copySecurityRequirements(List<SwaggerSecurityRequirement> securityRequirements)
  {
    return securityRequirements.stream()
        .map(SwaggerSecurityRequirement::copy)
        .collect(Collectors.toList());
  }

  /**
   * Called for tags grouped by name, so tags with the same name from different documents are
   * merged into one.
   */
  private SwaggerTag combineTags(List<SwaggerTag> tagsToCombine)
  {
    return new SwaggerTag(
        createLocation(tagsToCombine),
        firstNonNull(tagsToCombine, SwaggerTag::getName),
        firstNonNull(tagsToCombine, SwaggerTag::getDescription),
        firstNonNullCopy(tagsToCombine, SwaggerTag::getExternalDocs, SwaggerExternalDocumentation::copy)
    );
  }

  /**
   * Maps a missing x-gw-combine list to an immutable empty list, so callers need no null check.
   */
  private static List<String> getCombines(SwaggerDocument swaggerDocument)
  {
    List<String> combines = swaggerDocument.getXGwCombine();
    return combines == null ? Collections.emptyList() : combines;
  }

  /**
   * Drops null objects, which the lazy Lists.transform views can contain, and null extension maps,
   * so the inherited list overload receives only real maps.
   */
  private <T> Map<String, Object> combineExtensions(List<T> parseObjects, Function<T, Map<String, Object>> extensionsGetter)
  {
    return combineExtensions(parseObjects.stream()
        .filter(Objects::nonNull)
        .map(extensionsGetter)
        .filter(Objects::nonNull)
        .collect(Collectors.toList()));
  }


  // XGw API extensions

  private SwaggerParameterSet combineParameterSets(List<SwaggerParameterSet> parameterSets)
  {
    // Parameters within same-named parameter sets are merged by parameter key, the same way as
    // operation and path-item parameters.
    return new SwaggerParameterSet(
        createLocation(parameterSets),
        combineListElementsById(parameterSets, SwaggerParameterSet::getParameters, SwaggerParameterImpl::getParameterKey, this::combineParameters)
    );
  }

  private SwaggerCorsPolicy combineCorsPolicies(List<SwaggerCorsPolicy> corsPolicies)
  {
    // Each CORS field is taken whole through firstNonNull; list fields such as allowed origins,
    // headers and methods are not unioned across documents.
    return new SwaggerCorsPolicy(
        createLocation(corsPolicies),
        firstNonNull(corsPolicies, SwaggerCorsPolicy::getEnabled),
        firstNonNull(corsPolicies, SwaggerCorsPolicy::getAllowOrigins),
        firstNonNull(corsPolicies, SwaggerCorsPolicy::getAllowCredentials),
        firstNonNull(corsPolicies, SwaggerCorsPolicy::getAllowHeaders),
        firstNonNull(corsPolicies, SwaggerCorsPolicy::getExposeHeaders),
        firstNonNull(corsPolicies, SwaggerCorsPolicy::getMaxAge),
        firstNonNull(corsPolicies, SwaggerCorsPolicy::getAllowMethods)
    );
  }
}
