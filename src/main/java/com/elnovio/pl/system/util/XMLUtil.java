package com.elnovio.pl.system.util;

import com.elnovio.util.ArgCheck;
import com.elnovio.util.xml.DOMWriter;

import gw.util.StreamUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A set of utility methods for XML processing operations.
 */
@SuppressWarnings({"ReturnValueIgnored", "ZeroLengthArrayAllocation"})
public class XMLUtil {

  public static final String XML_PREAMBLE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

  public static final String COMMENT_EMBEDS_ELEMENTS_TAG = "ThisCommentHasEmbeddedElementsThatWhereParsed";


  // ------------------------ Public static methods ----------------------------

  /**
   * Run an XSLT transformation on an input XML file, write it out to a new
   * file.
   *
   * @param inputFile  the xml input file, to be transformed
   * @param xsltFile   the file containing the xslt transformation code
   * @param outputFile the destination - the transformed file
   * @throws TransformerException thrown if there is an XML Exception in doing the transform.
   */
  public static void applyXSLTTransformation(File inputFile, File xsltFile, File outputFile)
      throws TransformerException {
    final Source xmlSource = new StreamSource(inputFile);
    final Source xsltSource = new StreamSource(xsltFile);
    Result transResult;
    FileOutputStream outputStream;
    try {
      outputStream = new FileOutputStream(outputFile);
    } catch (FileNotFoundException e) {
      // A missing or unwritable output file surfaces unchecked, so callers only declare
      // TransformerException.
      throw new RuntimeException(e);
    }
    transResult = new StreamResult(outputStream);
    try {
      applyXSLTTransformation(xmlSource, xsltSource, transResult);
    } finally {
      try {
        outputStream.close();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Run an XSLT transformation on an input XML file, write it out to a new
   * file.
   *
   * @param inputReader a reader of the xml input file, to be transformed
   * @param xsltFile    the file containing the xslt transformation code
   * @param outputWriter a writer for the destination - the transformed file
   * @throws TransformerException thrown if there is an XML Exception in doing the transform.
   */
  public static void applyXSLTTransformation(Reader inputReader, File xsltFile, Writer outputWriter)
      throws TransformerException {
    final Source xmlSource = new StreamSource(inputReader);
    final Source xsltSource = new StreamSource(xsltFile);
    final Result transResult = new StreamResult(outputWriter);
    applyXSLTTransformation(xmlSource, xsltSource, transResult);
  }

  /**
   * Apply the transformation on the source XML, writing out the result to the
   * result stream.
   *
   * @param xmlSource the source XML Document to transform
   * @param xsltFile  the xslt code to use in the transformation
   * @param result    the result of the transformation
   * @throws TransformerException thrown if there is an XML Exception in doing the transform.
   */
  public static void applyXSLTTransformation(Source xmlSource, Source xsltFile, Result result)
      throws TransformerException {
    // Use the factory to create a template containing the xsl file
    final TransformerFactory tf = newTransformerFactory();

    // Use the template to create a transformer
    final Transformer t = tf.newTransformer(xsltFile);

    applyXSLTTransformation(xmlSource, t, result);

  }

  /**
   * Apply the transformation on the source XML, writing out the
   * result to the result stream.
   * @param xmlSource source XML data
   * @param t transformer to applyXSLTTransformation
   * @param result result output stream
   * @throws TransformerException thrown if there is an XML Exception in doing the transform.
   */
  public static void applyXSLTTransformation(Source xmlSource, Transformer t, Result result) throws TransformerException {
    // Transform
    t.transform(xmlSource, result);
  }

  /**
   * Sorts a generic document provided through an input stream and writes the
   * result to a writer.
   */
  public static void sortXmlDocument(InputStream input,
                                     Writer output) throws Exception {
    // Defaults: write the XML declaration and indent output by 2 spaces.
    sortXmlDocument(input, output, true, true, 2);
  }

  public static void sortXmlDocument(InputStream input, Writer output,
                                     boolean insertXmlDeclaration, boolean formatForReadability,
                                     int indentFactor) throws Exception {
    Node documentElement = parseAndSortDomInputStream(input);
    sortAttributesUsingXSLT(output, insertXmlDeclaration, formatForReadability, indentFactor, documentElement);
  }

  /**
   * Parse the nodes in the input stream and sort them into a document element.
   */
  private static Node parseAndSortDomInputStream(InputStream input) throws SAXException, IOException {
    // parses the associated xml stream
    DOMParser parser = new DOMParser();
    // With both features off, external general and parameter entities are not loaded while
    // parsing.
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    InputSource inputSource = new InputSource(input);
    parser.parse(inputSource);
    // gets a document out of the parsed xml stream
    Document document = parser.getDocument();
    Element documentElement = document.getDocumentElement();
    // The element tree is fully ordered here, so the XSLT pass afterwards only has to reorder
    // attributes and format the output.
    sortDomElementRecursively(documentElement);
    return documentElement;
  }

  /**
   * Uses XSLT to sort the new sorted document according to the specification stated in
   * the method.  The sorted node tree is provided through a DOM source.  All
   * attributes are sorted by namespace and then by local name
   */
  private static void sortAttributesUsingXSLT(Writer output,
                                              boolean insertXmlDeclaration,
                                              boolean formatForReadability,
                                              int indentFactor,
                                              Node documentElement) throws TransformerException {
    StringBuffer sb = new StringBuffer();
    sb.append("<xsl:stylesheet version='1.0'\n");
    sb.append("                xmlns:xsl='http://www.w3.org/1999/XSL/Transform'\n");
    sb.append("                xmlns:java='http://xml.apache.org/xalan/java'\n");
    sb.append("                xmlns:xalan='http://xml.apache.org/xalan'>\n");
    // The indent-amount attribute is a Xalan extension and takes effect only when Xalan does the
    // serializing.
    sb.append("  <xsl:output method='xml' indent='").append(formatForReadability ? "yes" : "no");
    sb.append("' xalan:indent-amount='").append(indentFactor);
    // The flag is inverted: insertXmlDeclaration true means omit-xml-declaration='no'.
    sb.append("' omit-xml-declaration='").append(insertXmlDeclaration ? "no" : "yes");
    sb.append("'/>\n");
    // Whitespace-only text nodes are dropped from the output.
    sb.append("  <xsl:strip-space elements='@*|text()|*'/>\n");
    // An identity copy that emits attributes sorted by namespace URI, then local name, then
    // qualified name, and copies child nodes in their existing order.
    sb.append("  <xsl:template match='node()|@*|/'>");
    sb.append("    <xsl:copy>");
    sb.append("      <xsl:apply-templates select='@*'>");
    sb.append("        <xsl:sort select='namespace-uri()'/>");
    sb.append("        <xsl:sort select='local-name()'/>");
    sb.append("        <xsl:sort select='name()'/>");
    sb.append("      </xsl:apply-templates>");
    sb.append("      <xsl:apply-templates select='node()'/>");
    sb.append("    </xsl:copy>");
    sb.append("  </xsl:template>");
    sb.append("</xsl:stylesheet>\n");
    InputStream is = StreamUtil.getStringInputStream(sb.toString());
    TransformerFactory tf = newTransformerFactory();
    Transformer t = tf.newTransformer(new StreamSource(is));
    applyXSLTTransformation(new DOMSource(documentElement), t, new StreamResult(output));
  }

  // Accepts only attribute nodes and throws IllegalArgumentException for anything else.
  private static Comparator<Node> attributeComparator = new Comparator<Node>() {
    public int compare(Node node1, Node node2) {
      if (Node.ATTRIBUTE_NODE != node1.getNodeType()) {
        throw new IllegalArgumentException("Cannot compare a non attribute");
      }
      if (Node.ATTRIBUTE_NODE != node2.getNodeType()) {
        throw new IllegalArgumentException("Cannot compare a non attribute");
      }

      int i = strComp(node1.getNamespaceURI(), node2.getNamespaceURI());
      if (i != 0) {
        return i;
      }
      i = strComp(node1.getLocalName(), node2.getLocalName());
      if (i != 0) {
        return i;
      }
      i = strComp(node1.getNodeName(), node2.getNodeName());
      if (i != 0) {
        return i;
      }
      i = strComp(node1.getNodeValue(), node2.getNodeValue());
      if (i != 0) {
        return i;
      }
      return 0;
    }
  };

  private static Comparator<Node> nodeComparator = new Comparator<Node>() {
    public int compare(Node node1, Node node2) {
      // Node type codes are small positive constants, so this subtraction cannot overflow.
      int v = (node1.getNodeType() - node2.getNodeType());
      if (v != 0) {
        return v;
      }
      v = strComp(node1.getNamespaceURI(), node2.getNamespaceURI());
      if (v != 0) {
        return v;
      }
      v = strComp(node1.getLocalName(), node2.getLocalName());
      if (v != 0) {
        return v;
      }
      v = strComp(node1.getNodeName(), node2.getNodeName());
      if (v != 0) {
        return v;
      }

      v = strComp(node1.getNodeValue(), node2.getNodeValue());
      if (v != 0) {
        return v;
      }

      // Ties on type, names and value are broken by comparing the sorted attribute lists and then
      // the sorted children. Two nodes are equal only when the whole compared subtree matches, and
      // the child order in the DOM does not matter.
      List<Node> nodeList = getSortedAttributes(node1);
      List<Node> nodeList1 = getSortedAttributes(node2);
      v = compareNodeLists(nodeList, nodeList1, attributeComparator);
      if (v != 0) {
        return v;
      }

      nodeList = getSortedChildNodes(node1);
      nodeList1 = getSortedChildNodes(node2);

      v = compareNodeLists(nodeList, nodeList1, nodeComparator);
      if (v != 0) {
        return v;
      }

      return 0;
    }
  };

  private static int compareNodeLists(List<Node> nodeList, List<Node> nodeList1, Comparator<Node> nodeComparator) {
    // The comparison is lexicographic, and a list that is a prefix of the other sorts first: [a,
    // b] against [a] gives +1.
    for(int j = 0; j < nodeList.size(); j++) {
      if(j > nodeList1.size()-1){
        return +1;
      }

      int v = nodeComparator.compare(nodeList.get(j), nodeList1.get(j));
      if (v != 0) {
        return v;
      }
    }

    if (nodeList1.size() > nodeList.size()) {
      return -1;
    }
    return 0;
  }

  /**
   * Get all the child nodes in a sorted order (according to what's in <code>compare</code>
   * method of the node comparator used for sorting the nodes recursively.
   */
  private static List<Node> getSortedChildNodes(Node node) {
    NodeList childNodeList = node.getChildNodes();
    List<Node> nodeList = new ArrayList<Node>();
    if (childNodeList != null) {
      for (int j = 0; j < childNodeList.getLength(); j++) {
        nodeList.add(childNodeList.item(j));
      }
    }
    // Sorts a copy, so the DOM's own child order is not changed here.
    Collections.sort(nodeList, nodeComparator);
    return nodeList;
  }

  /**
   * Gets a sorted list of all the attributes of the current node.
   */
  private static List<Node> getSortedAttributes(Node node1) {
    NamedNodeMap attributes1 = node1.getAttributes();
    final List<Node> attributes1List = new ArrayList<Node>();
    if (attributes1 != null) {
      for (int j = 0; j < attributes1.getLength(); j++) {
        attributes1List.add(attributes1.item(j));
      }
    }
    // Attributes are sorted with nodeComparator rather than attributeComparator; since all entries
    // share one node type, this orders them by namespace, local name, name and value.
    Collections.sort(attributes1List, nodeComparator);
    return attributes1List;
  }

  private static int strComp(String s1, String s2) {
    // A null namespace, name or value compares equal to an empty string.
    if(s1 == null){
      s1 = "";
    }
    if(s2 == null){
      s2="";
    }
    return s1.compareTo(s2);
  }

  /**
   * Recursively sorts the nodes contained in a parent node
   * first by node type, then by namespace uri, local name,
   * node name, node value, attributes, and children.
   * It also trims whitespace in TEXT nodes.
   */
  private static void sortDomElementRecursively(Node node) {

    List<Node> childNodeList = new ArrayList<Node>();
    Node child;
    // Each child is detached before the next getFirstChild call, which is what lets the loop end;
    // children are sorted depth-first before their parent reorders them.
    while ((child = node.getFirstChild()) != null) {
      if (child.getNodeType() == Node.TEXT_NODE) {
        String textNodeValue = child.getNodeValue();
        if (textNodeValue != null) {
          // Only TEXT nodes are trimmed, so comparison and output see trimmed text; a
          // whitespace-only node becomes empty but is kept. CDATA is left untouched.
          child.setNodeValue(textNodeValue.trim());
        }
      }
      childNodeList.add(child);
      node.removeChild(child);
      sortDomElementRecursively(child);
    }

    // Node type comes first, so with the DOM constants elements (1) come before text (3), CDATA
    // (4) and comments (8).
    Collections.sort(childNodeList, nodeComparator);

    for (Node childNode : childNodeList) {
      node.appendChild(childNode);
    }
  }

  public static TransformerFactory newTransformerFactory() {
    // Each call looks up and creates a new factory instance.
    return TransformerFactory.newInstance();
  }

  // ---------------------------- Utility Methods ------------------------------

  /**
   * Writes the given node and all of its subnodes to the specified writer.
   * @param writer writer
   * @param node   node
   * @param diffFriendly diff friendly
   * @throws IOException if writing fails
   */
  public static void write(Writer writer, Node node, boolean diffFriendly) throws IOException {
    // Only a DOCUMENT node gets the preamble. Children written through writeChildren are never
    // documents, so it appears once at the top.
    if (node.getNodeType() == Node.DOCUMENT_NODE) {
      writer.write(XML_PREAMBLE);
    }
    writeFragment(writer, node, diffFriendly);
    // Recursion runs through this method, so the writer is flushed after every child as well.
    writer.flush();
  }

  /**
   * Writes the given node and all of its subnodes to the specified writer
   * without writing a document prolog.
   * @param writer writer
   * @param node   node
   * @param diffFriendly diff friendly
   * @throws IOException if writing fails
   */
  public static void writeFragment(Writer writer, Node node, boolean diffFriendly) throws IOException {
    ArgCheck.nonNull( node, "Node" );

    switch (node.getNodeType()) {
      case Node.CDATA_SECTION_NODE:
        writer.write("<![CDATA[");
        writer.write(node.getNodeValue());
        writer.write("]]>");
        break;

      case Node.COMMENT_NODE:
        if (diffFriendly) {
          Node prevNode = node.getPreviousSibling();
          // A preceding text node already supplies the layout, so an indent is added only when
          // there is none.
          if (prevNode == null || prevNode.getNodeType() != Node.TEXT_NODE) {
            writeIndent(writer, node);
          }
        }
        writer.write("<!--");
        writer.write(node.getNodeValue());
        writer.write("-->");
        break;

      case Node.DOCUMENT_NODE:
        writeChildren(writer, node, diffFriendly);
        break;

      case Node.ELEMENT_NODE:
        // An element with this name is not written itself; its children are wrapped in a comment.
        if (node.getNodeName().equals(COMMENT_EMBEDS_ELEMENTS_TAG)) {
          writer.write("<!--");
          writeChildren(writer, node, diffFriendly);
          writer.write("-->");
          break;
        }

        writeElement(writer, (Element)node, diffFriendly);
        break;

      case Node.ENTITY_REFERENCE_NODE:
        writer.write('&');
        writer.write(node.getNodeName());
        writer.write(';');
        break;

      case Node.PROCESSING_INSTRUCTION_NODE: {
        if (diffFriendly) {
          Node prevNode = node.getPreviousSibling();
          if (prevNode == null || prevNode.getNodeType() != Node.TEXT_NODE) {
            writeIndent(writer, node);
          }
        }
        writer.write("<?");
        writer.write(node.getNodeName());
        String data = node.getNodeValue();
        if ( data != null && data.length() > 0 ) {
          writer.write(' ');
          writer.write(data);
        }
        // A processing instruction is always followed by a newline, regardless of diffFriendly.
        writer.write("?>\n");
        break;
      }

      case Node.TEXT_NODE: {
        DOMWriter.writeEscaped(writer, node.getNodeValue());
        break;
      }

      // Node types not listed, such as document types and attributes, produce no output.
      default:
        break;
    }
  }

  /**
   * Used by <code>write(Writer, Node,... )</code>.
   */
  private static void writeElement(Writer writer, Element node, boolean diffFriendly) throws IOException {
    // The document element is never indented. Other elements get a new line unless the previous
    // sibling is non-blank text.
    if (diffFriendly && !node.getOwnerDocument().getDocumentElement().equals(node)) {
      Node prevNode;
      prevNode = node.getPreviousSibling();
      if (prevNode == null || prevNode.getNodeType() != Node.TEXT_NODE || prevNode.getNodeValue().trim().length() != 0) {
        writeIndent(writer, node);
      }
    }

    writer.write('<');
    writer.write(node.getNodeName());

    NamedNodeMap attrs = node.getAttributes();
    TreeMap<String,Attr> orderedAttrs = new TreeMap<String,Attr>();

    int iLength = attrs.getLength();
    for (int i = 0; i < iLength; i++) {
      Attr attr = (Attr) attrs.item(i);
      if (diffFriendly) {
        // In diff-friendly mode attributes are written sorted by name through the TreeMap, each on
        // its own line. Otherwise they follow the NamedNodeMap order on one line.
        orderedAttrs.put(attr.getName(), attr);
      }
      else {
        writer.write(' ');
        writer.write(attr.getNodeName());
        writer.write("=\"");
        DOMWriter.writeEscaped(writer, attr.getNodeValue());
        writer.write('"');
      }
    }

    if (diffFriendly) {

      for (Attr attr : orderedAttrs.values()) {
        // Each attribute line is indented to the element's depth plus two extra spaces.
        writeIndent(writer, node);
        writer.write("  ");
        writer.write(attr.getNodeName());
        writer.write("=\"");
        DOMWriter.writeEscaped(writer, attr.getNodeValue());
        writer.write('"');
      }
    }

    // Elements whose only children are whitespace text are written self-closing, and that
    // whitespace is dropped.
    if (hasWritableChildren(node)) {
      writer.write('>');
      writeChildren(writer, node, diffFriendly);
      if (diffFriendly) {
        Node prevNode = node.getLastChild();
        // The closing tag goes on its own indented line unless the last child is text.
        if (prevNode == null || prevNode.getNodeType() != Node.TEXT_NODE) {
          writeIndent(writer, node);
        }
      }
      writer.write('<');
      writer.write('/');
      writer.write(node.getNodeName());
      writer.write('>');
    } else {
      writer.write('/');
      writer.write('>');
    }
  }

  /**
   * Used by <code>writeElement()</code> to determine whether this node should
   * be closed with a '>' or a '/>'.
   */
  private static boolean hasWritableChildren(Node node) {
    NodeList childNodes = node.getChildNodes();
    if (childNodes.getLength() > 0) {
      for (int i = 0; i != childNodes.getLength(); ++i) {
        Node childNode = childNodes.item(i);
        // Any non-text child, including a comment, makes the element writable.
        if (childNode.getNodeType() != Node.TEXT_NODE)
          return true;

        String text = childNode.getTextContent();
        if (text != null && text.trim().length() > 0) {
          return true;
        }
      }
    }
    return false;
  }

  private static void writeChildren(Writer writer, Node node, boolean diffFriendly) throws IOException {
    NodeList children = node.getChildNodes();

    for(int iChild = 0 ; iChild < children.getLength() ; iChild++) {
      write(writer, children.item(iChild), diffFriendly);
    }
  }

  private static void writeIndent(Writer writer, Node node) throws IOException {

    Node parent = node.getParentNode();

    if (parent == null) {
      return;
    }
    writer.write('\n');
    // Writes two spaces per ancestor that has a parent, skipping ancestors named
    // COMMENT_EMBEDS_ELEMENTS_TAG. Under document > root > a, a child of a gets 4 spaces. A node
    // without a parent gets no newline at all.
    for (; parent.getParentNode() != null; parent = parent.getParentNode()) {
      if (!COMMENT_EMBEDS_ELEMENTS_TAG.equals(parent.getNodeName())) {
        writer.write("  ");
      }
    }
  }


}
