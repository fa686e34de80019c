/*
 * Declares the contract and metadata for the entity named
 * entity.DocumentSecurityTypeSearchWrapper. It holds one TYPE reference and one cached property
 * handle per property, and the implementing stub calls get() on a handle at every access. The
 * search criteria link and the security typekey each have a getter and a setter, and the link also
 * has a getter that returns its Key.
 */
package com.elnovio.pl.domain.document.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.document.DocumentSearchCriteriaBase;
import com.elnovio.pl.domain.document.DocumentSecurityTypeSearchWrapper;
import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * This name matches the string passed to TYPE below, because both identify the same entity.
 */
@EntityName(name = "entity.DocumentSecurityTypeSearchWrapper")
public interface DocumentSecurityTypeSearchWrapperStubI extends VersionableBean {
  public static final EntityIntrinsicTypeReference<DocumentSecurityTypeSearchWrapper> TYPE = new EntityIntrinsicTypeReference<DocumentSecurityTypeSearchWrapper>("entity.DocumentSecurityTypeSearchWrapper");
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * The stub reads this link handle either as a Key or as a DocumentSearchCriteriaBase, depending
   * on which getter is called.
   */
  public static final LinkPropertyInfoCache DOCUMENTSEARCHCRITERIA_PROP = new LinkPropertyInfoCache(TYPE, "DocumentSearchCriteria");
  /**
   * The stub reads and writes this typekey handle only through the codegen accessors, and casts
   * its values to DocumentSecurityType.
   */
  public static final TypekeyPropertyInfoCache DOCUMENTSECURITYTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "DocumentSecurityType");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  public Key getDocumentSearchCriteriaID();

  public DocumentSearchCriteriaBase getDocumentSearchCriteria();

  public void setDocumentSearchCriteria(DocumentSearchCriteriaBase value);

  public DocumentSecurityType getDocumentSecurityType();

  public void setDocumentSecurityType(DocumentSecurityType value);
}
