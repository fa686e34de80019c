package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Oracle LOB storage: for the whole database under ora-db-ddl, or for one table under
 * ora-table-ddl. An absent attribute gives null, leaving the next level's setting in effect.
 */
public class OraLobsXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-lobs");
  /**
   * Used when neither the table nor the database configures a LOB type.
   */
  public static final OracleLobType ORA_DEFAULT_LOB_TYPE = OracleLobType.SECURE;
  public static final boolean ORA_DEFAULT_LOB_CACHING = false;
  public static final XMLAttributeDeclaration<OracleLobType> LOB_TYPE = XMLNodeMetadataBuilder.attribute("lob-type", OracleLobType.class)
      .withDescription("LOB storage: BASIC (BasicFile), SECURE (SecureFile) or SECURE_COMPRESSED (SecureFile, COMPRESS MEDIUM).").build();
  public static final XMLAttributeDeclaration<Boolean> CACHE = XMLNodeMetadataBuilder.attribute("cache", Boolean.class)
      .withDescription("Whether LOB data is cached in the buffer cache (CACHE) or not (NOCACHE).").build();

  public static String getClassDescription() {
    return "Oracle LOB storage options";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public OracleLobType getLobType() {
    return getTypedAttributeValue(LOB_TYPE);
  }

  public Boolean isCached() {
    return getTypedAttributeValue(CACHE);
  }
}
