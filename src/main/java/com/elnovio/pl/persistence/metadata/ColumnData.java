/*
 * Package-private marker for column fields, adding nothing to FieldData.
 */
package com.elnovio.pl.persistence.metadata;

interface ColumnData extends FieldData {}
