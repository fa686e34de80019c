/*
 * Schema for one access profile. It has a required securitylevel attribute restricted to NMTOKEN,
 * and single-child slots for view, create, edit, edit-body and delete permission elements. Each
 * slot's type is a NotePermissionNode subtype, so each child carries its own required permission
 * attribute. NotePermissionsNode collects these profiles in a list, one profile per security level
 * value.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class NoteAccessProfileNode extends XmlElementSchema {
    /**
     * Being an XML NMTOKEN, the value must be a single name-like token with no whitespace.
     */
    public static final XmlAttributeDeclaration<String> SECURITYLEVEL = XmlNodeMetadataBuilder.attribute("securitylevel", String.class)
        .required()
        .asSubType("nmtoken")
        .build();
    /**
     * childElement declares one child of the given class, unlike the childList used by the
     * permissions nodes.
     */
    public static final XmlChildElementDeclaration<NoteViewPermissionNode> NOTE_VIEW_PERMISSION = childElement(NoteViewPermissionNode.class);
    public static final XmlChildElementDeclaration<NoteCreatePermissionNode> NOTE_CREATE_PERMISSION = childElement(NoteCreatePermissionNode.class);
    public static final XmlChildElementDeclaration<NoteEditPermissionNode> NOTE_EDIT_PERMISSION = childElement(NoteEditPermissionNode.class);
    public static final XmlChildElementDeclaration<NoteEditBodyPermissionNode> NOTE_EDIT_BODY_PERMISSION = childElement(NoteEditBodyPermissionNode.class);
    public static final XmlChildElementDeclaration<NoteDeletePermissionNode> NOTE_DELETE_PERMISSION = childElement(NoteDeletePermissionNode.class);

    public static String getClassDescription() {
        return "Encapsulates the permission mappings for a given NoteSecurityType value";
    }
}
