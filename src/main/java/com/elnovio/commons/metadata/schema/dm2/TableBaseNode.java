/*
 * Declares the XML element metadata shared by persistent and non-persistent entity definitions.
 * Each static declaration describes one attribute or child element, and the instance getters read
 * values back through getAttributeValue, getChildList or getChildElement keyed by those
 * declarations. During loading, getGeneratorForStage adds stage-specific generators to whatever
 * the parent class supplies. At the TYPELIST stage a subtype root contributes a generated subtype
 * typelist, and at the FIELD stage a generated subtype typekey column. Both inner generators read
 * state from the enclosing node, so each acts only on the table that created it.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.CompoundMetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.MetadataGeneratorException;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Defines both a database table and a Java class for an entity in the application.  Also used to define super-types and sub-types.
 */
public abstract class TableBaseNode extends EntityNodeBase implements GeneratesMetadata {

  /**
   * Element name for this abstract base; a subclass can report its own element name by overriding
   * this method.
   */
  public String getDefaultElementName() {
    return "tableBase";
  }
 
  /**
   * Static description text for the element, read through the class rather than through an
   * instance.
   */
  public static String getClassDescription() {
    return "============================================================================ TABLEBASE, TABLE, VIRTUALTABLE ============================================================================ A table defines both a database table and a Java class for an entity in the application.  A table definition is also used to define super-types and sub-types, see the \"abstract\" and \"subtype\" attributes. This used to be a single TABLE element type, but with the introduction of non-persistent objects this has been split into three classes, one base class (TABLEBASE) and two derived classes. TABLEBASE should contains all of the attributes and sub-elements which apply to both persistent (having an actual table in the database) and non-persistent objects. Before you ask, yes, the terminology is now slightly sub-optimal, since \"TableBase\" really refers to an abstract entity concept, but for the sake of backwards-compatibility we want to keep the \"Table\" entity name for persistent objects, so there you are. As outlined above, this is the base entity definition for both persistent and non-persistent objects, and should could contain all attributes and sub-entities which are not specific to one or the other";
  }

  static public final XMLAttributeDeclaration<String> DESC = XMLNodeMetadataBuilder.attribute( "desc", String.class).withDescription("Description of the table.").build();

  /**
   * Required and restricted to the nmtoken subtype; getEntity and getEntityName return this value
   * as written, and the subtype column generator passes it to SubtypeUtil.createColumn.
   */
  static public final XMLAttributeDeclaration<String> ENTITY = XMLNodeMetadataBuilder.attribute( "entity", String.class).required().asSubType("nmtoken").withDescription("entity [required] Name of the Java class to which this table maps (this is the class name without the package).").build();

  static public final XMLAttributeDeclaration<Boolean> EXTENDABLE = XMLNodeMetadataBuilder.attribute( "extendable", Boolean.class).withDefault("true").withDescription("extendable [default = true] True if this table can be extended by customer extensions.").build();

  static public final XMLAttributeDeclaration<Boolean> EXPORTABLE = XMLNodeMetadataBuilder.attribute("exportable", Boolean.class).withDefault("false").withDescription("exportable [default = false] True if the entity can be transmitted as part of any SOAP argument or result. If false, an error occurs if the system attempts to transmit an instance of this entity in a SOAP call. If false, all foreign keys to this entity should also have a value of false for their \"exportable\" attributes.").build();

  static public final XMLAttributeDeclaration<Boolean> ABSTRACT = XMLNodeMetadataBuilder.attribute("abstract", Boolean.class).withDefault("false").withDescription("Defines whether this type can be created.  True denotes a bean of this type cannot be created and the generated code will be abstract").build();

  static public final XMLAttributeDeclaration<String> DISPLAY_NAME = XMLNodeMetadataBuilder.attribute("displayName", String.class).withDescription("A more human-readable form of the entity's name.  This name can be accessed via the DisplayName on the typeinfo for the entity, i.e. as entity.TypeInfo.DisplayName.  In the case of subtypes this will also be used as the name on the subtype key.  If this isn't specified, the name will be used as the displayName instead.").build();

  /**
   * Declared with a default of -1. getPriority parses the text with Integer.valueOf, so
   * non-integer text fails only when it is read.
   */
  static public final XMLAttributeDeclaration<Integer> PRIORITY = XMLNodeMetadataBuilder.attribute("priority", Integer.class).withDefault("-1").withDescription("For supertypes and subtypes, this will be the priority of the corresponding subtype key.").build();
  
  /**
   * Declared with default true, so an entity counts as final unless the XML sets it otherwise;
   * isFinal reads it back.
   */
  static public final XMLAttributeDeclaration<Boolean> FINAL = XMLNodeMetadataBuilder.attribute("final", Boolean.class).withDefault("true").withDescription("Whether or not this entity should be considered final and thus not subclassable.  Defaults to true.").build();

  /**
   * Each list getter returns the children matched by the declaration just below it. The
   * declarations are static fields set at class load, so they already exist whenever an instance
   * method runs.
   */
  public List<ColumnNode> getColumns() { return getChildList(COLUMNS); } 
  static public final XMLChildListDeclaration<ColumnNode> COLUMNS = XMLNodeMetadataBuilder.childList( "column", ColumnNode.class).build();

  public List<ArrayNode> getArrays() { return getChildList(ARRAYS); } 
  static public final XMLChildListDeclaration<ArrayNode> ARRAYS = XMLNodeMetadataBuilder.childList( "array", ArrayNode.class).build();

  public List<ForeignKeyNode> getForeignkeys() { return getChildList(FOREIGNKEYS); } 
  static public final XMLChildListDeclaration<ForeignKeyNode> FOREIGNKEYS = XMLNodeMetadataBuilder.childList( "foreignkey", ForeignKeyNode.class).build();

  public List<OneToOneNode> getOnetoones() { return getChildList(ONETOONES); } 
  static public final XMLChildListDeclaration<OneToOneNode> ONETOONES = XMLNodeMetadataBuilder.childList( "onetoone", OneToOneNode.class).build();

  public List<EdgeForeignKeyNode> getEdgeForeignKeys() { return getChildList(EDGE_FOREIGN_KEYS); } 
  static public final XMLChildListDeclaration<EdgeForeignKeyNode> EDGE_FOREIGN_KEYS = XMLNodeMetadataBuilder.childList( "edgeForeignKey", EdgeForeignKeyNode.class).build();

  public List<TypekeyNode> getTypekeys() { return getChildList(TYPEKEYS); } 
  static public final XMLChildListDeclaration<TypekeyNode> TYPEKEYS = XMLNodeMetadataBuilder.childList( "typekey", TypekeyNode.class).build();

  static public final XMLChildListDeclaration<MonetaryAmountNode> MONETARYAMOUNTS = XMLNodeMetadataBuilder.childList( "monetaryamount", MonetaryAmountNode.class).build();

  public FullDescriptionNode getFulldescription() { return getChildElement(FULLDESCRIPTION); } 
  static public final XMLChildElementDeclaration<FullDescriptionNode> FULLDESCRIPTION = XMLNodeMetadataBuilder.childElement( "fulldescription", FullDescriptionNode.class).build();


  /**
   * Returns the raw entity attribute; getEntityName delegates here, so loaders see exactly the
   * text written in the XML.
   */
  public String getEntity() { return getAttributeValue(ENTITY); } 
  
  @Override
  public String getDisplayName() { return getAttributeValue(DISPLAY_NAME); }

  /**
   * Parses the priority text on every call. With the declared default "-1" the result is -1, while
   * a null attribute value would make Integer.valueOf throw NumberFormatException.
   */
  @Override
  public Integer getPriority() { return Integer.valueOf(getAttributeValue(PRIORITY)); }
  
  @Override
  public String getDesc() { return getAttributeValue(DESC); }
  
  /**
   * Boolean.valueOf treats null, or any text other than "true" in any letter case, as false.
   */
  @Override
  public boolean isExtendable() { return Boolean.valueOf(getAttributeValue(EXTENDABLE)).booleanValue(); }

  /**
   * The Boolean from valueOf is auto-unboxed to the primitive return type; parsing follows the
   * same rule as isExtendable.
   */
  @Override
  public boolean isAbstract() {
    return Boolean.valueOf(getAttributeValue(ABSTRACT));
  }

  @Override
  public boolean isFinal() {
    return Boolean.valueOf(getAttributeValue(FINAL));
  }

  static public final XMLChildListDeclaration<ImplementsEntityNode> IMPLEMENTS_ENTITIES =
      XMLNodeMetadataBuilder.childList("implementsEntity", ImplementsEntityNode.class).build();

  /**
   * Combines the parent class generator for this stage with one from this class: the subtype
   * typelist for TYPELIST, the subtype column for FIELD. For every other stage thisGen is null,
   * and that null is what CompoundMetadataGenerator.make receives as its second argument.
   */
  @Override
  public MetadataGenerator getGeneratorForStage(final Stage stage) {
    // Fetched first so the generator inherited from EntityNodeBase is included for every stage,
    // not only the two handled below.
    final MetadataGenerator superGen = super.getGeneratorForStage(stage);
    final MetadataGenerator thisGen;
    switch (stage) {
    case TYPELIST:
      thisGen = new SubtypeTypelistGenerator();
      break;
    case FIELD:
      thisGen = new SubtypeColumnGenerator();
      break;
    default:
      thisGen = null;
    }

    return CompoundMetadataGenerator.make(superGen, thisGen);

  }

  @Override
  public String getEntityName() {
    return getEntity();
  }

  /**
   * Always null here; no attribute on this node supplies a super entity name.
   */
  @Override
  public String getSuperEntityName() {
    return null;
  }

  @Override
  public boolean isExportable() {
    return Boolean.valueOf(getAttributeValue(EXPORTABLE)).booleanValue();
  }
  
  /**
   * Read as-is by getTypelistTableName, so the value is null when the attribute is absent, and
   * that possibly-null value is passed straight to SubtypeUtil.createTypelist.
   */
  static public final XMLAttributeDeclaration<String> TYPELIST_TABLE_NAME = XMLNodeMetadataBuilder.attribute("typelistTableName", String.class).withDescription("For non-final entities, the name of the corresponding subtype typelist table. If unspecified, then the name of the entity is used as the subtype typelist table name. Illegal for final entities.").build();
  
  @Override
  public String getTypelistTableName() {
    return getAttributeValue(TYPELIST_TABLE_NAME);
  }
  
  /**
   * Produces at most one source: a typelist built from the enclosing table, and only when that
   * table is a subtype root. Any other table gives an empty set, so every table can be run through
   * this generator and only roots add output.
   */
  private class SubtypeTypelistGenerator implements MetadataGenerator {

    @Override
    public Iterable<? extends XMLSource> generate(final EntityLoader entityLoader) throws MetadataGeneratorException {
      final Iterable<? extends XMLSource> result;
      if (TableBaseNode.this.isSubtypeRoot()) {
        // Built from this node, its configured typelist table name and the loader handed to
        // generate.
        TypelistNode typelist =
            SubtypeUtil.createTypelist(TableBaseNode.this, TableBaseNode.this.getTypelistTableName(),
                entityLoader);
        // The source carries the TYPELIST type plus this table's customer-extension flag and
        // location, so the generated typelist is labelled with the origin of the table that
        // produced it.
        result =
            Collections.singleton(new InMemoryXMLSource("Auto-generated subtype typelist", typelist, XMLSourceType.TYPELIST, TableBaseNode.this.isCustomerExtension(), TableBaseNode.this.getLocation()));
      } else {
        result = Collections.emptySet();
      }
      return result;
    }
  }

  /**
   * FIELD-stage counterpart: for a subtype root it yields one typekey column created from the
   * entity name; otherwise it yields an empty set.
   */
  private class SubtypeColumnGenerator implements MetadataGenerator {

    @Override
    public Iterable<? extends XMLSource> generate(final EntityLoader entityLoader) throws MetadataGeneratorException {
      final Iterable<? extends XMLSource> result;
      if (TableBaseNode.this.isSubtypeRoot()) {
        TypekeyNode subtype = SubtypeUtil.createColumn(TableBaseNode.this.getEntityName());

        // Unlike the typelist source, this one passes the table node itself and the DATAMODEL type
        // instead of an extension flag and a location.
        result = Collections.singleton(new InMemoryXMLSource("Auto-generated subtype column", subtype, TableBaseNode.this, XMLSourceType.DATAMODEL));
      } else {
        result = Collections.emptySet();
      }
      return result;
    }
  }
}
