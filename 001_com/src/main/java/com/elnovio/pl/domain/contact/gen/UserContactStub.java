package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.contact.UserContact;
import com.elnovio.pl.domain.contact.impl.PersonImpl;

/**
 * The base class for the {@link UserContact} subtype. Contains all accessor methods and properties.
 */
public abstract class UserContactStub
  extends PersonImpl
  implements UserContactStubI
{
  /**
   * EmployeeNumber getter method
   */
  public String getEmployeeNumber()
  {
    return ((String) getFieldValueForCodegen(EMPLOYEENUMBER_PROP.get()));
  }
  
  /**
   * EmployeeNumber setter method
   */
  public void setEmployeeNumber(String value)
  {
    setFieldValueForCodegen(EMPLOYEENUMBER_PROP.get(), value);
  }
  
  /**
   * Subtype getter method
   */
  public SubtypeKey getSubtype()
  {
    // The subtype property is looked up by UserContact's type. The getter and setter must pass the
    // same type, or they address different properties.
    return ((SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get(UserContact.TYPE.get())));
  }
  
  /**
   * Subtype setter method
   */
  public void setSubtype(SubtypeKey key)
  {
    setFieldValue(SUBTYPE_DYNPROP.get(UserContact.TYPE.get()), key);
  }
}
