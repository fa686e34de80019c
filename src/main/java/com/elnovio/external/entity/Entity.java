package com.elnovio.external.entity;

/**
 * Base of the entity interfaces of the external API.
 */
public interface Entity {
}
