package com.elnovio.external;

/**
 * How the external API names a type: every internal type object is seen under this class name.
 */
public interface Type {
}
