/*
 * Maps a loader-table element, which overrides loader settings for one named table. It covers the
 * parallel degrees for re-enabling foreign keys and for row counts, whether deferrable indexes are
 * dropped, and a list of loader-index children. Typed getters and setters read and write the
 * declared attributes through the PLXMLNode base. This class adds no checks of its own. Its two
 * degrees are range-checked by LoaderXMLNode.onValidateSchema, which walks each loader-table child
 * of a loader element with the database type taken from that loader's parent.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class LoaderTableXMLNode extends PLXMLNode {
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "loader-table");

  /**
   * Required. Nested LoaderIndexXMLNode children read it as their table name and use it as the
   * prefix of their own names.
   */
  public static final XMLAttributeDeclaration<String> NAME =
        XMLNodeMetadataBuilder.attribute("name", String.class)
          .required().withDescription("Name of the table").build();


  /**
   * Unlike the loader-level attribute of the same name, no default is declared here. Validation
   * passes a missing value or 1 on any database. On Oracle it rejects values below 0 or of 1000
   * and above, and on other databases it rejects any other value.
   */
  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_FK_ENABLE =
      XMLNodeMetadataBuilder.attribute("fk-enable-degree-of-parallelism" , Integer.class)
          .withDescription(
              "Controls how much parallelism is used for re-enabling foreign key constraints after the insert select.\n           Currently only applicable to Oracle.\n           \"1\" - No parallelism.\n           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
          .build();

  /**
   * Defaults to "1", which validation treats as no parallelism and accepts on every database type.
   */
  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_TABLE_ROW_COUNT =
      XMLNodeMetadataBuilder.attribute("row-counts-degree-of-parallelism" , Integer.class)
          .withDescription(
              "Controls how much parallelism is used for all row counts of the tables before the insert select.\n           Currently only applicable to Oracle.\n           \"1\" - No parallelism.\n           positive integer less than 1000 - Parallelism, with the specified value as the degree.")
          .withDefault("1")
          .build();

  /**
   * Defaults to the disable constant of LoaderDropIndexType, written as its string form.
   */
  public static final XMLAttributeDeclaration<LoaderDropIndexType> DROP_DEFERRABLE_INDEXES =
      XMLNodeMetadataBuilder.attribute("drop-deferrable-indexes", LoaderDropIndexType.class)
          .withDescription("For performance reasons only, optionally drop all vdroDu indexes for this table before executing the insert select.")
          .withDefault(LoaderDropIndexType.disable.toString())
          .build();

  /**
   * Repeated loader-index children, each naming one index of this table by its key columns.
   */
  public static final XMLChildListDeclaration<LoaderIndexXMLNode> LOADERINDEX = XMLNodeMetadataBuilder.childList(LoaderIndexXMLNode.ELEMENT_NAME, LoaderIndexXMLNode.class).build();

  public static String getClassDescription() {
    return "Top level element for parallelism parameters and overrides for individual tables";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public Integer getDegreeOfParallelismForFKEnable() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_FK_ENABLE);
  }

  public Integer getDegreeOfParallelismForTableRowCount() {
    return getTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_TABLE_ROW_COUNT);
  }

  /**
   * Reads drop-deferrable-indexes despite the getter's name, and setDropAllIndexes writes the same
   * attribute.
   */
  public LoaderDropIndexType getDropAllIndexes() {
    return getTypedAttributeValue(DROP_DEFERRABLE_INDEXES);
  }

  public List<LoaderIndexXMLNode> getLoaderIndexXMLNodeList() {
    return getChildList(LOADERINDEX);
  }

  public void setDegreeOfParallelismForFKEnable(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_FK_ENABLE, newValue);
  }

  public void setDegreeOfParallelismForTableRowCount(Integer newValue) {
    setTypedAttributeValue(DEGREE_OF_PARALLELISM_FOR_TABLE_ROW_COUNT, newValue);
  }

  public void setDropAllIndexes(LoaderDropIndexType newValue) {
    setTypedAttributeValue(DROP_DEFERRABLE_INDEXES, newValue);
  }

}
