package com.elnovio.pl.system.security.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.admin.IDecentralizedAdminEntity;
import com.elnovio.pl.domain.admin.impl.IDecentralizedAdminEntityImpl;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.entity.impl.EventAwareBeanImpl;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.RoleReportPrivilege;
import com.elnovio.pl.system.security.tl.RoleType;

import java.util.List;

/**
 * The properties and preferences for a Role.
 */
public abstract class RoleStub extends AbstractEditableRetireableBeanProxy implements RoleStubI {
  // Delegate to implement interface IDecentralizedAdminEntity
  private IDecentralizedAdminEntity _iDecentralizedAdminEntity;

  /**
   * Built on first call and reused after that. The delegate is constructed with this stub, and all
   * IDecentralizedAdminEntity methods below go through it.
   */
  public IDecentralizedAdminEntity getIDecentralizedAdminEntityDelegate() {
    if (_iDecentralizedAdminEntity == null) {
      _iDecentralizedAdminEntity = new IDecentralizedAdminEntityImpl(this);
    }
    return _iDecentralizedAdminEntity;
  }

  //
  // IDecentralizedAdminEntity methods, forwarded to the delegate
  //
  @Override
  public OrganizationBase getOrganization() {
    // The four organization methods only forward, so their behaviour, including null handling, is
    // whatever the delegate does.
    return getIDecentralizedAdminEntityDelegate().getOrganization();
  }

  @Override
  public Key getOrganizationID() {
    return getIDecentralizedAdminEntityDelegate().getOrganizationID();
  }

  @Override
  public void setOrganization(OrganizationBase org) {
    getIDecentralizedAdminEntityDelegate().setOrganization(org);
  }

  @Override
  public void setOrganizationID(Key id) {
    getIDecentralizedAdminEntityDelegate().setOrganizationID(id);
  }

  // EventAwareBean Delegate

  private EventAwareBean _eventAwareBean;

  /**
   * Built on first call and reused after that, using the same lazy pattern as the admin delegate.
   * It is constructed with this stub.
   */
  public EventAwareBean getEventAwareBeanDelegate() {
    if (_eventAwareBean == null) {
      _eventAwareBean = new EventAwareBeanImpl(this);
    }
    return _eventAwareBean;
  }

  @Override
  public void addEvent(BeanEvent event) {
    // Every EventAwareBean method here forwards to this one delegate, so all events added and read
    // for this Role go to a single instance.
    getEventAwareBeanDelegate().addEvent(event);
  }

  @Override
  public void addEvent(String eventName) {
    getEventAwareBeanDelegate().addEvent(eventName);
  }

  @Override
  public List generateInsertEvents() {
    // The raw List comes straight from the delegate; this method neither copies nor checks it.
    return getEventAwareBeanDelegate().generateInsertEvents();
  }

  @Override
  public List generateRemoveEvents() {
    return getEventAwareBeanDelegate().generateRemoveEvents();
  }

  @Override
  public List generateUpdateEvents() {
    return getEventAwareBeanDelegate().generateUpdateEvents();
  }

  @Override
  public BeanEvent[] getEvents() {
    return getEventAwareBeanDelegate().getEvents();
  }

  /**
   * Indicates whether the role has carrier employee features.
   */
  @Override
  public Boolean isCarrierInternalRole() {
    // The result is a boxed Boolean. Unboxing it in a condition throws NullPointerException if the
    // column holds null.
    return (Boolean)getFieldValueForCodegen(CARRIERINTERNALROLE_PROP.get());
  }
  /**
   * Indicates whether the role has carrier employee features.
   */
  @Override
  public void setCarrierInternalRole(Boolean value) {
    setFieldValueForCodegen(CARRIERINTERNALROLE_PROP.get(), value);
  }


  /**
   * A long description of the role
   */
  @Override
  public String getDescription() {
    return (String)getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }
  /**
   * A long description of the role
   */
  @Override
  public void setDescription(String value) {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }


  /**
   * The human readable name of the Role.
   * <p/>
   * This is a column in the database.
   */
  @Override
  public String getName() {
    return (String)getFieldValueForCodegen(NAME_PROP.get());
  }
  /**
   * The human readable name of the Role.
   * <p/>
   * This is a column in the database.
   */
  @Override
  public void setName(String value) {
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }


  /**
   * The RolePrivileges for which this Role defines the associated permission.
   */
  @Override
  public RolePrivilege[] getPrivileges() {
    // Reads the array through getFieldValue rather than getFieldValueForCodegen, and casts to
    // RolePrivilege[].
    return (RolePrivilege[])getFieldValue(PRIVILEGES_PROP.get());
  }

  /**
   * Add an array member to privileges.
   */
  @Override
  public void addToPrivileges(RolePrivilege element) {
    addArrayElement(PRIVILEGES_PROP.get(), element);
  }

  /**
   * Removes the specified element from privileges.
   * <p/>
   *
   * @param elementID The ID of the element to remove
   */
  @Override
  public void removeFromPrivileges(Key elementID) {
    // The Key overload first loads the bean through this Role's bundle. It then removes that bean,
    // as the element overload does.
    removeArrayElement(PRIVILEGES_PROP.get(), getBundle().loadBean(elementID));
  }

  /**
   * Removes the specified element from privileges.
   * <p/>
   *
   * @param element   The element to remove
   */
  @Override
  public void removeFromPrivileges(RolePrivilege element) {
    removeArrayElement(PRIVILEGES_PROP.get(), element);
  }


  /**
   * The RoleReportPrivileges for which this Role defines the associated permission.
   */
  @Override
  public RoleReportPrivilege[] getReportPrivileges() {
    return (RoleReportPrivilege[])getFieldValue(REPORTPRIVILEGES_PROP.get());
  }

  /**
   * Add an array member to reportPrivileges.
   */
  @Override
  public void addToReportPrivileges(RoleReportPrivilege element) {
    addArrayElement(REPORTPRIVILEGES_PROP.get(), element);
  }

  /**
   * Removes the specified element from reportPrivileges.
   * <p/>
   *
   * @param elementID The ID of the element to remove
   */
  @Override
  public void removeFromReportPrivileges(Key elementID) {
    // Loads the element by key through the bundle, then removes it from the ReportPrivileges
    // array.
    removeArrayElement(REPORTPRIVILEGES_PROP.get(), getBundle().loadBean(elementID));
  }

  /**
   * Removes the specified element from reportPrivileges.
   * <p/>
   *
   * @param element   The element to remove
   */
  @Override
  public void removeFromReportPrivileges(RoleReportPrivilege element) {
    removeArrayElement(REPORTPRIVILEGES_PROP.get(), element);
  }

  /**
   * The type of the role.
   */
  @Override
  public RoleType getRoleType() {
    // RoleType is a typekey property, per ROLETYPE_PROP, so the stored value is cast to RoleType.
    return (RoleType)getFieldValueForCodegen(ROLETYPE_PROP.get());
  }
  /**
   * The type of the role.
   */
  @Override
  public void setRoleType(RoleType value) {
    setFieldValueForCodegen(ROLETYPE_PROP.get(), value);
  }


}
