/*
 * Marker subtype of ComputedFieldData that declares no members of its own.
 */
package com.elnovio.pl.persistence.metadata;

public interface ComputedTypekeyColumnData extends ComputedFieldData {}
