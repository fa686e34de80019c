/*
 * Describes the delegate element, which reuses the entity base attributes and adds a required
 * name, a minimum implementing type, and an extendable flag. Its children are repeatable lists of
 * columns, typekeys, foreign keys, indexes, ordering rules, implemented entities, monetary amounts
 * and check builders, plus one optional full description. A setter-scriptability attribute is also
 * declared without a default.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "delegate")
public class DelegateNode extends EntityNodeBase {
  /**
   * name is required and must be a single nmtoken.
   */
  public static final XmlAttributeDeclaration<String> NAME = XmlNodeMetadataBuilder.attribute("name", String.class).required().asSubType("nmtoken").build();
  /**
   * The default string nonkeyable must match an InternalEntityType constant name, since the
   * attribute is typed by that enum.
   */
  public static final XmlAttributeDeclaration<InternalEntityType> REQUIRES_TYPE = XmlNodeMetadataBuilder.attribute("requiresType", InternalEntityType.class)
      .withDefault("nonkeyable")
      .withDescription("The minimum entity type required of implementing entities. The default is \"nonkeyable\", which effectively" +
          " means there is no minimum type required of implementing " +
          "entities.").
      build();

  /**
   * Is this delegate extendable? Defaults to false.
   */
  public static final XmlAttributeDeclaration<Boolean> EXTENDABLE = XmlNodeMetadataBuilder.attribute("extendable", Boolean.class).withDefault("false").build();

  /**
   * Each of these child declarations is a list, so a delegate may carry several of each element,
   * while the full description is a single optional child.
   */
  public static final XmlChildListDeclaration<ScalarColumnNode> COLUMNS = new XmlChildListDeclaration<ScalarColumnNode>(ScalarColumnNode.class, 0, -1, null, null);
  public static final XmlChildListDeclaration<TypekeyNode> TYPEKEYS = new XmlChildListDeclaration<TypekeyNode>(TypekeyNode.class, 0, -1, null, null);
  public static final XmlChildListDeclaration<ForeignKeyNode> FOREIGNKEYS = new XmlChildListDeclaration<ForeignKeyNode>(ForeignKeyNode.class, 0, -1, null, null);
  public static final XmlChildListDeclaration<IndexNode> INDEXS = new XmlChildListDeclaration<IndexNode>(IndexNode.class, 0, -1, null, null);
  public static final XmlChildListDeclaration<DateTimeOrderingNode> DATETIMEORDERINGS = new XmlChildListDeclaration<DateTimeOrderingNode>(DateTimeOrderingNode.class, 0, -1, null, null);
  public static final XmlChildElementDeclaration<FullDescriptionNode> FULLDESCRIPTION = new XmlChildElementDeclaration<FullDescriptionNode>(FullDescriptionNode.class, false, null, null);
  public static final XmlChildListDeclaration<ImplementsEntityNode> IMPLEMENTS_ENTITIES = new XmlChildListDeclaration<ImplementsEntityNode>(ImplementsEntityNode.class, 0, -1, null, null);
  public static final XmlChildListDeclaration<MonetaryAmountNode> MONETARYAMOUNT = new XmlChildListDeclaration<MonetaryAmountNode>(MonetaryAmountNode.class, 0, -1, null, null);
  public static final XmlChildListDeclaration<DBCheckBuilderNode> DBCHECKBUILDER = new XmlChildListDeclaration<DBCheckBuilderNode>(DBCheckBuilderNode.class, 0, -1, null, null);

  /**
   * No default is declared here, unlike ArrayNode, where setterScriptability defaults to all.
   */
  public static final XmlAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY = XmlNodeMetadataBuilder.attribute("setterScriptability", ScriptabilityType.class)
      .withDescription("setterScriptabilty If set to HIDDEN then the constructor for this entity will be hidden.").build();
}
