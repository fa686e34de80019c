/*
 * Gives each of the two metadata schemas, datamodel and typelists, three matching values: its XML
 * namespace URI, the Java package for its element classes, and its XSD file name.
 */
package com.elnovio.pl.persistence.metadata.reader.schema;

/**
 * Contains the namespaces, element packages and xsd file names of the metadata schemas.
 */
public class MetadataSchemaConstants
{
  private MetadataSchemaConstants() {}

  public static final String DATAMODEL_NAMESPACE = "http://elnovio.com/datamodel";
  public static final String DATAMODEL_ELEMENTS_PACKAGE = "com.elnovio.pl.persistence.metadata.reader.schema.entity";
  public static final String DATAMODEL_XSD_FILENAME = "datamodel.xsd";
  public static final String TYPELISTS_NAMESPACE = "http://elnovio.com/typelists";
  public static final String TYPELISTS_ELEMENTS_PACKAGE = "com.elnovio.pl.persistence.metadata.reader.schema.typelist";
  public static final String TYPELISTS_XSD_FILENAME = "typelists.xsd";
}
