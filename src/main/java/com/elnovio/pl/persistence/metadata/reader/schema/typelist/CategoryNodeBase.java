/*
 * Common parent for the category and categorylist element classes.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.typelist;

public abstract class CategoryNodeBase extends InternallyDefinedNodeBase {

}
