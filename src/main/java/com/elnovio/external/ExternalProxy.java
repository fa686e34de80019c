package com.elnovio.external;

/**
 * Implemented by every proxy that stands for an internal object in the external API.
 */
public interface ExternalProxy {
  /**
   * @return the internal object this proxy stands for
   */
  Object convertToInternalObject();
}
