/*
 * Holds SQL Server DDL options for one index, identified by a required key-columns attribute, with
 * optional filegroup, compression and partition-scheme attributes. Validation runs the base checks
 * and then reports an error when both a filegroup and a partition scheme are given.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import javax.xml.namespace.QName;

public class MssqlIndexDdlXMLNode extends PLXMLNode {
  //~ Static Fields ----------------------------------------------------------------------------------------------------

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "mssql-index-ddl");
  /**
   * Read back by getKeyColumns as raw text through getAttributeValue, not the typed accessor. An
   * example value is "A, B DESC".
   */
  public static final XMLAttributeDeclaration <String>KEY_COLUMNS = XMLNodeMetadataBuilder.attribute("key-columns", String.class).
         withDescription("Comma delimited list of keycolumns in order.  " +
                         "Specify DESC after the column name if for descending sort order on that column.").
         required().
         build();

  public static final XMLAttributeDeclaration <String>INDEX_FILEGROUP = XMLNodeMetadataBuilder.attribute("index-filegroup", String.class).
          build();
  /**
   * No default is declared, so the getter may have nothing to convert when the attribute is
   * omitted.
   */
  public static final XMLAttributeDeclaration <MssqlCompressionType>INDEX_COMPRESSION = XMLNodeMetadataBuilder.attribute("index-compression", MssqlCompressionType.class).
          withDescription("Index compression setting for this index.").
          build();
 public static final XMLAttributeDeclaration <String>PARTITION_SCHEME = XMLNodeMetadataBuilder.attribute("partition-scheme", String.class).
          withDescription("Defines this index as a partitioned index.  Implies clustering.  Mutually exclusive of index-filegroup.").
          build();

 @Override
protected void onValidateSchema(SchemaValidationResults results) {
   // The base checks run first, and any mutual-exclusion error is appended after them.
   super.onValidateSchema(results);

   // can only define one or the other.
   if (getIndexFilegroup() != null && getPartitionScheme() != null) {
     results.addError(new XMLParseError(this, this.getLocation(),
         PLDisplayKeys.Java_Database_DBException_SqlserverDDL_IndexFilegroupPartitioningSchemeMutuallyExclusive));
   }
 }
  //~ Methods ----------------------------------------------------------------------------------------------------------
  /**
   * @exclude
   */
  public static String getClassDescription() {
    return "SQL Server DDL options for a specific index (based on key columns)";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getKeyColumns() {
    return getAttributeValue(KEY_COLUMNS);
  }
  
  /**
   * Returns the attribute converted to the MssqlCompressionType declared for it.
   */
  public MssqlCompressionType getMssqlCompressionType() {
    return getTypedAttributeValue(INDEX_COMPRESSION);
  }

  public String getIndexFilegroup() {
    return getTypedAttributeValue(INDEX_FILEGROUP);
  }
  
  public String getPartitionScheme() {
    return getTypedAttributeValue(PARTITION_SCHEME);
  }

}
