package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.contact.Person;
import com.elnovio.pl.domain.contact.UserContact;
import com.elnovio.pl.system.entity.SubtypeBean;

import gw.entity.EntityName;

/**
 * The interface for the {@link UserContact} subtype. Contains all accessor methods and properties.
 */
@EntityName(name = "entity.UserContact")
public interface UserContactStubI
  extends Person, SubtypeBean
{
  public static final EntityIntrinsicTypeReference<UserContact> TYPE = new EntityIntrinsicTypeReference<UserContact>("entity.UserContact");
  public static final ColumnPropertyInfoCache EMPLOYEENUMBER_PROP = new ColumnPropertyInfoCache(TYPE, "EmployeeNumber");
  
  /**
   * EmployeeNumber getter method
   */
  public String getEmployeeNumber();
  
  /**
   * EmployeeNumber setter method
   */
  public void setEmployeeNumber(String value);
}
