/*
 * Maps a "component" XML element to an entity definition. It reads a required name and the child
 * lists of columns, typekeys, foreign keys and annotation definitions, plus an optional full
 * description. The entity type is fixed as COMPONENT, and most entity flags and metadata are
 * constant values rather than attributes. ComponentRefNode looks a component up by this name and
 * copies its declared fields into the entity that refers to it.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class ComponentNode extends EntityNodeBase {

  @Override
  public String getDefaultElementName() {
    return "component";
  }

  public static String getClassDescription() {
    return null;
  }

  /**
   * Required, and limited to an nmtoken; getEntityName and getTableName both return this value,
   * and ComponentRefNode's REF attribute is matched against it.
   */
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class)
      .required()
      .asSubType("nmtoken")
      .build();

  /**
   * Each child list is keyed by its element name, so a component body can repeat "column",
   * "typekey", "foreignkey" and "annotationdef" elements, and each getter returns all elements of
   * that kind.
   */
  public static final XMLChildListDeclaration<ColumnNode> COLUMNS = XMLNodeMetadataBuilder.childList("column", ColumnNode.class).build();

  public static final XMLChildListDeclaration<TypekeyNode> TYPEKEYS = XMLNodeMetadataBuilder.childList("typekey", TypekeyNode.class).build();

  public static final XMLChildListDeclaration<ForeignKeyNode> FOREIGNKEYS = XMLNodeMetadataBuilder.childList("foreignkey", ForeignKeyNode.class).build();

  public static final XMLChildListDeclaration<AnnotationDefNode> ANNOTATIONDEFS = XMLNodeMetadataBuilder.childList("annotationdef", AnnotationDefNode.class).build();

  public static final XMLChildElementDeclaration<FullDescriptionNode> FULLDESCRIPTION = XMLNodeMetadataBuilder.childElement("fulldescription", FullDescriptionNode.class).build();

  public String getName() {
    return getAttributeValue(NAME);
  }

  public List<ColumnNode> getColumns() {
    return getChildList(COLUMNS);
  }

  public List<TypekeyNode> getTypekeys() {
    return getChildList(TYPEKEYS);
  }

  public List<ForeignKeyNode> getForeignkeys() {
    return getChildList(FOREIGNKEYS);
  }

  public List<AnnotationDefNode> getAnnotationdefs() {
    return getChildList(ANNOTATIONDEFS);
  }

  public FullDescriptionNode getFulldescription() {
    return getChildElement(FULLDESCRIPTION);
  }

  /**
   * This is the only place the node identifies itself as a component rather than another kind of
   * entity.
   */
  @Override
  public EntityTypeAttributes getEntityType() {
    return EntityTypeAttributes.COMPONENT;
  }

  /**
   * The node has no description, display name, branch type, priority or supertype; each of these
   * getters returns null.
   */
  @Override
  protected String getDesc() {
    return null;
  }

  @Override
  public String getDisplayName() {
    return null;
  }

  @Override
  public String getEffDatedBranchType() {
    return null;
  }

  @Override
  public String getEntityName() {
    return getName();
  }

  @Override
  public Integer getPriority() {
    return null;
  }

  @Override
  public String getSuperEntityName() {
    return null;
  }

  /**
   * There is no separate table-name attribute, so the table name is the same as the entity name.
   */
  @Override
  public String getTableName() {
    return getName();
  }

  @Override
  public boolean isAbstract() {
    return false;
  }

  /**
   * Together with isAbstract false and isFinal true, this makes a component a concrete type that
   * can be neither extended nor subclassed.
   */
  @Override
  public boolean isExtendable() {
    return false;
  }

  @Override
  public boolean isFinal() {
    return true;
  }

  /**
   * Reported as non-persistent, not exportable, not temporary and not loadable; its fields take
   * effect through the copies that ComponentRefNode's generator adds to the referring entity.
   */
  @Override
  public boolean isPersistent() {
    return false;
  }

  @Override
  public boolean isExportable() {
    return false;
  }

  @Override
  public boolean isTemporary() {
    return false;
  }

  @Override
  public boolean isLoadable() {
    return false;
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    return false;
  }
}
