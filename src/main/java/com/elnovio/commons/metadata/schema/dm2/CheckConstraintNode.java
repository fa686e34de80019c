/*
 * XML node for a "checkconstraint" element inside an entity. It holds an SQL predicate written in
 * the positive, an optional staging-table predicate, a flag saying whether the main predicate
 * applies to the staging table unchanged, and a description. getClassDescription supplies the
 * rules for these attributes as text.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class CheckConstraintNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> PREDICATE =
    XMLNodeMetadataBuilder.attribute("predicate", String.class).
      build();

  /**
   * Defaults to "true". A loadable table's predicate is therefore treated as usable on the staging
   * table unless this attribute is set to false.
   */
  public static final XMLAttributeDeclaration<Boolean> APPLICABLETOSTAGINGTABLE =
    XMLNodeMetadataBuilder.attribute("applicabletostagingtable", Boolean.class).
      withDefault(  "true" ).
      build();

  public static final XMLAttributeDeclaration<String> DESC =
    XMLNodeMetadataBuilder.attribute("desc", String.class).
      withDescription( "Description of this constraint." ).
      build();

  /**
   * Per the class description, this predicate is used in load validation when the main predicate
   * cannot be applied to the staging table, and unlike the main predicate it may reference tables.
   */
  public static final XMLAttributeDeclaration<String> STAGINGTABLEPREDICATE =
    XMLNodeMetadataBuilder.attribute("stagingtablepredicate", String.class).
      build();

  public static String getClassDescription() {
    // This text documents the element. It states that the main predicate has no joins or
    // subqueries and that the negative check is derived from it by the database layer.
    return "Value of predicate attribute must be a legal sql expression that does not contain any table references. " +
           "NOTE: This means no joins and no subqueries! The value of the predicate attribute (and the stagingtablepredicate, if applicable) must be expressed in the positive.  (The database layer will translate into the negative consistency check.) " +
           "If table is loadable, then value of applicabletostagingtable signifies whether or not the check constraint can be applied unchanged to the staging table.  applicabletostagingtable should have a value of false (just to be safe) if the value of stagingtablepredicate is non-null. " +
           "If table is loadable, but the predicate cannot be directly applied to the staging table, then the value of the stagingtablepredicate, if supplied, will be used in the load validation.  " +
           "Unlike the predicate attribute, the stagingtablepredicate may contain table references. (Check constraint cannot be applied unchanged to the staging table if references a column which is not importable, etc.)";
  }

  public String getDefaultElementName() {
    return "checkconstraint";
  }

  /**
   * The predicate of the check constraint, a sql expression expressed in the positive.
   */
  public String getPredicate() {
    return getAttributeValue( PREDICATE );
  }

  /**
   * <em>OPTIONAL</em> Whether the check constraint predicate can be applied unchanged to the staging table. Default value: "true"
   */
  public boolean isApplicableToStagingTable() {
    // A missing attribute takes its default of "true". Any value other than "true", ignoring case,
    // reads as false.
    return Boolean.valueOf( getAttributeValue( APPLICABLETOSTAGINGTABLE ) );
  }

  /**
   * <em>OPTIONAL</em> Description of the check constraint.
   */
  public String getDesc() {
    return getAttributeValue( DESC );
  }

  /**
   * <em>OPTIONAL</em> Predicate to use for the staging table when the constraint predicate cannot be applied to it directly.
  */
  public String getStagingTablePredicate() {
    return getAttributeValue( STAGINGTABLEPREDICATE );
  }
  
  @Override
  public EntityNodeBase getParent() {
    // Narrows the parent type. The element is expected only inside an entity, and any other parent
    // would fail this cast.
    return (EntityNodeBase) super.getParent();
  }


}
