/*
 * Rewrites an XML file in place: it parses the file into a PLXMLNode tree using the basic node
 * factory, then writes that tree back to the same file in the chosen format.
 */
package gw.xml.parser2;

import gw.xml.IXMLNodeFormat;
import gw.xml.XMLParser;

import java.io.File;
import java.io.IOException;

public class XMLFileReformatter {

  public static void reformatAsDiffFriendly(File file) throws IOException {
    reformat( file, IXMLNodeFormat.DIFF_FRIENDLY );
  }
  public static void reformat(File file, IXMLNodeFormat format) throws IOException {
    XMLParser<PLXMLNode> parser = new XMLParser<PLXMLNode>( BasicXMLNodeFactory.INSTANCE );
    PLXMLNode xmlNode = parser.parseFile( file );
    // Writing starts only after parsing has returned, so a parse failure leaves the file as it
    // was.
    xmlNode.writeTo( file, format );
  }

}
