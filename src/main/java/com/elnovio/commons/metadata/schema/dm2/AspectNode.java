/*
 * Represents a named aspect inside an entity, grouping column, typekey and foreign key children.
 * Each list is read through its own child declaration, and getFields returns every field child
 * together. The Java class name is derived from the parent entity's name.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class AspectNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().asSubType("nmtoken").build();
  public static final XMLAttributeDeclaration<String> DESC = XMLNodeMetadataBuilder.attribute("desc", String.class).build();
  public static final XMLChildListDeclaration<ColumnNode> COLUMNS = XMLNodeMetadataBuilder.childList("column", ColumnNode.class).build();
  public static final XMLChildListDeclaration<TypekeyNode> TYPEKEYS = XMLNodeMetadataBuilder.childList("typekey", TypekeyNode.class).build();
  public static final XMLChildListDeclaration<ForeignKeyNode> FOREIGNKEYS = XMLNodeMetadataBuilder.childList("foreignkey", ForeignKeyNode.class).build();

  public static String getClassDescription() {
    return null;
  }


  @Override
  public String getDefaultElementName() {
    return "aspect";
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public String getDesc() {
    return getAttributeValue(DESC);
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

  public List<FieldNodeBase> getFields() {
    // Collects children by the shared FieldNodeBase type, so columns, typekeys and foreign keys
    // come back in one list.
    return getChildList(FieldNodeBase.class);
  }

  public String getJavaClassName() {
    // The parent's Java class name, the aspect name and "Aspect" are joined with no separator. For
    // example, class C with aspect Audit gives CAuditAspect.
    return getParent().getJavaClassName() + getName() + "Aspect";
  }

  @Override
  public EntityNodeBase getParent() {
    return (EntityNodeBase) super.getParent();
  }
}
