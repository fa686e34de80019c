package com.elnovio.external.typelist;

/**
 * A typecode as the external API sees it.
 */
public interface TypeKey {
  String getListName();

  String getCode();
}
