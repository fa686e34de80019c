/*
 * Declares the child elements shared by entity extension elements, on top of ExtensionNodeBase's
 * entityName and description. An extension may add columns, keys, arrays, indexes, one-to-one
 * links, overrides, implemented entities and interfaces, events, search fields and monetary
 * amounts. Each list is built with the explicit constructor instead of the childList helper,
 * passing 0 as minimum and -1 as maximum, so each child kind may appear any number of times,
 * including none.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;

/**
 * Abstract, so a concrete subclass such as ExternalExtensionNode supplies the XML element name.
 */
public abstract class EntityExtensionNodeBase extends ExtensionNodeBase {
  public static XmlChildListDeclaration<ScalarColumnNode> COLUMNS =
      new XmlChildListDeclaration<>(ScalarColumnNode.class, 0, -1/*unbounded*/, null, null);
  public static XmlChildListDeclaration<TypekeyNode> TYPEKEYS =
      new XmlChildListDeclaration<>(TypekeyNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<ForeignKeyNode> FOREIGNKEYS =
      new XmlChildListDeclaration<>(ForeignKeyNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<EdgeForeignKeyNode> EDGEFOREIGNKEYS =
      new XmlChildListDeclaration<>(EdgeForeignKeyNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<ArrayNode> ARRAYS =
      new XmlChildListDeclaration<>(ArrayNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<IndexNode> INDEXS =
      new XmlChildListDeclaration<>(IndexNode.class, 0, -1, null, null);

  // Unlike INDEXS above, these entries name indexes to be removed from this table.
  public static XmlChildListDeclaration<RemoveIndexNode> REMOVE_INDEXS =
          new XmlChildListDeclaration<>(RemoveIndexNode.class, 0, -1, null, null);
  /**
   * Every list from here on follows the same 0 to -1 pattern as COLUMNS, so adding a new child
   * kind needs only another declaration of this shape.
   */
  public static XmlChildListDeclaration<OneToOneNode> ONETOONES =
          new XmlChildListDeclaration<>(OneToOneNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<ScalarColumnOverrideNode> COLUMN_OVERRIDES =
          new XmlChildListDeclaration<>(ScalarColumnOverrideNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<TypekeyOverrideNode> TYPEKEY_OVERRIDES =
          new XmlChildListDeclaration<>(TypekeyOverrideNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<ArrayOverrideNode> ARRAY_OVERRIDES =
          new XmlChildListDeclaration<>(ArrayOverrideNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<ForeignKeyOverrideNode> FOREIGNKEY_OVERRIDES =
          new XmlChildListDeclaration<>(ForeignKeyOverrideNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<OneToOneOverrideNode> ONETOONE_OVERRIDES =
          new XmlChildListDeclaration<>(OneToOneOverrideNode.class, 0, -1, null, null);
  /**
   * Lets an extension change an edgeForeignKey's archiving flags; it uses
   * EdgeForeignKeyOverrideNode, not EdgeForeignKeyNode, so only the two override attributes apply.
   */
  public static XmlChildListDeclaration<EdgeForeignKeyOverrideNode> EDGE_FOREIGN_KEY_OVERRIDES =
      new XmlChildListDeclaration<>(EdgeForeignKeyOverrideNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<ImplementsEntityNode> IMPLEMENTS_ENTITIES =
          new XmlChildListDeclaration<>(ImplementsEntityNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<ImplementsInterfaceNode> IMPLEMENTS_INTERFACES =
          new XmlChildListDeclaration<>(ImplementsInterfaceNode.class, 0, -1, null, null);
  /**
   * A single child element rather than a list, built with false as its second argument, whereas
   * EntityNode gets its EVENTS declaration from the childElement helper.
   */
  public static XmlChildElementDeclaration<EventsNode> EVENTS =
          new XmlChildElementDeclaration<>(EventsNode.class, false, null, null);
  public static XmlChildListDeclaration<SearchColumnNode> SEARCH_COLUMNS =
      new XmlChildListDeclaration<>(SearchColumnNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<SearchTypekeyNode> SEARCH_TYPEKEYS =
      new XmlChildListDeclaration<>(SearchTypekeyNode.class, 0, -1, null, null);
  public static XmlChildListDeclaration<MonetaryAmountNode> MONETARYAMOUNTS =
          new XmlChildListDeclaration<>(MonetaryAmountNode.class, 0, -1, null, null);

}
