/*
 * Supplies extra XML sources built with the given EntityLoader.
 */
package com.elnovio.commons.metadata.internal.loader2;

public interface MetadataGenerator {
	public Iterable<? extends XMLSource> generate(EntityLoader entityLoader);
}
