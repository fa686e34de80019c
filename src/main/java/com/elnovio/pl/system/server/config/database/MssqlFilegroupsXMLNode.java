/*
 * Binds the mssql-filegroups element of the database-config namespace, naming the SQL Server
 * filegroups used for default storage mapping. Each getter returns one attribute as a string
 * through getTypedAttributeValue, with no parsing or checking of the filegroup name.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Binds the mssql-filegroups element, the SQL Server counterpart of the Oracle tablespaces
 * element. Five attributes are required, and lob is optional.
 */
public class MssqlFilegroupsXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "mssql-filegroups");

  public static final XMLAttributeDeclaration<String> OP = XMLNodeMetadataBuilder.attribute("op", String.class).required().build();

  public static final XMLAttributeDeclaration<String> ADMIN = XMLNodeMetadataBuilder.attribute("admin", String.class).required().build();

  public static final XMLAttributeDeclaration<String> TYPELIST = XMLNodeMetadataBuilder.attribute("typelist", String.class).required().build();

  public static final XMLAttributeDeclaration<String> STAGING = XMLNodeMetadataBuilder.attribute("staging", String.class).required().build();

  public static final XMLAttributeDeclaration<String> INDEX = XMLNodeMetadataBuilder.attribute("index", String.class).required().build();

  /**
   * Unlike the compression attributes, lob declares no default, so no fallback filegroup is
   * supplied here.
   */
  public static final XMLAttributeDeclaration<String> LOB = XMLNodeMetadataBuilder.attribute("lob", String.class).build();

  public static String getClassDescription() {
    return "Specifies SQL Server filegroups for default mapping";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  /**
   * Returns the filegroup name exactly as written, so op="PRIMARY" gives PRIMARY.
   */
  public String getOp() {
    return getTypedAttributeValue(OP);
  }

  public String getAdmin() {
    return getTypedAttributeValue(ADMIN);
  }

  public String getTypelist() {
    return getTypedAttributeValue(TYPELIST);
  }

  /**
   * Staging and index are read independently, and nothing in this class requires them to differ
   * from op or from each other.
   */
  public String getStaging() {
    return getTypedAttributeValue(STAGING);
  }

  public String getIndex() {
    return getTypedAttributeValue(INDEX);
  }

  /**
   * Null when the attribute is absent.
   */
  public String getLob() {
    return getTypedAttributeValue(LOB);
  }
}
