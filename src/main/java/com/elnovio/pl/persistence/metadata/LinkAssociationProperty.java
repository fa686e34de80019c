/*
 * Association property variant for links, adding no members to AssociationProperty.
 */
package com.elnovio.pl.persistence.metadata;

public interface LinkAssociationProperty extends AssociationProperty {}
