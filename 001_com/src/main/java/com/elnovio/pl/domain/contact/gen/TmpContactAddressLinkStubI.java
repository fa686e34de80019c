/*
 * Declares the metadata and accessors for TmpContactAddressLink, a keyable entity with a single
 * integer property and no BeanVersion cache. TmpContactAddressLinkStub reads and writes
 * TempAddressID through getFieldValueForCodegen and setFieldValueForCodegen.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.contact.TmpContactAddressLink;

import gw.entity.EntityName;

/**
 * The interface for the {@link TmpContactAddressLink} entity. Contains all accessor methods and properties.
 */
@EntityName(name = "entity.TmpContactAddressLink")
public interface TmpContactAddressLinkStubI
  extends KeyableBean
{
  public static final EntityIntrinsicTypeReference<TmpContactAddressLink> TYPE = new EntityIntrinsicTypeReference<TmpContactAddressLink>("entity.TmpContactAddressLink");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * TempAddressID is a plain Integer column, not a link, so no Key or bean accessor exists for it.
   */
  public static final ColumnPropertyInfoCache TEMPADDRESSID_PROP = new ColumnPropertyInfoCache(TYPE, "TempAddressID");
  
  /**
   * TempAddressID getter method
   */
  public Integer getTempAddressID();
  
  /**
   * TempAddressID setter method
   */
  public void setTempAddressID(Integer value);
}
