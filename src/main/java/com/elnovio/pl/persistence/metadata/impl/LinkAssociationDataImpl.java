package com.elnovio.pl.persistence.metadata.impl;

/**
 * Metadata implementation of a link association.
 */
public class LinkAssociationDataImpl extends AssociationDataImpl {

}
