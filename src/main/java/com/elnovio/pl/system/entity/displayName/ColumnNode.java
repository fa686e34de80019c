/*
 * Maps the attributes of a Column element to getters; name and beanPath are declared required,
 * while sortBeanPath, sortOrder and displayName are optional and may come back null.
 */
package com.elnovio.pl.system.entity.displayName;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Represents a &lt;Column/&gt; node in a display name definition. This node
 * represents one column in a display name.
 */

public class ColumnNode extends PLXMLNode {
  public static final XMLAttributeDeclaration NAME = XMLNodeMetadataBuilder.attribute( "name", String.class ).required().build();
  public static final XMLAttributeDeclaration BEAN_PATH = XMLNodeMetadataBuilder.attribute( "beanPath", String.class ).required().build();
  public static final XMLAttributeDeclaration SORT_BEAN_PATH = XMLNodeMetadataBuilder.attribute("sortBeanPath", String.class).build();
  public static final XMLAttributeDeclaration SORT_ORDER = XMLNodeMetadataBuilder.attribute( "sortOrder", String.class ).build();
  public static final XMLAttributeDeclaration<Boolean> DISPLAY_NAME = XMLNodeMetadataBuilder.attribute( "displayName", Boolean.class ).build();

  public String getName() {
    return getAttributeValue( NAME );
  }

  public String getBeanPath() {
    return getAttributeValue( BEAN_PATH );
  }

  public String getSortBeanPath() {
    return getAttributeValue(SORT_BEAN_PATH);
  }

  public String getSortOrder() {
    // Returned as text; ColumnBase treats null, empty or 'none' as unsortable and otherwise parses
    // it as an integer.
    return getAttributeValue( SORT_ORDER );
  }

  public boolean isDisplayName() {
    return "true".equals(getAttributeValue( DISPLAY_NAME ));
  }

  public String getDefaultElementName() {
    // Matches the child name ColumnsNode declares for its column list.
    return "Column";
  }
}
