package com.elnovio.pl.permissions.codegen.schema;

/**
 * Declares nothing of its own; the mapper resolves element StaticHandler to this class.
 */
public class StaticHandlerNode extends AbstractCustomizableHandlerNode {
    public static String getClassDescription() {
        return "This will create a static handler for the given permission";
    }
}
