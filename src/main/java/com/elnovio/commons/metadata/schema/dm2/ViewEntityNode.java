/*
 * Models a viewEntity element. It reads the entity name, primary entity and boolean flags from
 * attributes and holds six child lists of fields. It answers the EntityNodeBase contract as a
 * keyable, non-persistent entity whose table name equals its entity name. Its fields reach the
 * primary entity through getAssociatedEntity, which asks the MetadataLoader singleton by name.
 * During loading, getGeneratorForStage pairs the superclass generator with one of three inner
 * generators: at DELEGATE a root view entity gets a keyable delegate, and at TYPELIST and FIELD a
 * subtype root gets a generated typelist and a subtype column. Each inner generator returns one
 * in-memory XML source or an empty set.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.CompoundMetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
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
 * Defines a view entity in the system.  View entities shadow primary a primary entity allowing a subset of
 * columns to be retrieved when the bean is retrieved.  View entities also allow paths from the primary entity
 * to be returned. View entities can also be exportable, which simply means the SOAP interfaces will be generated.
 * View entities can NOT be stored in the DB.
 */
public class ViewEntityNode extends EntityNodeBase implements GeneratesMetadata {

  /**
   * Plain text describing the element, kept in step with the class comment above.
   */
  public static String getClassDescription() {
    return "Defines a view entity in the system.  View entities shadow primary a primary entity allowing a subset of " +
        "columns to be retrieved when the bean is retrieved.  View entities also allow paths from the primary entity " +
        "to be returned. View entities can also be exportable, which simply means the SOAP interfaces will be " +
        "generated. View entities can NOT be stored in the DB.";
  }

  @Override
  public String getDefaultElementName() {
    return "viewEntity";
  }

  ///////////////ATTRIBUTES////////////////

  static private final XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();
  /**
   * Required; it serves as the entity name and also as the table name.
   */
  static public final XMLAttributeDeclaration<String> ENTITY =
      b.attribute("entity", String.class).required().withDescription("The name of this entity").build();

  /**
   * The primary entity type for this view entity.  The primary entity must be keyable.
   */
  static public final XMLAttributeDeclaration<String> PRIMARY_ENTITY =
      b.attribute("primaryEntity", String.class).required().withDescription("The primary entity type for this view " +
          "entity.  The primary entity must be keyable.").build();

  public String getEntity() {
    return getAttributeValue(ENTITY);
  }

  /**
   * Names the primary entity, which getAssociatedEntity resolves through the metadata loader.
   */
  public String getPrimaryEntity() {
    return getAttributeValue(PRIMARY_ENTITY);
  }

  /**
   * The declared default is true, so an element with no exportable attribute is exportable.
   */
  static public final XMLAttributeDeclaration<Boolean> EXPORTABLE =
      b.attribute("exportable", Boolean.class).withDefault("true").withDescription("exportable [default = true] " +
          "True if the column can be transmitted as part of any SOAP argument or result, in which case only a subset " +
          "of the containing entity will be transmitted. This attribute is ignored if the containing table is not " +
          "also marked exportable. If this field is applied to a foreign key field, then a reference to a Data " +
          "object of the type defined by the referenced table will be created.").build();

  static public final XMLAttributeDeclaration<Boolean> EXTENDABLE =
      b.attribute("extendable", Boolean.class).withDefault("true").withDescription("extendable " +
          "True if this table can be extended by customer extensions; the default value is true.").build();

  static public final XMLAttributeDeclaration<String> DESC =
      b.attribute("desc", String.class).withDescription("Description of the view entity.").build();

  static public final XMLAttributeDeclaration<Boolean> ABSTRACT =
      b.attribute("abstract", Boolean.class).withDefault("false").withDescription("Defines whether this entity can be instantiated." +
          "  True means an entity of this type cannot be instantiated, and its generated code will be abstract.").build();

  /**
   * Super type of this entity
   */
  static public final XMLAttributeDeclaration<String> SUPERTYPE_ENTITY =
      b.attribute("supertypeEntity", String.class).asSubType("nmtoken").withDescription("The entity name of the super type for this entity. This type value is stored in its super-table's \"type\" column.  " +
          "There is no actual table associated with a sub-type, all sub-types of a super-type are stored in the super-type table and resolved to the correct sub-type based on the value of the \"type\" column. " +
          "The \"name\" attribute refers to an existing super-type table. A sub-type  definition has a number of unique properties: " +
          "o To declare this sub-type as an extension to a base sub-type set the \"subtype\" value to be equal to the \"subtype\" value of its base sub-type; \"extends\" is never " +
          "used with sub-types.  A derived sub-type is similar to a derived table, where the dervied sub-type inherits all the objects of its base sub-type. " +
          "o Any columns defined in a sub-type definition must be nullable. " +
          "o NOTE: This attribute should only be defined if this is a sub-type of an existing super-type table.").build();
  /**
   * Defaults to true, so a view entity is final unless it is marked otherwise.
   */
  static public final XMLAttributeDeclaration<Boolean> FINAL =
      b.attribute("final", Boolean.class).withDefault("true").withDescription("Whether or not this entity should be considered final and thus not subclassable. Defaults to true.").build();

  /**
   * @return true if this view entity can be exported via a SOAP interface
   */
  @Override
  public boolean isExportable() {
    // Turns the attribute value into a primitive boolean; with the declared default, a missing
    // attribute reads as true.
    return Boolean.valueOf(getAttributeValue(EXPORTABLE));
  }

  @Override
  public boolean isExtendable() {
    return Boolean.valueOf(getAttributeValue(EXTENDABLE));
  }

  @Override
  public String getDesc() {
    return getAttributeValue(DESC);
  }

  /**
   * View entities can NOT be stored in the DB.
   *
   * @return always false indicating that view entities do not have an associated table
   */
  @Override
  public boolean isPersistent() {
    return false;
  }

  @Override
  public boolean isAbstract() {
    return Boolean.valueOf(getAttributeValue(ABSTRACT));
  }

  @Override
  public String getSuperEntityName() {
    // Null when the attribute is absent, which is what makes isRoot true.
    return getAttributeValue(SUPERTYPE_ENTITY);
  }

  @Override
  public boolean isFinal() {
    return Boolean.valueOf(getAttributeValue(FINAL));
  }

  ///////////////ELEMENTS////////////////

  static public final XMLChildListDeclaration<ViewEntityColumnNode> VIEW_ENTITY_COLUMNS =
      b.childList("viewEntityColumn", ViewEntityColumnNode.class).build();

  /**
   * Each child-list getter returns the children parsed for its declaration;
   * ViewEntityExtensionNode declares the same six lists.
   */
  public List<ViewEntityColumnNode> getViewEntityColumns() {
    return getChildList(VIEW_ENTITY_COLUMNS);
  }

  static public final XMLChildListDeclaration<ViewEntityNameNode> VIEW_ENTITY_NAMES =
      b.childList("viewEntityName", ViewEntityNameNode.class).build();

  public List<ViewEntityNameNode> getViewEntityNames() {
    return getChildList(VIEW_ENTITY_NAMES);
  }

  static public final XMLChildListDeclaration<ViewEntityTypekeyNode> VIEW_ENTITY_TYPEKEYS =
      b.childList("viewEntityTypekey", ViewEntityTypekeyNode.class).build();

  public List<ViewEntityTypekeyNode> getViewEntityTypekeys() {
    return getChildList(VIEW_ENTITY_TYPEKEYS);
  }

  static public final XMLChildListDeclaration<ViewEntityLinkNode> VIEW_ENTITY_LINKS =
      b.childList("viewEntityLink", ViewEntityLinkNode.class).build();

  public List<ViewEntityLinkNode> getViewEntityLinks() {
    return getChildList(VIEW_ENTITY_LINKS);
  }

  static public final XMLChildListDeclaration<ComputedColumnNode> COMPUTEDCOLUMNS =
      b.childList("computedcolumn", ComputedColumnNode.class).build();

  public List<ComputedColumnNode> getComputedcolumns() {
    return getChildList(COMPUTEDCOLUMNS);
  }

  static public final XMLChildListDeclaration<ComputedTypekeyNode> COMPUTEDTYPEKEYS =
      b.childList("computedtypekey", ComputedTypekeyNode.class).build();

  public List<ComputedTypekeyNode> getComputedtypekeys() {
    return getChildList(COMPUTEDTYPEKEYS);
  }

  /**
   * Unlike the lists, fulldescription is a single child element, read through getChildElement.
   */
  static public final XMLChildElementDeclaration<FullDescriptionNode> FULLDESCRIPTION =
      b.childElement("fulldescription", FullDescriptionNode.class).build();

  public FullDescriptionNode getFulldescription() {
    return getChildElement(FULLDESCRIPTION);
  }

  /**
   * Has no declared default, unlike the other boolean attributes here.
   */
  static public final XMLAttributeDeclaration<Boolean> SHOW_RETIRED_BEANS =
      b.attribute("showRetiredBeans", Boolean.class).withDescription("Whether or not to show retired beans in the view " +
          "iff this view implicitly links to another table and those beans are retired").build();

  public Boolean isShowRetiredBeans() {
    return Boolean.valueOf(getAttributeValue(SHOW_RETIRED_BEANS));
  }

  public ViewEntityNode() {
  }

  //EntityTypeBase required interface

  @Override
  public String getEntityName() {
    // Entity name and table name both come from the entity attribute, so changing that attribute
    // changes both.
    return getEntity();
  }

  @Override
  public String getDisplayName() {
    return null;
  }

  @Override
  public String getTableName() {
    return getEntity();
  }

  @Override
  public String getEffDatedBranchType() {
    return null; //view entities can not store their data
  }

  @Override
  public EntityTypeAttributes getEntityType() {
    // Always keyable, which pairs with the keyable delegate added at the DELEGATE stage for root
    // view entities.
    return EntityTypeAttributes.KEYABLE;
  }

  @Override
  public Integer getPriority() {
    return null;
  }

  //defaulted behaviors that aren't relevent for view entities

  @Override
  public boolean isTemporary() {
    return false; //not used for viewEntities
  }

  @Override
  public boolean isLoadable() {
    // The view entity itself is not loadable, while its fields report that they are.
    return false;
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    return false;
  }

  public boolean isRoot() {
    // A view entity with no supertypeEntity attribute is a root; only roots receive the keyable
    // delegate.
    return null == getSuperEntityName();
  }

  @Override
  public MetadataGenerator getGeneratorForStage(final Stage stage) {
    // The superclass generator for the stage is kept, and both it and this node's own generator
    // are passed to CompoundMetadataGenerator.make.
    MetadataGenerator superGen = super.getGeneratorForStage(stage);

    MetadataGenerator thisGen;
    // Each listed stage adds one generator; for example, stage FIELD adds SubtypeColumnGenerator,
    // which only produces output for a subtype root.
    switch (stage) {
      case DELEGATE:
        thisGen = new DelegateGenerator();
        break;
      case TYPELIST:
        thisGen = new SubtypeTypelistGenerator();
        break;
      case FIELD:
        thisGen = new SubtypeColumnGenerator();
        break;
      default:
        // Other stages have no generator of their own, so null is handed to make in its place.
        thisGen = null;
        break;
    }
    return CompoundMetadataGenerator.make(superGen, thisGen);
  }

  public EntityNodeBase getAssociatedEntity() {
    // Looked up by name through the loader singleton on each call, so it reflects whatever entity
    // the loader holds under the primaryEntity value.
    return MetadataLoader.getInstance().getEntity(getPrimaryEntity());
  }

  /**
   * Adds the generated subtype column for a subtype root; other view entities get an empty set.
   */
  private class SubtypeColumnGenerator implements MetadataGenerator {
    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      Iterable<? extends XMLSource> result;
      if (isSubtypeRoot()) {
        TypekeyNode subtype = SubtypeUtil.createColumn(getEntityName());
        // The source is tagged as data model and passes this view entity along with the generated
        // column.
        result = Collections.singleton(new InMemoryXMLSource("Auto-generated subtype column",
            subtype, ViewEntityNode.this, XMLSourceType.DATAMODEL));
      } else {
        // A view entity that is not a subtype root contributes nothing at this stage.
        result = Collections.emptySet();
      }
      return result;
    }
  }

  /**
   * Adds the keyable delegate only for a root view entity; view entities with a supertype get an
   * empty set.
   */
  private class DelegateGenerator implements MetadataGenerator {
    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      Iterable<? extends XMLSource> result;
      if (isRoot()) {
        //only the root view entity gets the keyable delegate
        ImplementsEntityNode implementsEntity = new ImplementsEntityNodeBuilder().withName(InternalEntityType.keyable.getBaseDelegateName()).create();
        result = Collections.singleton(new InMemoryXMLSource("Auto-generated keyable delegate for ViewEntity",
            implementsEntity, ViewEntityNode.this, XMLSourceType.DATAMODEL));
      } else {
        result = Collections.emptySet();
      }
      return result;
    }
  }

  /**
   * Adds the generated subtype typelist for a subtype root, built from this node, its Java class
   * name and the loader.
   */
  private class SubtypeTypelistGenerator implements MetadataGenerator {
    @Override
    public Iterable<? extends XMLSource> generate(EntityLoader entityLoader) {
      Iterable<? extends XMLSource> result;
      if (isSubtypeRoot()) {
        TypelistNode typelist = SubtypeUtil.createTypelist(ViewEntityNode.this, getJavaClassName(), entityLoader);
        // Unlike the column and delegate sources, this one passes no view entity and is typed
        // TYPELIST, carrying the customer-extension flag instead.
        result = Collections.singleton(new InMemoryXMLSource("Auto-generated subtype typelist",
            typelist, XMLSourceType.TYPELIST, isCustomerExtension()));
      } else {
        result = Collections.emptySet();
      }
      return result;
    }
  }
}
