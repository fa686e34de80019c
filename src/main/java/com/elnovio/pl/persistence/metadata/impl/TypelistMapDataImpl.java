package com.elnovio.pl.persistence.metadata.impl;

/**
 * MetadataObject for Typelist Map tags.
 */
public class TypelistMapDataImpl extends FieldAssocMapDataImpl {
}
