package com.elnovio.commons.xml;

import gw.util.fingerprint.FP64;
import gw.xml.AbstractXMLNode;
import gw.xml.XMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Computes checksums of XML content that leave out the given element and attribute names, so edits
 * confined to those (descriptions, say) keep the checksum unchanged. The basis is the element tree
 * written out with attributes in name order, trimmed text and no comments, so formatting and
 * attribute order do not count either.
 */
public class XMLChecksumBuilder {
  private final Set<String> _ignoreNodes;
  private final Set<String> _ignoreAttributes;

  /**
   * An ignored element is left out with all its children.
   */
  public XMLChecksumBuilder(Set<String> ignoreNodes, Set<String> ignoreAttributes) {
    _ignoreNodes = ignoreNodes;
    _ignoreAttributes = ignoreAttributes;
  }

  /**
   * Parses the file and hashes the basis of its root element.
   */
  public String createFileChecksum(File file) throws IOException {
    try (InputStream in = new FileInputStream(file)) {
      return createChecksum(extractChecksumBasisFromXMLNode(XMLNode.parse(in)));
    }
  }

  /**
   * The 64-bit fingerprint of the basis, as a hex string.
   */
  public String createChecksum(String basis) {
    return new FP64(basis).toHexString();
  }

  /**
   * The basis of the node and its subtree, not yet hashed; empty when the node itself is ignored.
   */
  public String extractChecksumBasisFromXMLNode(AbstractXMLNode<?> node) {
    StringBuilder basis = new StringBuilder();
    appendBasis(node, basis);
    return basis.toString();
  }

  private void appendBasis(AbstractXMLNode<?> node, StringBuilder basis) {
    String elementName = node.getElementName();
    if (_ignoreNodes.contains(elementName)) {
      return;
    }
    basis.append('<').append(elementName);
    for (Map.Entry<String, String> attribute : new TreeMap<String, String>(node.getAttributes()).entrySet()) {
      if (!_ignoreAttributes.contains(attribute.getKey())) {
        basis.append(' ').append(attribute.getKey()).append("=\"").append(attribute.getValue()).append('"');
      }
    }
    basis.append('>');
    String text = node.getText();
    if (text != null) {
      basis.append(text.trim());
    }
    for (Object child : node.getChildren()) {
      appendBasis((AbstractXMLNode<?>) child, basis);
    }
    basis.append("</").append(elementName).append('>');
  }
}
