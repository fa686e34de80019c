/*
 * Marks association properties that belong to arrays, adding no members to AssociationProperty.
 */
package com.elnovio.pl.persistence.metadata;

public interface ArrayAssociationProperty extends AssociationProperty {}
