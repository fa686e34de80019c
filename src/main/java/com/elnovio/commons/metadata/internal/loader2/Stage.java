package com.elnovio.commons.metadata.internal.loader2;

/**
 * The stages metadata is compiled in, run in declaration order: entities first (generators may
 * add entities such as join entities), then typelists, then delegates, then fields.
 */
public enum Stage {
	ENTITY,
	TYPELIST,
	DELEGATE,
	FIELD
}
