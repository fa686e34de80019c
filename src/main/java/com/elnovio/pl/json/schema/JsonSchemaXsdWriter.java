/*
 * Converts a JSON schema tree into an XSD `Schema` object. Each definition becomes a named complex
 * type plus a global element of that type, and each property becomes an element or attribute with
 * a built-in or restricted simple type. `writeSchemaXsd` is the entry point: it resets two flags,
 * decides which imported schemas are merged and which are referenced through `xs:import`, then
 * drives the private helpers, which all append into one shared `SchemaBuilder`. While building,
 * the helpers set the two flags whenever they emit content from extra namespaces; after the build,
 * `writeSchemaXsd` reads the flags to declare those namespaces, and callers can read them through
 * the accessors. With no alias map, definitions keep their calculated XML names and foreign
 * namespaces stay separate; with an alias map, every imported definition is merged into the target
 * namespace under its mapped unique name.
 */
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.util.JsonFileUtil;

import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.internal.xml.XmlUtil;
import gw.internal.xml.XmlWriter;
import gw.internal.xml.schemabuilder.AllBuilder;
import gw.internal.xml.schemabuilder.AnnotationBuilder;
import gw.internal.xml.schemabuilder.AnyAttributeBuilder;
import gw.internal.xml.schemabuilder.AnyBuilder;
import gw.internal.xml.schemabuilder.AppinfoBuilder;
import gw.internal.xml.schemabuilder.ComplexRestrictionType_AttributeBuilder;
import gw.internal.xml.schemabuilder.ComplexTypeBuilder;
import gw.internal.xml.schemabuilder.DocumentationBuilder;
import gw.internal.xml.schemabuilder.ElementBuilder;
import gw.internal.xml.schemabuilder.EnumerationBuilder;
import gw.internal.xml.schemabuilder.FieldBuilder;
import gw.internal.xml.schemabuilder.ImportBuilder;
import gw.internal.xml.schemabuilder.MaxExclusiveBuilder;
import gw.internal.xml.schemabuilder.MaxInclusiveBuilder;
import gw.internal.xml.schemabuilder.MaxLengthBuilder;
import gw.internal.xml.schemabuilder.MinExclusiveBuilder;
import gw.internal.xml.schemabuilder.MinInclusiveBuilder;
import gw.internal.xml.schemabuilder.MinLengthBuilder;
import gw.internal.xml.schemabuilder.RestrictionBuilder;
import gw.internal.xml.schemabuilder.SchemaBuilder;
import gw.internal.xml.schemabuilder.SelectorBuilder;
import gw.internal.xml.schemabuilder.SequenceBuilder;
import gw.internal.xml.schemabuilder.SimpleTypeBuilder;
import gw.internal.xml.schemabuilder.UniqueBuilder;
import gw.internal.xml.schemabuilder.XmlElementBuilder;
import gw.util.Pair;
import gw.xml.XmlElement;
import gw.xml.XmlMixedContentText;
import gw.xsd.gw.gw_json_schema_additions.Meta;
import gw.xsd.gw.gw_json_schema_additions.types.complex.ConstraintsType;
import gw.xsd.gw.gw_json_schema_additions.types.complex.InfosType;
import gw.xsd.gw.gw_json_schema_additions.types.complex.MetaType;
import gw.xsd.gw.gw_json_schema_additions.types.complex.NameValue;
import gw.xsd.gw.gw_schema_additions.attributes.Type;
import gw.xsd.w3c.xmlschema.Attribute;
import gw.xsd.w3c.xmlschema.Schema;
import gw.xsd.w3c.xmlschema.enums.AllNNI;
import gw.xsd.w3c.xmlschema.enums.Attribute_Use;
import gw.xsd.w3c.xmlschema.enums.FormChoice;
import gw.xsd.w3c.xmlschema.enums.Wildcard_ProcessContents;
import gw.xsd.w3c.xmlschema.types.simple.Base64Binary;
import gw.xsd.w3c.xmlschema.types.simple.Date;
import gw.xsd.w3c.xmlschema.types.simple.DateTime;
import gw.xsd.w3c.xmlschema.types.simple.Decimal;
import gw.xsd.w3c.xmlschema.types.simple.Int;
import gw.xsd.w3c.xmlschema.types.simple.Time;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.xml.namespace.QName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.lang.Boolean.TRUE;

/**
 * Writes an XSD representation of a JsonSchemaImpl hierarchy.
 */
public class JsonSchemaXsdWriter {

  /**
   * Root schema; its definitions always get complex types and global elements, and its calculated
   * namespace is the target namespace.
   */
  private final JsonSchemaImpl _rootSchema;

  /**
   * Computed once in the constructor; used as the target namespace, as the namespace of every
   * global element's type, and as the namespace of every type reference when an alias map is
   * present.
   */
  private final String _rootNamespace;

  /**
   * Null selects separate-namespace output with calculated names; non-null merges all imported
   * definitions into the root namespace and names them through the map.
   */
  private final DefinitionAliasMap _definitionAliasMap;

  /**
   * Reset at the start of each `writeSchemaXsd` call and set by `populateJsonType` whenever a
   * `Type` attribute is written, so the output declares that attribute's namespace.
   */
  private boolean _requiresGwStandardXSD = false;

  /**
   * Reset at the start of each `writeSchemaXsd` call and set when any property receives a `Meta`
   * appinfo element, so the output declares that element's namespace.
   */
  private boolean _requiresGwJsonXSD = false;

  /**
   * Construct a new schema XSD writer
   *
   * @param rootSchema           the root schema
   * @param definitionAliasMap   the definitions alias map for this root or null to use the default minimum unique namespace/localPart combinations.
   */
  public JsonSchemaXsdWriter( @NotNull JsonSchemaImpl rootSchema, @Nullable DefinitionAliasMap definitionAliasMap ) {
    _rootSchema = rootSchema;
    _rootNamespace = _rootSchema.getCalculatedXmlNamespace();
    _definitionAliasMap = definitionAliasMap;
  }

  /**
   * Builds and returns a new `Schema` on every call; resetting the flags first makes the accessors
   * report only what the latest run needed.
   */
  public Schema writeSchemaXsd() {
    _requiresGwStandardXSD = false;
    _requiresGwJsonXSD = false;
    SchemaBuilder schemaBuilder = new SchemaBuilder()
      .withAttributeValue( Schema.$ATTRIBUTE_QNAME_Version, _rootSchema.getVersion().toString() )
      .with_TargetNamespace( _rootNamespace );

    // Insertion order keeps the root first and imports in declaration order, and the set keeps
    // each schema once, as judged by its `equals`.
    Set<JsonSchemaImpl> schemasForDefinitions = new LinkedHashSet<>();
    schemasForDefinitions.add( _rootSchema );

    // Each import is resolved through the root's combined base loader. Without an alias map, an
    // import in a different namespace becomes an `xs:import` whose location comes from
    // `JsonFileUtil`; otherwise its definitions are copied into this schema, so a same-namespace
    // import with no alias map is emitted locally.
    _rootSchema.getImportFQNs().forEach( ( alias, remoteSchemaFQN ) -> {
      JsonSchemaImpl remoteSchema = _rootSchema.getCombinedBaseLoader().apply( remoteSchemaFQN ).getRequiredBase();
      if( _definitionAliasMap == null && !remoteSchema.getCalculatedXmlNamespace().contentEquals( _rootNamespace ) ) {
        schemaBuilder.with_Import( new ImportBuilder().with_Namespace( remoteSchema.getCalculatedXmlNamespace() ).with_SchemaLocation( JsonFileUtil.getJsonSchemaXSDFileNameWithPackage( remoteSchema ) ) );
      }
      else {
        schemasForDefinitions.add( remoteSchema );
      }
    } );

    // The schema-level annotation is added before any complex types or elements.
    addDocumentation( schemaBuilder, _rootSchema.getTitle(), _rootSchema.getDescription() );

    // Every definition of each collected schema becomes a complex type; the global elements are
    // appended after all types.
    schemasForDefinitions.forEach( schema -> schema.getDefinitions().values().forEach( definition -> addDefinition( definition, schemaBuilder ) ) );
    // Without an alias map, only root definitions get global elements, so merged same-namespace
    // imports contribute types only; with an alias map, every collected schema's definitions get
    // elements.
    if( _definitionAliasMap == null ) {
      addDefinitionsElements( _rootSchema, schemaBuilder );
    }
    else {
      schemasForDefinitions.forEach( schema -> addDefinitionsElements( schema, schemaBuilder ) );
    }

    Schema schema = schemaBuilder.build();
    // Binding the target namespace to the empty prefix lets the unprefixed type names written by
    // the builders resolve to it.
    schema.declareNamespace( _rootNamespace, "" );
    if( _definitionAliasMap == null ) {
      // Declares each import alias as the prefix of its foreign namespace, matching the
      // `xs:import` entries added above; same-namespace imports are skipped because the default
      // prefix already covers them.
      _rootSchema.getImportFQNs().forEach( ( alias, remoteSchemaFQN ) -> {
        JsonSchemaImpl remoteSchema = _rootSchema.getCombinedBaseLoader().apply( remoteSchemaFQN ).getRequiredBase();
        String remoteNamespace = remoteSchema.getCalculatedXmlNamespace();
        if( !remoteNamespace.contentEquals( _rootNamespace ) ) {
          schema.declareNamespace( remoteSchema.getCalculatedXmlNamespace(), alias );
        }
      } );
    }
    schema.setElementFormDefault( FormChoice.Qualified );
    // The flags are complete only here, after every helper has run during the builder calls above.
    if( _requiresGwStandardXSD ) {
      schema.declareNamespace( Type.$QNAME.getNamespaceURI(), Type.$QNAME.getPrefix() );
    }
    if( _requiresGwJsonXSD ) {
      schema.declareNamespace( MetaType.$QNAME.getNamespaceURI(), MetaType.$QNAME.getPrefix() );
    }
    return schema;
  }

  /**
   * Meaningful only after `writeSchemaXsd` has run.
   */
  public boolean requiresGwStandardXSD() {
    return _requiresGwStandardXSD;
  }

  public boolean requiresGwJsonXSD() {
    return _requiresGwJsonXSD;
  }

  /**
   * Adds an `xs:annotation` only when the title or the description is non-empty; the title goes
   * into `appinfo` and the description into `documentation`. Returns null when both are empty, and
   * otherwise a pair whose second element is null when there is no title. For example, title ""
   * with description "Foo" gives an annotation holding documentation only, and the pair
   * (annotation, null).
   */
  private Pair<AnnotationBuilder,AppinfoBuilder> addDocumentation( @NotNull XmlElementBuilder xmlElementBuilder, @Nullable String title, @Nullable String description ) {
    if( (title != null && !title.isEmpty()) || (description != null && !description.isEmpty()) ) {
      AnnotationBuilder annotationBuilder = new AnnotationBuilder();
      AppinfoBuilder appinfoBuilder = null;
      if( title != null && !title.isEmpty() ) {
        appinfoBuilder = new AppinfoBuilder();
        annotationBuilder.with_Appinfo( appinfoBuilder.withMixedContent( new XmlMixedContentText( title ) ) );
      }
      if( description != null && !description.isEmpty() ) {
        annotationBuilder.with_Documentation( new DocumentationBuilder()
          .withMixedContent( new XmlMixedContentText( description ) ) );
      }
      xmlElementBuilder.withChild( annotationBuilder );
      return new Pair<>( annotationBuilder, appinfoBuilder );
    }
    else {
      return null;
    }
  }

  /**
   * Adds property documentation, then a `Meta` block for `readOnly`, `multipleOf` and the
   * export-enumeration flag. It reuses the appinfo created for the title, or creates a new
   * appinfo, and a new annotation too if none exists. Example: only `multipleOf` 0.5 with no title
   * or description gives annotation → appinfo → Meta → Constraints → Constraint with name
   * "multipleOf" and value "0.5".
   */
  private void addDocumentation( @NotNull XmlElementBuilder xmlElementBuilder, @NotNull JsonSchemaPropertyImpl property ) {
    Pair<AnnotationBuilder, AppinfoBuilder> builders = addDocumentation( xmlElementBuilder, property.getTitle(), property.getDescription() );
    Boolean readOnly = property.getConstraints().getReadOnly();
    BigDecimal multipleOf = property.getConstraints().getMultipleOf();
    Boolean xGwEXportEnumeration = property.getConstraints().getExportEnumeration();
    if( xGwEXportEnumeration != null || multipleOf != null || readOnly != null ) {
      _requiresGwJsonXSD = true;

      AppinfoBuilder appInfoBuilder = builders == null ? null : builders.getSecond();
      if( appInfoBuilder == null ) {
        appInfoBuilder = new AppinfoBuilder();
        AnnotationBuilder annotationBuilder = builders == null ? null : builders.getFirst();
        if( annotationBuilder == null ) {
          annotationBuilder = new AnnotationBuilder();
          xmlElementBuilder.withChild( annotationBuilder );
        }
        annotationBuilder.withChild( appInfoBuilder );
      }
      // A fresh `Meta` element per property; its Constraints and Infos containers are created
      // lazily, so when both `readOnly` and `multipleOf` are present they share one Constraints
      // element.
      XmlElement gwJsonMeta = new XmlElement( Meta.$QNAME );
      XmlElement gwJsonConstraints = null;
      if( readOnly != null ) {
        gwJsonConstraints = getMetaElement( gwJsonMeta, gwJsonConstraints, MetaType.$ELEMENT_QNAME_Constraints );
        gwJsonConstraints.withChild( new XmlElement( ConstraintsType.$ELEMENT_QNAME_Constraint )
          .withAttributeValue(NameValue.$ATTRIBUTE_QNAME_Name, gw.internal.xml.XmlWriter.xmlEncode( "readOnly", false))
          .withAttributeValue(NameValue.$ATTRIBUTE_QNAME_Value, gw.internal.xml.XmlWriter.xmlEncode( readOnly.toString(), false) ) );
      }
      if( multipleOf != null ) {
        gwJsonConstraints = getMetaElement( gwJsonMeta, gwJsonConstraints, MetaType.$ELEMENT_QNAME_Constraints );
        gwJsonConstraints.withChild( new XmlElement( ConstraintsType.$ELEMENT_QNAME_Constraint )
          .withAttributeValue(NameValue.$ATTRIBUTE_QNAME_Name, gw.internal.xml.XmlWriter.xmlEncode( "multipleOf", false) )
          .withAttributeValue(NameValue.$ATTRIBUTE_QNAME_Value, gw.internal.xml.XmlWriter.xmlEncode( multipleOf.toString(), false) ) );
      }
      XmlElement gwJsonInfos = null;
      // The export-enumeration flag goes under Infos rather than Constraints.
      if( xGwEXportEnumeration != null ) {
        gwJsonInfos = getMetaElement( gwJsonMeta, gwJsonInfos, MetaType.$ELEMENT_QNAME_Infos );
        gwJsonInfos.withChild( new XmlElement( InfosType.$ELEMENT_QNAME_Info )
          .withAttributeValue(NameValue.$ATTRIBUTE_QNAME_Name, gw.internal.xml.XmlWriter.xmlEncode( "x-gw-export-enumeration", false) )
          .withAttributeValue(NameValue.$ATTRIBUTE_QNAME_Value, gw.internal.xml.XmlWriter.xmlEncode( xGwEXportEnumeration.toString(), false) ) );
      }
      // The guard above ensures `Meta` holds at least one Constraints or Infos child here.
      appInfoBuilder.with_XmlElement( gwJsonMeta );
    }
  }

  /**
   * Creates and attaches the container only on first use and returns the existing element
   * otherwise, so callers must assign the result back to keep a single container.
   */
  private XmlElement getMetaElement( @NotNull XmlElement gwJsonMeta, @Nullable XmlElement metaElement, @NotNull QName metaElementQName ) {
    if( metaElement == null ) {
      metaElement = new XmlElement( metaElementQName );
      gwJsonMeta.withChild( metaElement );
    }
    return metaElement;
  }

  /**
   * Emits one complex type per definition, in one of two layouts. If a default property exists and
   * is not an attribute, the content is an open sequence: `xs:any` with 0..unbounded occurrences
   * and skip processing, and only scalar attribute properties are kept. Otherwise the content is
   * an `xs:all` of the named properties, plus an `xs:anyAttribute` when a default property exists.
   */
  private void addDefinition( @NotNull JsonSchemaDefinitionImpl definition, @NotNull SchemaBuilder schemaBuilder ) {
    ComplexTypeBuilder complexTypeBuilder = new ComplexTypeBuilder();
    complexTypeBuilder.with_Name( uniqueDefinitionName( definition ) );
    addDocumentation( complexTypeBuilder, definition.getTitle(), definition.getDescription() );
    JsonSchemaPropertyImpl defaultProperty = definition.getDefaultProperty();
    if( defaultProperty != null && !isAttribute( defaultProperty ) ) {
      SequenceBuilder sequenceBuilder = new SequenceBuilder();
      sequenceBuilder.with_Any( new AnyBuilder().with_MinOccurs( BigInteger.ZERO ).with_MaxOccurs( AllNNI.Unbounded.getStringValue() ).with_ProcessContents( Wildcard_ProcessContents.Skip ) );
      complexTypeBuilder.with_Sequence( sequenceBuilder );
      // Named element properties are omitted here because the `xs:any` wildcard already admits any
      // child element.
      definition.getNamedProperties().values().forEach( ( property ) -> addAttributeOrSkip( property, complexTypeBuilder ) );
    }
    else {
      AllBuilder allBuilder = new AllBuilder();
      complexTypeBuilder.with_All( allBuilder );

      definition.getNamedProperties().values().forEach( ( property ) -> addProperty( property, complexTypeBuilder, allBuilder ) );

      if( defaultProperty != null ) {
        // A default property reaching this branch is an attribute, so arbitrary extra attributes
        // are allowed.
        complexTypeBuilder.with_AnyAttribute( new AnyAttributeBuilder().with_ProcessContents( Wildcard_ProcessContents.Skip ) );
      }
    }

    schemaBuilder.with_ComplexType( complexTypeBuilder );
  }

  /**
   * Emits one global element per definition, with the same name as its complex type. The type
   * QName is always in the root namespace: without an alias map this runs only for the root
   * schema, and with one all definitions are merged there.
   */
  private void addDefinitionsElements( @NotNull JsonSchemaImpl schema, @NotNull SchemaBuilder schemaBuilder ) {
    schema.getDefinitions().values().forEach( definition -> {
      String uniqueDefinitionName = uniqueDefinitionName( definition );
      schemaBuilder.withChild( new ElementBuilder().with_Name( uniqueDefinitionName )
        .with_Type( new QName( _rootNamespace, uniqueDefinitionName, "" ) ) );
    } );
  }

  /**
   * `TRUE.equals` treats a null flag as false, so properties default to elements.
   */
  private boolean isAttribute( JsonSchemaPropertyImpl property ) {
    return TRUE.equals( property.getConstraints().isXmlAttribute() );
  }

  /**
   * Dispatches on the property kind in the order scalar, object, object array, scalar array; a
   * property matching none of these throws.
   */
  private void addProperty( @NotNull JsonSchemaPropertyImpl property, @NotNull ComplexTypeBuilder complexTypeBuilder, @NotNull AllBuilder allBuilder ) {
    if( property.isScalar() ) {
      populateScalarProperty( property, complexTypeBuilder, allBuilder );
    }
    else if( property.isObject() ) {
      populateObjectProperty( property, allBuilder );
    }
    else if( property.isObjectArray() ) {
      populateObjectArrayProperty( property, allBuilder );
    }
    else if( property.isScalarArray() ) {
      populateScalarArrayProperty( property, allBuilder );
    }
    else {
      throw new IllegalStateException( "Unexpected schema property type " + property.getClass() );
    }
  }

  /**
   * Used only in the open-content layout; non-scalar or non-attribute properties are dropped
   * without error.
   */
  private void addAttributeOrSkip( @NotNull JsonSchemaPropertyImpl property, @NotNull ComplexTypeBuilder complexTypeBuilder ) {
    if( property.isScalar() && isAttribute( property ) ) {
      populateAttribute( property, complexTypeBuilder );
    }
  }

  /**
   * A scalar goes either onto the complex type as an attribute or into the `xs:all` as an element.
   */
  private void populateScalarProperty( @NotNull JsonSchemaPropertyImpl property, @NotNull ComplexTypeBuilder complexTypeBuilder, @NotNull AllBuilder allBuilder ) {
    if( isAttribute( property ) ) {
      populateAttribute( property, complexTypeBuilder );
    }
    else {
      ElementBuilder elementBuilder = new ElementBuilder();
      // The element is attached to the `xs:all` before its type is set; both calls act on the same
      // builder object.
      populateProperty( elementBuilder, property, allBuilder );
      populateJsonType( elementBuilder, property );
    }
  }

  /**
   * Attributes are children of the complex type, not of the `xs:all`.
   */
  private void populateAttribute( @NotNull JsonSchemaPropertyImpl property, @NotNull ComplexTypeBuilder complexTypeBuilder ) {
    ComplexRestrictionType_AttributeBuilder attributeBuilder = new ComplexRestrictionType_AttributeBuilder();
    populateProperty( attributeBuilder, property, complexTypeBuilder );
    populateJsonType( attributeBuilder, property );
  }

  /**
   * An object property is typed by a reference to its definition's complex type rather than by an
   * inline type.
   */
  private void populateObjectProperty( @NotNull JsonSchemaPropertyImpl property, @NotNull AllBuilder allBuilder ) {
    ElementBuilder elementBuilder = new ElementBuilder()
      .with_Type( getPropertyTypeQName( property ) );
    populateProperty( elementBuilder, property, allBuilder );
  }

  /**
   * Object properties use their own referenced definition; object arrays use their items'
   * definition. With an alias map, the reference uses the root namespace and the mapped name.
   * Without one, it uses the definition's container namespace and calculated name, e.g. `Address`
   * from imported namespace N gives QName(N, "Address"), resolved by the alias prefix declared in
   * `writeSchemaXsd`.
   */
  private QName getPropertyTypeQName( @NotNull JsonSchemaPropertyImpl property ) {
    JsonSchemaDefinitionImpl referencedDefinition = property.isObject() ? property.getRequiredReferencedDefinition() : property.getRequiredItems().getRequiredReferencedDefinition();
    if( _definitionAliasMap != null ) {
      return new QName( _rootNamespace, uniqueDefinitionName( referencedDefinition ), "" );
    }
    return new QName(  referencedDefinition.getContainer().getCalculatedXmlNamespace(), referencedDefinition.getCalculatedXmlName(), "" );
  }

  /**
   * Used both when naming types and elements and when referencing them, so both sides always
   * agree.
   */
  private String uniqueDefinitionName( @NotNull JsonSchemaDefinitionImpl definition ) {
    if ( _definitionAliasMap == null ) {
      return definition.getCalculatedXmlName();
    }
    return _definitionAliasMap.getUniqueNameForDefinition( definition );
  }

  /**
   * Only required properties get `use="required"`; otherwise XSD's optional default applies.
   */
  private void populateProperty( @NotNull ComplexRestrictionType_AttributeBuilder attributeBuilder, @NotNull JsonSchemaPropertyImpl property, @NotNull ComplexTypeBuilder complexTypeBuilder ) {
    addDocumentation( attributeBuilder, property );
    attributeBuilder.with_Name( property.getCalculatedXmlName() );
    if( property.isRequired() ) {
      attributeBuilder.with_Use( Attribute_Use.Required );
    }
    complexTypeBuilder.withChild( attributeBuilder );
  }

  /**
   * An optional property gets `minOccurs` 0 (XSD's default is 1); `nillable` is set only when
   * x-gw-nullable is explicitly TRUE.
   */
  private void populateProperty( @NotNull ElementBuilder elementBuilder, @NotNull JsonSchemaPropertyImpl property, @NotNull AllBuilder allBuilder ) {
    addDocumentation( elementBuilder, property );
    elementBuilder.with_Name( property.getCalculatedXmlName() );
    if( !property.isRequired() ) {
      elementBuilder.with_MinOccurs( 0L );
    }
    if( TRUE.equals( property.getConstraints().getXGwNullable() ) ) {
      elementBuilder.with_Nillable( true );
    }
    allBuilder.withChild( elementBuilder );
  }

  /**
   * The entry element is typed by `populateJsonType`, which reads the items' formatted type for
   * scalar arrays.
   */
  private void populateScalarArrayProperty( @NotNull JsonSchemaPropertyImpl property, @NotNull AllBuilder allBuilder ) {
    ElementBuilder entryElementBuilder = new ElementBuilder();
    populateArrayProperty( entryElementBuilder, property, allBuilder );
    populateJsonType( entryElementBuilder, property );
  }

  private void populateObjectArrayProperty( @NotNull JsonSchemaPropertyImpl property, @NotNull AllBuilder allBuilder ) {
    ElementBuilder entryElementBuilder = new ElementBuilder()
      .with_Type( getPropertyTypeQName( property ) );
    populateArrayProperty( entryElementBuilder, property, allBuilder );
  }

  /**
   * Models an array as a wrapper element named after the property, holding an anonymous sequence
   * of entry elements named after the items. `minItems` and `maxItems` go on the entry, while
   * optionality goes on the wrapper. Example: property "tags" with items "tag", `minItems` 1 and
   * no `maxItems` gives `tags` → complexType → sequence → `tag` (minOccurs 1, maxOccurs
   * unbounded).
   */
  private void populateArrayProperty( @NotNull ElementBuilder entryElementBuilder, @NotNull JsonSchemaPropertyImpl property, @NotNull AllBuilder allBuilder ) {
    JsonSchemaPropertyConstraints constraints = property.getConstraints();
    Integer minItems = constraints.getMinItems();
    entryElementBuilder.with_MinOccurs( minItems == null ? null : ((long) minItems) );
    Integer maxItems = constraints.getMaxItems();
    entryElementBuilder.with_MaxOccurs( maxItems == null ? null : ((long) maxItems) );
    if( maxItems == null ) {
      // "unbounded" is a string, while `with_MaxOccurs` takes a number, so it is written as a raw
      // attribute.
      entryElementBuilder.withAttributeValue( new QName( "maxOccurs" ), AllNNI.Unbounded.getStringValue() );
    }
    JsonSchemaItemsImpl items = property.getItems();
    if( items == null ) {
      // Array properties must have items; failing here names the property by its fully qualified
      // name.
      throw new IllegalStateException( String.format( "array property %s has null items", property.getFullyQualifiedName() ) );
    }
    entryElementBuilder.with_Name( items.getCalculatedXmlName() );
    if( TRUE.equals( items.getConstraints().getXGwNullable() ) ) {
      entryElementBuilder.with_Nillable( true );
    }

    ElementBuilder containerElementBuilder = new ElementBuilder();
    String propertyXmlName = property.getCalculatedXmlName();
    containerElementBuilder.with_Name( propertyXmlName );
    if( !property.isRequired() ) {
      containerElementBuilder.with_MinOccurs( 0L );
    }

    // Documentation and `Meta` go on the wrapper, not on the entry element.
    addDocumentation( containerElementBuilder, property );

    containerElementBuilder.withChild(
      new ComplexTypeBuilder()
        .with_Sequence( new SequenceBuilder()
          .withChild( entryElementBuilder ) ) );

    // `uniqueItems` becomes an `xs:unique` on the wrapper: the selector picks the child entry
    // elements, and field "." compares their whole values. The constraint name is "unique_" plus
    // the property name, encoded as a local name.
    if( TRUE.equals( constraints.getUniqueItems() ) ) {
      String propertyQName = XmlUtil.qnameToString( "", propertyXmlName );
      containerElementBuilder.with_Unique( new gw.internal.xml.schemabuilder.UniqueBuilder()
        .with_Name( XmlUtil.encodeLocalName( "unique_" + propertyQName ) )
        .with_Selector( new SelectorBuilder().with_XPath( "child::" + XmlUtil.qnameToString( "", items.getCalculatedXmlName() ) ) )
        .with_Field( new FieldBuilder().with_XPath( "." ) ) );
    }

    allBuilder.withChild( containerElementBuilder );
  }

  /**
   * Maps the formatted JSON type to an XSD built-in type. A numeric type gets min/max facets, a
   * general type gets enumerations only, and the "byte" and default string cases apply length
   * facets inline, leaving both QNames null. Any `gwType` chosen is written as a `Type` attribute.
   */
  private void populateJsonType( @NotNull XmlElementBuilder xmlElementBuilder, @NotNull JsonSchemaPropertyImpl property ) {
    FormattedJsonType formattedJsonType = property.isScalarArray() ? property.getRequiredItems().getRequiredFormattedType() : property.getRequiredFormattedType();
    QName numericTypeQName = null;
    QName generalTypeQName = null;
    String gwType = null;
    NativeJsonType jsonType = formattedJsonType.getJsonType();
    switch( jsonType ) {
      case string:
        // A null format becomes "", which falls into the default branch; e.g. format "email" gives
        // `xs:string` with length facets and the formatted type's own `gwType`.
        String format = Optional.ofNullable( formattedJsonType.getFormat() ).orElse( "" );
        switch( format ) {
          case "byte":
            handleStringFacets( xmlElementBuilder, property, Base64Binary.$QNAME );
            break;
          // Money values are plain `xs:string` without length facets, tagged with the formatted
          // type's `gwType`.
          case "gw-money":
            generalTypeQName = gw.xsd.w3c.xmlschema.types.simple.String.$QNAME;
            gwType = formattedJsonType.getGwType();
            break;
          // String-encoded big numbers get numeric types, so they receive min/max facets instead
          // of length facets.
          case "gw-bigdecimal":
            numericTypeQName = Decimal.$QNAME;
            break;
          case "gw-biginteger":
            numericTypeQName = gw.xsd.w3c.xmlschema.types.simple.Integer.$QNAME;
            break;
          // Both date-time and date are tagged with java.util.Date; time gets no tag.
          case "date-time":
            generalTypeQName = DateTime.$QNAME;
            gwType = "java.util.Date";
            break;
          case "date":
            generalTypeQName = Date.$QNAME;
            gwType = "java.util.Date";
            break;
          case "time":
            generalTypeQName = Time.$QNAME;
            break;
          default:
            gwType = formattedJsonType.getGwType();
            handleStringFacets( xmlElementBuilder, property, gw.xsd.w3c.xmlschema.types.simple.String.$QNAME );
            break;
        }
        break;
      // int32 maps to `xs:int`, int64 to `xs:long`, and any other or absent format to
      // `xs:integer`.
      case integer:
        format = Optional.ofNullable( formattedJsonType.getFormat() ).orElse( "" );
        switch( format ) {
          case "int32":
            numericTypeQName = Int.$QNAME;
            break;
          case "int64":
            numericTypeQName = gw.xsd.w3c.xmlschema.types.simple.Long.$QNAME;
            break;
          default:
            numericTypeQName = gw.xsd.w3c.xmlschema.types.simple.Integer.$QNAME;
            break;
        }
        break;
      // float and double map to their XSD counterparts; any other or absent format maps to
      // `xs:decimal`.
      case number:
        format = Optional.ofNullable( formattedJsonType.getFormat() ).orElse( "" );
        switch( format ) {
          case "float":
            numericTypeQName = gw.xsd.w3c.xmlschema.types.simple.Float.$QNAME;
            break;
          case "double":
            numericTypeQName = gw.xsd.w3c.xmlschema.types.simple.Double.$QNAME;
            break;
          default:
            numericTypeQName = Decimal.$QNAME;
            break;
        }
        break;
      case boolean_type:
        generalTypeQName = gw.xsd.w3c.xmlschema.types.simple.Boolean.$QNAME;
        break;
      // JSON types other than string, integer, number and boolean are rejected.
      default:
        throw new IllegalStateException( "Unexpected json type " + jsonType );
    }
    // Each branch above sets at most one of the two QNames.
    if( numericTypeQName != null ) {
      handleNumericFacets( xmlElementBuilder, property, numericTypeQName );
    }
    else if( generalTypeQName != null ) {
      handleOtherFacets( xmlElementBuilder, property, generalTypeQName );
    }

    // The namespace flag is set only when the attribute is actually written; the default string
    // branch can leave `gwType` null.
    if( gwType != null ) {
      xmlElementBuilder.withAttributeValue( Type.$QNAME, gwType );
      _requiresGwStandardXSD = true;
    }
  }

  /**
   * Length facets are emitted only inside a restriction, which is created when enum values exist
   * or when at least one length bound is set.
   */
  private void handleStringFacets( @NotNull XmlElementBuilder xmlElementBuilder,
                                   @NotNull JsonSchemaPropertyImpl property,
                                   @NotNull QName typeQName ) {
    JsonSchemaPropertyConstraints constraints = property.getConstraints();
    Integer minLength = constraints.getMinLength();
    Integer maxLength = constraints.getMaxLength();
    finalizeTypeWithEnumValues( xmlElementBuilder, property, typeQName, () -> minLength != null || maxLength != null, restrictionBuilder -> {
      if( minLength != null ) {
        restrictionBuilder.withChild( new MinLengthBuilder().with_Value( BigInteger.valueOf( minLength ) ) );
      }
      if( maxLength != null ) {
        restrictionBuilder.withChild( new MaxLengthBuilder().with_Value( BigInteger.valueOf( maxLength ) ) );
      }
    } );
  }

  /**
   * Bounds are inclusive unless the matching exclusive flag is TRUE; e.g. minimum 0 with
   * `exclusiveMinimum` true gives `minExclusive` "0", and maximum 10 with no flag gives
   * `maxInclusive` "10".
   */
  private void handleNumericFacets( @NotNull XmlElementBuilder xmlElementBuilder,
                                    @NotNull JsonSchemaPropertyImpl property,
                                    @NotNull QName numericTypeQName ) {
    JsonSchemaPropertyConstraints constraints = property.getConstraints();
    BigDecimal minimum = constraints.getMinimum();
    BigDecimal maximum = constraints.getMaximum();
    finalizeTypeWithEnumValues( xmlElementBuilder, property, numericTypeQName, () -> minimum != null || maximum != null, restrictionBuilder -> {
      if( minimum != null ) {
        String minStr = minimum.toString();
        if( TRUE.equals( constraints.getExclusiveMinimum() ) ) {
          restrictionBuilder.withChild( new MinExclusiveBuilder().with_Value( minStr ) );
        }
        else {
          restrictionBuilder.withChild( new MinInclusiveBuilder().with_Value( minStr ) );
        }
      }
      if( maximum != null ) {
        String maxStr = maximum.toString();
        if( TRUE.equals( constraints.getExclusiveMaximum() ) ) {
          restrictionBuilder.withChild( new MaxExclusiveBuilder().with_Value( maxStr ) );
        }
        else {
          restrictionBuilder.withChild( new MaxInclusiveBuilder().with_Value( maxStr ) );
        }
      }
    } );
  }

  /**
   * Passing no supplier or consumer means only enumerations, or a plain type attribute, can
   * result.
   */
  private void handleOtherFacets( @NotNull XmlElementBuilder xmlElementBuilder,
                                  @NotNull JsonSchemaPropertyImpl property,
                                  @NotNull QName typeQName ) {
    finalizeTypeWithEnumValues( xmlElementBuilder, property, typeQName, null, null );
  }

  /**
   * Chooses how the type is written. If enum values exist, it writes an inline restriction with
   * enumerations plus any explicit facets; if only facets are needed, a restriction with just
   * those facets; otherwise a plain `type` attribute. Example: string with `maxLength` 10 and no
   * enum gives an anonymous `simpleType` restricting `xs:string` with `maxLength` 10.
   */
  private void finalizeTypeWithEnumValues( @NotNull XmlElementBuilder xmlElementBuilder,
                                           @NotNull JsonSchemaPropertyImpl property,
                                           @NotNull QName typeQName,
                                           @Nullable Supplier<Boolean> restrictionRequired,
                                           @Nullable Consumer<RestrictionBuilder> restrictionProcessor ) {
    JsonSchemaPropertyConstraints constraints = property.getConstraints();
    List<Object> enumValues = constraints.getEnumValues();
    String xGwType = property.getXGwType();
    // The type-list enumeration is added only when x-gw-type is set and `exportEnumeration` is
    // TRUE; a null result from `getTypeListEnumeration` adds nothing.
    if( xGwType != null && TRUE.equals( constraints.getExportEnumeration() ) ) {
      List<Object> typeListEnumeration = JsonSchemaWriter.getTypeListEnumeration( xGwType );
      if( typeListEnumeration != null ) {
        if( enumValues == null ) {
          enumValues = typeListEnumeration;
        }
        else {
          // When the property already lists values, the type-list values are appended after them
          // into that same list.
          enumValues.addAll( typeListEnumeration );
        }
      }
    }
    // Explicit facets require both callbacks and a true supplier result; the supplier is evaluated
    // once here.
    boolean explicitRestrictions = restrictionRequired != null && restrictionProcessor != null && restrictionRequired.get();
    if( enumValues != null ) {
      RestrictionBuilder restrictionBuilder = new RestrictionBuilder().with_Base( typeQName );
      for( Object enumValue : enumValues ) {
        // Each value is written through its `toString`, so numbers and booleans appear in their
        // Java text form.
        restrictionBuilder.with_Enumeration( new EnumerationBuilder().with_Value( enumValue.toString() ) );
      }
      if( explicitRestrictions ) {
        restrictionProcessor.accept( restrictionBuilder );
      }
      xmlElementBuilder.withChild( new SimpleTypeBuilder().with_Restriction( restrictionBuilder ) );
    }
    else if( explicitRestrictions ) {
      RestrictionBuilder restrictionBuilder = new RestrictionBuilder().with_Base( typeQName );
      restrictionProcessor.accept( restrictionBuilder );
      xmlElementBuilder.withChild( new SimpleTypeBuilder().with_Restriction( restrictionBuilder ) );
    }
    else {
      // The type QName is turned into its string form by `XmlUtil.qnameToString`.
      xmlElementBuilder.withAttributeValue( Attribute.$ATTRIBUTE_QNAME_Type, XmlUtil.qnameToString( typeQName ) );
    }
  }

}
