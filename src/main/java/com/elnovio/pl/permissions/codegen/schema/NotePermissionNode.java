/*
 * Base schema for note permission elements, mirroring DocumentPermissionNode. Subclasses inherit
 * the required string attribute permission, and the ones shown hide getClassDescription with
 * versions that return null.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

/**
 * Abstract supertype for specific kinds of permissions
 */  
public abstract class NotePermissionNode extends XmlElementSchema {
    public static final XmlAttributeDeclaration<String> PERMISSION = XmlNodeMetadataBuilder.attribute("permission", String.class)
        .required()
        .build();

    public static String getClassDescription() {
        return "Abstract supertype for specific kinds of permissions";
    }
}
