/*
 * Turns a JsonSchemaImpl model into a draft-04 JSON Schema tree of Jackson nodes. writeSchema
 * writes the root meta info and XML namespace, then gives each definition two entries: a body
 * under "definitions" and a "$ref" stub under "properties". Each property is written by its kind
 * (scalar, object, object array or scalar array), then gets its extensions, and then the plugin's
 * modifications are deep-merged on top. The constructor chosen decides how references come out:
 * with the alias-map constructor, `_urlRoot` is null, so imported schemas' definitions are written
 * into the same tree, while the other constructors build URL-prefixed references to imports. The
 * schema writer plugin is looked up once per writer.
 */
package com.elnovio.pl.json.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.DecimalNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.rest.schema.NullRestSchemaWriterPlugin;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.json.JsonObject;
import gw.api.rest.schema.IRestSchemaWriterPlugin;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonSchemaWriter
{
  private static final String X_GW_NAME = "x-gw-name";
  private static final String X_GW_VERSION = "x-gw-version";

  /**
   * Set to null only by the alias-map constructor, and that null makes writeSchema also emit
   * imported definitions. The two-argument constructor sets an empty string, so cross-schema
   * references start directly with the import's fully qualified name.
   */
  private final String _urlRoot;
  /**
   * When non-null, definition names and object references come from this map instead of the raw
   * definition keys and reference strings.
   */
  private final DefinitionAliasMap _definitionAliasMap;

  private final JsonSchemaImpl _schema;
  private final Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;

  /**
   * Resolved at construction and consulted for every definition, property and items node through
   * mergeProperties.
   */
  private final IRestSchemaWriterPlugin _schemaPlugin;

  public JsonSchemaWriter(@NotNull String urlRoot, @NotNull JsonSchemaImpl schema, Function<String, ? extends JsonSchemaWithValidation> schemaLoader ) {
    _schema = schema;
    _schemaLoader = schemaLoader;
    _urlRoot = urlRoot;
    _definitionAliasMap = null;
    _schemaPlugin = loadPlugin();
  }

  public JsonSchemaWriter( @NotNull JsonSchemaImpl schema, Function<String, ? extends JsonSchemaWithValidation> schemaLoader )
  {
    _schema = schema;
    _schemaLoader = schemaLoader;
    _definitionAliasMap = null;
    _urlRoot = "";
    _schemaPlugin = loadPlugin();
  }

  public JsonSchemaWriter( DefinitionAliasMap definitionAliasMap, JsonSchemaImpl schema, Function<String, ? extends JsonSchemaWithValidation> schemaLoader )
  {
    _schema = schema;
    _schemaLoader = schemaLoader;
    _definitionAliasMap = definitionAliasMap;
    _urlRoot = null;
    _schemaPlugin = loadPlugin();
  }

  /**
   * The configured plugin is returned only when a plugin config exists, a definition for the
   * interface is registered and getPlugin yields an instance. In every other case
   * NullRestSchemaWriterPlugin is used, so later calls never check for null.
   */
  private IRestSchemaWriterPlugin loadPlugin() {
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    if (pluginConfig != null) {
      if (pluginConfig.getPluginDef(IRestSchemaWriterPlugin.class) != null) {
        IRestSchemaWriterPlugin plugin = pluginConfig.getPlugin(IRestSchemaWriterPlugin.class);
        if (plugin != null) {
          return plugin;
        }
      }
    }

    return new NullRestSchemaWriterPlugin();
  }

  /**
   * Both container objects are created before any definitions are added, so definitions from
   * imports land in the same two nodes. putObject replaces an existing key, so with raw names a
   * same-named imported definition would overwrite an earlier one, while alias-map names keep them
   * apart.
   */
  public ObjectNode writeSchema() {
    ObjectNode schemaRoot = JsonUtils.getStandardObjectMapper().createObjectNode();
    populateSchemaRoot(schemaRoot);
    ObjectNode definitionsNode = schemaRoot.putObject( "definitions" );
    ObjectNode propertiesNode = schemaRoot.putObject( "properties" );

    addDefinitions( _schema, definitionsNode, propertiesNode );

    // Only a writer built with an alias map inlines the import tree; URL-root writers point at
    // imports through handleReference instead.
    if( _urlRoot == null ) {
      JsonSchemaTreeWalker.walkImportTree(_schema, null, _schemaLoader, (alias, importedSchema) -> {
        addDefinitions(importedSchema, definitionsNode, propertiesNode);
      });
    }

    return schemaRoot;
  }

  /**
   * Overridable hook; the namespace goes inside the object under xmlTag(), which getXmlNode
   * creates when absent.
   */
  protected void populateSchemaRoot( ObjectNode schemaRoot ) {
    populateSchemaMetaInfo( schemaRoot );
    populateMetaInfo(_schema, schemaRoot );
    getXmlNode(schemaRoot).put("namespace", _schema.getCalculatedXmlNamespace());
  }

  protected final void populateSchemaMetaInfo( ObjectNode schemaRoot ) {
    schemaRoot.put( "$schema", "http://json-schema.org/draft-04/schema#" );
    addPropertyNode( schemaRoot, "title", _schema.getTitle() );
    addPropertyNode( schemaRoot, "description", _schema.getDescription() );
  }

  protected final void populateMetaInfo( JsonSchemaImpl schema, ObjectNode metaRoot ) {
    addPropertyNode( metaRoot, X_GW_NAME, schema.getName() );
    addPropertyNode( metaRoot, X_GW_VERSION, schema.getVersion().toString() );
  }

  private void addDefinitions( @NotNull JsonSchemaImpl schema, @NotNull ObjectNode definitionsNode, @NotNull ObjectNode propertiesNode )
  {
    schema.getDefinitions().forEach(
      ( name, definition ) -> {
        // The alias map supplies a name unique across the whole import tree; without it the
        // definition's map key is used as is.
        final String uniqueDefinitionName = (_definitionAliasMap == null) ? name : _definitionAliasMap.getUniqueNameForDefinition(definition);
        addDefinition(schema, uniqueDefinitionName, definition, definitionsNode, propertiesNode );
      });
  }

  private void addDefinition( @NotNull JsonSchemaImpl rootSchema,
                              @NotNull String uniqueDefinitionName,
                              @NotNull JsonSchemaDefinitionImpl definition,
                              @NotNull ObjectNode definitionsNode,
                              @NotNull ObjectNode schemaPropertiesNode )
  {
    // The stub has type object and a "$ref" to "#/definitions/<name>", and it shares its name with
    // the body written just below.
    ObjectNode propertyNode = schemaPropertiesNode.putObject( uniqueDefinitionName );
    propertyNode.put( "type", "object" );
    propertyNode.put( "$ref", "#/definitions/" + uniqueDefinitionName );

    ObjectNode typeNode = definitionsNode.putObject( uniqueDefinitionName );
    populateDefinition( definition, typeNode, uniqueDefinitionName );

    if( !definition.getRequiredPropertyNames().isEmpty() ) {
      // Sorted so the output does not depend on the set's order, e.g. {"zip","city"} is written as
      // ["city","zip"].
      List<String> sortedProperties = definition.getRequiredPropertyNames().stream().sorted().collect( Collectors.toList() );
      addPropertyNode( typeNode, "required", sortedProperties );
    }

    addExtensions( typeNode, definition.getExtensions() );

    if( !definition.getNamedProperties().isEmpty() ) {
      ObjectNode propertiesNode = typeNode.putObject( "properties" );
      definition.getNamedProperties().forEach(
        ( propertyName, property ) -> addProperty(rootSchema, propertyName, property, propertiesNode) );
    }
    // The default property schema is written straight onto the type node under
    // "additionalProperties" rather than inside "properties".
    if( definition.getDefaultProperty() != null ) {
      addProperty(rootSchema, "additionalProperties", definition.getDefaultProperty(), typeNode );
    }

    // Plugin changes are merged last so they can override anything written above; the definition
    // name only serves as the log path.
    mergeProperties(typeNode, _schemaPlugin.getDefinitionSchemaModifications(definition, getApiFqn()), definition.getName());
  }

  protected void populateDefinition( JsonSchemaDefinitionImpl definition, ObjectNode typeNode, String uniqueDefinitionName )
  {
    typeNode.put( "type", "object" );
    addPropertyNode( typeNode, "title", definition.getTitle() );
    addPropertyNode( typeNode, "description", definition.getDescription() );
  }

  /**
   * A property must match one of the four kinds, tested in this order; any other kind throws
   * IllegalStateException before extensions or plugin changes are applied.
   */
  private void addProperty(JsonSchemaImpl rootSchema, String propertyName, JsonSchemaPropertyImpl property, ObjectNode propertiesNode )
  {
    ObjectNode propertyNode = propertiesNode.putObject( propertyName );
    if( property.isScalar() ) {
      populateScalarProperty( property, propertyNode );
    }
    else if( property.isObject() ) {
      populateObjectProperty(rootSchema, property, propertyNode );
    }
    else if( property.isObjectArray() ) {
      populateObjectArrayProperty(rootSchema, property, propertyNode );
    }
    else if( property.isScalarArray() ) {
      populateScalarArrayProperty( property, propertyNode );
    }
    else {
      throw new IllegalStateException( "Unexpected schema property type " + property.getClass() );
    }
    addExtensions( propertyNode, property.getExtensions() );
    // The path "Definition.property" appears only in the debug message logged when a value is
    // overwritten.
    mergeProperties(propertyNode, _schemaPlugin.getPropertySchemaModifications(property, getApiFqn()), property.getContainingDefinition().getName() + "." + propertyName);
  }

  /**
   * Deep merge: when the existing and incoming values are both objects it recurses, and otherwise
   * the incoming value replaces or adds the key. Example: existing {"x-gw-xml":{"name":"A"}} plus
   * incoming {"x-gw-xml":{"attribute":true}} gives {"x-gw-xml":{"name":"A","attribute":true}},
   * whereas incoming "type":"string" over "type":"integer" replaces the value and logs it.
   */
  private void mergeProperties(ObjectNode nodeToMerge, @Nullable JsonObject jsonObject, String path) {
    if (jsonObject == null) {
      return;
    }
    for(Map.Entry<String,Object> jsonEntry : jsonObject.entrySet()){
      final JsonNode existingEntry = nodeToMerge.get(jsonEntry.getKey());
      if (existingEntry != null
              && existingEntry.isObject()
              && (existingEntry instanceof ObjectNode)
              && (jsonEntry.getValue() instanceof JsonObject)) {
        mergeProperties((ObjectNode) existingEntry, (JsonObject) jsonEntry.getValue(), path + "." + jsonEntry.getKey());
      } else if (existingEntry != null) {
        // The prefix is omitted when there is no URL root, i.e. for alias-map writers.
        String urlRootString = (_urlRoot != null) ? _urlRoot + ":" : "";
        PLLoggerCategory.REST_REQUEST.debug(urlRootString + _schema + ":" + path + "." + jsonEntry.getKey() + ": The rest schema writer plugin clobbered existing value of " + existingEntry.toString() + " with " + jsonEntry.getValue().toString());
        addPropertyNode(nodeToMerge, jsonEntry.getKey(), jsonEntry.getValue());
      } else {
        addPropertyNode(nodeToMerge, jsonEntry.getKey(), jsonEntry.getValue());
      }
    }
  }

  /**
   * addPropertyNode skips null values, so only constraints that are set show up. The explicit
   * "enum" is written before handleEnumValues, so an explicit list takes precedence over a
   * type-list export.
   */
  protected void populateScalarProperty( JsonSchemaPropertyImpl property, ObjectNode propertyNode )
  {
    populateType(property.getConstraints(), property.getType().getName(), propertyNode );
    addPropertyNode( propertyNode, "title", property.getTitle() );
    addPropertyNode( propertyNode, "description", property.getDescription() );
    addPropertyNode( propertyNode, "format", property.getFormat() );
    addPropertyNode( propertyNode, "x-gw-type", property.getXGwType() );
    addPropertyNode( propertyNode, "default", property.getRawDefaultValue() );
    addPropertyNode( propertyNode, "minimum", property.getConstraints().getMinimum() );
    addPropertyNode( propertyNode, "exclusiveMinimum", property.getConstraints().getExclusiveMinimum() );
    addPropertyNode( propertyNode, "maximum", property.getConstraints().getMaximum() );
    addPropertyNode( propertyNode, "exclusiveMaximum", property.getConstraints().getExclusiveMaximum() );
    addPropertyNode( propertyNode, "multipleOf", property.getConstraints().getMultipleOf() );
    addPropertyNode( propertyNode, "minLength", property.getConstraints().getMinLength() );
    addPropertyNode( propertyNode, "maxLength", property.getConstraints().getMaxLength() );
    addPropertyNode( propertyNode, "pattern", property.getConstraints().getPattern() );
    addPropertyNode( propertyNode, "enum", property.getConstraints().getEnumValues() );
    handleEnumValues( propertyNode, property.getXGwType(), property.getConstraints().getExportEnumeration() );
  }

  /**
   * With x-gw-nullable TRUE the type becomes an array, e.g. "string" gives ["string","null"]; a
   * null or FALSE flag gives the plain type name.
   */
  protected void populateType( JsonSchemaPropertyConstraints constraints, String typeName, ObjectNode propertyNode )
  {
    if (Boolean.TRUE.equals(constraints.getXGwNullable())) {
      propertyNode.putArray("type").add(typeName).add("null");
    } else {
      propertyNode.put("type", typeName);
    }
  }

  /**
   * Acts only when the flag is Boolean.TRUE and no non-null "enum" is present. If gwType is not a
   * type list, the export marker is still written but the enum lookup returns null, so no "enum"
   * is added.
   */
  private void handleEnumValues( ObjectNode propertyNode, String gwType, Boolean exportFlag ) {
    if( Boolean.TRUE == exportFlag && !propertyNode.hasNonNull("enum"))
    {
      addPropertyNode( propertyNode, "x-gw-export-enumeration", exportFlag );
      addPropertyNode( propertyNode, "enum", getTypeListEnumeration( gwType ) );
    }
  }

  /**
   * Resolves the type by full name; for a type list it returns the codes of its type keys as
   * fetched by getTypeKeys(false), and for any other type it returns null.
   */
  public static List<Object> getTypeListEnumeration( String gwType )
  {
    IType type = TypeSystem.getByFullName( gwType );
    if( type instanceof ITypeList )
    {
      Stream<String> stream = ((ITypeList)type).getTypeKeys( false ).stream().map( tc -> ((TypeKey)tc).getCode() );
      return stream.collect(Collectors.toList());
    }
    return null;
  }

  protected void populateObjectProperty(JsonSchemaImpl rootSchema, JsonSchemaPropertyImpl property, ObjectNode propertyNode )
  {
    populateType(property.getConstraints(), "object", propertyNode );
    addPropertyNode( propertyNode, "title", property.getTitle() );
    addPropertyNode( propertyNode, "description", property.getDescription() );
    // "$ref" is always set, and it is an empty string when the property has no referenced type.
    propertyNode.put( "$ref", handleReference(rootSchema, property, property.getReferencedTypeString() ) );
  }

  /**
   * Writes the array-level type, text and item-count constraints, then returns a new empty "items"
   * object for the caller to fill.
   */
  private ObjectNode populateArrayProperty( JsonSchemaPropertyImpl property, ObjectNode propertyNode )
  {
    populateType(property.getConstraints(), "array", propertyNode );
    addPropertyNode( propertyNode, "title", property.getTitle() );
    addPropertyNode( propertyNode, "description", property.getDescription() );
    populateArrayConstraints( property, propertyNode );
    return propertyNode.putObject( "items" );
  }

  protected void populateScalarArrayProperty( JsonSchemaPropertyImpl property, ObjectNode propertyNode )
  {
    ObjectNode itemsNode = populateArrayProperty( property, propertyNode );
    JsonSchemaItemsImpl items = property.getItems();
    populateType( items.getConstraints(), items.getType().getName(), itemsNode );
    addPropertyNode( itemsNode, "format", items.getFormat() );
    addPropertyNode( itemsNode, "x-gw-type", items.getXGwType() );
    addPropertyNode( itemsNode, "minimum", items.getConstraints().getMinimum() );
    addPropertyNode( itemsNode, "exclusiveMinimum", items.getConstraints().getExclusiveMinimum() );
    addPropertyNode( itemsNode, "maximum", items.getConstraints().getMaximum() );
    addPropertyNode( itemsNode, "exclusiveMaximum", items.getConstraints().getExclusiveMaximum() );
    addPropertyNode( itemsNode, "multipleOf", items.getConstraints().getMultipleOf() );
    addPropertyNode( itemsNode, "minLength", items.getConstraints().getMinLength() );
    addPropertyNode( itemsNode, "maxLength", items.getConstraints().getMaxLength() );
    addPropertyNode( itemsNode, "pattern", items.getConstraints().getPattern() );
    addPropertyNode( itemsNode, "enum", items.getConstraints().getEnumValues() );
    handleEnumValues( itemsNode, items.getXGwType(), items.getConstraints().getExportEnumeration() );
    addExtensions( itemsNode, items.getExtensions() );
    // The log path is built from the property name alone, e.g. "lines.items", without the
    // containing definition.
    mergeProperties(itemsNode, _schemaPlugin.getItemsSchemaModifications(items, getApiFqn()), property.getName() + ".items");
  }

  protected void populateObjectArrayProperty(JsonSchemaImpl rootSchema, JsonSchemaPropertyImpl property, ObjectNode propertyNode )
  {
    ObjectNode itemsNode = populateArrayProperty( property, propertyNode );
    JsonSchemaItemsImpl items = property.getItems();
    populateType( items.getConstraints(), "object", itemsNode );
    addPropertyNode( itemsNode, "$ref", handleReference( rootSchema, property, property.getItems().getRef() ) );
    addExtensions( itemsNode, items.getExtensions() );
    mergeProperties(itemsNode, _schemaPlugin.getItemsSchemaModifications(items, getApiFqn()), property.getName() + ".items");
  }

  private void populateArrayConstraints( JsonSchemaPropertyImpl property, ObjectNode propertyNode ) {
    addPropertyNode( propertyNode, "minItems", property.getConstraints().getMinItems() );
    addPropertyNode( propertyNode, "maxItems", property.getConstraints().getMaxItems() );
    addPropertyNode( propertyNode, "uniqueItems", property.getConstraints().getUniqueItems() );
  }

  /**
   * Resolution has three cases. A null reference gives "". With an alias map, the type stanza is
   * joined to the aliased unique name, whatever referenceStr holds. Otherwise an empty base name
   * means a local reference, kept unchanged, while a base name such as "common" with type
   * "Address" is looked up in the import map and written as urlRoot + that import's name +
   * definition stanza + "Address".
   */
  @NotNull
  private String handleReference( @NotNull JsonSchemaImpl rootSchema, JsonSchemaPropertyImpl property, String referenceStr )  {
    if (referenceStr == null) {
      return "";
    }
    if (_definitionAliasMap != null) {
      String aliasedTypeName = _definitionAliasMap.getReferencedDefinitionUniqueName(property);
      return rootSchema.getTypeStanza() + aliasedTypeName;
    }
    JsonSchemaImpl.DefinitionReferenceImpl definitionReference = rootSchema.parseDefinitionReference(referenceStr);
    if (definitionReference.getBaseName().isEmpty()) {
      // A reference local to this schema is written unchanged
      return referenceStr;
    }
    String fullyQualifiedName = rootSchema.getImportFQNs().get(definitionReference.getBaseName());
    return _urlRoot + fullyQualifiedName + rootSchema.getDefinitionStanza() + definitionReference.getTypeName();
  }

  /**
   * Null values are dropped, so optional schema keywords are left out instead of written as JSON
   * null.
   */
  protected void addPropertyNode( ObjectNode schemaNode, String propertyName, Object value )
  {
    if( value != null ) {
      schemaNode.set( propertyName, createNodeForValue( value ) );
    }
  }

  /**
   * Extensions are nested under a single "x-gw-extensions" key, which is written only when the map
   * has entries.
   */
  private void addExtensions( ObjectNode schemaNode, Map<String, Object> extensions )
  {
    if( extensions != null && !extensions.isEmpty() )
    {
      schemaNode.set( "x-gw-extensions", createNodeForValue( extensions ) );
    }
  }

  /**
   * Maps Java values onto Jackson nodes. Enums become their name, Lists convert element by
   * element, and Maps are written with their keys sorted so the output order is stable. A
   * top-level null gives NullNode. Any other type prints a message and yields null.
   */
  public static JsonNode createNodeForValue( Object value )
  {
    if( value instanceof String ) {
      return TextNode.valueOf( (String)value );
    }
    else if( value instanceof Boolean ) {
      return BooleanNode.valueOf( (Boolean)value );
    }
    else if( value instanceof Double ) {
      return DoubleNode.valueOf( (Double)value );
    }
    else if( value instanceof Integer ) {
      return IntNode.valueOf( (Integer)value );
    }
    else if( value instanceof BigDecimal ) {
      return DecimalNode.valueOf( (BigDecimal)value );
    }
    else if( Enum.class.isInstance(value)) {
      return TextNode.valueOf( ((Enum)value).name() );
    }
    else if( value instanceof List ) {
      ArrayNode arrayNode = JsonUtils.getStandardObjectMapper().createArrayNode();
      for( Object element : (List<?>)value ) {
        arrayNode.add( createNodeForValue( element ) );
      }
      return arrayNode;
    }
    else if( value instanceof Map ) {
      ObjectNode objectNode = JsonUtils.getStandardObjectMapper().createObjectNode();
      Map<String,?> map = (Map<String,?>)value;
      map.keySet()
         .stream()
         .sorted()
         .forEach( key -> objectNode.set( key, createNodeForValue( ((Map)value).get( key ) ) ) );
      return objectNode;
    }
    else if( value == null ) {
      return NullNode.getInstance();
    }
    else {
      System.out.println( ">> Can't translate value " + value.getClass() );
    }
    return null;
  }

  /**
   * Overridable key under which XML metadata is grouped.
   */
  protected String xmlTag() {
    return "x-gw-xml";
  }

  protected final ObjectNode getXmlNode(ObjectNode propertyNode) {
    return getNode(propertyNode, xmlTag());
  }

  /**
   * Returns the existing object under tag, or else puts a new empty object there, which replaces
   * any non-object value.
   */
  protected final ObjectNode getNode(ObjectNode propertyNode, String tag) {
    final JsonNode jsonNode = propertyNode.get(tag);
    return (jsonNode != null && jsonNode.isObject()) ? (ObjectNode) jsonNode : propertyNode.putObject(tag);
  }

  /**
   * Passed to every plugin call; this class always returns null, and subclasses can override it.
   */
  public String getApiFqn() {
    return null;
  }
}
