/*
 * Declares the generated contract of the History entity: a typed handle to the entity type, one
 * property-info cache per stored field, and accessors for the fields. Each cache names its
 * property by string against TYPE. HistoryBaseStub reads and writes field values through these
 * caches.
 */
package com.elnovio.pl.domain.history.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.history.HistoryBase;
import com.elnovio.pl.domain.history.tl.CustomHistoryType;
import com.elnovio.pl.domain.history.tl.HistoryType;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

import java.util.Date;

/**
 * History - Historical changes to certain objects in the database.
 * 
 */
@EntityName(name = "entity.History")
public interface HistoryBaseStubI extends VersionableBean
{
	/**
	 * Resolves the entity named entity.History. Every property cache below is bound to it, and
	 * static fields initialize in textual order, so this one must stay first.
	 */
	public static final EntityIntrinsicTypeReference<HistoryBase> TYPE = new EntityIntrinsicTypeReference<HistoryBase>("entity.History");
	
	public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
	
	public static final TypekeyPropertyInfoCache CUSTOMTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "CustomType");
	
	public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");
	
	public static final ColumnPropertyInfoCache EVENTTIMESTAMP_PROP = new ColumnPropertyInfoCache(TYPE, "EventTimestamp");
	
	/**
	 * ID_PROP and BEANVERSION_PROP have no accessors declared in this interface.
	 */
	public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
	
	public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
	
	public static final ColumnPropertyInfoCache RULEUID_PROP = new ColumnPropertyInfoCache(TYPE, "RuleUID");
	
	public static final TypekeyPropertyInfoCache TYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "Type");
	
	/**
	 * User is a link to another entity, so it is exposed both as a raw Key and as a loaded
	 * UserBase.
	 */
	public static final LinkPropertyInfoCache USER_PROP = new LinkPropertyInfoCache(TYPE, "User");
	
  /**
   * Extension type that this History instance is tied to.
   * 
   */
  
  public CustomHistoryType getCustomType();
  
  public void setCustomType(CustomHistoryType value);
  
  /**
   * Description.
   * 
   */
  
  public String getDescription();
  
  public void setDescription(String value);
  
  /**
   * Timestamp of the event logged.
   * 
   */
  
  public Date getEventTimestamp();
  
  public void setEventTimestamp(Date value);
  
  /**
   * ID for command that caused history entry to be added, if applicable.
   * 
   */
  
  public Integer getLoadCommandID();
  
  /**
   * UID of Rule invoked, if applicable.
   * 
   */
  
  public String getRuleUID();
  
  public void setRuleUID(String value);
  
  /**
   * Category of event tracked
   * 
   */
  
  public HistoryType getType();
  
  public void setType(HistoryType value);
  
  /**
   * User who performed the action
   * 
   */
  
  public Key getUserID();
  
  /**
   * setUserID and setUser write the same USER_PROP link, one as a Key and the other as a bean.
   */
  public void setUserID(Key value);
  
  /**
   * User who performed the action
   * 
   */
  
  public UserBase getUser();
  
  public void setUser(UserBase value);

  /**
   * Merges an imported user into the User link; the stub delegates to mergeForeignKeyBean.
   */
  public void mergeImportedUser(UserBase value);


}
