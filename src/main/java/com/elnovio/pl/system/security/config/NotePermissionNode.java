/*
 * Gives every kind of note permission element one shared, required permission attribute that is an
 * XML name token, and reads it back either as raw text or as a SystemPermissionType typekey.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import typekey.SystemPermissionType;

public abstract class NotePermissionNode extends PLXMLNode {
    public static final XMLAttributeDeclaration<String> PERMISSION;

    static {
        PERMISSION = XMLNodeMetadataBuilder.attribute("permission", String.class)
                .required()
                .asSubType("nmtoken")
                .build();
    }

    public static String getClassDescription() {
        return "Abstract supertype for specific kinds of permissions";
    }


    /** Member variable accessors **/
    public SystemPermissionType getSystemPermission() {return SystemPermissionType.getTypeKey(getSystemPermissionString());}
    /**
     * Raw attribute text, which is also the input to the typekey conversion above.
     */
    public String getSystemPermissionString() { return getAttributeValue(PERMISSION); }

}
