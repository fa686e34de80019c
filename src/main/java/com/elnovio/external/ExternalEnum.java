package com.elnovio.external;

/**
 * Marker interface of the enums of the external API that plugins see; each is converted to and
 * from the internal enum of the same constant names.
 */
public interface ExternalEnum {
}
