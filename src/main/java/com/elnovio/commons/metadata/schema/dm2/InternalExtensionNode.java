/*
 * Models an "internalExtension" element, an EntityExtensionNodeBase variant that declares four
 * child lists: dbcheckbuilder, checkconstraint, jointableconsistencycheck and
 * customconsistencycheck entries. Only the dbcheckbuilder list has a typed getter here; the other
 * three are reachable through getChildList with their public constants.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class InternalExtensionNode extends EntityExtensionNodeBase {

  public static final XMLChildListDeclaration<DBCheckBuilderNode> DBCHECKBUILDERS = new XMLNodeMetadataBuilder()
      .childList("dbcheckbuilder", DBCheckBuilderNode.class).build();

  public static final XMLChildListDeclaration<CheckConstraintNode> CHECKCONSTRAINTS = new XMLNodeMetadataBuilder()
      .childList("checkconstraint", CheckConstraintNode.class)
      .withDescription("Predicate that could be applied as a check constraint. (No references to any other tables.) "
          + "Each check constraint will translate into a consistency check as we do not currently enforce check "
          + "constraints in the database.")
      .build();

  public static final XMLChildListDeclaration<JoinTableConsistencyCheckNode> JOINTABLECONSISTENCYCHECKS = new XMLNodeMetadataBuilder()
      .childList("jointableconsistencycheck", JoinTableConsistencyCheckNode.class).build();

  public static final XMLChildListDeclaration<CustomConsistencyCheckNode> CUSTOMCONSISTENCYCHECKS = new XMLNodeMetadataBuilder()
      .childList("customconsistencycheck", CustomConsistencyCheckNode.class).build();

  public String getDefaultElementName() {
    return "internalExtension";
  }

  public List<DBCheckBuilderNode> getDbcheckbuilders() {
    return getChildList(DBCHECKBUILDERS);
  }

  /**
   * Returns null for this element, so callers that derive a Java class name must handle null.
   */
  public String getJavaClassName() {
    return null;
  }
}
