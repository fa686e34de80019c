/*
 * Implements the GroupUser bean's property accessors over the versionable bean proxy, reading and
 * writing each value through the proxy's field methods keyed by the interface's property caches.
 * Column and typelist values go through getFieldValueForCodegen and setFieldValueForCodegen, while
 * the Group and User links use getFieldValue, setFieldValue and mergeForeignKeyBean. Event
 * handling is forwarded to one lazily created EventAwareBeanImpl per instance, so every event
 * method shares that delegate.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.entity.impl.EventAwareBeanImpl;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import java.util.List;

public abstract class GroupUserStub extends AbstractVersionableBeanProxy
  implements GroupUserStubI
{

  //This is to support delegation to the shared implementation.
  private EventAwareBean _eventAwareBean;
  /**
   * Creates the delegate on the first call and returns that same object afterward, so events added
   * through addEvent are the ones later read by getEvents and the generate methods.
   */
  public EventAwareBean getEventAwareBeanDelegate() {
    if (_eventAwareBean == null) {
      // The delegate is constructed around this bean, which ties it to this instance.
      _eventAwareBean = new EventAwareBeanImpl(this);
    }
    return _eventAwareBean;
  }

  public void addEvent( BeanEvent event ) {
    getEventAwareBeanDelegate().addEvent( event );
  }
  public void addEvent( String code_identifier ) {
    getEventAwareBeanDelegate().addEvent( code_identifier );
  }
  /**
   * Returns the delegate's raw List, whose element type is not declared here.
   */
  public List generateInsertEvents() {
    return getEventAwareBeanDelegate().generateInsertEvents();
  }
  public List generateRemoveEvents() {
    return getEventAwareBeanDelegate().generateRemoveEvents();
  }
  public List generateUpdateEvents() {
    return getEventAwareBeanDelegate().generateUpdateEvents();
  }
  public BeanEvent[] getEvents() {
    return getEventAwareBeanDelegate().getEvents();
  }

  /**
   * Reads the Group link slot as its Key. getGroup reads the same slot but passes true to
   * getFieldValue and casts to GroupBase, so both reflect one stored reference.
   */
  public Key getGroupID() {
    return (Key) getFieldValue(GROUP_PROP.get());
  }
  public com.elnovio.pl.domain.community.GroupBase getGroup() {
    return (com.elnovio.pl.domain.community.GroupBase)getFieldValue(GROUP_PROP.get(), true);
  }
  /**
   * Writes a bean into the Group link slot, replacing whatever getGroupID and getGroup read from
   * it.
   */
  public void setGroup( com.elnovio.pl.domain.community.GroupBase value ) {
    setFieldValue(GROUP_PROP.get(), 
        (com.elnovio.pl.domain.community.GroupBase)value, true);
  }
  /**
   * Hands an imported GroupBase to mergeForeignKeyBean for the Group link instead of setting it
   * directly.
   */
  public void mergeImportedGroup(com.elnovio.pl.domain.community.GroupBase value) {
    mergeForeignKeyBean(GROUP_PROP.get(),
        value);
  }

  /**
   * Column and typelist properties such as LoadCommandID use the ForCodegen accessors, unlike the
   * link properties, which use getFieldValue.
   */
  public java.lang.Integer getLoadCommandID() {
    return (java.lang.Integer)getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }

  public void setLoadCommandID(java.lang.Integer value) {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), 
        value);
  }

  public java.lang.Integer getLoadFactor() {
    return (java.lang.Integer)getFieldValueForCodegen(LOADFACTOR_PROP.get());
  }
  public void setLoadFactor( java.lang.Integer value ) {
    setFieldValueForCodegen(LOADFACTOR_PROP.get(), 
        value);
  }

  public com.elnovio.pl.domain.community.tl.LoadFactorType getLoadFactorType() {
    return (com.elnovio.pl.domain.community.tl.LoadFactorType)getFieldValueForCodegen(LOADFACTORTYPE_PROP.get());
  }
  public void setLoadFactorType( com.elnovio.pl.domain.community.tl.LoadFactorType value ) {
    setFieldValueForCodegen(LOADFACTORTYPE_PROP.get(), 
        value);
  }

  /**
   * Returns a boxed Boolean, so callers must check for null before unboxing.
   */
  public java.lang.Boolean isManager() {
    return (java.lang.Boolean)getFieldValueForCodegen(MANAGER_PROP.get());
  }
  public void setManager( java.lang.Boolean value ) {
    setFieldValueForCodegen(MANAGER_PROP.get(), 
        value);
  }

  public java.lang.Boolean isMember() {
    return (java.lang.Boolean)getFieldValueForCodegen(MEMBER_PROP.get());
  }
  public void setMember( java.lang.Boolean value ) {
    setFieldValueForCodegen(MEMBER_PROP.get(), 
        value);
  }

  public java.lang.String getTextField1() {
    return (java.lang.String)getFieldValueForCodegen(TEXTFIELD1_PROP.get());
  }
  public void setTextField1( java.lang.String value ) {
    setFieldValueForCodegen(TEXTFIELD1_PROP.get(), 
        value);
  }

  public java.lang.String getTextField2() {
    return (java.lang.String)getFieldValueForCodegen(TEXTFIELD2_PROP.get());
  }
  public void setTextField2( java.lang.String value ) {
    setFieldValueForCodegen(TEXTFIELD2_PROP.get(), 
        value);
  }

  public java.lang.String getTextField3() {
    return (java.lang.String)getFieldValueForCodegen(TEXTFIELD3_PROP.get());
  }
  public void setTextField3( java.lang.String value ) {
    setFieldValueForCodegen(TEXTFIELD3_PROP.get(), 
        value);
  }

  /**
   * The User link mirrors the Group link: a Key getter, a bean getter passing true, a bean setter
   * and a merge method, all on USER_PROP.
   */
  public Key getUserID() {
    return (Key) getFieldValue(USER_PROP.get());
  }
  public com.elnovio.pl.domain.community.UserBase getUser() {
    return (com.elnovio.pl.domain.community.UserBase)getFieldValue(USER_PROP.get(), true);
  }
  public void setUser( com.elnovio.pl.domain.community.UserBase value ) {
    setFieldValue(USER_PROP.get(), 
        (com.elnovio.pl.domain.community.UserBase)value, true);
  }
  public void mergeImportedUser(com.elnovio.pl.domain.community.UserBase value) {
    mergeForeignKeyBean(USER_PROP.get(),
        value);
  }
}
