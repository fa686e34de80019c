/*
 * Schema subtype of NotePermissionNode that adds nothing; its description is null.
 */
package com.elnovio.pl.permissions.codegen.schema;

public class NoteDeletePermissionNode extends NotePermissionNode {
    public static String getClassDescription() {
        return null;
    }
}
