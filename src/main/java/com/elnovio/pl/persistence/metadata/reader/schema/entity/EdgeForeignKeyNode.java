/*
 * Describes the attributes of an edgeForeignKey element in entity metadata XML, on top of whatever
 * LinkNodeBase declares. The class has no methods or instance state. Each public static final
 * field is one attribute declaration, built once at class initialisation by an
 * XmlNodeMetadataBuilder chain. The chain names the attribute and its Java type, may mark it
 * required, may narrow it to the nmtoken subtype, may set a textual default, attaches a
 * description and ends in build().
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

/**
 * XML documents match on the element name in this annotation, not on the class name, so renaming
 * the class leaves the element name unchanged.
 */
@XmlElementName(elementName = "edgeForeignKey")
public class EdgeForeignKeyNode extends LinkNodeBase {

  /**
   * The only attribute in this class marked required. It is limited to the nmtoken subtype, so a
   * value containing spaces is not a valid XML name token.
   */
  public static final XmlAttributeDeclaration<String> EDGE_TABLE_NAME =
      XmlNodeMetadataBuilder.attribute("edgeTableName", String.class)
      .required()
      .asSubType("nmtoken")
      .withDescription("The name of the edge table to create.")
      .build();

  /**
   * Optional and without a default, so an element may leave it out; when present it must still be
   * an nmtoken.
   */
  public static final XmlAttributeDeclaration<String> EDGE_TABLE_ENTITY_NAME =
      XmlNodeMetadataBuilder.attribute("edgeTableEntityName", String.class)
      .asSubType("nmtoken")
      .withDescription("The name of the edge table entity.  If this isn't specified, " + 
                      "one will automatically be created.")
      .build();

  /**
   * No withDefault is given, so an absent soapnullok gets no fixed value from this declaration;
   * its fallback is described in terms of nullok rather than a constant.
   */
  public static final XmlAttributeDeclaration<Boolean> SOAPNULLOK =
      XmlNodeMetadataBuilder.attribute("soapnullok", Boolean.class)
      .withDescription("Indicates if the column can be nullable in soap calls.  If not set, defaults to the" +
                      " value of nullok.")
      .build();

  /**
   * The default is written as the text "false", so an edge foreign key without this attribute
   * reads as not loadable.
   */
  public static final XmlAttributeDeclaration<Boolean> LOADABLE =
      XmlNodeMetadataBuilder.attribute("loadable", Boolean.class)
      .withDefault("false")
      .withDescription("If true (default), then a staging table edge table will be created for the edge table")
      .build();

  /**
   * Also defaults to "false"; as with every Boolean flag in this class, the default is given as a
   * string rather than a Boolean.
   */
  public static final XmlAttributeDeclaration<Boolean> LOADED_BY_CALLBACK =
      XmlNodeMetadataBuilder.attribute("loadedByCallback", Boolean.class)
      .withDefault("false")
      .withDescription("If true then the loading code will not use a default value nor report a warning if the column is nullable" +
                      " without a default. Not usable by customers")
      .build();

  /**
   * Same XML name and default as the entity-level overwrittenInStagingTable on EntityNode, but
   * here it applies to the edge column rather than to a whole table.
   */
  public static final XmlAttributeDeclaration<Boolean> OVERWRITTEN_IN_STAGING_TABLE =
      XmlNodeMetadataBuilder.attribute("overwrittenInStagingTable", Boolean.class)
      .withDefault("false")
      .withDescription("If true (not the default) and loadable, then the staging table will contain" +
                      " a column mapping to the column, but the loader will overwrite any user supplied data." +
                      " (In other words, the user should not populate the column.) NOTE: This attribute is provided" +
                      " for informational purposes only.  The only place that it should be used is in the data dictionary.")
      .build();

  /**
   * The only attribute in this class whose default is "true", so omitting it leaves the value true
   * rather than false; the XML name is all lowercase.
   */
  public static final XmlAttributeDeclaration<Boolean> IMPORTABLE_AGAINST_EXISTING_OBJECT_ATTRIBUTE =
          XmlNodeMetadataBuilder.attribute("importableagainstexistingobject", Boolean.class)
          .withDefault("true")
          .withDescription("If true (default) and importable, then the value in the staging table can be a" +
                  " reference to an existing object. (The publicid of a row in the source table for the referenced object.)")
          .build();

  /**
   * XML names are case-sensitive, so documents must spell exportasid exactly in lowercase; the
   * default is "false".
   */
  public static final XmlAttributeDeclaration<Boolean> EXPORTASID =
      XmlNodeMetadataBuilder.attribute("exportasid", Boolean.class)
      .withDefault("false")
      .withDescription("If specified this causes the creation of an ExternalIdentifier instance of a type" +
                      " appropriate to the referred to entity, e.g. ClaimIdentifier if the foreign key points to the claim table.")
      .build();

  /**
   * Defaults to "false", so no histogram is requested unless the attribute is set.
   */
  public static final XmlAttributeDeclaration<Boolean> CREATE_HISTOGRAM_ATTRIBUTE =
      XmlNodeMetadataBuilder.attribute("createhistogram", Boolean.class)
      .withDefault("false")
      .withDescription("Whether or not to create a histogram on the column when updating the database statistics")
      .build();

  /**
   * Pairs with OVERLAP_TABLE_ATTRIBUTE: both are archiving flags defaulting to "false", and
   * edgeForeignKey-override redeclares both with the same XML names but no default.
   */
  public static final XmlAttributeDeclaration<Boolean> EXTRACTABLE_ATTRIBUTE =
      XmlNodeMetadataBuilder.attribute("extractable", Boolean.class)
      .withDefault("false")
      .withDescription("Indicates whether the edge entity should be marked 'Extractable' for archiving")
      .build();

  public static final XmlAttributeDeclaration<Boolean> OVERLAP_TABLE_ATTRIBUTE =
      XmlNodeMetadataBuilder.attribute("overlapTable", Boolean.class)
      .withDefault("false")
      .withDescription("Indicates whether the edge entity should be marked 'OverlapTable' for archiving")
      .build();

}
