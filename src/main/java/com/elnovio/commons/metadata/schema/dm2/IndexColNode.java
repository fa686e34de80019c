/*
 * Models one "indexcol" entry of an index: the column name, its 1-based position within the key,
 * and the sort direction. The getters read attribute strings and convert them. equals and hashCode
 * compare these three converted values instead of node identity, so two separately parsed entries
 * with the same name, position and direction are equal and hash alike.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class IndexColNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> NAME = new XMLNodeMetadataBuilder()
      .attribute("name", String.class).required().asSubType("nmtoken")
      .withDescription("name - required, name of index")
      .build();

  public static final XMLAttributeDeclaration<Integer> KEYPOSITION =
      new XMLNodeMetadataBuilder().attribute("keyposition", Integer.class).required()
                    .withDescription("keyposition - required, 1-based position of column within the key").build();
  public static final XMLAttributeDeclaration<Boolean> SORTASCENDING = new XMLNodeMetadataBuilder()
            .attribute("sortascending", Boolean.class).withDefault("true")
            .withDescription("sortascending - optional, whether sort direction is ascending. Default is true").build();


  public static String getClassDescription() {
      return "=======================================================================";
  }

  public String getDefaultElementName() {
    return "indexcol";
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public int getKeyPosition() {
    final String attributeValue = getAttributeValue(KEYPOSITION);
    // An absent keyposition becomes -1, which sorts ahead of every real 1-based position. A
    // non-numeric value makes Integer.valueOf throw NumberFormatException.
    return attributeValue == null ? -1 : Integer.valueOf(attributeValue);
  }

  public boolean isSortAscending() {
    // Boolean.valueOf gives true only for a case-insensitive "true", so any other text, or null,
    // reads as descending.
    return Boolean.valueOf((getAttributeValue(SORTASCENDING)));
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final IndexColNode that = (IndexColNode) o;

    if (getKeyPosition() != that.getKeyPosition()) {
      return false;
    }
    if (isSortAscending() != that.isSortAscending()) {
      return false;
    }
    // Position and direction already match at this point; the names now decide, and two null names
    // count as equal.
    final String name = getName();
    if (name == null) {
      if (that.getName() == null) {
        return true;
      }
    } else if (name.equals(that.getName())) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    final String name = getName();
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + getKeyPosition();
    result = 31 * result + (isSortAscending() ? 1 : 0);
    return result;
  }
}
