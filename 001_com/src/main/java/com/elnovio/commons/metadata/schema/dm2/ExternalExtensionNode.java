/*
 * Models an external "extension" element that may carry an "Internalonlyfields" child.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ExternalExtensionNode extends EntityExtensionNodeBase
{
   public static final XMLChildElementDeclaration<InternalOnlyFieldsNode> INTERNALONLYFIELDS = XMLNodeMetadataBuilder
         .childElement("Internalonlyfields",
         InternalOnlyFieldsNode.class).build();

   @Override
   public String getDefaultElementName()
   {
      return "extension";
   }

   public InternalOnlyFieldsNode getInternalonlyfields()
   {
      return getChildElement(INTERNALONLYFIELDS);
   }

   /**
    * Satisfies the abstract contract but supplies no Java class name.
    */
   public String getJavaClassName()
   {
      return null;
   }
}
