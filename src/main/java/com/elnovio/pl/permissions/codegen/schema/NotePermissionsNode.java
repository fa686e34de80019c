package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;

/**
 * Note-related permissions, allowing a mapping between actions such as view, edit, etc. and a required system permission based on the Note's SecurityType property
 */  
public class NotePermissionsNode extends AbstractSecurityConfigElementNode {
    /**
     * Holds the NoteAccessProfile children as a list, each carrying its own required securitylevel
     * attribute.
     */
    public static final XmlChildListDeclaration<NoteAccessProfileNode> NOTE_ACCESS_PROFILES = childList(NoteAccessProfileNode.class);

    public static String getClassDescription() {
        return "Note-related permissions, allowing a mapping between actions such as view, edit, etc. and a required system permission based on the Note's SecurityType property";
    }
}
