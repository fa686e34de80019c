package com.elnovio.pl.domain.contact;

import com.elnovio.commons.metadata.internal.loader.typeinfo.CustomTypeInfo;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.contact.gen.ContactStubI;
import com.elnovio.pl.domain.contact.gen.ContactTypeInfoHelper;
import typekey.OfficialIDType;
import com.elnovio.pl.system.entity.LevelAwareValidatableBean;
import com.elnovio.pl.system.typelist.tl.State;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Core contact entity. Its Gosu type info comes from ContactTypeInfoHelper. Through its
 * super-interfaces it also iterates its contact graph, holds official IDs and takes part in
 * level-aware validation.
 */
@PublishInGosu
@CustomTypeInfo(ContactTypeInfoHelper.class)
public interface Contact extends ContactStubI, ContactGraphGenerator, OfficialIDBaseContainer, LevelAwareValidatableBean {

  /**
   * Gets the Company associated with this contact.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Company getContactCompany();

  /**
   * Generates an address display value from the primary address.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getPrimaryAddressDisplayValue();

  /**
   * Gets the value of the primary phone.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getPrimaryPhoneValue();


  /** For display purposes to sort one-to-many relationship tables */
  @Scriptable(ScriptabilityModifier.UI)
  public String getPrimarySortValue();

  /** For display purposes to sort one-to-many relationship tables */
  @Scriptable(ScriptabilityModifier.UI)
  public String getSecondarySortValue();

  /** For display purposes to sort one-to-many relationship tables */
  @Scriptable(ScriptabilityModifier.UI)
  public String getTertiarySortValue();

  /** For display purposes to sort one-to-many relationship tables */
  @Scriptable(ScriptabilityModifier.UI)
  public String getQuaternarySortValue();

  /**
   * Per its name, this may return a language that is not stored on the contact, unlike a plain
   * getter.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public LanguageType getOrInferPrimaryLanguage();

  /**
   * Returns this contact as the contact type with the given name.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Contact getAs(String contactClassString);

  /** marks this Contact as "in sync" with an Address Book counterpart. */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void markInSync();

  /**
   * For a given officialIdType, get the corresponding officialIdValue of this Contact.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getOfficialID(OfficialIDType officialIdType);

  /**
   * Given an official ID type and a value, set the corresponding officialId field value.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setOfficialID(OfficialIDType officialIdType, java.lang.String officialIdVal);

  /**
   * Still public without the modifier, as every interface method is. It looks up by both type and
   * state, where getOfficialID takes only a type.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  OfficialID getOfficialIDByTypeAndState(OfficialIDType officialIDType, State state);

  /**
   * Finds potential contact duplicates for this contact.
   *
   * @return a query result of contacts which are similar to this Contact.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public IQueryBeanResult findPotentialDuplicates();

  /** Value used to compare contacts in an address book context */
  Object getAddressBookContextEqualityValue();

  /** @return <code>true</code> if linked to an address book contact. */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isLinked();

  /**
   * @return <code>true</code> if this contact is in sync with the Address Book.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSynced();

  /**
   * Returns the scores already sorted. The sort key lies with the implementation, so callers
   * should not re-sort expecting a different order.
   */
  @Scriptable(ScriptabilityModifier.ALL)
   ContactCategoryScore[] getSortedCategoryScores();

}
