/*
 * Shared parent linking every typelist element class here to XmlElementSchema.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.typelist;

import com.elnovio.simplexmlschema.decl.XmlElementSchema;

public abstract class InternallyDefinedNodeBase extends XmlElementSchema {

}
