package com.elnovio.pl.domain.history.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.history.tl.CustomHistoryType;
import com.elnovio.pl.domain.history.tl.HistoryType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import java.util.Date;

/**
 * History - Historical changes to certain objects in the database.
 * 
 */
public abstract class HistoryBaseStub extends AbstractVersionableBeanProxy implements HistoryBaseStubI
{
	
  /**
   * Extension type that this History instance is tied to.
   * 
   */
  
  @Override
  public CustomHistoryType getCustomType()
  {
    // The cast assumes the stored value is of the typekey class this field declares.
    return (CustomHistoryType) getFieldValueForCodegen(CUSTOMTYPE_PROP.get());
  }
  
  @Override
  public void setCustomType(CustomHistoryType value)
  {
    setFieldValueForCodegen(CUSTOMTYPE_PROP.get(), value);
  }
  
  /**
   * Description.
   * 
   */
  
  @Override
  public String getDescription()
  {
    return (String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }
  
  @Override
  public void setDescription(String value)
  {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }
  
  /**
   * Timestamp of the event logged.
   * 
   */
  
  @Override
  public Date getEventTimestamp()
  {
    return (Date) getFieldValueForCodegen(EVENTTIMESTAMP_PROP.get());
  }
  
  @Override
  public void setEventTimestamp(Date value)
  {
    setFieldValueForCodegen(EVENTTIMESTAMP_PROP.get(), value);
  }
  
  /**
   * ID for command that caused history entry to be added, if applicable.
   * 
   */
  
  @Override
  public Integer getLoadCommandID()
  {
    return (Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }
  
  public void setLoadCommandID(Integer value)
  {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }
  
  /**
   * UID of Rule invoked, if applicable.
   * 
   */
  
  @Override
  public String getRuleUID()
  {
    return (String) getFieldValueForCodegen(RULEUID_PROP.get());
  }
  
  @Override
  public void setRuleUID(String value)
  {
    setFieldValueForCodegen(RULEUID_PROP.get(), value);
  }
  
  /**
   * Category of event tracked
   * 
   */
  
  @Override
  public HistoryType getType()
  {
    return (HistoryType) getFieldValueForCodegen(TYPE_PROP.get());
  }
  
  @Override
  public void setType(HistoryType value)
  {
    setFieldValueForCodegen(TYPE_PROP.get(), value);
  }
  
  /**
   * User who performed the action
   * 
   */
  
  @Override
  public Key getUserID()
  {
    // Returns the stored foreign key without loading the user. getUser reads the same User link as
    // a bean.
    return (Key) getFieldValue(USER_PROP.get());
  }
  
  @Override
  public void setUserID(Key value)
  {
    // setUserID and setUser write the same User link, so whichever is called last wins.
    setFieldValue(USER_PROP.get(), value);
  }
  
  /**
   * User who performed the action
   * 
   */
  
  @Override
  public UserBase getUser()
  {
    return (UserBase) getFieldValue(USER_PROP.get(), true);
  }
  
  @Override
  public void setUser(UserBase value)
  {
    setFieldValue(USER_PROP.get(), value, true);
  }

  @Override
  public void mergeImportedUser(UserBase value)
  {
    // Goes through mergeForeignKeyBean rather than setFieldValue, but targets the same User link
    // as setUser.
    mergeForeignKeyBean(USER_PROP.get(), value);
  }


}
