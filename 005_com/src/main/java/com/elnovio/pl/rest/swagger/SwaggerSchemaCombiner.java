/*
 * Merges a Swagger document with the documents named in its XGwCombine list, plus an optional
 * template, into one new SwaggerDocument. processCombineDirectives loads each named document
 * through the supplied loader and records failed loads as validation errors. It then builds an
 * ordered list (the document itself, the loaded documents, the template) and hands it to
 * combineSchemas on a fresh combiner. combineSchemas and the private combine methods walk the
 * model from top to bottom, and each builds a new model object whose fields are drawn from the
 * matching objects of every input through helpers inherited from JsonDocumentCombiner. Nested
 * objects such as contacts, licences, external docs and security requirements go through their
 * copy methods rather than being reused directly.
 */
package com.elnovio.pl.rest.swagger;

import com.google.common.collect.Lists;
import com.elnovio.pl.json.base.JsonDocumentCacheImpl;
import com.elnovio.pl.json.base.JsonDocumentCombiner;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.rest.swagger.model.SwaggerContact;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerExternalDocumentation;
import com.elnovio.pl.rest.swagger.model.SwaggerHeader;
import com.elnovio.pl.rest.swagger.model.SwaggerInfo;
import com.elnovio.pl.rest.swagger.model.SwaggerItemsImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerJsonSerializationOptions;
import com.elnovio.pl.rest.swagger.model.SwaggerLicense;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.model.SwaggerParameterImpl;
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
 * Holds no fields. Its instance methods exist so they can be passed as method references to the
 * inherited map, list and field helpers.
 */
public class SwaggerSchemaCombiner extends JsonDocumentCombiner
{
  /**
   * Returns the schema unchanged when it has neither combines nor a template, and otherwise
   * returns a newly built document. The loader is called once per combine name, in list order.
   * Problems are added to validationResult instead of being thrown, with the one exception of
   * circular loads.
   */
  public static SwaggerDocument processCombineDirectives( SwaggerDocument schema, SwaggerDocument template,
                                                          JsonValidationResult validationResult, Function<String, ? extends SwaggerDocument> combinedSchemaLoader )
  {
    List<String> combines = getCombines( schema );
    // Both conditions are needed because a template alone still forces a combine, so its fields
    // reach the result even when the schema lists no combines.
    if( combines.isEmpty() && template == null )
    {
      return schema; // nothing to combine
    }

    List<SwaggerDocument> schemasToCombine = new ArrayList<>();
    // The schema goes first, the loaded documents next and the template last. The helpers see the
    // documents in this order, so reordering these adds changes which document's value they meet
    // first.
    schemasToCombine.add( schema );

    for( String combine : combines )
    {
      try
      {
        schemasToCombine.add( combinedSchemaLoader.apply( combine ) );
      }
      catch( JsonDocumentCacheImpl.CircularLoadException ex )
      {
        // A circular load is rethrown before the general catch below can absorb it, so the cycle
        // aborts the whole load instead of being reported as one bad combine.
        throw ex;
      }
      catch( Exception ex )
      {
        // Any other failure becomes an error issue located at the schema's file and naming the
        // combine string. That document is left out and the loop goes on with the rest, so a
        // combined document is still built even when every load fails.
        validationResult.addIssue( new JsonLocation( JsonFileUtil.getFileName( schema ), null ),
          JsonValidationIssueSeverity.Error, "Java.REST.Swagger.Validation.BadCombine", combine );
      }
    }

    if( template != null )
    {
      schemasToCombine.add( template );
    }

    // A new combiner is created per call; since the class keeps no state, nothing carries over
    // between combines.
    return new SwaggerSchemaCombiner().combineSchemas( schema, schemasToCombine );
  }

  /**
   * Fully qualified name, swagger version and the combine list come only from the originating
   * schema, so the result keeps the identity of the document that asked for the combine. Every
   * other field is merged across all documents. For XGwImport, the values gathered for one key are
   * resolved by taking the first element of the list the map helper supplies.
   */
  private SwaggerDocument combineSchemas( SwaggerDocument originatingSchema, List<SwaggerDocument> schemasToCombine )
  {
    return new SwaggerDocument(
      createLocation( schemasToCombine ),
      originatingSchema.getFullyQualifiedName(),
      originatingSchema.getSwagger(),
      combineSwaggerInfo( schemasToCombine ),
      firstNonNull( schemasToCombine, SwaggerDocument::getHost ),
      firstNonNull( schemasToCombine, SwaggerDocument::getBasePath ),
      firstNonNull( schemasToCombine, SwaggerDocument::getSchemes ),
      combineMaps( schemasToCombine, SwaggerDocument::getPaths, this::combinePathItems ),
      combineMaps( schemasToCombine, SwaggerDocument::getParameters, this::combineParameters ),
      combineMaps( schemasToCombine, SwaggerDocument::getResponses, this::combineResponses ),
      combineMaps( schemasToCombine, SwaggerDocument::getSecurityDefinitions, this::combineSecuritySchemes ),
      firstNonNullCopy( schemasToCombine, SwaggerDocument::getSecurity, this::copySecurityRequirements ),
      combineListElementsById( schemasToCombine, SwaggerDocument::getTags, SwaggerTag::getName, this::combineTags ),
      firstNonNullCopy( schemasToCombine, SwaggerDocument::getExternalDocs, SwaggerExternalDocumentation::copy ),
      originatingSchema.getXGwCombine(),
      combineMaps( schemasToCombine, SwaggerDocument::getXGwImport, values -> values.get( 0 ) ),
      firstNonNull( schemasToCombine, SwaggerDocument::getXGwApihandlers )
    );
  }

  private SwaggerInfo combineSwaggerInfo( List<SwaggerDocument> schemasToCombine )
  {
    // Lists.transform returns a lazy view, so getInfo runs each time an element is read, and
    // documents without info show up as null entries.
    List<SwaggerInfo> swaggerInfos = Lists.transform( schemasToCombine, SwaggerDocument::getInfo );

    if( !swaggerInfos.stream().anyMatch( info -> info != null ) ) // there's no info in any schemas, so we want to leave null
    {
      return null;
    }

    // Contact and licence pass through their copy methods instead of being placed into the new
    // info as they are.
    return new SwaggerInfo(
      createLocation( swaggerInfos ),
      firstNonNull( swaggerInfos, SwaggerInfo::getTitle ),
      firstNonNull( swaggerInfos, SwaggerInfo::getDescription ),
      firstNonNull( swaggerInfos, SwaggerInfo::getTermsOfService ),
      firstNonNullCopy( swaggerInfos, SwaggerInfo::getContact, SwaggerContact::copy ),
      firstNonNullCopy( swaggerInfos, SwaggerInfo::getLicense, SwaggerLicense::copy ),
      firstNonNull( swaggerInfos, SwaggerInfo::getVersion )
    );
  }

  /**
   * Operations are merged per map key. Parameters are grouped by the key from getParameterId, and
   * each group is handed to combineParameters.
   */
  private SwaggerPathItem combinePathItems( List<SwaggerPathItem> pathItems )
  {
    return new SwaggerPathItem(
      createLocation( pathItems ),
      null, // a combined path item has no $ref
      combineMaps( pathItems, SwaggerPathItem::getOperations, this::combineOperations ),
      combineListElementsById( pathItems, SwaggerPathItem::getParameters, this::getParameterId, this::combineParameters )
    );
  }

  private SwaggerOperationImpl combineOperations( List<SwaggerOperationImpl> operations )
  {
    return new SwaggerOperationImpl(
      createLocation( operations ),
      firstNonNull( operations, SwaggerOperationImpl::getTags ),
      firstNonNull( operations, SwaggerOperationImpl::getSummary ),
      firstNonNull( operations, SwaggerOperationImpl::getDescription ),
      firstNonNullCopy( operations, SwaggerOperationImpl::getExternalDocs, SwaggerExternalDocumentation::copy ),
      firstNonNull( operations, SwaggerOperationImpl::getOperationId ),
      firstNonNull( operations, SwaggerOperationImpl::getConsumes ),
      firstNonNull( operations, SwaggerOperationImpl::getProduces ),
      combineListElementsById( operations, SwaggerOperationImpl::getParameters, this::getParameterId, this::combineParameters ),
      combineMaps( operations, SwaggerOperationImpl::getResponses, this::combineResponses ),
      firstNonNull( operations, SwaggerOperationImpl::getSchemes ),
      firstNonNull( operations, SwaggerOperationImpl::getDeprecated ),
      firstNonNullCopy( operations, SwaggerOperationImpl::getSecurity, this::copySecurityRequirements ),
      firstNonNull( operations, SwaggerOperationImpl::getXGwAuthenticated ),
      firstNonNull( operations, SwaggerOperationImpl::getXGwReserveDbConnection ),
      firstNonNull( operations, SwaggerOperationImpl::getXGwPermissions ),
      firstNonNull( operations, SwaggerOperationImpl::getXGwRunlevel ),
      firstNonNull( operations, SwaggerOperationImpl::getXGwApihandler ),
      firstNonNullCopy( operations, SwaggerOperationImpl::getXGwSerialization, SwaggerJsonSerializationOptions::copy ),
      combineExtensions( operations, SwaggerOperationImpl::getXGwExtensions )
    );
  }

  /**
   * Example: a non-$ref parameter named id located in path gives "id::path", so it stays apart
   * from an id query parameter, whose key is "id::query". A null name or location is concatenated
   * as the text null.
   */
  private String getParameterId( SwaggerParameterImpl parameter )
  {
    // $ref parameters are simple, they're identified by the reference itself, but non-$ref parameters are identified by
    // parameter name and parameter location (e.g., in header or in path).

    if( parameter.get$ref() != null )
    {
      return parameter.get$ref();
    }
    else
    {
      return parameter.getName() + "::" + parameter.getIn();
    }
  }

  /**
   * Called with one group of matching parameters. Plain fields go through firstNonNull, items and
   * schema go through their own null-aware combiners, and extensions are merged last through
   * combineExtensions.
   */
  private SwaggerParameterImpl combineParameters( List<SwaggerParameterImpl> parameters )
  {
    return new SwaggerParameterImpl(
      createLocation( parameters ),
      firstNonNull( parameters, SwaggerTypeFields::getType ),
      firstNonNull( parameters, SwaggerTypeFields::getFormat ),
      firstNonNull( parameters, SwaggerTypeFields::getAllowEmptyValue ),
      combineItems( Lists.transform( parameters, SwaggerTypeFields::getItems ) ),
      firstNonNull( parameters, SwaggerTypeFields::getCollectionFormat ),
      firstNonNull( parameters, SwaggerTypeFields::getDefault ),
      firstNonNull( parameters, SwaggerTypeFields::getMaximum ),
      firstNonNull( parameters, SwaggerTypeFields::getExclusiveMaximum ),
      firstNonNull( parameters, SwaggerTypeFields::getMinimum ),
      firstNonNull( parameters, SwaggerTypeFields::getExclusiveMinimum ),
      firstNonNull( parameters, SwaggerTypeFields::getMaxLength ),
      firstNonNull( parameters, SwaggerTypeFields::getMinLength ),
      firstNonNull( parameters, SwaggerTypeFields::getPattern ),
      firstNonNull( parameters, SwaggerTypeFields::getMaxItems ),
      firstNonNull( parameters, SwaggerTypeFields::getMinItems ),
      firstNonNull( parameters, SwaggerTypeFields::getUniqueItems ),
      firstNonNull( parameters, SwaggerTypeFields::getEnum ),
      firstNonNull( parameters, SwaggerTypeFields::getMultipleOf ),
      firstNonNull( parameters, SwaggerTypeFields::getXGwType ),
      firstNonNull( parameters, SwaggerTypeFields::getXGwExportEnumeration ),
      firstNonNull( parameters, SwaggerParameterImpl::get$ref ),
      firstNonNull( parameters, SwaggerParameterImpl::getName ),
      firstNonNull( parameters, SwaggerParameterImpl::getIn ),
      firstNonNull( parameters, SwaggerParameterImpl::getDescription ),
      firstNonNull( parameters, SwaggerParameterImpl::getRequired ),
      combineSchemas( Lists.transform( parameters, SwaggerParameterImpl::getSchema ) ),
      combineExtensions( parameters, SwaggerParameterImpl::getXGwExtensions )
    );
  }

  /**
   * An overload on List<SwaggerSchema>, separate from the document-level combineSchemas above.
   * Only $ref and type are carried over. Null is returned when every input is null, so a parameter
   * with no schema in any document still has none after combining.
   */
  private SwaggerSchema combineSchemas( List<SwaggerSchema> schemas )
  {
    if( schemas.stream().anyMatch( Objects::nonNull ) )
    {
      return new SwaggerSchema(
        createLocation( schemas ),
        firstNonNull( schemas, SwaggerSchema::get$ref ),
        firstNonNull( schemas, SwaggerSchema::getType )
      );
    }
    else
    {
      return null;
    }
  }

  /**
   * Follows the same all-null rule as the schema overload. It carries the scalar type fields and
   * extensions but fills the nested items slot with null, so only one level of items reaches the
   * result.
   */
  private SwaggerItemsImpl combineItems( List<SwaggerItemsImpl> itemsList )
  {
    if( itemsList.stream().anyMatch( Objects::nonNull ) )
    {
      return new SwaggerItemsImpl(
        createLocation( itemsList ),
        firstNonNull( itemsList, SwaggerTypeFields::getType ),
        firstNonNull( itemsList, SwaggerTypeFields::getFormat ),
        firstNonNull( itemsList, SwaggerTypeFields::getAllowEmptyValue ),
        null, // nested items are not combined
        firstNonNull( itemsList, SwaggerTypeFields::getCollectionFormat ),
        firstNonNull( itemsList, SwaggerTypeFields::getDefault ),
        firstNonNull( itemsList, SwaggerTypeFields::getMaximum ),
        firstNonNull( itemsList, SwaggerTypeFields::getExclusiveMaximum ),
        firstNonNull( itemsList, SwaggerTypeFields::getMinimum ),
        firstNonNull( itemsList, SwaggerTypeFields::getExclusiveMinimum ),
        firstNonNull( itemsList, SwaggerTypeFields::getMaxLength ),
        firstNonNull( itemsList, SwaggerTypeFields::getMinLength ),
        firstNonNull( itemsList, SwaggerTypeFields::getPattern ),
        firstNonNull( itemsList, SwaggerTypeFields::getMaxItems ),
        firstNonNull( itemsList, SwaggerTypeFields::getMinItems ),
        firstNonNull( itemsList, SwaggerTypeFields::getUniqueItems ),
        firstNonNull( itemsList, SwaggerTypeFields::getEnum ),
        firstNonNull( itemsList, SwaggerTypeFields::getMultipleOf ),
        firstNonNull( itemsList, SwaggerTypeFields::getXGwType ),
        firstNonNull( itemsList, SwaggerTypeFields::getXGwExportEnumeration ),
        combineExtensions( itemsList, SwaggerItemsImpl::getXGwExtensions )
      );
    }
    else
    {
      return null;
    }
  }

  /**
   * Merges $ref and description directly. The schema goes through the null-aware response-schema
   * combiner, and headers are merged per map key through combineHeaders.
   */
  private SwaggerResponse combineResponses( List<SwaggerResponse> responses )
  {
    return new SwaggerResponse(
      createLocation( responses ),
      firstNonNull( responses, SwaggerResponse::get$ref ),
      firstNonNull( responses, SwaggerResponse::getDescription ),
      combineResponseSchemas( Lists.transform( responses, SwaggerResponse::getSchema ) ),
      combineMaps( responses, SwaggerResponse::getHeaders, this::combineHeaders )
    );
  }

  /**
   * Returns null when no response has a schema. Otherwise it builds one schema from the non-null
   * parts, including its items.
   */
  private SwaggerResponseSchema combineResponseSchemas( List<SwaggerResponseSchema> responseSchemas )
  {
    if( responseSchemas.stream().anyMatch( Objects::nonNull ) )
    {
      return new SwaggerResponseSchema(
        createLocation( responseSchemas ),
        firstNonNull( responseSchemas, SwaggerSchema::get$ref ),
        firstNonNull( responseSchemas, SwaggerSchema::getType ),
        firstNonNull( responseSchemas, SwaggerResponseSchema::getFormat ),
        firstNonNull( responseSchemas, SwaggerResponseSchema::getEnum ),
        firstNonNull( responseSchemas, SwaggerResponseSchema::getXGwType ),
        firstNonNull( responseSchemas, SwaggerResponseSchema::getXGwExportEnumeration ),
        combineSchemaItems( Lists.transform( responseSchemas, responseSchema -> responseSchema == null ? null : responseSchema.getItems() ) )
      );
    }
    else
    {
      return null;
    }
  }

  /**
   * Follows the same all-null rule as the other nested combiners, here for the items of a response
   * schema. It keeps type, format, enum, the XGw type fields and $ref.
   */
  private SwaggerSchemaItems combineSchemaItems( List<SwaggerSchemaItems> schemaItems )
  {
    if( schemaItems.stream().anyMatch( Objects::nonNull ) )
    {
      return new SwaggerSchemaItems(
        createLocation( schemaItems ),
        firstNonNull( schemaItems, SwaggerTypeFields::getType ),
        firstNonNull( schemaItems, SwaggerTypeFields::getFormat ),
        firstNonNull( schemaItems, SwaggerTypeFields::getEnum ),
        firstNonNull( schemaItems, SwaggerTypeFields::getXGwType ),
        firstNonNull( schemaItems, SwaggerTypeFields::getXGwExportEnumeration ),
        firstNonNull( schemaItems, SwaggerSchemaItems::get$ref )
      );
    }
    else
    {
      return null;
    }
  }

  /**
   * Merges the same type fields as a parameter, plus description. This constructor takes no
   * extensions, so header extensions are not merged.
   */
  private SwaggerHeader combineHeaders( List<SwaggerHeader> headers )
  {
    return new SwaggerHeader(
      createLocation( headers ),
      firstNonNull( headers, SwaggerTypeFields::getType ),
      firstNonNull( headers, SwaggerTypeFields::getFormat ),
      firstNonNull( headers, SwaggerTypeFields::getAllowEmptyValue ),
      combineItems( Lists.transform( headers, SwaggerTypeFields::getItems ) ),
      firstNonNull( headers, SwaggerTypeFields::getCollectionFormat ),
      firstNonNull( headers, SwaggerTypeFields::getDefault ),
      firstNonNull( headers, SwaggerTypeFields::getMaximum ),
      firstNonNull( headers, SwaggerTypeFields::getExclusiveMaximum ),
      firstNonNull( headers, SwaggerTypeFields::getMinimum ),
      firstNonNull( headers, SwaggerTypeFields::getExclusiveMinimum ),
      firstNonNull( headers, SwaggerTypeFields::getMaxLength ),
      firstNonNull( headers, SwaggerTypeFields::getMinLength ),
      firstNonNull( headers, SwaggerTypeFields::getPattern ),
      firstNonNull( headers, SwaggerTypeFields::getMaxItems ),
      firstNonNull( headers, SwaggerTypeFields::getMinItems ),
      firstNonNull( headers, SwaggerTypeFields::getUniqueItems ),
      firstNonNull( headers, SwaggerTypeFields::getEnum ),
      firstNonNull( headers, SwaggerTypeFields::getMultipleOf ),
      firstNonNull( headers, SwaggerTypeFields::getXGwType ),
      firstNonNull( headers, SwaggerTypeFields::getXGwExportEnumeration ),
      firstNonNull( headers, SwaggerHeader::getDescription )
    );
  }

  /**
   * Security schemes are not merged field by field. The identity getter selects one whole scheme
   * object, which is then passed through its copy method.
   */
  private SwaggerSecurityScheme combineSecuritySchemes( List<SwaggerSecurityScheme> securitySchemes )
  {
    return firstNonNullCopy( securitySchemes, s -> s, SwaggerSecurityScheme::copy );
  }

  /**
   * Passes each requirement through its copy method and collects the results in a new list in the
   * same order. It serves as the copier for the security lists of both documents and operations.
   */
  private List<SwaggerSecurityRequirement> copySecurityRequirements( List<SwaggerSecurityRequirement> securityRequirements )
  {
    return securityRequirements.stream().map( SwaggerSecurityRequirement::copy ).collect( Collectors.toList() );
  }

  /**
   * Receives tags grouped by name from the document-level combine. Name, description and a copied
   * external-docs object are taken through the same first-non-null selection as other fields.
   */
  private SwaggerTag combineTags( List<SwaggerTag> tagsToCombine )
  {
    return new SwaggerTag(
      createLocation( tagsToCombine ),
      firstNonNull( tagsToCombine, SwaggerTag::getName ),
      firstNonNull( tagsToCombine, SwaggerTag::getDescription ),
      firstNonNullCopy( tagsToCombine, SwaggerTag::getExternalDocs, SwaggerExternalDocumentation::copy )
    );
  }

  /**
   * Maps a null combine list to an empty list, so processCombineDirectives can test isEmpty and
   * iterate without a null check.
   */
  private static List<String> getCombines( SwaggerDocument swaggerDocument )
  {
    List<String> combines = swaggerDocument.getXGwCombine();
    return combines == null ? Collections.emptyList() : combines;
  }

  /**
   * Drops null objects, and objects whose extension map is null, before delegating to the
   * inherited list overload. Example: for three operations where only the first and third have
   * extensions, two maps are passed on.
   */
  private <T> Map<String, Object> combineExtensions( List<T> parseObjects, Function<T, Map<String, Object>> extensionsGetter )
  {
    return combineExtensions(
      parseObjects.stream().filter( Objects::nonNull ).map( extensionsGetter ).filter( Objects::nonNull ).collect( Collectors.toList() )
    );
  }
}
