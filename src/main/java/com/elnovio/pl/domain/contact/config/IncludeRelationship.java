package com.elnovio.pl.domain.contact.config;

/**
 * A relationship whose contacts are synced with the address book for the entity it is configured
 * on (and for its subtypes when it applies to them).
 */
public class IncludeRelationship
    extends RelationshipSyncConfigBase
{
}
