/*
 * Reads a "dependentfields" element holding three independent child lists: dependent keys, plain
 * columns and typekeys. The lists are declared once in a static block through a shared builder and
 * returned by one getter each.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class DependentFieldsNode extends PLXMLNode {
  public static final XMLChildListDeclaration<DependentKeyNode> DEPENDENTKEYS;
  public static final XMLChildListDeclaration<ColumnNode> COLUMNS;
  public static final XMLChildListDeclaration<TypekeyNode> TYPEKEYS;
  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();
    // Each dependent key names a typekey that the fields depend on. Per the description, the
    // typekey lives on the same object or on one reached through a foreign key.
    DEPENDENTKEYS = b.childList("dependentkey", DependentKeyNode.class).withDescription("Every set of dependent fields is dependent on one or more typekeys that exist either on the same object or on an object linked to from a foreign key").build();
    // Only plain columns and typekeys are declared as children, so foreign keys and arrays cannot
    // appear as dependent fields.
    COLUMNS = b.childList("column", ColumnNode.class).withDescription("Dependent fields can only me normal columns (e.g. varchar, bit, integer) or typekeys; no foreign keys or arrays").build();
    TYPEKEYS = b.childList("typekey", TypekeyNode.class).build();
  }

  @Override
  public String getDefaultElementName() {
    return "dependentfields";
  }

  public static String getClassDescription() {
      // The description text is returned verbatim, including its separator characters.
      return "=======================================================================  ============================================================================ DEPENDANTFIELDS ============================================================================ Referred to by: TABLE, EXTENSIONS";
  }

  public List<DependentKeyNode> getDependentKeys() {
    return getChildList(DEPENDENTKEYS);
  }

  public List<ColumnNode> getColumns() {
    return getChildList(COLUMNS);
  }

  public List<TypekeyNode> getTypekeys() {
    return getChildList(TYPEKEYS);
  }
}
