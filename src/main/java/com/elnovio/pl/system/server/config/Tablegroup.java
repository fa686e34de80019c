package com.elnovio.pl.system.server.config;

import com.elnovio.pl.system.server.config.manager.EnvSpecific;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Used to record groupings of related tables. Initially used for consistency checks.
 */
public class Tablegroup extends PLXMLNode implements EnvSpecific {
  /**
   *<p align="left"><i>Description:</i></p>
   *<p align="left"><b><code>name</code></b>: Name of the tablegroup</p>
   *<p><b>Type:</b> <code>String</code></p>
   *<p><b>Required:</b> <code>Yes</code></p>
   *-
   *<p align="left"><b><code>tables</code></b>: Names of the database tables in the tablegroup.
   *Separate each table name using a space.</p>
   *<p><b>Type:</b> <code>String</code></p>
   *<p><b>Required:</b> <code>Yes</code></p>
   */
  public static final QName ELEMENT_NAME = new QName ("http://elnovio.com/config", "tablegroup");
  /**
   * Declared inline rather than in a static block. Name and tables are required; env is optional.
   */
  static public final XMLAttributeDeclaration<java.lang.String> NAME = XMLNodeMetadataBuilder.attribute(
      "name", java.lang.String.class).withDescription ( "Name of tablegroup" ).required().build ();
  /**
   * The table list is kept as one space-separated string. getTables returns it unsplit, so callers
   * do their own splitting.
   */
  static public final XMLAttributeDeclaration<java.lang.String> TABLES = XMLNodeMetadataBuilder.attribute(
      "tables", java.lang.String.class).withDescription ( "Names of tables in the tablegroup,separated by spaces" ).required().build ();
  static public final XMLAttributeDeclaration<java.lang.String> ENV = XMLNodeMetadataBuilder.attribute("env", java.lang.String.class).build();

  /**
   * Unlike the sibling nodes, this returns a real description instead of null.
   */
  public static String getClassDescription() {
    return "Used initially for running consistency checks on a defined group of tables";
  }

  public javax.xml.namespace.QName getDefaultQName () {
    return ELEMENT_NAME;
  }

  public java.lang.String getName() {
    return getAttributeValue(NAME);
  }
  public java.lang.String getTables() {
    return getAttributeValue(TABLES);
  }

  public java.lang.String getEnv(){return getAttributeValue(ENV);}

  /**
   * A tablegroup has no server attribute, so it can only be scoped by env, never by server.
   */
  public java.lang.String getServer(){return null;}
}
