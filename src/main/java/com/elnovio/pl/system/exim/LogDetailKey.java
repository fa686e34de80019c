/*
 * Names the detail keys for import log messages. ImportManager and ImportLinkResolver pass the
 * same strings as literals.
 */
package com.elnovio.pl.system.exim;

public interface LogDetailKey {
  public static final String ENTITY_TYPE = "entityType";
  public static final String ENTITY_ID = "publicId";
  public static final String FIELD_NAME = "fieldName";
  public static final String LANGUAGE = "language";
  public static final String REFERENCED_ENTITY_TYPE = "referencedEntityType";
  public static final String REFERENCED_ENTITY_ID = "referencedEntityPublicId";
  public static final String TEXT = "text";
}
