package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

import java.util.Set;

/**
 * Gives metadata generators access to the entities loaded so far.
 */
public interface EntityLoader {

	/**
	 * The entity of the given name, or null if there is none.
	 */
	public EntityNodeBase getEntity(CharSequence name);

	public Set<String> getEntityNames();
}
