package com.elnovio.external.entity;

/**
 * An entity of the external API that has a key.
 */
public interface KeyableEntity extends Entity {
}
