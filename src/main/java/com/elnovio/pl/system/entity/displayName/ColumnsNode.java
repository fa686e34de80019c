package com.elnovio.pl.system.entity.displayName;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * Represents a &lt;Columns/&gt; node in a display name definition. Children of
 * this node represent columns in a display name.
 */
public class ColumnsNode extends PLXMLNode {
  /**
   * Each child Column element is parsed as a ColumnNode.
   */
  public static final XMLChildListDeclaration<ColumnNode> COLUMNS =
      XMLNodeMetadataBuilder.childList("Column" , ColumnNode.class).build();

  /**
   * Returns the parsed Column children of this node.
   */
  public List<ColumnNode> getColumns() {
    return getChildList( COLUMNS );
  }

  public String getDefaultElementName() {
    return "Columns";
  }
}
