/*
 * View entity with a primary entity type and a show-retired-beans flag.
 */
package com.elnovio.pl.persistence.metadata;

public interface ViewEntityData extends EntityData {
  boolean isShowRetiredBeans();

  EntityData getPrimaryType();
}
