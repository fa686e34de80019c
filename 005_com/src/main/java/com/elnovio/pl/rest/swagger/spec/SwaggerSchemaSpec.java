/*
 * Declares the property names of a Swagger 2.0 document and its x-gw extension keys as string
 * constants, then builds a tree of JsonObjectSpec validators from them with ObjectSpecBuilder.
 * SCHEMA_ROOT_SPEC is the entry point: its paths map leads to PATH_ITEM_SPEC, each HTTP method key
 * there leads to OPERATION_SPEC, and operations reach the parameter, response, header and items
 * specs. Value checks such as URL, MIME type, host, base path and permission formats, and the
 * conditional rules on security schemes, are handed to method references on
 * SwaggerSchemaValidationMethods. Each spec is a static final field that embeds earlier ones, and
 * Java runs these initializers in source order, so a spec must be declared below every spec it
 * uses or it would receive null.
 */
package com.elnovio.pl.rest.swagger.spec;

import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.json.validation.JsonSpecBuilders.ObjectSpecBuilder;

import static com.elnovio.pl.json.validation.JsonSpecBuilders.property;
import static gw.api.json.schema.NativeJsonType.string;

/**
 * Contains the set of |JsonObjectSpec|s that form the Swagger schema validation.
 */
public class SwaggerSchemaSpec {
  /**
   * Standard Swagger keys, named exactly as they appear in the JSON; the specs below key their
   * properties by these constants, so changing a value changes which JSON key is validated.
   */
  public static final String ALLOW_EMPTY_VALUE = "allowEmptyValue";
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
  public static final String EXAMPLES = "examples";
  public static final String EXCLUSIVE_MAXIMUM = "exclusiveMaximum";
  public static final String EXCLUSIVE_MINIMUM = "exclusiveMinimum";
  public static final String EXTERNAL_DOCS = "externalDocs";
  public static final String FLOW = "flow";
  public static final String FORMAT = "format";
  public static final String GET = "get";
  public static final String HEAD = "head";
  public static final String HEADERS = "headers";
  public static final String HOST = "host";
  public static final String IN = "in";
  public static final String INFO = "info";
  public static final String ITEMS = "items";
  public static final String NAME = "name";
  public static final String LICENSE = "license";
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
   * The only key with a leading dollar sign; SCHEMA_SPEC, SCHEMA_ITEMS_SPEC, RESPONSE_SCHEMA_SPEC,
   * PARAMETER_SPEC and RESPONSE_SPEC accept it as a plain string.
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
  public static final String TAGS = "tags";
  public static final String TERMS_OF_SERVICE = "termsOfService";
  public static final String TITLE = "title";
  public static final String TOKEN_URL = "tokenUrl";
  public static final String TYPE = "type";
  public static final String UNIQUE_ITEMS = "uniqueItems";
  public static final String URL = "url";
  public static final String VERSION = "version";

  // Elnovio extensions.
  public static final String X_GW_APIHANDLER = "x-gw-apihandler";
  /**
   * Root-level array form of X_GW_APIHANDLER; SCHEMA_ROOT_SPEC checks it with the same
   * apiHandlerFormat method that OPERATION_SPEC applies to the single string.
   */
  public static final String X_GW_APIHANDLERS = "x-gw-apihandlers";
  public static final String X_GW_AUTHENTICATED = "x-gw-authenticated";
  /**
   * Accepted only at the root, as an array of strings with no format check.
   */
  public static final String X_GW_COMBINE = "x-gw-combine";
  /**
   * Its value is validated against EXTENSIONS_SPEC; items, parameter and operation objects accept
   * it.
   */
  public static final String X_GW_EXTENSIONS = "x-gw-extensions";
  /**
   * The constant name differs from its JSON key; the root spec reads the value as a map of
   * strings.
   */
  public static final String X_GW_IMPORT = "x-gw-schema-import";
  /**
   * Accepted both at the root and on each operation, each time as a string array checked by
   * systemPermissionFormat.
   */
  public static final String X_GW_PERMISSIONS = "x-gw-permissions";
  /**
   * Both the root and the operation spec limit it to the same five run level values.
   */
  public static final String X_GW_RUNLEVEL = "x-gw-runlevel";
  /**
   * Accepted as a string by the items, schema items, response schema, parameter and header specs.
   */
  public static final String X_GW_TYPE = "x-gw-type";

  // Elnovio type extensions.
  public static final String X_GW_EXPORT_ENUMERATION = "x-gw-export-enumeration";

  // Elnovio serialization properties
  public static final String X_GW_SERIALIZATION = "x-gw-serialization";
  /**
   * These three keys have no x- prefix because they only occur inside the x-gw-serialization
   * object, where X_GW_SERIALIZATION_SPEC reads each as a boolean.
   */
  public static final String INCLUDE_EMPTY_ARRAYS = "includeEmptyArrays";
  public static final String INCLUDE_NULL_PROPERTIES = "includeNullProperties";
  public static final String INCLUDE_NULL_ITEMS = "includeNullItems";

  // Operation specific Elnovio extensions.
  public static final String X_GW_RESERVE_DB_CONNECTION = "x-gw-reserve-db-connection";

  /**
   * Accepts any additional property, so content under x-gw-extensions is not checked key by key.
   */
  public static final JsonObjectSpec EXTENSIONS_SPEC = new ObjectSpecBuilder("Extensions")
      .withAnyAdditionalProperties()
      .build();

  /**
   * Only $ref and type, both as plain strings; PARAMETER_SPEC uses it for a body parameter's
   * schema, so type here has no enum restriction.
   */
  public static final JsonObjectSpec SCHEMA_SPEC = new ObjectSpecBuilder("SchemaObject")
      .withProperty(property(REF).string())
      .withProperty(property(TYPE).string())
      .build();

  /**
   * url is the only required entry and must also pass urlFormat; description is optional.
   */
  public static final JsonObjectSpec EXTERNAL_DOCUMENTATION_SPEC = new ObjectSpecBuilder("ExternalDocumentationObject")
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(URL).string().required()
          .format(SwaggerSchemaValidationMethods::urlFormat))
      .build();

  /**
   * Items of a parameter or header: type is limited to four primitive values, and there is no
   * items property, so an array of arrays cannot be described here.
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
      .withProperty(property(X_GW_EXTENSIONS).object(EXTENSIONS_SPEC))
      .build();


  /**
   * Items of a response schema; compared with ITEMS_SPEC it also allows "object" and $ref, but
   * drops the numeric and length bounds and has no items of its own.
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
   * Response body schema: type may be "array", with its elements described by SCHEMA_ITEMS_SPEC,
   * which gives exactly one level of nesting because SCHEMA_ITEMS_SPEC has no items property.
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
   * One parameter: in is limited to query, header, path or body, and collectionFormat here also
   * allows "multi", which HEADER_SPEC does not. For example
   * {"name":"id","in":"path","type":"integer","required":true} matches the name, in, type and
   * required entries. None of the entries is marked required, so a parameter holding only $ref
   * also passes.
   */
  public static final JsonObjectSpec PARAMETER_SPEC = new ObjectSpecBuilder("ParameterObject")
      .withProperty(property(REF).string())
      .withProperty(property(NAME).string())
      .withProperty(property(IN).enums("query", "header", "path", "body"))
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(REQUIRED).bool())
      .withProperty(property(SCHEMA).object(SCHEMA_SPEC))
      .withProperty(property(TYPE).string().enums("string", "number", "integer", "boolean", "array"))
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
      .withProperty(property(X_GW_EXTENSIONS).object(EXTENSIONS_SPEC))
      .build();


  /**
   * Same value constraints as a parameter minus name, in, required, schema and allowEmptyValue,
   * since a header is named by its key in the response's headers map; collectionFormat stops at
   * "pipes".
   */
  public static final JsonObjectSpec HEADER_SPEC = new ObjectSpecBuilder("HeaderObject")
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(TYPE).enums("string", "number", "integer", "boolean", "array"))
      .withProperty(property(FORMAT).string())
      .withProperty(property(ITEMS).object(ITEMS_SPEC))
      .withProperty(property(COLLECTION_FORMAT).string().enums("csv", "ssv", "tsv", "pipes"))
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
   * headers is a map whose keys are header names and whose values are each checked against
   * HEADER_SPEC; schema uses RESPONSE_SCHEMA_SPEC, not SCHEMA_SPEC.
   */
  public static final JsonObjectSpec RESPONSE_SPEC = new ObjectSpecBuilder("ResponseObject")
      .withProperty(property(REF).string())
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(SCHEMA).object(RESPONSE_SCHEMA_SPEC))
      .withProperty(property(HEADERS).map(HEADER_SPEC))
      .build();

  /**
   * Has no fixed properties; the builder accepts any key as additional properties typed through
   * NativeJsonType.string, so a requirement can name any security scheme.
   */
  public static final JsonObjectSpec SECURITY_REQUIREMENT_SPEC = new ObjectSpecBuilder("SecurityRequirement")
      .withAdditionalProperties(string, true)
      .build();

  /**
   * Three optional booleans; the same spec is attached at the root and on each operation.
   */
  public static final JsonObjectSpec X_GW_SERIALIZATION_SPEC = new ObjectSpecBuilder("GWSerializationObject")
      .withProperty(property(INCLUDE_EMPTY_ARRAYS).bool())
      .withProperty(property(INCLUDE_NULL_PROPERTIES).bool())
      .withProperty(property(INCLUDE_NULL_ITEMS).bool())
      .build();

  /**
   * One HTTP operation. consumes and produces carry a mimeTypeFormat check, x-gw-apihandler an
   * apiHandlerFormat check and x-gw-permissions a systemPermissionFormat check. responses is a
   * map, so keys such as "200" or "default" are free-form and each value is a RESPONSE_SPEC.
   * parameters is an array of PARAMETER_SPEC here, while the root keeps them in a map.
   */
  public static final JsonObjectSpec OPERATION_SPEC = new ObjectSpecBuilder("OperationObject")
      .withProperty(property(TAGS).string().array())
      .withProperty(property(SUMMARY).string())
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(DEPRECATED).bool())
      .withProperty(property(EXTERNAL_DOCS).object(EXTERNAL_DOCUMENTATION_SPEC))
      .withProperty(property(OPERATION_ID).string())
      .withProperty(property(CONSUMES).string().array().format(SwaggerSchemaValidationMethods::mimeTypeFormat))
      .withProperty(property(PRODUCES).string().array().format(SwaggerSchemaValidationMethods::mimeTypeFormat))

      .withProperty(property(X_GW_APIHANDLER).string().format(SwaggerSchemaValidationMethods::apiHandlerFormat))
      .withProperty(property(X_GW_AUTHENTICATED).bool())
      .withProperty(property(X_GW_PERMISSIONS).string().array().format(SwaggerSchemaValidationMethods::systemPermissionFormat))
      .withProperty(property(X_GW_RUNLEVEL).enums("none", "starting", "maintenance", "daemons", "multiuser"))
      .withProperty(property(X_GW_SERIALIZATION).object(X_GW_SERIALIZATION_SPEC))
      .withProperty(property(X_GW_RESERVE_DB_CONNECTION).bool())
      .withProperty(property(X_GW_EXTENSIONS).object(EXTENSIONS_SPEC))

      .withProperty(property(PARAMETERS).object(PARAMETER_SPEC).array())
      .withProperty(property(RESPONSES).map(RESPONSE_SPEC))
      .withProperty(property(SCHEMES).enums("http", "https", "ws", "wss").array())
      .withProperty(property(SECURITY).object(SECURITY_REQUIREMENT_SPEC).array())
      .build();

  /**
   * Maps each of the seven lower-case HTTP method keys to OPERATION_SPEC; the path-level
   * parameters array applies the same PARAMETER_SPEC as the operation's own list.
   */
  public static final JsonObjectSpec PATH_ITEM_SPEC = new ObjectSpecBuilder("PathItemObject")
      .withProperty(property(GET).object(OPERATION_SPEC))
      .withProperty(property(PUT).object(OPERATION_SPEC))
      .withProperty(property(POST).object(OPERATION_SPEC))
      .withProperty(property(PATCH).object(OPERATION_SPEC))
      .withProperty(property(DELETE).object(OPERATION_SPEC))
      .withProperty(property(OPTIONS).object(OPERATION_SPEC))
      .withProperty(property(HEAD).object(OPERATION_SPEC))
      .withProperty(property(PARAMETERS).object(PARAMETER_SPEC).array())
      .build();

  /**
   * name is required; url is optional but must pass urlFormat when present.
   */
  public static final JsonObjectSpec LICENSE_SPEC = new ObjectSpecBuilder("LicenseObject")
      .withProperty(property(NAME).string().required())
      .withProperty(property(URL).string().format(SwaggerSchemaValidationMethods::urlFormat))
      .build();

  /**
   * No entry is required; url and email each get their own format method when present.
   */
  public static final JsonObjectSpec CONTACT_SPEC = new ObjectSpecBuilder("ContactObject")
      .withProperty(property(NAME).string())
      .withProperty(property(URL).string().format(SwaggerSchemaValidationMethods::urlFormat))
      .withProperty(property(EMAIL).string().format(SwaggerSchemaValidationMethods::emailFormat))
      .build();

  /**
   * No entry is marked required, so an info object without title or version passes this spec;
   * contact and license go through their own specs.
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
   * type is required and must be basic, apiKey or oauth2, and the remaining entries depend on it.
   * name and in are both allowed and required only when isApiKeyType holds, and flow and scopes
   * only when isOAuth2Type holds. authorizationUrl and tokenUrl each use their own predicate
   * instead of a type check. Each allowed and required call pairs the predicate with a message key
   * plus arguments, here the property name and the scheme type, so a scheme with type "basic" that
   * carries name is rejected under the SecurityPropertyAllowed key.
   */
  public static final JsonObjectSpec SECURITY_SCHEME_SPEC = new ObjectSpecBuilder("SecuritySchemeObject")
      .withProperty(property(TYPE).string().enums("basic", "apiKey", "oauth2").required())
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(NAME).string()
          .allowed(SwaggerSchemaValidationMethods::isApiKeyType, "Java.REST.Swagger.Validation.SecurityPropertyAllowed", NAME, "apiKey")
          .required(SwaggerSchemaValidationMethods::isApiKeyType, "Java.REST.Swagger.Validation.SecurityPropertyRequired", new Object[]{NAME, "apiKey"}))
      .withProperty(property(IN).enums("query", "header")
          .allowed(SwaggerSchemaValidationMethods::isApiKeyType, "Java.REST.Swagger.Validation.SecurityPropertyAllowed", IN, "apiKey")
          .required(SwaggerSchemaValidationMethods::isApiKeyType, "Java.REST.Swagger.Validation.SecurityPropertyRequired", new Object[]{IN, "apiKey"}))
      .withProperty(property(FLOW).enums("implicit", "password", "application", "accessCode")
          .allowed(SwaggerSchemaValidationMethods::isOAuth2Type, "Java.REST.Swagger.Validation.SecurityPropertyAllowed", FLOW, "oauth2")
          .required(SwaggerSchemaValidationMethods::isOAuth2Type, "Java.REST.Swagger.Validation.SecurityPropertyRequired", new Object[]{FLOW, "oauth2"}))
      .withProperty(property(AUTHORIZATION_URL).string()
          .allowed(SwaggerSchemaValidationMethods::isAuthorizationUrlAllowed, "Java.REST.Swagger.Validation.AuthorizationUrlAllowed")
          .required(SwaggerSchemaValidationMethods::isAuthorizationUrlAllowed, "Java.REST.Swagger.Validation.AuthorizationUrlRequired", new Object[0]))
      .withProperty(property(TOKEN_URL).string()
          .allowed(SwaggerSchemaValidationMethods::isTokenUrlAllowed, "Java.REST.Swagger.Validation.TokenUrlAllowed")
          .required(SwaggerSchemaValidationMethods::isTokenUrlAllowed, "Java.REST.Swagger.Validation.TokenUrlRequired", new Object[0]))
      .withProperty(property(SCOPES).map(string)
          .allowed(SwaggerSchemaValidationMethods::isOAuth2Type, "Java.REST.Swagger.Validation.SecurityPropertyAllowed", SCOPES, "oauth2")
          .required(SwaggerSchemaValidationMethods::isOAuth2Type, "Java.REST.Swagger.Validation.SecurityPropertyRequired", new Object[]{SCOPES, "oauth2"}))
      .build();

  /**
   * name is required; description and externalDocs are optional.
   */
  public static final JsonObjectSpec TAG_SPEC = new ObjectSpecBuilder("TagObject")
      .withProperty(property(NAME).string().required())
      .withProperty(property(DESCRIPTION).string())
      .withProperty(property(EXTERNAL_DOCS).object(EXTERNAL_DOCUMENTATION_SPEC))
      .build();

  /**
   * Root of the document and entry point of validation. swagger is the only required entry and
   * must pass swaggerPropertyFormat; host and basePath have their own format checks. paths maps
   * each path string to PATH_ITEM_SPEC. parameters, responses and securityDefinitions are maps
   * keyed by definition name, unlike the operation-level parameters array. security and tags are
   * arrays of SECURITY_REQUIREMENT_SPEC and TAG_SPEC objects.
   */
  public static final JsonObjectSpec SCHEMA_ROOT_SPEC = new ObjectSpecBuilder("SchemaRoot")
      .withProperty(property(SWAGGER).string().required().format(SwaggerSchemaValidationMethods::swaggerPropertyFormat))
      .withProperty(property(INFO).object(INFO_SPEC))
      .withProperty(property(HOST).string().format(SwaggerSchemaValidationMethods::hostFormat))
      .withProperty(property(BASE_PATH).string().format(SwaggerSchemaValidationMethods::basePathFormat))
      .withProperty(property(SCHEMES).enums("http", "https", "ws", "wss").array())
      .withProperty(property(CONSUMES).string().array().format(SwaggerSchemaValidationMethods::mimeTypeFormat))
      .withProperty(property(PRODUCES).string().array().format(SwaggerSchemaValidationMethods::mimeTypeFormat))
      .withProperty(property(X_GW_COMBINE).string().array())
      .withProperty(property(X_GW_IMPORT).map(string))
      .withProperty(property(X_GW_APIHANDLERS).string().array().format(SwaggerSchemaValidationMethods::apiHandlerFormat))
      .withProperty(property(X_GW_PERMISSIONS).string().array().format(SwaggerSchemaValidationMethods::systemPermissionFormat))
      .withProperty(property(X_GW_RUNLEVEL).enums("none", "starting", "maintenance", "daemons", "multiuser"))
      .withProperty(property(X_GW_SERIALIZATION).object(X_GW_SERIALIZATION_SPEC))
      .withProperty(property(PATHS).map(PATH_ITEM_SPEC))
      .withProperty(property(PARAMETERS).map(PARAMETER_SPEC))
      .withProperty(property(RESPONSES).map(RESPONSE_SPEC))
      .withProperty(property(SECURITY_DEFINITIONS).map(SECURITY_SCHEME_SPEC))
      .withProperty(property(SECURITY).object(SECURITY_REQUIREMENT_SPEC).array())
      .withProperty(property(TAGS).object(TAG_SPEC).array())
      .withProperty(property(EXTERNAL_DOCS).object(EXTERNAL_DOCUMENTATION_SPEC))
      .build();

}
