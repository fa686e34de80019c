/*
 * Holds the XML namespace URIs for datamodel and typelist metadata; the private constructor blocks
 * instances.
 */
package com.elnovio.commons.metadata.schema;

public class MetadataSchemaConstants {

  public static final String DATAMODEL_NAMESPACE = "http://elnovio.com/datamodel";
  public static final String TYPELISTS_NAMESPACE = "http://elnovio.com/typelists";

  private MetadataSchemaConstants() {
  }

}
