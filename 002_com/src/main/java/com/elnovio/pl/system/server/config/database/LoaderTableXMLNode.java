/*
 * Gives a typed view of a "loader-table" element, which names a table and holds per-table
 * parallelism degrees. The name attribute is required. Of the two Integer attributes, only the
 * row-count degree declares a default, "1", while the FK re-enable degree has none. The getters
 * and setters read and write these values through the PLXMLNode typed-attribute methods.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class LoaderTableXMLNode extends PLXMLNode {
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "loader-table");
  public static String getClassDescription(){
    return "Top level element for parallelism parameters and overrides for individual tables";
  }
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class)
      .required()
      .withDescription("Name of the table")
      .build();
  /**
   * The description gives 1 as no parallelism and positive values under 1000 as the degree, but
   * this class does not check that range.
   */
  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_FK_ENABLE = XMLNodeMetadataBuilder.attribute("fk-enable-degree-of-parallelism", Integer.class)
      .withDescription("Controls how much parallelism is used for re-enabling foreign key constraints after the insert select.\n" +
          "           Currently only applicable to Oracle.\n" +
          "           \"1\" - No parallelism.\n" +
          "           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
      .build();
  /**
   * Defaults to "1", which the description defines as no parallelism.
   */
  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_TABLE_ROW_COUNT = XMLNodeMetadataBuilder.attribute("row-counts-degree-of-parallelism", Integer.class)
      .withDescription("Controls how much parallelism is used for all row counts of the tables before the insert select.\n" +
          "           Currently only applicable to Oracle.\n" +
          "           \"1\" - No parallelism.\n" +
          "           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
      .withDefault("1")
      .build();


  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getName() {
    return getAttributeValue(NAME);
  }
  /**
   * Returns the FK re-enable degree as a boxed Integer; the attribute declares no default.
   */
  public Integer getDegreeOfParallelismForFKEnable(){
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_FK_ENABLE);
  }
  public Integer getDegreeOfParallelismForTableRowCount(){
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_TABLE_ROW_COUNT);
  }
  /**
   * Both setters write typed values back to the element.
   */
  public void setDegreeOfParallelismForFKEnable(Integer newValue) {
    setTypedAttributeValue(
        DEGREE_OF_PARALLELISM_FOR_FK_ENABLE,
        newValue
    );
  }
  public void setDegreeOfParallelismForTableRowCount(Integer newValue) {
    setTypedAttributeValue(
        DEGREE_OF_PARALLELISM_FOR_TABLE_ROW_COUNT,
        newValue
    );
  }
}
