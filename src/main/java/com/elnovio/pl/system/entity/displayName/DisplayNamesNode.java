/*
 * XML root element "DisplayNames". Its "Entity" children are parsed as EntityNode objects and
 * exposed under the property name "Entities" through getEntities().
 */
package com.elnovio.pl.system.entity.displayName;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class DisplayNamesNode extends PLXMLNode
{
  public static final XMLChildListDeclaration<EntityNode> ENTITIES = new XMLNodeMetadataBuilder().childList("Entity", EntityNode.class).withPropertyName("Entities").build();

  public List<EntityNode> getEntities()
  {
    return getChildList( ENTITIES );
  }

  public String getDefaultElementName()
  {
    return "DisplayNames";
  }
}
