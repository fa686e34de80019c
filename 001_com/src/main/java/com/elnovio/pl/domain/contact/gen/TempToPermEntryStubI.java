/*
 * Declares the contract and metadata handles for the TempToPermEntry entity, which holds a TempId
 * string, a PermId string and a link to one ContactUpdateResult. TempToPermEntryStub reads and
 * writes the two id strings through getFieldValueForCodegen and setFieldValueForCodegen. The link
 * goes through getFieldValue, setFieldValue and mergeForeignKeyBean instead.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.contact.ContactUpdateResult;
import com.elnovio.pl.domain.contact.TempToPermEntry;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * The interface for the {@link TempToPermEntry} entity. Contains all accessor methods and properties.
 */
@EntityName(name = "entity.TempToPermEntry")
public interface TempToPermEntryStubI
  extends VersionableBean
{
  /**
   * Must stay above the caches below, which all take it as their owning type.
   */
  public static final EntityIntrinsicTypeReference<TempToPermEntry> TYPE = new EntityIntrinsicTypeReference<TempToPermEntry>("entity.TempToPermEntry");
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * Link property, so this one cache serves several stub paths. getContactUpdateResultID reads it
   * as a raw Key, getContactUpdateResult reads it as the bean with an extra true flag, and
   * mergeImportedContactUpdateResult passes it to mergeForeignKeyBean.
   */
  public static final LinkPropertyInfoCache CONTACTUPDATERESULT_PROP = new LinkPropertyInfoCache(TYPE, "ContactUpdateResult");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache PERMID_PROP = new ColumnPropertyInfoCache(TYPE, "PermId");
  public static final ColumnPropertyInfoCache TEMPID_PROP = new ColumnPropertyInfoCache(TYPE, "TempId");
  
  /**
   * ContactUpdateResult ID getter method
   */
  public Key getContactUpdateResultID();
  
  /**
   * ContactUpdateResult getter method
   */
  public ContactUpdateResult getContactUpdateResult();
  
  /**
   * ContactUpdateResult setter method
   */
  public void setContactUpdateResult(ContactUpdateResult value);
  
  /**
   * ContactUpdateResult merge method
   */
  public void mergeImportedContactUpdateResult(ContactUpdateResult value);
  
  /**
   * PermId getter method
   */
  public String getPermId();
  
  /**
   * PermId setter method
   */
  public void setPermId(String value);
  
  /**
   * TempId getter method
   */
  public String getTempId();
  
  /**
   * TempId setter method
   */
  public void setTempId(String value);
}
