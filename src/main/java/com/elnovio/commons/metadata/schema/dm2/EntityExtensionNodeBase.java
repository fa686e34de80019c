/*
 * Declares the XML shape of an entity extension node: one string attribute, many repeatable child
 * element lists and one single child element. Each declaration is built once in the static
 * initializer from one shared builder and kept in a static final field. Each getter passes its
 * declaration to the inherited getAttributeValue, getChildList or getChildElement to read the
 * node's content. getFieldOverrides merges the six override lists into one list, and nothing in
 * this class writes node state.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * Base for entity extension nodes. It declares the attributes and child element names they may
 * contain.
 */
public abstract class EntityExtensionNodeBase extends ExtensionNodeBase {
  /**
   * No XSD description is given at this level.
   */
  public static String getClassDescription() {
    return null;
  }

  /**
   * Per its own description, this is deprecated in favour of entityName.
   */
  public static final XMLAttributeDeclaration<String> TABLE;
  /**
   * Each child list declaration below pairs an element name with the node class its elements
   * become, and the getters hand these declarations back to getChildList to fetch the matching
   * children.
   */
  public static final XMLChildListDeclaration<ColumnNode> COLUMNS;
  public static final XMLChildListDeclaration<TypekeyNode> TYPEKEYS;
  public static final XMLChildListDeclaration<ForeignKeyNode> FOREIGNKEYS;
  public static final XMLChildListDeclaration<EdgeForeignKeyNode> EDGEFOREIGNKEYS;
  public static final XMLChildListDeclaration<DependentFieldsNode> DEPENDENTFIELDSS;
  public static final XMLChildListDeclaration<ArrayNode> ARRAYS;
  public static final XMLChildListDeclaration<IndexNode> INDEXS;
  public static final XMLChildListDeclaration<RemoveIndexNode> REMOVE_INDEXS;
  public static final XMLChildListDeclaration<ComponentRefNode> COMPONENTREFS;
  public static final XMLChildListDeclaration<OneToOneNode> ONETOONES;
  public static final XMLChildListDeclaration<ColumnOverrideNode> COLUMN_OVERRIDES;
  public static final XMLChildListDeclaration<TypekeyOverrideNode> TYPEKEY_OVERRIDES;
  public static final XMLChildListDeclaration<ArrayOverrideNode> ARRAY_OVERRIDES;
  public static final XMLChildListDeclaration<ForeignKeyOverrideNode> FOREIGNKEY_OVERRIDES;
  public static final XMLChildListDeclaration<OneToOneOverrideNode> ONETOONE_OVERRIDES;
  public static final XMLChildListDeclaration<EdgeForeignKeyOverrideNode> EDGEFOREIGNKEY_OVERRIDES;
  public static final XMLChildListDeclaration<ImplementsEntityNode> IMPLEMENTS_ENTITIES;
  public static final XMLChildListDeclaration<ImplementsInterfaceNode> IMPLEMENTS_INTERFACES;

  public static final XMLChildElementDeclaration<EventsNode> EVENTS;

  static {
    // Each declaration registers its XML element name with this builder, and these strings are the
    // element names expected in the source.
    XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();
    // The table attribute is typed String, restricted to the XSD nmtoken subtype, and carries its
    // deprecation text as its description.
    TABLE = builder.attribute("table", String.class).asSubType("nmtoken").withDescription("Deprecated.  Please use the entityName field instead.").build();
    COLUMNS = builder.childList("column", ColumnNode.class).build();
    TYPEKEYS = builder.childList("typekey", TypekeyNode.class).build();
    FOREIGNKEYS = builder.childList("foreignkey", ForeignKeyNode.class).build();
    // This matches EdgeForeignKeyNode's default element name "edgeForeignKey".
    EDGEFOREIGNKEYS = builder.childList("edgeForeignKey", EdgeForeignKeyNode.class).build();
    DEPENDENTFIELDSS = builder.childList("dependentfields", DependentFieldsNode.class).build();
    ARRAYS = builder.childList("array", ArrayNode.class).build();
    INDEXS = builder.childList("index", IndexNode.class).build();
    // The element names do not follow one style: remove-index is hyphenated while
    // edgeForeignKey-override mixes camel case and a hyphen, so none can be derived from its field
    // name.
    REMOVE_INDEXS = builder.childList("remove-index", RemoveIndexNode.class).build();
    COMPONENTREFS = builder.childList("componentref", ComponentRefNode.class).build();
    ONETOONES = builder.childList("onetoone", OneToOneNode.class).build();
    // The six override lists declared from here are the ones getFieldOverrides joins. They are
    // added to a List<FieldOverrideNodeBase>, so each node class must be a FieldOverrideNodeBase
    // subtype for that method to compile.
    COLUMN_OVERRIDES = builder.childList("column-override", ColumnOverrideNode.class).build();
    TYPEKEY_OVERRIDES = builder.childList("typekey-override", TypekeyOverrideNode.class).build();
    ARRAY_OVERRIDES = builder.childList("array-override", ArrayOverrideNode.class).build();
    FOREIGNKEY_OVERRIDES = builder.childList("foreignkey-override", ForeignKeyOverrideNode.class).build();
    ONETOONE_OVERRIDES = builder.childList("onetoone-override", OneToOneOverrideNode.class).build();
    EDGEFOREIGNKEY_OVERRIDES = builder.childList("edgeForeignKey-override", EdgeForeignKeyOverrideNode.class).build();
    // The same element name is used by EdgeForeignKeyNode's own implementsEntity children.
    IMPLEMENTS_ENTITIES = builder.childList("implementsEntity", ImplementsEntityNode.class).build();
    IMPLEMENTS_INTERFACES = builder.childList("implementsInterface", ImplementsInterfaceNode.class).build();
    // This is a single child element, unlike the lists above, and it is read through
    // getChildElement.
    EVENTS = builder.childElement("Events", EventsNode.class).build();
  }

  public String getTable() {
    return getAttributeValue(TABLE);
  }

  public List<ColumnNode> getColumns() {
    // Like every list getter here, this passes the static declaration to the inherited
    // getChildList, so the element name and node type come from the static initializer, not from
    // this method.
    return getChildList(COLUMNS);
  }

  public List<TypekeyNode> getTypekeys() {
    return getChildList(TYPEKEYS);
  }

  public List<ForeignKeyNode> getForeignkeys() {
    return getChildList(FOREIGNKEYS);
  }

  /**
   * Each returned node generates its own join entity, indexes and array through its stage
   * generators.
   */
  public List<EdgeForeignKeyNode> getEdgeForeignKeys() {
    return getChildList(EDGEFOREIGNKEYS);
  }

  public List<DependentFieldsNode> getDependentfieldss() {
    return getChildList(DEPENDENTFIELDSS);
  }

  public List<ArrayNode> getArrays() {
    return getChildList(ARRAYS);
  }

  public List<IndexNode> getIndexs() {
    return getChildList(INDEXS);
  }

  public List<ComponentRefNode> getComponentrefs() {
    return getChildList(COMPONENTREFS);
  }

  public List<ColumnOverrideNode> getColumnOverrides() {
    return getChildList(COLUMN_OVERRIDES);
  }

  public List<TypekeyOverrideNode> getTypekeyOverrides() {
    return getChildList(TYPEKEY_OVERRIDES);
  }

  public List<ArrayOverrideNode> getArrayOverrides() {
    return getChildList(ARRAY_OVERRIDES);
  }

  public List<ForeignKeyOverrideNode> getForeignKeyOverrides() {
    return getChildList(FOREIGNKEY_OVERRIDES);
  }

  public List<OneToOneOverrideNode> getOneToOneOverrides() {
    return getChildList(ONETOONE_OVERRIDES);
  }

  public List<FieldOverrideNodeBase> getFieldOverrides() {
    // Copying into a new ArrayList lets the merged result grow through addAll without changing the
    // list that getColumnOverrides returned.
    List<FieldOverrideNodeBase> all = new java.util.ArrayList<FieldOverrideNodeBase>(getColumnOverrides());
    // The order is fixed: column, typekey, array, foreign key, one-to-one, then edge foreign key
    // overrides. For example, two column overrides and one array override give a list of three
    // with the array override last.
    all.addAll(getTypekeyOverrides()); all.addAll(getArrayOverrides()); all.addAll(getForeignKeyOverrides());
    // Edge foreign key overrides have no named getter here, so they are read straight from their
    // declaration.
    all.addAll(getOneToOneOverrides()); all.addAll(getChildList(EDGEFOREIGNKEY_OVERRIDES));
    return all;
  }

  public EventsNode getEvents() {
    // Returns a single EventsNode rather than a list, because Events was declared with
    // childElement and not childList.
    return getChildElement(EVENTS);
  }

}
