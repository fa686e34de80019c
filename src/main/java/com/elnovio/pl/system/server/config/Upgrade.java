/*
 * Reads upgrade settings from the upgrade config element: boolean switches, an optional parallel
 * index creation string, an optional encryption commit size, a threshold in seconds and an
 * optional Versiontriggers child element. Boolean getters parse with Boolean.valueOf and Integer
 * getters with Integer.valueOf. The child is fetched through its single-element declaration.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Stores upgrade configuration
 */
public class Upgrade extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/config", "upgrade" );

  public static String getClassDescription() {
    return "Top level element for upgrade parameters and overrides";
  }

  @Override
  public QName getDefaultQName() { return ELEMENT_NAME; }

  /**
   * Boolean.valueOf treats only the text "true", in any letter case, as true; any other text,
   * including null, gives false rather than an error.
   */
  public boolean isAllowUnloggedOperations() { return Boolean.valueOf( getAttributeValue( ALLOWUNLOGGEDOPERATIONS ) ); }
  public boolean isCollectstorageinstrumentation() { return Boolean.valueOf( getAttributeValue( COLLECTSTORAGEINSTRUMENTATION ) ); }
  public String getCreateIndexInParallel() { return getAttributeValue( CREATEINDEXINPARALLEL ); }
  /**
   * The attribute is optional with no default, so absence returns null instead of letting
   * Integer.valueOf throw; for example, "5000" gives 5000.
   */
  public Integer getEncryptioncommitsize() {
    String encryptionCommitSizeString = getAttributeValue( ENCRYPTIONCOMMITSIZE );
    return encryptionCommitSizeString != null ? Integer.valueOf( encryptionCommitSizeString ) : null;
  }
  public boolean isOracleMarkColumnsUnused() { return Boolean.valueOf( getAttributeValue( ORACLEMARKCOLUMNSUNUSED ) ); }
  public boolean isSqlServerCreateIndexSortInTempDB() { return Boolean.valueOf( getAttributeValue( SQLSERVERCREATEINDEXSORTINTEMPB ) ); }
  public Versiontriggers getVersiontriggers() { return getChildElement( VERSIONTRIGGERS ); }
  /**
   * Parses and unboxes with no null check; the attribute declares 600 as its default. Text that is
   * not a number throws NumberFormatException.
   */
  public int getCustomstatementDbmsperfinfothreshold() { return Integer.valueOf( getAttributeValue( CUSTOMSTATEMENTDBMSPERFINFOTHRESHOLD ) ); }

  /**
   * Defaults are given as text in the same form the getters parse, here "true".
   */
  public static final XMLAttributeDeclaration<Boolean> ALLOWUNLOGGEDOPERATIONS = XMLNodeMetadataBuilder.attribute( "allowUnloggedOperations", Boolean.class ).withDefault( "true" ).build();
  public static final XMLAttributeDeclaration<Boolean> COLLECTSTORAGEINSTRUMENTATION = XMLNodeMetadataBuilder.attribute( "collectstorageinstrumentation", Boolean.class ).withDefault( "false" ).build();
  /**
   * Kept as a plain string with no default; getCreateIndexInParallel returns it unparsed, so the
   * caller decides what it means.
   */
  public static final XMLAttributeDeclaration<String> CREATEINDEXINPARALLEL = XMLNodeMetadataBuilder.attribute( "createIndexInParallel", String.class ).build();
  public static final XMLAttributeDeclaration<Integer> ENCRYPTIONCOMMITSIZE = XMLNodeMetadataBuilder.attribute( "encryptioncommitsize", Integer.class ).build();
  public static final XMLAttributeDeclaration<Boolean> ORACLEMARKCOLUMNSUNUSED = XMLNodeMetadataBuilder.attribute( "oracleMarkColumnsUnused", Boolean.class ).withDefault( "true" ).build();
  public static final XMLAttributeDeclaration<Boolean> SQLSERVERCREATEINDEXSORTINTEMPB = XMLNodeMetadataBuilder.attribute( "sqlserverCreateIndexSortInTempDB", Boolean.class ).withDefault( "false" ).build();
  public static final XMLChildElementDeclaration<Versiontriggers> VERSIONTRIGGERS = XMLNodeMetadataBuilder.childElement( "Versiontriggers", Versiontriggers.class ).build();
  public static final XMLAttributeDeclaration<Integer> CUSTOMSTATEMENTDBMSPERFINFOTHRESHOLD = XMLNodeMetadataBuilder.attribute( "customStatementDbmsperfinfothreshold", Integer.class )
      .withDefault( "600" )
      .withDescription( "Threshold, in seconds, for " +
          "whether or not to persist " +
          "DBMS-specific performance instrumentation  " +
          "NOTE: Defaults must be kept in synch with UpgraderConfiguration" ).build();

}
