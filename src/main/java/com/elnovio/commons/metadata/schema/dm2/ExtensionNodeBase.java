/*
 * Base for extension elements. It declares a required "entityName" attribute, which is typed as an
 * nmtoken, and an optional "Description" child. Subclasses decide the Java class name.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public abstract class ExtensionNodeBase extends PLXMLNode
{
   public static final XMLAttributeDeclaration<String> ENTITY_NAME;
   public static final XMLChildElementDeclaration<DescriptionNode> DESCRIPTION;

   static
   {
      new XMLNodeMetadataBuilder();
      // Read back by getEntityName, which EventsNode uses when its parent is an extension.
      ENTITY_NAME = XMLNodeMetadataBuilder.attribute("entityName", String.class)
            .required().asSubType("nmtoken").withDescription(
                  "NOTE:  This will become required in argo").build();
      DESCRIPTION = XMLNodeMetadataBuilder.childElement("Description",
            DescriptionNode.class).build();
   }

   public String getEntityName()
   {
      return getAttributeValue(ENTITY_NAME);
   }

   public String getDescription()
   {
      DescriptionNode descNode = getChildElement(DESCRIPTION);
      // Null when the element has no Description child; otherwise the child's text.
      return descNode == null ? null : descNode.getText();
   }

   public abstract String getJavaClassName();
}
