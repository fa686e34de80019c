/*
 * Reads a "dependentkey" element: one required typekey attribute plus any number of include
 * children, declared through a static builder and exposed by two getters.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class DependentKeyNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> TYPEKEY;
  public static final XMLChildListDeclaration<IncludeNode> INCLUDES;
  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();
    // The typekey attribute is required. The include list has no such rule and may be empty.
    TYPEKEY = b.attribute("typekey", String.class).required().build();
    INCLUDES = b.childList("include", IncludeNode.class).build();
  }

  @Override
  public String getDefaultElementName() {
    return "dependentkey";
  }

  public static String getClassDescription() {
    // No class description is provided.
    return null;
  }


  public String getTypekey() {
    return getAttributeValue(TYPEKEY);
  }

  public List<IncludeNode> getIncludes() {
    return getChildList(INCLUDES);
  }
}
