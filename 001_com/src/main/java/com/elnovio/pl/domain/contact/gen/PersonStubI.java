package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.tl.GenderType;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.Person;
import com.elnovio.pl.domain.contact.tl.MaritalStatus;
import com.elnovio.pl.domain.contact.tl.NamePrefix;
import com.elnovio.pl.domain.contact.tl.NameSuffix;
import com.elnovio.pl.domain.contact.tl.TaxFilingStatusType;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.typelist.tl.State;

import gw.entity.EntityName;

import java.util.Date;

/**
 * The interface for the {@link Person} subtype. Contains all accessor methods and properties.
 */
@EntityName(name = "entity.Person")
public interface PersonStubI
  extends Contact, SubtypeBean
{
  public static final EntityIntrinsicTypeReference<Person> TYPE = new EntityIntrinsicTypeReference<Person>("entity.Person");
  /**
   * Each property name must match its accessor pair exactly: "CellPhone" goes with getCellPhone
   * and setCellPhone. The cache finds the property by this string, not by the method.
   */
  public static final ColumnPropertyInfoCache CELLPHONE_PROP = new ColumnPropertyInfoCache(TYPE, "CellPhone");
  public static final ColumnPropertyInfoCache DATEOFBIRTH_PROP = new ColumnPropertyInfoCache(TYPE, "DateOfBirth");
  public static final ColumnPropertyInfoCache FIRSTNAME_PROP = new ColumnPropertyInfoCache(TYPE, "FirstName");
  public static final ColumnPropertyInfoCache FORMERNAME_PROP = new ColumnPropertyInfoCache(TYPE, "FormerName");
  /**
   * Typelist-valued properties (Gender, LicenseState, MaritalStatus, Prefix, Suffix,
   * TaxFilingStatus) use TypekeyPropertyInfoCache, and plain values use ColumnPropertyInfoCache.
   * If a property's Java type moves between these kinds, the cache class must change with it.
   */
  public static final TypekeyPropertyInfoCache GENDER_PROP = new TypekeyPropertyInfoCache(TYPE, "Gender");
  public static final ColumnPropertyInfoCache LASTNAME_PROP = new ColumnPropertyInfoCache(TYPE, "LastName");
  public static final ColumnPropertyInfoCache LICENSENUMBER_PROP = new ColumnPropertyInfoCache(TYPE, "LicenseNumber");
  public static final TypekeyPropertyInfoCache LICENSESTATE_PROP = new TypekeyPropertyInfoCache(TYPE, "LicenseState");
  public static final TypekeyPropertyInfoCache MARITALSTATUS_PROP = new TypekeyPropertyInfoCache(TYPE, "MaritalStatus");
  public static final ColumnPropertyInfoCache MIDDLENAME_PROP = new ColumnPropertyInfoCache(TYPE, "MiddleName");
  /**
   * The three dependent counts are boxed Integer, so an unset value reads back as null rather than
   * 0. Unboxing it without a check throws NullPointerException.
   */
  public static final ColumnPropertyInfoCache NUMDEPENDENTS_PROP = new ColumnPropertyInfoCache(TYPE, "NumDependents");
  public static final ColumnPropertyInfoCache NUMDEPENDENTSU18_PROP = new ColumnPropertyInfoCache(TYPE, "NumDependentsU18");
  public static final ColumnPropertyInfoCache NUMDEPENDENTSU25_PROP = new ColumnPropertyInfoCache(TYPE, "NumDependentsU25");
  public static final ColumnPropertyInfoCache OCCUPATION_PROP = new ColumnPropertyInfoCache(TYPE, "Occupation");
  public static final TypekeyPropertyInfoCache PREFIX_PROP = new TypekeyPropertyInfoCache(TYPE, "Prefix");
  public static final TypekeyPropertyInfoCache SUFFIX_PROP = new TypekeyPropertyInfoCache(TYPE, "Suffix");
  public static final TypekeyPropertyInfoCache TAXFILINGSTATUS_PROP = new TypekeyPropertyInfoCache(TYPE, "TaxFilingStatus");
  
  /**
   * CellPhone getter method
   */
  public String getCellPhone();
  
  /**
   * CellPhone setter method
   */
  public void setCellPhone(String value);
  
  /**
   * DateOfBirth getter method
   */
  public Date getDateOfBirth();
  
  /**
   * DateOfBirth setter method
   */
  public void setDateOfBirth(Date value);
  
  /**
   * FirstName getter method
   */
  public String getFirstName();
  
  /**
   * FirstName setter method
   */
  public void setFirstName(String value);
  
  /**
   * FormerName getter method
   */
  public String getFormerName();
  
  /**
   * FormerName setter method
   */
  public void setFormerName(String value);
  
  /**
   * Gender getter method
   */
  public GenderType getGender();
  
  /**
   * Gender setter method
   */
  public void setGender(GenderType value);
  
  /**
   * LastName getter method
   */
  public String getLastName();
  
  /**
   * LastName setter method
   */
  public void setLastName(String value);
  
  /**
   * LicenseNumber getter method
   */
  public String getLicenseNumber();
  
  /**
   * LicenseNumber setter method
   */
  public void setLicenseNumber(String value);
  
  /**
   * LicenseState getter method
   */
  public State getLicenseState();
  
  /**
   * LicenseState setter method
   */
  public void setLicenseState(State value);
  
  /**
   * MaritalStatus getter method
   */
  public MaritalStatus getMaritalStatus();
  
  /**
   * MaritalStatus setter method
   */
  public void setMaritalStatus(MaritalStatus value);
  
  /**
   * MiddleName getter method
   */
  public String getMiddleName();
  
  /**
   * MiddleName setter method
   */
  public void setMiddleName(String value);
  
  /**
   * NumDependents getter method
   */
  public Integer getNumDependents();
  
  /**
   * NumDependents setter method
   */
  public void setNumDependents(Integer value);
  
  /**
   * NumDependentsU18 getter method
   */
  public Integer getNumDependentsU18();
  
  /**
   * NumDependentsU18 setter method
   */
  public void setNumDependentsU18(Integer value);
  
  /**
   * NumDependentsU25 getter method
   */
  public Integer getNumDependentsU25();
  
  /**
   * NumDependentsU25 setter method
   */
  public void setNumDependentsU25(Integer value);
  
  /**
   * Occupation getter method
   */
  public String getOccupation();
  
  /**
   * Occupation setter method
   */
  public void setOccupation(String value);
  
  /**
   * Prefix getter method
   */
  public NamePrefix getPrefix();
  
  /**
   * Prefix setter method
   */
  public void setPrefix(NamePrefix value);
  
  /**
   * Suffix getter method
   */
  public NameSuffix getSuffix();
  
  /**
   * Suffix setter method
   */
  public void setSuffix(NameSuffix value);
  
  /**
   * TaxFilingStatus getter method
   */
  public TaxFilingStatusType getTaxFilingStatus();
  
  /**
   * TaxFilingStatus setter method
   */
  public void setTaxFilingStatus(TaxFilingStatusType value);
}
