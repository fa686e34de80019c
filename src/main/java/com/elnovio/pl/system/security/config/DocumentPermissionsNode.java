/*
 * Maps the document permissions XML block onto a list of DocumentAccessProfile children, declared
 * once as a static child list and read back through getDocumentAccessProfiles; it is one of the
 * top-level security config elements.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * The <DocumentPermissions> block: one DocumentAccessProfile per document security level.
 */
public class DocumentPermissionsNode extends PLXMLNode implements AbstractSecurityConfigElementNode {

  /**
   * Matches repeated child elements named "DocumentAccessProfile".
   */
  public static final XMLChildListDeclaration<DocumentAccessProfileNode> DOCUMENT_ACCESS_PROFILES =
          XMLNodeMetadataBuilder.childList("DocumentAccessProfile", DocumentAccessProfileNode.class).build();

  public static String getClassDescription() {
    return "Document-related permissions";
  }

  public List<DocumentAccessProfileNode> getDocumentAccessProfiles() {
    return getChildList(DOCUMENT_ACCESS_PROFILES);
  }
}
