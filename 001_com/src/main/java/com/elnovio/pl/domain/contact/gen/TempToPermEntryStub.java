package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.contact.ContactUpdateResult;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

/**
 * The base class for all {@link TempToPermEntry} subtypes. Contains the database
 * implementation of all accessor methods and properties.
 */
public abstract class TempToPermEntryStub
  extends AbstractVersionableBeanProxy
  implements TempToPermEntryStubI
{
  /**
   * ContactUpdateResult ID getter method
   */
  public Key getContactUpdateResultID()
  {
    // The one-argument getFieldValue yields only the stored Key of the linked ContactUpdateResult.
    // The getter below passes true and casts to the bean itself.
    return ((Key) getFieldValue(CONTACTUPDATERESULT_PROP.get()));
  }
  
  /**
   * ContactUpdateResult getter method
   */
  public ContactUpdateResult getContactUpdateResult()
  {
    return ((ContactUpdateResult) getFieldValue(CONTACTUPDATERESULT_PROP.get(), true));
  }
  
  /**
   * ContactUpdateResult setter method
   */
  public void setContactUpdateResult(ContactUpdateResult value)
  {
    // The link is written through setFieldValue with true, not setFieldValueForCodegen, which
    // matches how the bean getter reads it.
    setFieldValue(CONTACTUPDATERESULT_PROP.get(), value, true);
  }
  
  /**
   * ContactUpdateResult merge method
   */
  public void mergeImportedContactUpdateResult(ContactUpdateResult value)
  {
    // Imported values go through mergeForeignKeyBean instead of the plain setter.
    mergeForeignKeyBean(CONTACTUPDATERESULT_PROP.get(), value);
  }
  
  /**
   * PermId getter method
   */
  public String getPermId()
  {
    return ((String) getFieldValueForCodegen(PERMID_PROP.get()));
  }
  
  /**
   * PermId setter method
   */
  public void setPermId(String value)
  {
    setFieldValueForCodegen(PERMID_PROP.get(), value);
  }
  
  /**
   * TempId getter method
   */
  public String getTempId()
  {
    return ((String) getFieldValueForCodegen(TEMPID_PROP.get()));
  }
  
  /**
   * TempId setter method
   */
  public void setTempId(String value)
  {
    setFieldValueForCodegen(TEMPID_PROP.get(), value);
  }
}
