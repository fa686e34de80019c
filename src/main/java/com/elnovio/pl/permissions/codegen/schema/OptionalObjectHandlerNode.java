/*
 * Same shape as ObjectHandlerNode; the two differ only in the description text returned here.
 */
package com.elnovio.pl.permissions.codegen.schema;

public class OptionalObjectHandlerNode extends AbstractCustomizableHandlerNode {
    public static String getClassDescription() {
        return "This will create an optional object handler for the given permission";
    }
}
