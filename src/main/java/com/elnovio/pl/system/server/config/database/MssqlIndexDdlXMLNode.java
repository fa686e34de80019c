/*
 * Maps an mssql-index-ddl element giving SQL Server DDL options for one index, identified by its
 * key columns. The options are a filegroup, a compression setting, a partition scheme and a filter
 * predicate, each read through its own getter. Validation adds one rule on top of the base checks:
 * a filegroup and a partition scheme may not both be given.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import javax.xml.namespace.QName;

public class MssqlIndexDdlXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "mssql-index-ddl");
  
  /**
   * Required. Column order matters, and a column may be followed by DESC, as in "id,created DESC".
   */
  public static final XMLAttributeDeclaration<String> KEY_COLUMNS = XMLNodeMetadataBuilder.attribute("key-columns", String.class)
      .withDescription("Comma delimited list of keycolumns in order.  Specify DESC after the column name if for descending sort order on that column.") 
      .required().build();

  /**
   * Optional, with no description. onValidateSchema rejects it together with partition-scheme.
   */
  public static final XMLAttributeDeclaration<String> INDEX_FILEGROUP = XMLNodeMetadataBuilder.attribute("index-filegroup", String.class).build();
  public static final XMLAttributeDeclaration<MssqlCompressionType> INDEX_COMPRESSION = XMLNodeMetadataBuilder.attribute("index-compression", MssqlCompressionType.class)
      .withDescription("Index compression setting for this index.")
      .build();
  /**
   * Optional. It can only be set when index-filegroup is absent.
   */
  public static final XMLAttributeDeclaration<String> PARTITION_SCHEME = XMLNodeMetadataBuilder.attribute("partition-scheme", String.class)
      .withDescription("Defines this index as a partitioned index.  Implies clustering.  Mutually exclusive of index-filegroup.")
      .build();
  /**
   * Kept as raw text, and no SQL syntax check is made here.
   */
  public static final XMLAttributeDeclaration<String> FILTER_WHERE = XMLNodeMetadataBuilder.attribute("filter-where", String.class)
      .withDescription("Index filter following the keyword 'WHERE' in SQL Server CREATE INDEX.  Must conform to SQL Server rules.")
      .build();
  
  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    // Base validation runs before the mutual-exclusion check.
    super.onValidateSchema(results);
    // Setting both, for example index-filegroup="FG1" with partition-scheme="PS1", adds one error.
    // Either one alone, or neither, passes.
    if (getIndexFilegroup() != null && getPartitionScheme() != null) {
      results.addError(new XMLParseError( 
          this, 
          getLocation(), 
          new DisplayKey("Java.Database.DBException.SqlserverDDL.IndexFilegroupPartitioningSchemeMutuallyExclusive")));
    }
  }
  
  public static String getClassDescription() {
    return "SQL Server DDL options for a specific index (based on key columns)";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getKeyColumns() {
    return getAttributeValue(KEY_COLUMNS);
  }
  
  public MssqlCompressionType getMssqlCompressionType() {
    return getTypedAttributeValue(INDEX_COMPRESSION);
  }
  
  /**
   * Read through the typed accessor although declared as String. onValidateSchema relies on this
   * getter and getPartitionScheme.
   */
  public String getIndexFilegroup() {
    return getTypedAttributeValue(INDEX_FILEGROUP);
  }
  
  public String getPartitionScheme() {
    return getTypedAttributeValue(PARTITION_SCHEME);
  }
  
  public String getFilterWhere() {
    return getAttributeValue(FILTER_WHERE);
  }
}
