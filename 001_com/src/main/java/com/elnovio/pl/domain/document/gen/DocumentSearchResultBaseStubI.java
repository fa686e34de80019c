package com.elnovio.pl.domain.document.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.VersionableBean;

/**
 * Contains the system-defined properties for DocumentSearchResult.
 */
@gw.entity.EntityName(name="entity.DocumentSearchResult")
public interface DocumentSearchResultBaseStubI extends VersionableBean{
  /**
   * Property accessor cache for intrinsic type DocumentSearchResult.
   */
  final EntityIntrinsicTypeReference<com.elnovio.pl.domain.document.DocumentSearchResultBase> TYPE = new EntityIntrinsicTypeReference<com.elnovio.pl.domain.document.DocumentSearchResultBase>("entity.DocumentSearchResult");
  
  /**
   * The property accessor cache for column BeanVersion.
   */
  final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  
  /**
   * The property accessor cache for column ID.
   */
  final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  
  /**
   * The property accessor cache for column TotalResults.
   */
  final ColumnPropertyInfoCache TOTALRESULTS_PROP = new ColumnPropertyInfoCache(TYPE, "TotalResults");
  
  /**
   * Backed by TOTALRESULTS_PROP. BEANVERSION_PROP and ID_PROP have caches but no accessors
   * declared in this interface.
   */
  java.lang.Integer getTotalResults();
  void setTotalResults(java.lang.Integer value);
}
