/*
 * Describes the XML element that maps one note security level to permissions: a required
 * securitylevel token attribute plus five child elements, one each for viewing, creating, editing,
 * editing the body and deleting notes. The static block builds these declarations once, when the
 * class loads, and every instance reads its parsed values through them. The level is exposed both
 * as its raw string and as a NoteSecurityType typekey.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import typekey.NoteSecurityType;

/**
 * Encapsulates the permission mappings for a given NoteSecurityType value
 */
public class NoteAccessProfileNode extends PLXMLNode {
    /**
     * Holds the raw level code; it is declared required and limited to an XML name token, so it
     * contains no spaces.
     */
    public static final XMLAttributeDeclaration<String> SECURITYLEVEL;
    public static final XMLChildElementDeclaration<NoteViewPermissionNode> NOTE_VIEW_PERMISSION;
    public static final XMLChildElementDeclaration<NoteCreatePermissionNode> NOTE_CREATE_PERMISSION;
    public static final XMLChildElementDeclaration<NoteEditPermissionNode> NOTE_EDIT_PERMISSION;
    public static final XMLChildElementDeclaration<NoteEditBodyPermissionNode> NOTE_EDIT_BODY_PERMISSION;
    public static final XMLChildElementDeclaration<NoteDeletePermissionNode> NOTE_DELETE_PERMISSION;

    static {
        XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();

        SECURITYLEVEL = builder.attribute("securitylevel", String.class)
                .required()
                .asSubType("nmtoken")
                .build();

        NOTE_VIEW_PERMISSION = builder.childElement("NoteViewPermission", NoteViewPermissionNode.class).build();
        NOTE_CREATE_PERMISSION = builder.childElement("NoteCreatePermission", NoteCreatePermissionNode.class).build();
        NOTE_EDIT_PERMISSION = builder.childElement("NoteEditPermission", NoteEditPermissionNode.class).build();
        NOTE_EDIT_BODY_PERMISSION = builder.childElement("NoteEditBodyPermission", NoteEditBodyPermissionNode.class).build();
        NOTE_DELETE_PERMISSION = builder.childElement("NoteDeletePermission", NoteDeletePermissionNode.class).build();
    }

    public static String getClassDescription() {
        return "Encapsulates the permission mappings for a given NoteSecurityType value";
    }

    /** Member variable accessors **/


    public NoteSecurityType getNodeSecurityType() {
        // Converts the attribute string on each call rather than caching it, so the result always
        // follows the current attribute value.
        return NoteSecurityType.getTypeKey(getNoteSecurityTypeString());
    }

    public String getNoteSecurityTypeString() { return getAttributeValue(SECURITYLEVEL); }

    /**
     * Each child getter returns the element declared for its action, looked up through that
     * declaration.
     */
    public NoteViewPermissionNode getNoteViewPermission() { return getChildElement(NOTE_VIEW_PERMISSION); }
    public NoteCreatePermissionNode getNoteCreatePermission() { return getChildElement(NOTE_CREATE_PERMISSION); }
    public NoteEditPermissionNode getNoteEditPermission() { return getChildElement(NOTE_EDIT_PERMISSION); }
    public NoteEditBodyPermissionNode getNoteEditBodyPermission() { return getChildElement(NOTE_EDIT_BODY_PERMISSION); }
    public NoteDeletePermissionNode getNoteDeletePermission() { return getChildElement(NOTE_DELETE_PERMISSION); }
}
