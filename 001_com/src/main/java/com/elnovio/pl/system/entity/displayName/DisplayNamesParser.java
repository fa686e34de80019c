/*
 * Turns display-name XML definitions into EntityNode trees. parseAllFiles walks a directory and
 * hands each eligible file to parseEntity. parseEntity builds a PLXMLParser around the private
 * node factory, which maps each element name to its node class, so the parsed root is cast to
 * EntityNode.
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.modules.file.Directory;
import com.elnovio.pl.system.resource.ResourceController;

import gw.xml.XMLInternData;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLUtilities;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class DisplayNamesParser {
  private static String DISPLAYNAMES_XML_FILE_SUFFIX = ".xml";

  public static List<EntityNode> parseAllFiles(Directory dir) {
    final List<EntityNode> nodes = new ArrayList<EntityNode>();

    dir.eachFile(new FileBlock() {
      public void run(File file) {
        // Files the SCM adapter claims are skipped, and only names ending in ".xml" are parsed, so
        // one EntityNode per matching file is added in the directory's iteration order.
        if (!ResourceController.getScmAdapter().isScmFile(file) && file.getName().endsWith(DISPLAYNAMES_XML_FILE_SUFFIX)) {
          nodes.add(parseEntity(file));
        }
      }
    });
    
    return nodes;
  }


  public static EntityNode parseEntity(File f) {
    PLXMLParser<PLXMLNode> parser = new PLXMLParser<PLXMLNode>(new DisplayNamesNodeFactory());
    // The cast assumes the root element is Entity; any other root fails here with
    // ClassCastException.
    return (EntityNode) parser.parseFile(f);
  }

  public static EntityNode parseEntity(InputStream s) {
    PLXMLParser<PLXMLNode> parser = new PLXMLParser<PLXMLNode>(new DisplayNamesNodeFactory());
    return (EntityNode) parser.parseInputStream(s, "entity.xml");
  }

  private static class DisplayNamesNodeFactory implements XMLNodeFactory<PLXMLNode>, XMLInternData {
    public PLXMLNode createNode(QName qname, PLXMLNode parent, Attributes attributes) {
      String elementName = XMLUtilities.qnameToString(qname);
      if (elementName.equals("DisplayNames")) {
        return new DisplayNamesNode();
      } else if (elementName.equals("Column")) {
        return new ColumnNode();
      } else if (elementName.equals("DisplayNameColumn")) {
        // DisplayNameColumn has no node class of its own: it becomes an ordinary ColumnNode with
        // the display-name attribute set to "true".
        ColumnNode node = new ColumnNode();
        node.setAttributeValue(ColumnNode.DISPLAY_NAME, "true");
        return node;
      } else if (elementName.equals("DisplayName")) {
        return new DisplayNameNode();
      } else if (elementName.equals("Entity")) {
        return new EntityNode();
      } else if (elementName.equals("Columns")) {
        return new ColumnsNode();
      } else {
        // Any element not listed above aborts the whole parse.
        throw new IllegalArgumentException("Cannot handle element " + elementName);
      }
    }

    public boolean shouldIntern() {
      return true;
    }
  }
}
