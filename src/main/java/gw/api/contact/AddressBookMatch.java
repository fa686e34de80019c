package gw.api.contact;

import entity.Contact;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;

/**
 * Outcome of looking a contact up in the address book: the matching records, a message, and
 * whether the caller may link, create or delete.
 */
@PublishInGosu
public interface AddressBookMatch {

  /**
   * Tests if this address book match can be used to link to the input Contact.
   *
   * @param contact the contact we want to link to
   * @return true if this contact can be linked to the input parameter
   */
  public boolean canLinkTo(Contact contact);

  public void linkTo(Contact contact);

  public String getMessage();

  public IQueryBeanResult getMatches();

  public boolean hasMatches();

  public boolean canCreateInAddressBook();

  public boolean canDelete();

  public void createInAddressBook(boolean create);

  public boolean isLinking();

  public boolean isCreating();

  /**
   * Returns the entity type at the root of this hierarchy of contacts.
   */
  public IEntityType getRootContactType();
}
