/*
 * Schema subtype of DocumentPermissionNode that adds nothing; its description is null.
 */
package com.elnovio.pl.permissions.codegen.schema;

public class DocumentViewPermissionNode extends DocumentPermissionNode {
    public static String getClassDescription() {
        return null;
    }
}
