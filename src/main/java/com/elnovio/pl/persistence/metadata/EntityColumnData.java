/*
 * Public subtype of the package-private ColumnData, adding no members.
 */
package com.elnovio.pl.persistence.metadata;

public interface EntityColumnData extends ColumnData {}
