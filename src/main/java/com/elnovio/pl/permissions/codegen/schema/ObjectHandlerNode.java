/*
 * Handler element configured wholly by its AbstractCustomizableHandlerNode superclass; it adds
 * only description text.
 */
package com.elnovio.pl.permissions.codegen.schema;

public class ObjectHandlerNode extends AbstractCustomizableHandlerNode {
    public static String getClassDescription() {
        return "This will create an object handler for the given permission";
    }
}
