/*
 * Marker subtype of ViewEntityColumnData with no members of its own.
 */
package com.elnovio.pl.persistence.metadata;

public interface ViewColumnData extends ViewEntityColumnData {}
