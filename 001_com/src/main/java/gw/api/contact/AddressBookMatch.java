package gw.api.contact;

import com.elnovio.pl.domain.contact.Contact;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Result of matching a contact against the address book. Every member is published to Gosu with
 * full scriptability, so renaming or removing one breaks Gosu callers.
 */
@PublishInGosu
public interface AddressBookMatch {
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean canLinkTo(Contact contact);
  
  @Scriptable(ScriptabilityModifier.ALL)
  public void linkTo(Contact contact);

  @Scriptable(ScriptabilityModifier.ALL)
  public String getMessage();  // Display message.  Can be displayed in the UI after a user has taken some action to change the title of the page to give feedback.
  
  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult getMatches();
  
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean hasMatches(); // Determines if there are any matches.
  
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean canCreateInAddressBook();
  
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean canDelete();

  /**
   * AddressBookUtil.createMatchInAddressBook passes its own onlyPrimaryRelationships flag straight
   * through to this method.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void createInAddressBook(boolean onlyPrimaryRelationships);

  /** Used while creating an AddressBookContact.  Stores whether or not the current work is related to linking matches */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isLinking();
  
  /** Used while creating an AddressBookContact.  Stores whether or not the current work is related to creating matches */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isCreating();

  @Scriptable(ScriptabilityModifier.ALL)
  IEntityType getRootContactType();
}
