/*
 * Turns an in-memory JSON schema model into a draft-04 JSON Schema tree built from Jackson nodes.
 * writeSchema first fills the root meta data. Then, for each definition, it writes an entry under
 * definitions and a matching top-level properties entry that points at it by $ref. Each property
 * is sent by kind to a scalar, object, scalar-array or object-array writer, and every leaf value
 * goes through createNodeForValue. The constructor chosen sets how references are written: a URL
 * root makes cross-schema $refs absolute, while the alias-map constructor leaves the root null so
 * imported definitions are copied inline under unique names.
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

public class JsonSchemaWriter
{

  public static final String X_GW_NAME = "x-gw-name";
  public static final String X_GW_VERSION = "x-gw-version";
  public static final String JSON_SCHEMA_VERSION = "http://json-schema.org/draft-04/schema#";

  private final @NotNull JsonSchemaImpl _schema;
  /**
   * Prefix for references into imported schemas; empty with the two-argument constructor and null
   * with the alias-map constructor, which is what makes writeSchema inline the imports.
   */
  private final String _urlRoot;
  /**
   * Non-null only with the alias-map constructor; when set, it renames every definition and
   * replaces each non-null reference with the unique names it holds.
   */
  private final DefinitionAliasMap _definitionAliasMap;
  /**
   * Only handed on to JsonSchemaTreeWalker.walkImportTree; no other method of this class uses it.
   */
  private final Function<String, ? extends JsonSchemaWithValidation> _schemaLoader;

  public JsonSchemaWriter( @NotNull String urlRoot, @NotNull JsonSchemaImpl schema,
                           Function<String, ? extends JsonSchemaWithValidation> schemaLoader )
  {
    _schema = schema;
    _schemaLoader = schemaLoader;
    _urlRoot = urlRoot;
    _definitionAliasMap = null;
  }

  public JsonSchemaWriter( @NotNull JsonSchemaImpl schema,
                           Function<String, ? extends JsonSchemaWithValidation> schemaLoader )
  {
    _schema = schema;
    _schemaLoader = schemaLoader;
    _definitionAliasMap = null;
    _urlRoot = "";
  }

  //export case - definition aliases from all schemas processed.
  public JsonSchemaWriter( DefinitionAliasMap definitionAliasMap, JsonSchemaImpl schema,
                           Function<String, ? extends JsonSchemaWithValidation> schemaLoader )
  {
    _schema = schema;
    _schemaLoader = schemaLoader;
    _definitionAliasMap = definitionAliasMap;
    _urlRoot = null;
  }


  public ObjectNode writeSchema()
  {

    // Jackson's ObjectNode keeps insertion order, so the calls below fix the output's key order:
    // meta data first, then definitions, then properties, whose slots are reserved before they are
    // filled.
    ObjectNode schemaRoot = JsonUtils.getStandardObjectMapper().createObjectNode();

    populateSchemaRoot( schemaRoot );
    ObjectNode definitionsNode = schemaRoot.putObject( "definitions" );
    ObjectNode propertiesNode = schemaRoot.putObject( "properties" );

    // The root schema's definitions go in first and imported ones follow; because putObject
    // replaces an existing key, a later definition with the same unique name overwrites an earlier
    // one.
    addDefinitions( _schema, definitionsNode, propertiesNode );

    // without a URL root, definitions of imported schemas are written inline
    if( _urlRoot == null )
    {
      JsonSchemaTreeWalker.walkImportTree( _schema, null, _schemaLoader,
        ( alias, importedSchema ) -> addDefinitions( importedSchema, definitionsNode, propertiesNode ) );
    }
    return schemaRoot;
  }

  protected void populateSchemaRoot( ObjectNode schemaRoot )
  {
    populateSchemaMetaInfo( schemaRoot );
    populateMetaInfo( _schema, schemaRoot );
    // getXmlNode creates the x-gw-xml object here, or reuses one a subclass wrote earlier, and the
    // namespace is stored inside it.
    getXmlNode( schemaRoot ).put( "namespace", _schema.getCalculatedXmlNamespace() );
  }

  protected final void populateSchemaMetaInfo( ObjectNode schemaRoot )
  {
    // Written first so $schema leads the output.
    schemaRoot.put( "$schema", JSON_SCHEMA_VERSION );
    addPropertyNode( schemaRoot, "title", _schema.getTitle() );
    addPropertyNode( schemaRoot, "description", _schema.getDescription() );
  }

  protected final void populateMetaInfo( JsonSchemaImpl schema, ObjectNode metaRoot )
  {
    addPropertyNode( metaRoot, X_GW_NAME, schema.getName() );
    // The version must be non-null because toString is called on it directly; the name goes
    // through addPropertyNode, which skips a null value.
    addPropertyNode( metaRoot, X_GW_VERSION, schema.getVersion().toString() );
  }

  private void addDefinitions( @NotNull JsonSchemaImpl schema,
                               @NotNull ObjectNode definitionsNode,
                               @NotNull ObjectNode propertiesNode )
  {
    schema.getDefinitions().forEach( ( name, definition ) ->
    {
      // Without an alias map the definition's own key is used, so definitions from different
      // imported schemas may collide; the alias map gives each definition a unique name instead.
      String uniqueDefinitionName = _definitionAliasMap == null
                                    ? name
                                    : _definitionAliasMap.getUniqueNameForDefinition( definition );
      addDefinition( schema, uniqueDefinitionName, definition, definitionsNode, propertiesNode );
    } );
  }

  private void addDefinition( @NotNull JsonSchemaImpl rootSchema,
                              @NotNull String uniqueDefinitionName,
                              @NotNull JsonSchemaDefinitionImpl definition,
                              @NotNull ObjectNode definitionsNode,
                              @NotNull ObjectNode schemaPropertiesNode )
  {

    // The top-level entry only points at the definition, e.g. unique name Address yields
    // {"type":"object","$ref":"#/definitions/Address"}.
    ObjectNode propertyNode = schemaPropertiesNode.putObject( uniqueDefinitionName );
    propertyNode.put( "type", "object" );
    propertyNode.put( "$ref", "#/definitions/" + uniqueDefinitionName );

    ObjectNode typeNode = definitionsNode.putObject( uniqueDefinitionName );
    populateDefinition( definition, typeNode, uniqueDefinitionName );

    if( !definition.getRequiredPropertyNames().isEmpty() )
    {
      // Sorted so the output does not depend on set order, e.g. {zip, city} becomes
      // ["city","zip"].
      List<String> sortedProperties = definition.getRequiredPropertyNames()
        .stream()
        .sorted()
        .collect( Collectors.toList() );

      addPropertyNode( typeNode, "required", sortedProperties );
    }
    addExtensions( typeNode, definition.getExtensions() );

    // An empty property map writes no properties key at all.
    if( !definition.getNamedProperties().isEmpty() )
    {
      ObjectNode propertiesNode = typeNode.putObject( "properties" );
      definition.getNamedProperties().forEach(
        ( propertyName, property ) -> addProperty( rootSchema, propertyName, property, propertiesNode ) );
    }

    if( definition.getDefaultProperty() != null )
    {
      // The default property is written like a named one, but under the key additionalProperties
      // directly in the definition node, since addProperty uses its last argument as the parent.
      addProperty( rootSchema, "additionalProperties", definition.getDefaultProperty(), typeNode );
    }
  }

  protected void populateDefinition( JsonSchemaDefinitionImpl definition, ObjectNode typeNode,
                                     String uniqueDefinitionName )
  {
    typeNode.put( "type", "object" );
    addPropertyNode( typeNode, "title", definition.getTitle() );
    addPropertyNode( typeNode, "description", definition.getDescription() );
  }

  private void addProperty( JsonSchemaImpl rootSchema,
                            String propertyName, JsonSchemaPropertyImpl property, ObjectNode propertiesNode )
  {
    ObjectNode propertyNode = propertiesNode.putObject( propertyName );
    // The checks run in this order and the first match wins; a property matching none of them
    // aborts the whole write with IllegalStateException.
    if( property.isScalar() )
    {
      populateScalarProperty( property, propertyNode );
    }
    else if( property.isObject() )
    {
      populateObjectProperty( rootSchema, property, propertyNode );
    }
    else if( property.isObjectArray() )
    {
      populateObjectArrayProperty( rootSchema, property, propertyNode );
    }
    else if( property.isScalarArray() )
    {
      populateScalarArrayProperty( property, propertyNode );
    }
    else
    {
      throw new IllegalStateException( "Unexpected schema property type " + property.getClass() );
    }
    // Extensions are added after the kind-specific keys, so they come last in the property node.
    addExtensions( propertyNode, property.getExtensions() );
  }

  protected void populateScalarProperty( JsonSchemaPropertyImpl property, ObjectNode propertyNode )
  {
    // Type comes first; the keys below follow in a fixed order, and each is skipped when its value
    // is null.
    populateType( property.getConstraints(), property.getType().getName(), propertyNode );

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

    // Runs after the explicit enum line, so an explicit enum list takes precedence over the
    // type-list enumeration.
    handleEnumValues( propertyNode, property.getXGwType(), property.getConstraints().getExportEnumeration() );
  }

  protected void populateType( JsonSchemaPropertyConstraints constraints, String typeName, ObjectNode propertyNode )
  {
    // A null nullable flag counts as false; e.g. typeName string with nullable true gives
    // "type":["string","null"], otherwise "type":"string".
    if( Boolean.TRUE.equals( constraints.getXGwNullable() ) )
    {
      propertyNode.putArray( "type" )
        .add( typeName )
        .add( "null" );
    }
    else
    {
      propertyNode.put( "type", typeName );
    }
  }

  private void handleEnumValues( ObjectNode propertyNode, String gwType, Boolean exportFlag )
  {
    // Only an export flag of Boolean.TRUE triggers this; a null or false flag, or an enum already
    // present, leaves the node unchanged.
    if( Boolean.TRUE == exportFlag && !propertyNode.hasNonNull( "enum" ) )
    {
      addPropertyNode( propertyNode, "x-gw-export-enumeration", exportFlag );
      // If the type is not a type list, null comes back and no enum is written, although the
      // export flag above still is.
      addPropertyNode( propertyNode, "enum", getTypeListEnumeration( gwType ) );
    }
  }

  public static List<Object> getTypeListEnumeration( String gwType )
  {
    // Looks the type up by its full name; only a type-list type yields values.
    IType type = TypeSystem.getByFullName( gwType );
    if( type instanceof ITypeList )
    {
      // Each type key contributes its code, in the order getTypeKeys returns them.
      Stream<String> stream = (( ITypeList )type).getTypeKeys( false ).stream()
        .map( tc -> (( TypeKey )tc).getCode() );
      return stream.collect( Collectors.toList() );
    }
    // Returns null rather than an empty list, so callers going through addPropertyNode omit the
    // key.
    return null;
  }

  protected void populateObjectProperty( JsonSchemaImpl rootSchema, JsonSchemaPropertyImpl property, ObjectNode propertyNode )
  {
    populateType( property.getConstraints(), "object", propertyNode );
    addPropertyNode( propertyNode, "title", property.getTitle() );
    addPropertyNode( propertyNode, "description", property.getDescription() );

    // put writes the result even when it is empty, so a property with no reference gets "$ref":"".
    propertyNode.put( "$ref", handleReference( rootSchema, property, property.getReferencedTypeString() ) );
  }

  private ObjectNode populateArrayProperty( JsonSchemaPropertyImpl property, ObjectNode propertyNode )
  {
    populateType( property.getConstraints(), "array", propertyNode );
    addPropertyNode( propertyNode, "title", property.getTitle() );
    addPropertyNode( propertyNode, "description", property.getDescription() );

    populateArrayConstraints( property, propertyNode );
    // The array constraints stay on the property node; the returned items object is where the
    // caller writes the element schema.
    return propertyNode.putObject( "items" );
  }

  protected void populateScalarArrayProperty( JsonSchemaPropertyImpl property, ObjectNode propertyNode )
  {
    ObjectNode itemsNode = populateArrayProperty( property, propertyNode );

    JsonSchemaItemsImpl items = property.getItems();
    // Element type and nullability come from the items' own constraints, not from the property's.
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
  }

  protected void populateObjectArrayProperty( JsonSchemaImpl rootSchema, JsonSchemaPropertyImpl property,
                                              ObjectNode propertyNode )
  {
    ObjectNode itemsNode = populateArrayProperty( property, propertyNode );

    JsonSchemaItemsImpl items = property.getItems();
    populateType( items.getConstraints(), "object", itemsNode );

    // The reference text comes from the items, but the property is what handleReference hands to
    // the alias map to find the unique name.
    addPropertyNode( itemsNode, "$ref", handleReference( rootSchema, property,
      property.getItems().getRef() ) );
    addExtensions( itemsNode, items.getExtensions() );
  }

  private void populateArrayConstraints( JsonSchemaPropertyImpl property, ObjectNode propertyNode )
  {
    addPropertyNode( propertyNode, "minItems", property.getConstraints().getMinItems() );
    addPropertyNode( propertyNode, "maxItems", property.getConstraints().getMaxItems() );
    addPropertyNode( propertyNode, "uniqueItems", property.getConstraints().getUniqueItems() );
  }

  private @NotNull
  String handleReference( @NotNull JsonSchemaImpl rootSchema, JsonSchemaPropertyImpl property, String referenceStr )
  {
    // A missing reference yields an empty string rather than null.
    if( referenceStr == null )
    {
      return "";
    }
    // In alias mode the reference text is ignored: the target's unique name comes from the alias
    // map and is appended to the root schema's type stanza.
    if( _definitionAliasMap != null )
    {
      String aliasedTypeName = _definitionAliasMap.getReferencedDefinitionUniqueName( property );
      return rootSchema.getTypeStanza() + aliasedTypeName;
    }
    JsonSchemaImpl.DefinitionReferenceImpl definitionReference = rootSchema.parseDefinitionReference( referenceStr );
    // A reference without an alias points inside the same schema and is kept as written.
    if( definitionReference.getAlias().isEmpty() )
    {
      return referenceStr;
    }
    // The alias resolves to the imported schema's fully qualified name; e.g. urlRoot root/, name
    // a.b.Address and type Street give root/ + a.b.Address + the definition stanza + Street.
    String fullyQualifiedName = ( String )rootSchema.getImportFQNs().get( definitionReference.getAlias() );
    return _urlRoot + fullyQualifiedName + rootSchema.getDefinitionStanza() + definitionReference.getType();
  }

  protected void addPropertyNode( ObjectNode schemaNode, String propertyName, Object value )
  {
    // Null values are skipped, so an unset setting produces no key rather than a JSON null.
    if( value != null )
      schemaNode.set( propertyName, createNodeForValue( value ) );
  }

  private void addExtensions( ObjectNode schemaNode, Map<String, Object> extensions )
  {
    // A null or empty map writes nothing; otherwise the map becomes an object under
    // x-gw-extensions with its keys sorted.
    if( extensions != null && !extensions.isEmpty() )
      schemaNode.set( "x-gw-extensions", createNodeForValue( extensions ) );
  }

  public static JsonNode createNodeForValue( Object value )
  {
    // The checks run in order and the first matching type decides the node kind.
    if( value instanceof String )
      return TextNode.valueOf( ( String )value );
    if( value instanceof Boolean )
      return BooleanNode.valueOf( ( Boolean )value );
    if( value instanceof Double )
      return DoubleNode.valueOf( ( Double )value );
    if( value instanceof Integer )
      return IntNode.valueOf( ( Integer )value );
    if( value instanceof BigDecimal )
      return DecimalNode.valueOf( ( BigDecimal )value );
    // An enum constant becomes its name as text.
    if( Enum.class.isInstance( value ) )
      return TextNode.valueOf( (( Enum )value).name() );
    if( value instanceof List )
    {
      ArrayNode arrayNode = JsonUtils.getStandardObjectMapper().createArrayNode();
      // Elements are converted recursively, so lists and maps may be nested.
      for( Object o : ( List )value )
      {
        arrayNode.add( createNodeForValue( o ) );
      }
      return arrayNode;
    }
    if( value instanceof Map )
    {
      ObjectNode objectNode = JsonUtils.getStandardObjectMapper().createObjectNode();
      Map<String, ?> map = ( Map<String, ?> )value;
      // Keys are sorted for stable output, which requires every key to be a non-null, mutually
      // comparable value.
      map.keySet()
        .stream()
        .sorted()
        .forEach(
          key -> objectNode.set( key, createNodeForValue( (( Map )value).get( key ) ) ) );
      return objectNode;
    }
    // Reached for null only after every typed check has failed, so null list elements and map
    // values become JSON null.
    if( value == null )
      return NullNode.getInstance();
    // Any other type, such as Long or Float, is reported on standard output and produces a null
    // reference instead of a node.
    System.out.println( ">> Can't translate value " + value.getClass() );
    return null;
  }

  /**
   * Subclasses can override this to keep XML settings under another key.
   */
  protected String xmlTag()
  {
    return "x-gw-xml";
  }

  protected final ObjectNode getXmlNode( ObjectNode propertyNode )
  {
    return getNode( propertyNode, xmlTag() );
  }

  protected final ObjectNode getNode( ObjectNode propertyNode, String tag )
  {
    JsonNode jsonNode = propertyNode.get( tag );

    // An existing object under the tag is reused; anything else, including a non-object value
    // there, is replaced by a new empty object.
    return jsonNode != null && jsonNode.isObject() ? ( ObjectNode )jsonNode : propertyNode.putObject( tag );
  }
}
