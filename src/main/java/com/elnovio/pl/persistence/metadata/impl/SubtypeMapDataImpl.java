package com.elnovio.pl.persistence.metadata.impl;

/**
 * MetadataObject for Subtype Map tags.
 */
public class SubtypeMapDataImpl extends AssociationMapDataImpl {
}
