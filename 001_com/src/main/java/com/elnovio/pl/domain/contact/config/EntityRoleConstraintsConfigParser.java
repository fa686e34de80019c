/*
 * Turns an entity role constraints XML file or stream into a tree of this package's node classes.
 * Each parse call builds a fresh parser around a private factory, which picks the node class from
 * each element name. The parser's result is then cast to the root node type.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.XMLInternData;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLUtilities;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.InputStream;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Parses the contents of an entity role constraints config file into a tree of config nodes.
 */
public class EntityRoleConstraintsConfigParser {

  public static EntityRoleConstraintsConfigNode parse(File file) {
    PLXMLParser<PLXMLNode> parser =
        new PLXMLParser<PLXMLNode>(new EntityRoleConstraintsConfigNodeFactory());
    // If the document's root element is one of the other recognised elements, this cast throws
    // ClassCastException.
    return (EntityRoleConstraintsConfigNode) parser.parseFile(file);
  }
  
  public static EntityRoleConstraintsConfigNode parse(InputStream stream, String virtualFileName) {
    PLXMLParser<PLXMLNode> parser =
        new PLXMLParser<PLXMLNode>(new EntityRoleConstraintsConfigNodeFactory());
    // Works like parse(File) but reads from a stream, passing virtualFileName to the parser where
    // a file would otherwise go.
    return (EntityRoleConstraintsConfigNode) parser.parseInputStream(stream, virtualFileName);
  }

  private static class EntityRoleConstraintsConfigNodeFactory implements XMLNodeFactory<PLXMLNode>,
      XMLInternData {
    public PLXMLNode createNode(QName name, PLXMLNode parentNode, Attributes attributes) {
      // Names are compared as exact, case-sensitive strings. Any element outside the eight listed
      // here stops the parse with IllegalArgumentException, so a new element type needs a branch
      // here as well as a node class.
      String elementName = XMLUtilities.qnameToString(name);
      if (elementName.equals("EntityRoleConstraintsConfig")) {
        return new EntityRoleConstraintsConfigNode();
      } else if (elementName.equals("EntityRoleConstraint")) {
        return new EntityRoleConstraintNode();
      } else if (elementName.equals("EntityRef")) {
        return new EntityRefNode();
      } else if (elementName.equals("RoleRef")) {
        return new RoleRefNode();
      } else if (elementName.equals("RoleConstraint")) {
        return new RoleConstraintNode();
      } else if (elementName.equals("AdditionalInfo")) {
        return new AdditionalInfoNode();
      } else if (elementName.equals("ContactRoleTypeConstraint")) {
        return new ContactRoleTypeConstraintNode();
      } else if (elementName.equals("ExceptionConstraint")) {
        return new ExceptionConstraintNode();
      } else {
        throw new IllegalArgumentException("Cannot handle element " + elementName);
      }
    }

    public boolean shouldIntern() {
      return true;
    }
  }
}
