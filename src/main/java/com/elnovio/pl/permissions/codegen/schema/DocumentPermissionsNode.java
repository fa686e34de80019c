/*
 * Schema element holding a list of DocumentAccessProfileNode children. It extends
 * AbstractSecurityConfigElementNode, so it can appear in the child list that SecurityConfigNode
 * declares.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;

/**
 * Encapsulates the permission mappings for a given DocumentSecurityType value
 */  
public class DocumentPermissionsNode extends AbstractSecurityConfigElementNode {
    public static final XmlChildListDeclaration<DocumentAccessProfileNode> DOCUMENT_ACCESS_PROFILES = childList(DocumentAccessProfileNode.class);

    public static String getClassDescription() {
        return "Encapsulates the permission mappings for a given DocumentSecurityType value";
    }
}
