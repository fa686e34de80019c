package com.elnovio.pl.domain.contact.config;

/**
 * A relationship whose contacts are not synced with the address book for the entity it is
 * configured on (and for its subtypes when it applies to them), even if a supertype includes it.
 */
public class ExcludeRelationship
    extends RelationshipSyncConfigBase
{
}
