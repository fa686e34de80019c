/*
 * Holds an assignment-state entity proxy. It exposes two groups of properties, each reached in its
 * own way. The last-activity and last-review group and user accessors, in both bean and Key forms,
 * all forward to one LastAssignedUserContainerBase delegate. That delegate is created on first use
 * and kept in the single instance field. The Fingerprint, GroupOnly and LockingColumn properties
 * are read and written straight through the inherited getFieldValueForCodegen and
 * setFieldValueForCodegen calls, each keyed by its property cache.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase;
import com.elnovio.pl.domain.assignment.impl.LastAssignedUserContainerBaseImpl;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

public abstract class DynamicAssignmentStateBaseStub extends AbstractEditableRetireableBeanProxy implements DynamicAssignmentStateBaseStubI {

  /**
   * The delegate shared by every last-assigned accessor. It is null until the first such call and
   * is then kept for the life of this stub, so all of them work on the same delegate.
   */
  private LastAssignedUserContainerBase _lastAssignedUserContainerBase;

  /**
   * Accessors call this method rather than reading the field directly. That way the delegate is
   * built before first use, whichever accessor runs first.
   */
  public LastAssignedUserContainerBase getLastAssignedUserContainerBaseDelegate() {

    if (_lastAssignedUserContainerBase == null) {
      // The delegate is built with this stub as its argument. Its state therefore belongs to this
      // entity instance and is not shared across instances.
      _lastAssignedUserContainerBase = new LastAssignedUserContainerBaseImpl(this);
    }
    return _lastAssignedUserContainerBase;
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.getLastActivityGrp()
   */
   @Override
   public GroupBase getLastActivityGrp(){ 
    // The bean and ID getters for the same role are separate calls on the delegate. How
    // getLastActivityGrp relates to getLastActivityGrpID is decided there, not in this class.
    return getLastAssignedUserContainerBaseDelegate().getLastActivityGrp();       
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.getLastActivityGrpID()
   */
   @Override
   public Key getLastActivityGrpID(){ 
    return getLastAssignedUserContainerBaseDelegate().getLastActivityGrpID();       
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.getLastActivityUser()
   */
   @Override
   public UserBase getLastActivityUser(){ 
    return getLastAssignedUserContainerBaseDelegate().getLastActivityUser();       
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.getLastActivityUserID()
   */
   @Override
   public Key getLastActivityUserID(){ 
    return getLastAssignedUserContainerBaseDelegate().getLastActivityUserID();       
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.getLastReviewGrp()
   */
   @Override
   public GroupBase getLastReviewGrp(){ 
    // The review getters mirror the activity ones and go through the same delegate, so both roles
    // see the same lazily created delegate.
    return getLastAssignedUserContainerBaseDelegate().getLastReviewGrp();       
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.getLastReviewGrpID()
   */
   @Override
   public Key getLastReviewGrpID(){ 
    return getLastAssignedUserContainerBaseDelegate().getLastReviewGrpID();       
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.getLastReviewUser()
   */
   @Override
   public UserBase getLastReviewUser(){ 
    return getLastAssignedUserContainerBaseDelegate().getLastReviewUser();       
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.getLastReviewUserID()
   */
   @Override
   public Key getLastReviewUserID(){ 
    return getLastAssignedUserContainerBaseDelegate().getLastReviewUserID();       
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.setLastActivityGrp(value)
   */
   @Override
   public void setLastActivityGrp(GroupBase value){ 
    // Every setter only forwards its value to the delegate. Any effect on the matching ID or bean
    // property, and any handling of null, follows the delegate's rules.
    getLastAssignedUserContainerBaseDelegate().setLastActivityGrp(value);    
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.setLastActivityGrpID(value)
   */
   @Override
   public void setLastActivityGrpID(Key value){ 
    getLastAssignedUserContainerBaseDelegate().setLastActivityGrpID(value);    
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.setLastActivityUser(value)
   */
   @Override
   public void setLastActivityUser(UserBase value){ 
    getLastAssignedUserContainerBaseDelegate().setLastActivityUser(value);    
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.setLastActivityUserID(value)
   */
   @Override
   public void setLastActivityUserID(Key value){ 
    getLastAssignedUserContainerBaseDelegate().setLastActivityUserID(value);    
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.setLastReviewGrp(value)
   */
   @Override
   public void setLastReviewGrp(GroupBase value){ 
    getLastAssignedUserContainerBaseDelegate().setLastReviewGrp(value);    
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.setLastReviewGrpID(value)
   */
   @Override
   public void setLastReviewGrpID(Key value){ 
    // Setting a review ID and a review bean are separate calls. A caller that sets both depends on
    // the delegate's order of updates.
    getLastAssignedUserContainerBaseDelegate().setLastReviewGrpID(value);    
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.setLastReviewUser(value)
   */
   @Override
   public void setLastReviewUser(UserBase value){ 
    getLastAssignedUserContainerBaseDelegate().setLastReviewUser(value);    
  }

  /**
   * @see com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase.setLastReviewUserID(value)
   */
   @Override
   public void setLastReviewUserID(Key value){ 
    getLastAssignedUserContainerBaseDelegate().setLastReviewUserID(value);    
  }


  // Bean property getters and setters.
  /**
   * <p>Fingerprint property getter.</p>
   *
   * @return the Fingerprint property value (possibly null)
  **/
  @Override
  public String getFingerprint()   {
    // The stored value is cast to String. If the field held another type, the cast would throw
    // ClassCastException here rather than when the value is stored.
    return (String) getFieldValueForCodegen(FINGERPRINT_PROP.get());
  }

  /**
   * <p>Fingerprint property setter.</p>
   *
   * @param value the new Fingerprint property value
  **/
  @Override
  public void setFingerprint(String value)   {
    setFieldValueForCodegen(FINGERPRINT_PROP.get(), value);
  }
  

  /**
   * <p>GroupOnly property getter.</p>
   *
   * @return the GroupOnly property value (possibly null)
  **/
  @Override
  public Boolean isGroupOnly()   {
    // A Boolean wrapper is returned and may be null. Using it directly in a condition unboxes it
    // and throws NullPointerException when the property is unset.
    return (Boolean) getFieldValueForCodegen(GROUPONLY_PROP.get());
  }

  /**
   * <p>GroupOnly property setter.</p>
   *
   * @param value the new GroupOnly property value
  **/
  @Override
  public void setGroupOnly(Boolean value)   {
    setFieldValueForCodegen(GROUPONLY_PROP.get(), value);
  }
  

  /**
   * <p>LockingColumn property getter.</p>
   *
   * @return the LockingColumn property value (possibly null)
  **/
  @Override
  public Integer getLockingColumn()   {
    // A nullable Integer is returned. Comparing or doing arithmetic on it after auto-unboxing
    // throws NullPointerException when it has not been set.
    return (Integer) getFieldValueForCodegen(LOCKINGCOLUMN_PROP.get());
  }

  /**
   * <p>LockingColumn property setter.</p>
   *
   * @param value the new LockingColumn property value
  **/
  @Override
  public void setLockingColumn(Integer value)   {
    // The value is passed through unchanged. This class does no range or null check before storing
    // it.
    setFieldValueForCodegen(LOCKINGCOLUMN_PROP.get(), value);
  }
  
}
