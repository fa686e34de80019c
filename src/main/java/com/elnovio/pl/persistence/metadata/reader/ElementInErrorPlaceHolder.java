/*
 * Metadata object type that adds no members to WritableMetadataObject.
 */
package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.impl.WritableMetadataObject;

public class ElementInErrorPlaceHolder extends WritableMetadataObject {
}
