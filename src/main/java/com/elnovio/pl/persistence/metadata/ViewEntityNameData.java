/*
 * Marker subtype of ViewEntityColumnData that adds no members.
 */
package com.elnovio.pl.persistence.metadata;

public interface ViewEntityNameData extends ViewEntityColumnData {}
