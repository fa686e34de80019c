/*
 * Implements the Region entity: a name, a load command ID and an array of RegionZone children
 * stored as proxy fields. Validation and organization ownership are handled by two delegates that
 * are created on first use. Validatable calls go to a ValidatableImpl and organization calls go to
 * an IDecentralizedAdminEntityImpl. Each delegate is built with this region as its argument and is
 * reused afterward. Zone membership changes go through addArrayElement and removeArrayElement on
 * the RegionZones array property.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.admin.IDecentralizedAdminEntity;
import com.elnovio.pl.domain.admin.impl.IDecentralizedAdminEntityImpl;
import com.elnovio.pl.domain.assignment.RegionZone;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.entity.impl.ValidatableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.api.validation.ValidationResult;

public abstract class RegionStub
  extends AbstractEditableRetireableBeanProxy
  implements RegionStubI
{
  /**
   * Null until getValidatableDelegate first runs, so the methods in this class reach it only
   * through that getter.
   */
  private Validatable _validatable;
  private IDecentralizedAdminEntity _iDecentralizedAdminEntity;
  
  /**
   * Builds the delegate on the first call and returns the same instance afterward, so every
   * validation method below works on one ValidatableImpl.
   */
  public Validatable getValidatableDelegate()
  {
    if (_validatable == null) {
      _validatable = new ValidatableImpl(this);
    }
    return _validatable;
  }
  
  public ValidationResult getValidationResult()
  {
    return getValidatableDelegate().getValidationResult();
  }
  
  public void reject(ValidationLevel validationLevel, String message, ValidationLevel previousLevel, String fieldId)
  {
    getValidatableDelegate().reject(validationLevel, message, previousLevel, fieldId);
  }
  
  public void rejectField(String fieldId, ValidationLevel userAlertLevel, String message, ValidationLevel previousLevel, String previousFieldId)
  {
    getValidatableDelegate().rejectField(fieldId, userAlertLevel, message, previousLevel, previousFieldId);
  }
  
  public void rejectFieldWithFlowStep(String fieldId, ValidationLevel userAlertLevel, String message, ValidationLevel previousLevel, String previousFieldId, String flowStepId)
  {
    getValidatableDelegate().rejectFieldWithFlowStep(fieldId, userAlertLevel, message, previousLevel, previousFieldId, flowStepId);
  }
  
  public void rejectSubField(KeyableBean subComponent, String subFieldId, ValidationLevel userAlertLevel, String message, ValidationLevel previousLevel, String previousFieldId)
  {
    getValidatableDelegate().rejectSubField(subComponent, subFieldId, userAlertLevel, message, previousLevel, previousFieldId);
  }
  
  public void rejectSubFieldWithFlowStep(KeyableBean subComponent, String subFieldId, ValidationLevel userAlertLevel, String message, ValidationLevel previousLevel, String previousFieldId, String flowStepId)
  {
    getValidatableDelegate().rejectSubFieldWithFlowStep(subComponent, subFieldId, userAlertLevel, message, previousLevel, previousFieldId, flowStepId);
  }
  
  public void rejectWithFlowStep(ValidationLevel validationLevel, String message, ValidationLevel previousLevel, String fieldId, String flowStepId)
  {
    getValidatableDelegate().rejectWithFlowStep(validationLevel, message, previousLevel, fieldId, flowStepId);
  }
  
  public void setValidationResult(ValidationResult validationResult)
  {
    getValidatableDelegate().setValidationResult(validationResult);
  }
  
  /**
   * Validation runs entirely in the delegate; this class only forwards the call and returns its
   * result.
   */
  public ValidationResult validate()
  {
    return getValidatableDelegate().validate();
  }
  
  /**
   * Same create-on-first-use pattern as the validation delegate. All four organization accessors
   * below share the instance it returns.
   */
  public IDecentralizedAdminEntity getIDecentralizedAdminEntityDelegate()
  {
    if (_iDecentralizedAdminEntity == null) {
      _iDecentralizedAdminEntity = new IDecentralizedAdminEntityImpl(this);
    }
    return _iDecentralizedAdminEntity;
  }
  
  public OrganizationBase getOrganization()
  {
    return getIDecentralizedAdminEntityDelegate().getOrganization();
  }
  
  public Key getOrganizationID()
  {
    return getIDecentralizedAdminEntityDelegate().getOrganizationID();
  }
  
  public void setOrganization(OrganizationBase organization)
  {
    getIDecentralizedAdminEntityDelegate().setOrganization(organization);
  }
  
  public void setOrganizationID(Key organizationID)
  {
    getIDecentralizedAdminEntityDelegate().setOrganizationID(organizationID);
  }
  
  /**
   * The Integer cast means the stored value may be null but otherwise must be an Integer.
   */
  public Integer getLoadCommandID()
  {
    return (Integer)getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }
  
  public void setLoadCommandID(Integer value)
  {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }
  
  public String getName()
  {
    return (String)getFieldValueForCodegen(NAME_PROP.get());
  }
  
  public void setName(String value)
  {
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }
  
  public RegionZone[] getRegionZones()
  {
    // Arrays are read with getFieldValue, unlike the columns, which use getFieldValueForCodegen.
    // The result is cast to RegionZone[], so the property must hold that array type.
    return (RegionZone[])(RegionZone[])getFieldValue(REGIONZONES_PROP.get());
  }
  
  public void addToRegionZones(RegionZone element)
  {
    // Membership is changed through the array property on the region, not through a field on the
    // zone.
    addArrayElement(REGIONZONES_PROP.get(), element);
  }
  
  public void removeFromRegionZones(Key elementID)
  {
    // Loads the bean for the key from this region's bundle first, then removes it the same way as
    // the bean overload below.
    removeArrayElement(REGIONZONES_PROP.get(), getBundle().loadBean(elementID));
  }
  
  public void removeFromRegionZones(RegionZone element)
  {
    removeArrayElement(REGIONZONES_PROP.get(), element);
  }
}
