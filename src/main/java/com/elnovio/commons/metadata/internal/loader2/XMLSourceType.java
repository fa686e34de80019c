package com.elnovio.commons.metadata.internal.loader2;

/**
 * The kinds of metadata XML the loader reads.
 */
public enum XMLSourceType {
	DATAMODEL,
	TYPELIST
}
