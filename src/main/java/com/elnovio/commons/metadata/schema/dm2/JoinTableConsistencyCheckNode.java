/*
 * Models a "jointableconsistencycheck" element: a required jointable name, a
 * runafterpopulatingsourcetables flag that defaults to true, and one or more matchingcolumn
 * children. The getters return the join table name as written, the flag parsed from its string
 * form, and the matching columns through the child-list declaration. The declared descriptions
 * explain what each part means to the loader.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class JoinTableConsistencyCheckNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> JOINTABLE = new XMLNodeMetadataBuilder()
      .attribute("jointable", String.class).required().asSubType("nmtoken").build();

  public static final XMLAttributeDeclaration<Boolean> RUNAFTERPOPULATINGSOURCETABLES = new XMLNodeMetadataBuilder()
      .attribute("runafterpopulatingsourcetables", Boolean.class).withDefault("true")
      .withDescription("runafterpopulatingsourcetables (optional, default=\"true\") "
          + "Value determines whether or not the consistency check gets run by the loader "
          + "after populating the source tables. Hand-coded consistency checks "
          + "are too complex to programatically transform into loader validations, "
          + "so we end up running almost all of them after populating the source "
          + "tables.  However, some checks do not need to be run then, so this attribute "
          + "can be used to notify the loader of that.").build();

  /**
   * atLeastOne means a check must name at least one matching column for the element to be valid.
   */
  public static final XMLChildListDeclaration<MatchingColumnNode> MATCHINGCOLUMNS = new XMLNodeMetadataBuilder()
      .childList("matchingcolumn", MatchingColumnNode.class).atLeastOne().build();

  public static String getClassDescription() {
    return "A consistency check that verifies the contents of a table with multiple foreign keys"
        + " against the contents of a specified join table. "
        + "Take join table AB, with foreign keys AID to table A and BID to table B and another table ASDF "
        + "which also contains foreign keys to both tables A and B.  In this case, we often want to ensure that "
        + "for every row in ASDF with non-null values for both of the foreign keys of interest, there is a "
        + "matching row in the join table (AB). "
        + "NOTE: This property has to be declared as it cannot be safely derived.  (The premise is not always true, "
        + "sometimes because the table may have multiple foreign keys to the same table and sometimes because "
        + "the semantics are different. (A row may include both a group and a user but the user is not "
        + "required to be a member of that group.)";
  }

  public String getDefaultElementName() {
    return "jointableconsistencycheck";
  }

  /**
   * Returns the join table's name exactly as written; turning it into an entity is left to
   * callers.
   */
  public String getJoinTable() {
    return getAttributeValue(JOINTABLE);
  }

  public boolean isRunAfterPopulatingSourceTables() {
    // Boolean.valueOf reads only a case-insensitive "true" as true. An explicit "yes" or "1"
    // therefore gives false, meaning the check is reported as not run after the source tables are
    // populated.
    return Boolean.valueOf(getAttributeValue(RUNAFTERPOPULATINGSOURCETABLES));
  }

  /**
   * Returns the matchingcolumn children as the INTERNAL child-list declaration yields them,
   * without sorting, unlike IndexNode.getColumns.
   */
  public List<MatchingColumnNode> getMatchingColumns() {
    return getChildList(MATCHINGCOLUMNS);
  }
}
