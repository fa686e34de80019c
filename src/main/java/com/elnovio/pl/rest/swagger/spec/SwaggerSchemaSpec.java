/*
 * Builds a tree of JsonObjectSpec constants that validate a Swagger 2.0 document, with the
 * extension keys prefixed "x-gw-", from leaf objects up to SCHEMA_ROOT_SPEC. Each spec is made
 * once, during class initialization, by an ObjectSpecBuilder whose properties come from
 * property(key) with a JSON type, enums, required flags or allowed/required predicates. Format
 * checks and conditional rules are delegated to methods of SwaggerSchemaValidationMethods. The
 * definitions and x-gw-schema-xml parts reuse JsonSchemaSpec. Static finals initialize in textual
 * order, so a spec must be declared below every spec it embeds.
 */
package com.elnovio.pl.rest.swagger.spec;

import static com.elnovio.pl.json.validation.JsonSpecBuilders.property;

import com.elnovio.pl.json.schema.JsonSchemaSpec;
import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.json.validation.JsonSpecBuilders.ObjectSpecBuilder;

import gw.api.json.schema.NativeJsonType;

/**
 * Provides JsonSpecs for validating swagger documents.
 */
public class SwaggerSchemaSpec {

  // Schema property keys
  public static final String ALLOW_CREDENTIALS = "allowCredentials";
  /**
   * Key constants are the exact JSON property names the specs below match, so editing a value
   * changes which key a document must use, not just a label; keys are shared between object kinds,
   * e.g. NAME is used by parameters, licenses, contacts, tags and security schemes.
   */
  public static final String ALLOW_EMPTY_VALUE = "allowEmptyValue";
  public static final String ALLOW_HEADERS = "allowHeaders";
  public static final String ALLOW_METHODS = "allowMethods";
  public static final String ALLOW_ORIGINS = "allowOrigins";
  public static final String AUTHORIZATION_URL = "authorizationUrl";
  public static final String BASE_PATH = "basePath";
  public static final String COLLECTION_FORMAT = "collectionFormat";
  public static final String CONSUMES = "consumes";
  public static final String CONTACT = "contact";
  public static final String DEFAULT = "default";
  public static final String DEFINITIONS = "definitions";
  public static final String DELETE = "delete";
  public static final String DEPRECATED = "deprecated";
  public static final String DESCRIPTION = "description";
  public static final String EMAIL = "email";
  public static final String ENUM = "enum";
  public static final String ENABLED = "enabled";
  public static final String EXAMPLES = "examples";
  public static final String EXCLUSIVE_MAXIMUM = "exclusiveMaximum";
  public static final String EXCLUSIVE_MINIMUM = "exclusiveMinimum";
  public static final String EXPOSE_HEADERS = "exposeHeaders";
  public static final String EXTERNAL_DOCS = "externalDocs";
  public static final String FLOW = "flow";
  public static final String FORMAT = "format";
  public static final String GET = "get";
  public static final String HEAD = "head";
  public static final String HEADERS = "headers";
  public static final String HOST = "host";
  public static final String IN = "in";
  public static final String INCLUDE_EMPTY_ARRAYS = "includeEmptyArrays";
  public static final String INCLUDE_NULL_PROPERTIES = "includeNullProperties";
  public static final String INCLUDE_NULL_ITEMS = "includeNullItems";
  public static final String INFO = "info";
  public static final String ITEMS = "items";
  public static final String NAME = "name";
  public static final String LICENSE = "license";
  public static final String MAX_AGE = "maxAge";
  public static final String MAX_ITEMS = "maxItems";
  public static final String MAX_LENGTH = "maxLength";
  public static final String MAXIMUM = "maximum";
  public static final String MIN_ITEMS = "minItems";
  public static final String MIN_LENGTH = "minLength";
  public static final String MINIMUM = "minimum";
  public static final String MULTIPLE_OF = "multipleOf";
  public static final String OPERATION_ID = "operationId";
  public static final String OPTIONS = "options";
  public static final String PARAMETERS = "parameters";
  public static final String PATCH = "patch";
  public static final String PATHS = "paths";
  public static final String PATTERN = "pattern";
  public static final String POST = "post";
  public static final String PRODUCES = "produces";
  public static final String PUT = "put";
  /**
   * The JSON reference key keeps its leading dollar sign; SCHEMA_SPEC, SCHEMA_ITEMS_SPEC,
   * RESPONSE_SCHEMA_SPEC, PARAMETER_SPEC and RESPONSE_SPEC each accept it as a plain string, and
   * nothing in this class resolves the reference.
   */
  public static final String REF = "$ref";
  public static final String RESPONSES = "responses";
  public static final String REQUIRED = "required";
  public static final String SCHEMA = "schema";
  public static final String SCHEMES = "schemes";
  public static final String SCOPES = "scopes";
  public static final String SECURITY = "security";
  public static final String SECURITY_DEFINITIONS = "securityDefinitions";
  public static final String SUMMARY = "summary";
  public static final String SWAGGER = "swagger";
  /**
   * Unlike its neighbours this holds a version value, not a property key; the root spec checks the
   * swagger key's value through swaggerPropertyFormat rather than through this constant.
   */
  public static final String SWAGGER_VERSION = "2.0";
  public static final String TAGS = "tags";
  public static final String TERMS_OF_SERVICE = "termsOfService";
  public static final String TITLE = "title";
  public static final String TOKEN_URL = "tokenUrl";
  public static final String TYPE = "type";
  /**
   * Alias to the type-definition spec owned by JsonSchemaSpec, used as the value spec of the root
   * definitions map, so type definitions follow the JSON schema rules rather than a Swagger schema
   * spec declared here.
   */
  public static final JsonObjectSpec TYPE_DEFINITION_SPEC = JsonSchemaSpec.TYPE_DEFINITION_SPEC;
  public static final String UNIQUE_ITEMS = "uniqueItems";
  public static final String URL = "url";
  public static final String VERSION = "version";
  /**
   * Keys from here on start with "x-", the Swagger 2.0 prefix for vendor extensions, so they can
   * sit beside standard keys without clashing; a singular and a plural form
   * (apihandler/apihandlers, cors-policy/cors-policies) belong to different levels of the
   * document.
   */
  public static final String X_GW_APIHANDLER = "x-gw-apihandler";
  public static final String X_GW_APIHANDLERS = "x-gw-apihandlers";
  public static final String X_GW_AUTHENTICATED = "x-gw-authenticated";
  public static final String X_GW_COMBINE = "x-gw-combine";
  public static final String X_GW_CORS_POLICIES = "x-gw-cors-policies";
  public static final String X_GW_CORS_POLICY = "x-gw-cors-policy";
  public static final String X_GW_EXPORT_ENUMERATION = "x-gw-export-enumeration";
  public static final String X_GW_EXTENSIONS = "x-gw-extensions";
  public static final String X_GW_PARAMETER_SETS = "x-gw-parameter-sets";
  public static final String X_GW_PERMISSIONS = "x-gw-permissions";
  public static final String X_GW_RESERVE_DB_CONNECTION = "x-gw-reserve-db-connection";
  public static final String X_GW_RUNLEVEL = "x-gw-runlevel";
  public static final String X_GW_SCHEMA_COMBINE = "x-gw-schema-combine";
  public static final String X_GW_SCHEMA_IMPORT = "x-gw-schema-import";
  public static final String X_GW_SCHEMA_XML = "x-gw-schema-xml";
  public static final String X_GW_SCHEMA_REF = "x-gw-schema-ref";
  public static final String X_GW_SCHEMA_SUPPRESS_WARNINGS = "x-gw-schema-suppress-warnings";
  public static final String X_GW_SERIALIZATION = "x-gw-serialization";
  public static final String X_GW_SUPPRESS_WARNINGS = "x-gw-suppress-warnings";
  public static final String X_GW_TYPE = "x-gw-type";

  // Extension object accepting arbitrary properties
  public static final JsonObjectSpec EXTENSIONS_SPEC = new ObjectSpecBuilder("Extensions")
      .withAnyAdditionalProperties()
      .build();

  // Object definitions

  public static final JsonObjectSpec SCHEMA_SPEC = new ObjectSpecBuilder("SchemaObject")
      .withProperty(property(REF).string())
      .withProperty(property(TYPE).string())
      .build();

  /**
   * Shared by OPERATION_SPEC, TAG_SPEC and SCHEMA_ROOT_SPEC; url is the only required key and its
   * value must also pass urlFormat, while description is a free string.
   */
  public static final JsonObjectSpec EXTERNAL_DOCUMENTATION_SPEC = new ObjectSpecBuilder("ExternalDocumentationObject")
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(URL).string()
          .required()
          .format(SwaggerSchemaValidationMethods::urlFormat))
      .build();

  /**
   * Item spec for non-body parameters and headers; type is limited to the four primitives, and
   * since this spec has no items key of its own, an array parameter can describe only one level of
   * primitive elements.
   */
  public static final JsonObjectSpec ITEMS_SPEC = new ObjectSpecBuilder("ItemsObject")
      .withProperty(property(TYPE).enums("string", "number", "integer", "boolean"))
      .withProperty(property(FORMAT).string())
      .withProperty(property(MAXIMUM).number())
      .withProperty(property(EXCLUSIVE_MAXIMUM).bool())
      .withProperty(property(MINIMUM).number())
      .withProperty(property(EXCLUSIVE_MINIMUM).bool())
      .withProperty(property(MAX_LENGTH).integer())
      .withProperty(property(MIN_LENGTH).integer())
      .withProperty(property(PATTERN).string())
      .withProperty(property(ENUM).any().array())
      .withProperty(property(MULTIPLE_OF).number())
      .withProperty(property(X_GW_TYPE).string())
      .withProperty(property(X_GW_EXPORT_ENUMERATION).bool())
      .withProperty(property(X_GW_EXTENSIONS).object(SwaggerSchemaSpec.EXTENSIONS_SPEC))
      .build();

  /**
   * Item spec used only under RESPONSE_SCHEMA_SPEC; it shares the builder name "ItemsObject" with
   * ITEMS_SPEC but differs in allowing "object" and a $ref string, while dropping the numeric and
   * length bounds.
   */
  public static final JsonObjectSpec SCHEMA_ITEMS_SPEC = new ObjectSpecBuilder("ItemsObject")
      .withProperty(property(TYPE).enums("string", "number", "integer", "boolean", "object"))
      .withProperty(property(FORMAT).string())
      .withProperty(property(ENUM).any().array())
      .withProperty(property(REF).string())
      .withProperty(property(X_GW_TYPE).string())
      .withProperty(property(X_GW_EXPORT_ENUMERATION).bool())
      .build();

  /**
   * Response body schema, distinct from SCHEMA_SPEC despite the same builder name: type is an enum
   * that includes "array", and an array's elements go through SCHEMA_ITEMS_SPEC, which has no
   * items key, so nesting stops after one level.
   */
  public static final JsonObjectSpec RESPONSE_SCHEMA_SPEC = new ObjectSpecBuilder("SchemaObject")
      .withProperty(property(REF).string())
      .withProperty(property(TYPE).enums("string", "number", "integer", "boolean", "object", "array"))
      .withProperty(property(FORMAT).string())
      .withProperty(property(ENUM).any().array())
      .withProperty(property(X_GW_TYPE).string())
      .withProperty(property(X_GW_EXPORT_ENUMERATION).bool())
      .withProperty(property(ITEMS).object(SCHEMA_ITEMS_SPEC))
      .build();

  /**
   * One spec serves both body parameters (schema, checked by SCHEMA_SPEC) and the other locations
   * (type, items, bounds); no property here is marked required and none carries an
   * allowed/required predicate, so any mix of these keys passes this spec. It is reused as array
   * elements in operations and path items, as map values for root parameters, and as parameter-set
   * values.
   */
  public static final JsonObjectSpec PARAMETER_SPEC = new ObjectSpecBuilder("ParameterObject")
      .withProperty(property(REF).string())
      .withProperty(property(NAME).string())
      .withProperty(property(IN).enums("query", "header", "path", "body", "formData"))
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(REQUIRED).bool())
      .withProperty(property(SCHEMA).object(SCHEMA_SPEC))
      .withProperty(property(TYPE).string().enums("string", "number", "integer", "boolean", "array", "file"))
      .withProperty(property(FORMAT).string())
      .withProperty(property(ALLOW_EMPTY_VALUE).bool())
      .withProperty(property(ITEMS).object(ITEMS_SPEC))
      .withProperty(property(COLLECTION_FORMAT).string().enums("csv", "ssv", "tsv", "pipes", "multi"))
      .withProperty(property(DEFAULT).any())
      .withProperty(property(MAXIMUM).number())
      .withProperty(property(EXCLUSIVE_MAXIMUM).bool())
      .withProperty(property(MINIMUM).number())
      .withProperty(property(EXCLUSIVE_MINIMUM).bool())
      .withProperty(property(MAX_LENGTH).integer())
      .withProperty(property(MIN_LENGTH).integer())
      .withProperty(property(PATTERN).string())
      .withProperty(property(MAX_ITEMS).integer())
      .withProperty(property(MIN_ITEMS).integer())
      .withProperty(property(UNIQUE_ITEMS).bool())
      .withProperty(property(ENUM).any().array())
      .withProperty(property(MULTIPLE_OF).number())
      .withProperty(property(X_GW_TYPE).string())
      .withProperty(property(X_GW_EXPORT_ENUMERATION).bool())
      .withProperty(property(X_GW_EXTENSIONS).object(SwaggerSchemaSpec.EXTENSIONS_SPEC))
      .withProperty(property(X_GW_SCHEMA_REF).string())
      .build();

  /**
   * Mirrors the non-body part of PARAMETER_SPEC without name, in, schema, required or
   * allowEmptyValue; its type enum omits "file" and its collectionFormat enum omits "multi", so a
   * header using either fails here although a parameter would pass.
   */
  public static final JsonObjectSpec HEADER_SPEC = new ObjectSpecBuilder("HeaderObject")
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(TYPE).enums("string", "number", "integer", "boolean", "array"))
      .withProperty(property(FORMAT).string())
      .withProperty(property(ITEMS).object(ITEMS_SPEC))
      .withProperty(property(COLLECTION_FORMAT).string()
          .enums("csv", "ssv", "tsv", "pipes"))
      .withProperty(property(DEFAULT).any())
      .withProperty(property(MAXIMUM).number())
      .withProperty(property(EXCLUSIVE_MAXIMUM).bool())
      .withProperty(property(MINIMUM).number())
      .withProperty(property(EXCLUSIVE_MINIMUM).bool())
      .withProperty(property(MAX_LENGTH).integer())
      .withProperty(property(MIN_LENGTH).integer())
      .withProperty(property(PATTERN).string())
      .withProperty(property(MAX_ITEMS).integer())
      .withProperty(property(MIN_ITEMS).integer())
      .withProperty(property(UNIQUE_ITEMS).bool())
      .withProperty(property(ENUM).any().array())
      .withProperty(property(MULTIPLE_OF).number())
      .withProperty(property(X_GW_TYPE).string())
      .withProperty(property(X_GW_EXPORT_ENUMERATION).bool())
      .build();

  /**
   * Value spec for the responses maps at both operation and root level; headers is a map whose
   * values must each satisfy HEADER_SPEC, and schema goes through RESPONSE_SCHEMA_SPEC rather than
   * SCHEMA_SPEC.
   */
  public static final JsonObjectSpec RESPONSE_SPEC = new ObjectSpecBuilder("ResponseObject")
      .withProperty(property(REF).string())
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(SCHEMA).object(RESPONSE_SCHEMA_SPEC))
      .withProperty(property(HEADERS).map(HEADER_SPEC))
      .build();

  /**
   * Declares no named properties; every key is accepted as an additional property typed by
   * NativeJsonType.string under the builder's flag, the same call shape PARAMETER_SETS_SPEC uses
   * with a spec instead of a native type.
   */
  public static final JsonObjectSpec SECURITY_REQUIREMENT_SPEC = new ObjectSpecBuilder("SecurityRequirement")
      .withAdditionalProperties(NativeJsonType.string, true)
      .build();

  /**
   * Three optional booleans, embedded under x-gw-serialization in both OPERATION_SPEC and
   * SCHEMA_ROOT_SPEC so either level can carry the same settings.
   */
  public static final JsonObjectSpec X_GW_SERIALIZATION_SPEC = new ObjectSpecBuilder("GWSerializationObject")
      .withProperty(property(INCLUDE_EMPTY_ARRAYS).bool())
      .withProperty(property(INCLUDE_NULL_PROPERTIES).bool())
      .withProperty(property(INCLUDE_NULL_ITEMS).bool())
      .build();

  /**
   * Consumes, produces and x-gw-permissions are string arrays whose elements pass a format method
   * (mimeTypeFormat, systemPermissionFormat). The handler key is singular here and checked by
   * apiHandlerFormat, the same method the root applies to its plural array. Parameters is an array
   * of PARAMETER_SPEC here but a map at the root, and x-gw-parameter-sets is a plain string array
   * here but an object at the root, so the two levels cannot share document fragments for these
   * keys.
   */
  public static final JsonObjectSpec OPERATION_SPEC = new ObjectSpecBuilder("OperationObject")
      .withProperty(property(TAGS).string().array())
      .withProperty(property(SUMMARY).string())
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(DEPRECATED).bool())
      .withProperty(property(EXTERNAL_DOCS).object(EXTERNAL_DOCUMENTATION_SPEC))
      .withProperty(property(OPERATION_ID).string())
      .withProperty(property(CONSUMES).string()
          .array()
          .format(SwaggerSchemaValidationMethods::mimeTypeFormat))
      .withProperty(property(PRODUCES).string()
          .array()
          .format(SwaggerSchemaValidationMethods::mimeTypeFormat))
      .withProperty(property(X_GW_APIHANDLER).string().format(SwaggerSchemaValidationMethods::apiHandlerFormat))
      .withProperty(property(X_GW_AUTHENTICATED).bool())
      .withProperty(property(X_GW_PERMISSIONS).string()
          .array()
          .format(SwaggerSchemaValidationMethods::systemPermissionFormat))
      .withProperty(property(X_GW_RUNLEVEL).enums("none", "starting", "maintenance", "daemons", "multiuser"))
      .withProperty(property(X_GW_SERIALIZATION).object(X_GW_SERIALIZATION_SPEC))
      .withProperty(property(X_GW_RESERVE_DB_CONNECTION).bool())
      .withProperty(property(X_GW_EXTENSIONS).object(EXTENSIONS_SPEC))
      .withProperty(property(PARAMETERS).object(PARAMETER_SPEC).array())
      .withProperty(property(X_GW_PARAMETER_SETS).string().array())
      .withProperty(property(RESPONSES).map(RESPONSE_SPEC))
      .withProperty(property(SCHEMES).enums("http", "https", "ws", "wss").array())
      .withProperty(property(SECURITY).object(SECURITY_REQUIREMENT_SPEC).array())
      .build();

  /**
   * Value spec of the root paths map; each of the seven HTTP method keys holds an OPERATION_SPEC,
   * and path-level parameters use the same array form as operations. The CORS policy is a bare
   * string here, while the full policy objects live in the root x-gw-cors-policies map.
   */
  public static final JsonObjectSpec PATH_ITEM_SPEC = new ObjectSpecBuilder("PathItemObject")
      .withProperty(property(PARAMETERS).object(PARAMETER_SPEC).array())
      .withProperty(property(X_GW_CORS_POLICY).string())
      .withProperty(property(GET).object(OPERATION_SPEC))
      .withProperty(property(PUT).object(OPERATION_SPEC))
      .withProperty(property(POST).object(OPERATION_SPEC))
      .withProperty(property(PATCH).object(OPERATION_SPEC))
      .withProperty(property(DELETE).object(OPERATION_SPEC))
      .withProperty(property(OPTIONS).object(OPERATION_SPEC))
      .withProperty(property(HEAD).object(OPERATION_SPEC))
      .build();

  /**
   * Name is the only required key, so a license with just a url fails; url, when given, goes
   * through urlFormat like the other url fields.
   */
  public static final JsonObjectSpec LICENSE_SPEC = new ObjectSpecBuilder("LicenseObject")
      .withProperty(property(NAME).string().required())
      .withProperty(property(URL).string().format(SwaggerSchemaValidationMethods::urlFormat))
      .build();

  /**
   * Every key is optional; url is checked by urlFormat and email by emailFormat, and name is a
   * free string.
   */
  public static final JsonObjectSpec CONTACT_SPEC = new ObjectSpecBuilder("ContactObject")
      .withProperty(property(NAME).string())
      .withProperty(property(URL).string().format(SwaggerSchemaValidationMethods::urlFormat))
      .withProperty(property(EMAIL).string().format(SwaggerSchemaValidationMethods::emailFormat))
      .build();

  /**
   * All keys are optional at this level; only contact and license are nested objects, validated by
   * CONTACT_SPEC and LICENSE_SPEC.
   */
  public static final JsonObjectSpec INFO_SPEC = new ObjectSpecBuilder("InfoObject")
      .withProperty(property(TITLE).string())
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(TERMS_OF_SERVICE).string())
      .withProperty(property(CONTACT).object(CONTACT_SPEC))
      .withProperty(property(LICENSE).object(LICENSE_SPEC))
      .withProperty(property(VERSION).string())
      .build();

  /**
   * Only type is unconditionally required. Name and in are tied to isApiKeyType, flow and scopes
   * to isOAuth2Type, and the two URL keys to their own predicates; allowed and required each
   * report their own message key, with the property and scheme type as arguments. For type
   * "basic", isApiKeyType governs in, so the allowed rule reports SecurityPropertyAllowed with in
   * and apiKey. For type "apiKey" without name, the required rule reports SecurityPropertyRequired
   * with name and apiKey.
   */
  public static final JsonObjectSpec SECURITY_SCHEME_SPEC = new ObjectSpecBuilder("SecuritySchemeObject")
      .withProperty(property(TYPE).string()
          .enums("basic", "apiKey", "oauth2")
          .required())
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(NAME).string()
          .allowed(SwaggerSchemaValidationMethods::isApiKeyType,
              "Java.REST.Swagger.Validation.SecurityPropertyAllowed", NAME, "apiKey")
          .required(SwaggerSchemaValidationMethods::isApiKeyType,
              "Java.REST.Swagger.Validation.SecurityPropertyRequired", NAME, "apiKey"))
      .withProperty(property(IN).enums("query", "header")
          .allowed(SwaggerSchemaValidationMethods::isApiKeyType,
              "Java.REST.Swagger.Validation.SecurityPropertyAllowed", IN, "apiKey")
          .required(SwaggerSchemaValidationMethods::isApiKeyType,
              "Java.REST.Swagger.Validation.SecurityPropertyRequired", IN, "apiKey"))
      .withProperty(property(FLOW).enums("implicit", "password", "application", "accessCode")
          .allowed(SwaggerSchemaValidationMethods::isOAuth2Type,
              "Java.REST.Swagger.Validation.SecurityPropertyAllowed", FLOW, "oauth2")
          .required(SwaggerSchemaValidationMethods::isOAuth2Type,
              "Java.REST.Swagger.Validation.SecurityPropertyRequired", FLOW, "oauth2"))
      .withProperty(property(AUTHORIZATION_URL).string()
          .allowed(SwaggerSchemaValidationMethods::isAuthorizationUrlAllowed,
              "Java.REST.Swagger.Validation.AuthorizationUrlAllowed")
          .required(SwaggerSchemaValidationMethods::isAuthorizationUrlAllowed,
              "Java.REST.Swagger.Validation.AuthorizationUrlRequired"))
      .withProperty(property(TOKEN_URL).string()
          .allowed(SwaggerSchemaValidationMethods::isTokenUrlAllowed,
              "Java.REST.Swagger.Validation.TokenUrlAllowed")
          .required(SwaggerSchemaValidationMethods::isTokenUrlAllowed,
              "Java.REST.Swagger.Validation.TokenUrlRequired"))
      .withProperty(property(SCOPES).map(NativeJsonType.string)
          .allowed(SwaggerSchemaValidationMethods::isOAuth2Type,
              "Java.REST.Swagger.Validation.SecurityPropertyAllowed", SCOPES, "oauth2")
          .required(SwaggerSchemaValidationMethods::isOAuth2Type,
              "Java.REST.Swagger.Validation.SecurityPropertyRequired", SCOPES, "oauth2"))
      .build();

  /**
   * Value spec of the root x-gw-cors-policies map; allowOrigins and allowMethods are single
   * strings checked by corsOriginFormat and corsMethodFormat, allowHeaders and exposeHeaders are
   * unchecked strings, and maxAge must be an integer.
   */
  public static final JsonObjectSpec CORS_POLICY_SPEC = new ObjectSpecBuilder("CorsPolicy")
      .withProperty(property(ENABLED).bool())
      .withProperty(property(ALLOW_ORIGINS).string().format(SwaggerSchemaValidationMethods::corsOriginFormat))
      .withProperty(property(ALLOW_CREDENTIALS).bool())
      .withProperty(property(ALLOW_HEADERS).string())
      .withProperty(property(EXPOSE_HEADERS).string())
      .withProperty(property(MAX_AGE).integer())
      .withProperty(property(ALLOW_METHODS).string().format(SwaggerSchemaValidationMethods::corsMethodFormat))
      .build();

  /**
   * Array element spec for root tags; name is required, and externalDocs reuses
   * EXTERNAL_DOCUMENTATION_SPEC, so a tag's docs object also needs a url.
   */
  public static final JsonObjectSpec TAG_SPEC = new ObjectSpecBuilder("TagObject")
      .withProperty(property(NAME).string().required())
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(EXTERNAL_DOCS).object(EXTERNAL_DOCUMENTATION_SPEC))
      .build();

  /**
   * Accepts any set of keys, each value checked against PARAMETER_SPEC under the builder's flag;
   * it is the object form of x-gw-parameter-sets found only at the root.
   */
  public static final JsonObjectSpec PARAMETER_SETS_SPEC = new ObjectSpecBuilder("ParameterSets")
      .withAdditionalProperties(PARAMETER_SPEC, true)
      .build();

  /**
   * Declared last because it embeds nearly every spec above; swagger is the only required key and
   * its value must pass swaggerPropertyFormat. Both suppress-warnings keys get their property
   * specs from JsonSchemaSpec.addSuppressWarningsPropertySpecs, and definitions and
   * x-gw-schema-xml use JsonSchemaSpec's specs, so changes there also change what a root document
   * accepts.
   */
  public static final JsonObjectSpec SCHEMA_ROOT_SPEC = new ObjectSpecBuilder("SchemaRoot")
      .withProperty(property(SWAGGER).string()
          .required()
          .format(SwaggerSchemaValidationMethods::swaggerPropertyFormat))
      .withProperty(property(INFO).object(INFO_SPEC))
      .withProperty(property(HOST).string().format(SwaggerSchemaValidationMethods::hostFormat))
      .withProperty(property(BASE_PATH).string().format(SwaggerSchemaValidationMethods::basePathFormat))
      .withProperty(property(SCHEMES).enums("http", "https", "ws", "wss").array())
      .withProperty(property(CONSUMES).string()
          .array()
          .format(SwaggerSchemaValidationMethods::mimeTypeFormat))
      .withProperty(property(PRODUCES).string()
          .array()
          .format(SwaggerSchemaValidationMethods::mimeTypeFormat))
      .withProperty(JsonSchemaSpec.addSuppressWarningsPropertySpecs(property(X_GW_SUPPRESS_WARNINGS)))
      .withProperty(property(X_GW_COMBINE).string().array())
      .withProperty(property(X_GW_SCHEMA_COMBINE).string().array())
      .withProperty(property(X_GW_SCHEMA_IMPORT).map(NativeJsonType.string))
      .withProperty(JsonSchemaSpec.addSuppressWarningsPropertySpecs(property(X_GW_SCHEMA_SUPPRESS_WARNINGS)))
      .withProperty(property(X_GW_APIHANDLERS).string()
          .array()
          .format(SwaggerSchemaValidationMethods::apiHandlerFormat))
      .withProperty(property(X_GW_PERMISSIONS).string()
          .array()
          .format(SwaggerSchemaValidationMethods::systemPermissionFormat))
      .withProperty(property(X_GW_RUNLEVEL).enums("none", "starting", "maintenance", "daemons", "multiuser"))
      .withProperty(property(X_GW_SERIALIZATION).object(X_GW_SERIALIZATION_SPEC))
      .withProperty(property(PATHS).map(PATH_ITEM_SPEC))
      .withProperty(property(PARAMETERS).map(PARAMETER_SPEC))
      .withProperty(property(X_GW_PARAMETER_SETS).object(PARAMETER_SETS_SPEC))
      .withProperty(property(RESPONSES).map(RESPONSE_SPEC))
      .withProperty(property(SECURITY_DEFINITIONS).map(SECURITY_SCHEME_SPEC))
      .withProperty(property(SECURITY).object(SECURITY_REQUIREMENT_SPEC).array())
      .withProperty(property(TAGS).object(TAG_SPEC).array())
      .withProperty(property(EXTERNAL_DOCS).object(EXTERNAL_DOCUMENTATION_SPEC))
      .withProperty(property(X_GW_SCHEMA_XML).object(JsonSchemaSpec.SCHEMA_XML_SPEC))
      .withProperty(property(X_GW_CORS_POLICY).string())
      .withProperty(property(X_GW_CORS_POLICIES).map(CORS_POLICY_SPEC))
      .withProperty(property(DEFINITIONS).map(TYPE_DEFINITION_SPEC))
      .build();
}
