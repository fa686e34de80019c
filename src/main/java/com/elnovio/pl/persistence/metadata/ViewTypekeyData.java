/*
 * Marker subtype of ViewEntityColumnData that declares nothing further.
 */
package com.elnovio.pl.persistence.metadata;

public interface ViewTypekeyData extends ViewEntityColumnData {}
