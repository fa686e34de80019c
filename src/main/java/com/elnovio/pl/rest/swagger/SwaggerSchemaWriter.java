package com.elnovio.pl.rest.swagger;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.json.builder.JsonSchemaBuilder;
import com.elnovio.pl.json.builder.JsonSchemaBuilderFactory;
import com.elnovio.pl.json.schema.DefinitionAliasMap;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.schema.JsonSchemaWriter;
import com.elnovio.pl.json.schema.SchemaDefinitionAliasMapsManager;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.json.validation.JsonObjectSpec;
import com.elnovio.pl.json.validation.JsonPropertySpec;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.rest.swagger.model.SwaggerOperationImpl;
import com.elnovio.pl.rest.swagger.spec.SwaggerSchemaSpec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

public class SwaggerSchemaWriter {

  /**
   * These names are skipped on every object at every nesting level, not only at the root.
   */
  private static final Set<String> FILTERED_PROPERTIES = ImmutableSet.of(
          "x-gw-combine",
          "x-gw-schema-xml",
          "x-gw-schema-suppress-warnings",
          "x-gw-schema-combine",
          "x-gw-schema-import",
          "x-gw-apihandler",
          "x-gw-apihandlers",
          "x-gw-suppress-warnings",
          "x-gw-parameter-sets",
          "x-gw-cors-policy",
          "x-gw-cors-policies",
          "definitions"
  );

  /**
   * This map is filled only in the static block and is read-only afterwards.
   */
  private static final Map<Class, Set<String>> FILTERED_CLASS_PROPERTIES = new HashMap<>();

  static {
    FILTERED_CLASS_PROPERTIES.put(
            SwaggerDocument.class,
            ImmutableSet.of(
                    "consumes",
                    "produces",
                    "x-gw-runlevel",
                    "x-gw-permissions",
                    "x-gw-serialization"
            )
    );
  }

  private final SchemaDefinitionAliasMapsManager _schemaDefinitionAliasMapsManager;
  private static final String SELF_ALIAS = "";

  private final SwaggerDocument _swaggerDocument;
  private final Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;
  private final String _servletPath;
  private final String _host;
  private final String _scheme;
  private DefinitionAliasMap _definitionAliasMap;

  /**
   * @param swaggerDocument           - Swagger JSON document to write out
   * @param schemaLoader              - loader to pull in the schemas referenced by the swagger JSON file
   * @param servletPath               - system-level prefix to prepend to the basePath value.
   *                                    (This and the {@code basePath} field in the Swagger JSON together form the
   *                                    full servlet path to the microservice.)
   * @param inlineXsdImports - whether to keep xsd imports inline rather than resolving them
   */
  public static ObjectNode writeSchema(
          SwaggerDocument swaggerDocument,
          Function<String, ? extends JsonSchemaWithValidation> schemaLoader,
          SchemaDefinitionAliasMapsManager schemaDefinitionAliasMapsManager,
          String servletPath,
          String host,
          String scheme,
          Boolean inlineXsdImports) {
    // Each call uses a fresh instance, because writeSchema stores the alias map in an instance
    // field.
    return new SwaggerSchemaWriter(swaggerDocument, schemaLoader, schemaDefinitionAliasMapsManager, servletPath, host, scheme)
            .writeSchema(inlineXsdImports);
  }

  private SwaggerSchemaWriter(
          SwaggerDocument swaggerDocument,
          Function<String, ? extends JsonSchemaWithValidation> schemaLoader,
          SchemaDefinitionAliasMapsManager schemaDefinitionAliasMapsManager,
          String servletPath,
          String host,
          String scheme) {
    _swaggerDocument = swaggerDocument;
    _schemaLoader = schemaLoader;
    _schemaDefinitionAliasMapsManager = schemaDefinitionAliasMapsManager;
    _servletPath = servletPath;
    _host = host;
    _scheme = scheme;
  }

  private ObjectNode writeSchema(Boolean inlineXsdImports) {
    // Build a source JsonSchema which wraps the Swagger schema with all of its
    // imported definitions, i.e. all those under the "definitions" transitive closure.
    // The DefinitionAliasMap will be populated based on that schema.
    JsonSchemaImpl wrapperJsonSchemaForSwagger = createWrapperJsonSchemaForSwagger(_swaggerDocument, _schemaLoader);
    // This must run before createObjectForSchema, because rewriteRef reads _definitionAliasMap and
    // that map exists only after populate has filled the manager from the wrapper schema.
    _schemaDefinitionAliasMapsManager.populate(wrapperJsonSchemaForSwagger, true, false);
    _definitionAliasMap = _schemaDefinitionAliasMapsManager.getDefinitionAliasMapForJSON(wrapperJsonSchemaForSwagger);

    // Nested $ref values are rewritten here through _definitionAliasMap, so this step relies on
    // the map fetched just above.
    ObjectNode object = createObjectForSchema(SwaggerSchemaSpec.SCHEMA_ROOT_SPEC, _swaggerDocument);

    // Add the "definitions" at the end
    DefinitionAliasMap definitionAliasMapForJSON = _schemaDefinitionAliasMapsManager.getDefinitionAliasMapForJSON(
      wrapperJsonSchemaForSwagger);
    // Definitions are set after all other properties, so they come last in the output.
    // "definitions" is in FILTERED_PROPERTIES, so only this aliased set is ever written, never the
    // document's own.
    if (!definitionAliasMapForJSON.isEmpty()) {
      ObjectNode schemaNode = new SwaggerJsonSchemaWriter(
        definitionAliasMapForJSON,
        wrapperJsonSchemaForSwagger,
        _schemaDefinitionAliasMapsManager,
        _schemaLoader,
        inlineXsdImports,
        _swaggerDocument.getFullyQualifiedName()).writeSchema();
      ObjectNode definitions = (ObjectNode) schemaNode.get("definitions");
      object.set("definitions", definitions);
    }

    return object;
  }

  /**
   * Returns a wrapper JsonSchema which encapsulates the Swagger document to be serialized. If the swagger doc has a
   * {@code x-gw-import} element, then this wrapper will denote that same set of imports; otherwise, the
   * originally-provided schema is returned as loaded.
   */
  public static JsonSchemaImpl createWrapperJsonSchemaForSwagger(
  SwaggerDocument swaggerDocument,
  Function<String, ? extends JsonSchemaWithValidation> schemaLoader) {
    String swaggerJsonFQN = JsonFileUtil.toSwaggerJsonFQN(swaggerDocument.getFullyQualifiedName());

    Map<String, String> xGwImport = swaggerDocument.getXGwImport();
    // Without imports the loaded schema is returned directly and no wrapper is built.
    if (xGwImport == null) {
      // No imports; nothing to do with these definitions
      return schemaLoader.apply(swaggerJsonFQN).getRequiredBase();
    }
    else {
      Map<String, String> imports = new HashMap<>();
      // The swagger file itself is registered under SELF_ALIAS so its local refs resolve through
      // the wrapper. putAll runs afterwards, so an x-gw-import entry using the same key replaces
      // this one.
      imports.put(SELF_ALIAS, swaggerJsonFQN);
      imports.putAll(xGwImport);
      // The wrapper takes the wrapped form of the FQN so its name differs from the swagger file it
      // imports.
      JsonSchemaBuilder schemaBuilder = JsonSchemaBuilderFactory.create(JsonFileUtil.toWrappedFQN(swaggerJsonFQN));
      imports.forEach(schemaBuilder::withImport);

      return schemaBuilder.buildSchema(schemaLoader);
    }
  }

  /**
   * Serializes out a single JSON object
   *
   * @param objectSpec    - the JsonObjectSpec for this object; identifies valid properties
   * @param swaggerObject - the in-memory swagger object
   */
  private ObjectNode createObjectForSchema(JsonObjectSpec objectSpec, Object swaggerObject) {
    if (swaggerObject == null) {
      return null;
    }

    ObjectNode objectNode = JsonUtils.getStandardObjectMapper().createObjectNode();
    objectSpec.getNamedProperties().forEach((name, property) -> {
      if (FILTERED_PROPERTIES.contains(name)) {
        return;
      }

      // The lookup uses the exact runtime class, so a subclass of SwaggerDocument gets no
      // class-specific filtering.
      if (FILTERED_CLASS_PROPERTIES.get(swaggerObject.getClass()) != null
              && FILTERED_CLASS_PROPERTIES.get(swaggerObject.getClass()).contains(name))
      {
        // This property is excluded for this class, so skip it
        return;
      }

      Object value = getPropertyValue(name, property, objectSpec, swaggerObject);
      addProperty(objectNode, name, property, value);
    });

    // Any additional properties?
    JsonPropertySpec additionalPropertiesSpec = objectSpec.getAdditionalProperties();
    if (additionalPropertiesSpec != null) {
      if (swaggerObject instanceof HasAdditionalProperties) {
        Map<String, ?> additionalProperties = ((HasAdditionalProperties)swaggerObject).getAdditionalProperties();
        // Keys are sorted so the output order does not depend on the map implementation.
        additionalProperties.keySet().stream().sorted().forEach(key -> {
          Object value = additionalProperties.get(key);
          addProperty(objectNode, key, additionalPropertiesSpec, value);
        });
      } else if (swaggerObject instanceof Map) {
        // just write it out, no transformation...
        return (ObjectNode) JsonSchemaWriter.createNodeForValue(swaggerObject);
      } else {
        // Log this, as it is indicative of other errors
        System.out.println(">>> Spec for " + swaggerObject.getClass().getSimpleName() + " has additional properties, but the class doesn't implement HasAdditionalProperties");
      }
    }

    return objectNode;
  }

  /**
   * Retrieves the value for the given property - using reflection to determine the value for field
   * name "foo-bar" we search for a method named {@code getFooBar}.  Once we have the value,
   * we may modify it, changing a relative host or servlet path to something absolute.
   */
  private Object getPropertyValue(
  String name,
  JsonPropertySpec property,
  JsonObjectSpec objectSpec,
  Object swaggerObject)
  {
    Method getterMethod = getMethod(name, swaggerObject);
    try {
      Object value = getterMethod.invoke(swaggerObject);

      return maybeRewriteValue(objectSpec, property, swaggerObject, value);
    }
    catch (IllegalAccessException | InvocationTargetException e) {
      // An exception thrown inside the getter arrives wrapped in InvocationTargetException and is
      // rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  /**
   * Some values are rewritten; specifically
   * <ul>
   *   <li>at the spec root level, {@code basePath}, {@code host}, and {@code schemes} may be omitted in the SwaggerDocument,
   *       but we may fill these in from the servlet path, host and scheme given to this writer</li>
   *   <li>within an operation node, {@code parameters} is replaced by all of the operation's parameters</li>
   *   <li>within a schema node, the {@code $ref} may be rewritten to an import-aliased value,
   *       or to one of the Swagger elements under {@code definitions}</li>
   * </ul>
   */
  private Object maybeRewriteValue(JsonObjectSpec objectSpec, JsonPropertySpec property, Object swaggerObject, Object value) {
    // Specs are compared by identity with the SwaggerSchemaSpec constants, so an equal copy of a
    // spec would not be rewritten.
    if (objectSpec == SwaggerSchemaSpec.SCHEMA_ROOT_SPEC) {
      switch (property.getName()) {
        case "basePath":
          // This never returns null, so basePath is always written. For example, servlet path
          // "/rest" and basePath "/claim/v1" give "/rest/claim/v1".
          return getBasePath((String) value);
        case "host":
          return getHost((String) value);
        case "schemes":
          return getSchemes((List) value);
      }
    }

    if (objectSpec == SwaggerSchemaSpec.OPERATION_SPEC) {
      switch (property.getName()) {
        case "parameters":
          // The getter's value is ignored here. Every object under OPERATION_SPEC must be a
          // SwaggerOperationImpl or this cast fails.
          return ((SwaggerOperationImpl)swaggerObject).getAllOperationParameters();
      }
    }

    if (isSchemaRef(objectSpec, property)) {
      return rewriteRef(value);
    }

    return value;
  }

  private String getBasePath(String basePath) {
    if (basePath == null) {
      basePath = "";
    }
    if (_servletPath != null) {
      basePath = _servletPath + basePath;
    }
    return basePath;
  }

  private String getHost(String host) {
    if (host != null) {
      return host;
    }
    return _host;
  }

  /**
   * If schemes were provided for the root doc, leave them alone.  Otherwise, if a scheme was
   * given to this writer, use that single mapping; otherwise omit this entirely.
   */
  private List<String> getSchemes(List<String> schemes) {
    if (schemes != null) {
      return schemes;
    }
    if (_scheme != null) {
      return Collections.singletonList(_scheme);
    }
    // Returning null makes addProperty omit schemes altogether.
    return null;
  }

  /**
   * Is this a {@code $ref} property inside a {@link SwaggerSchemaSpec#SCHEMA_SPEC},
   * {@link SwaggerSchemaSpec#SCHEMA_ITEMS_SPEC} or {@link SwaggerSchemaSpec#RESPONSE_SCHEMA_SPEC} node?
   */
  private boolean isSchemaRef(JsonObjectSpec objectSpec, JsonPropertySpec propertySpec) {
    return propertySpec.getName().equals("$ref") &&
           (objectSpec == SwaggerSchemaSpec.SCHEMA_SPEC ||
            objectSpec == SwaggerSchemaSpec.SCHEMA_ITEMS_SPEC ||
            objectSpec == SwaggerSchemaSpec.RESPONSE_SCHEMA_SPEC);
  }

  /**
   * Rewrite a $ref to either reference the "definitions" element in the same file, or to
   * reference an element in a non-Swagger file named by x-gw-imports, using the import's alias.
   */
  private Object rewriteRef(Object value) {
    if (value == null) {
      return null;
    }

    // The limit of 2 splits only at the first marker. For example,
    // "common.json#/definitions/Address" gives ["common.json", "Address"] and
    // "#/definitions/Address" gives ["", "Address"]. A ref without the marker gives one part.
    String[] parts = ((String) value).split("#/definitions/", 2);
    if (parts.length != 2) {
      return value;  // Not a definitions reference; leave as is
    }

    // A ref with no file part is keyed to the swagger schema's own FQN, the target of the self
    // import added in createWrapperJsonSchemaForSwagger.
    String schemaFqn = JsonFileUtil.toSwaggerJsonFQN(_swaggerDocument.getFullyQualifiedName());
    if (!parts[0].isEmpty()) {
      Map<String, String> imports = _swaggerDocument.getXGwImport();
      if (imports == null || !imports.containsKey(parts[0])) {
        return value;   // Unknown import; leave as is
      }
      schemaFqn = imports.get(parts[0]);
    }

    String defFqn = schemaFqn + "#/definitions/" + parts[1];
    // A definition missing from the alias map returns null, and the ref is then left unchanged.
    String aliasedName = _definitionAliasMap.getUniqueNameForDefinitionFQN(defFqn);
    if (aliasedName == null) {
      return value;        // Not found!
    }
    return "#/definitions/" + aliasedName;
  }

  /**
   * Adds a single property to its parent object node, delegating to {@link JsonSchemaWriter} to
   * actually write the data, except in the case of complex "object" or "array" types.
   */
  private void addProperty(ObjectNode parent, String name, JsonPropertySpec property, Object value) {
    // Null values, including null results of the rewrites, omit the property entirely instead of
    // writing a JSON null.
    if (value == null) {
      return;
    }
    if (property.isMap()) {
      Map<String,Object> mapValue = (Map) value;
      ObjectNode objectNode = parent.putObject(name);
      // Map entry types come from the object type's additionalProperties spec.
      JsonPropertySpec propertyType = property.getObjectType().getAdditionalProperties();

      mapValue.keySet().stream().sorted().forEach(key -> {
        Object mapEntryValue = mapValue.get(key);
        if (propertyType.getObjectType() != null) {
          objectNode.set(key, createObjectForSchema(propertyType.getObjectType(), mapEntryValue));
        }
        else {
          objectNode.set(key, JsonSchemaWriter.createNodeForValue(mapEntryValue));
        }
      });
    }
    else if (property.isArray()) {
      putArray(parent, name, property.getObjectType(), (List) value);
    }
    else if (property.getObjectType() != null) {
      parent.set(name, createObjectForSchema(property.getObjectType(),value));
    }
    else if (name.equals("x-gw-export-enumeration")) {
      // We created the core JSON core schema objects first so we need to add the enum
      // but this has to match the x-gw-type which we are shadowing here
      if (Boolean.TRUE == value && parent.get("enum") == null) {
        parent.set(name, JsonSchemaWriter.createNodeForValue(Boolean.TRUE));
        putArray(parent, "enum", null,
          Objects.requireNonNull(
            JsonSchemaWriter.getTypeListEnumeration(parent.get("x-gw-type").textValue())));
      }
    }
    else {
      parent.set(name, JsonSchemaWriter.createNodeForValue(value));
    }
  }

  /**
   * Writes an arrayNode into the given {@code parent} node with the given {@code name} property,
   * populated by the given {@code listValue} entries.
   */
  private void putArray(ObjectNode parent, String name, JsonObjectSpec objectType, List listValue) {
    ArrayNode arrayNode = parent.putArray(name);
    for (Object element : listValue) {
      if (objectType != null) {
        arrayNode.add(createObjectForSchema(objectType,element));
      }
      else {
        arrayNode.add(JsonSchemaWriter.createNodeForValue(element));
      }
    }
  }

  /**
   * Finds the accessor method, e.g. {@code getBasePath} or {@code getSecurityDefinitions}, which returns the value
   * corresponding to the field named {@code propertyName}, e.g. {@code basePath} or {@code securityDefinitions}.
   */
  private Method getMethod(String propertyName, Object swaggerObject) {
    // "x-gw-import" becomes "getXGwImport". "$ref" becomes "get$ref", because '$' has no uppercase
    // form. An empty segment, as in "a--b", makes charAt(0) throw.
    StringBuilder sb = new StringBuilder("get");
    for (String part : propertyName.split("-")) {
      sb.append(Character.toUpperCase(part.charAt(0)));
      if (part.length() > 1) {
        sb.append(part.substring(1));
      }
    }
    String methodName = sb.toString();
    // Only public methods are searched, inherited ones included. The method is matched by name
    // alone, so among overloads the first one listed wins.
    Optional<Method> optional = Arrays.stream(swaggerObject.getClass().getMethods())
      .filter(m -> m.getName().equals(methodName))
      .findFirst();

    return optional.orElseThrow(() -> new IllegalArgumentException(
      "No method named " + methodName + " was found on object " + swaggerObject.getClass()));
  }

}
