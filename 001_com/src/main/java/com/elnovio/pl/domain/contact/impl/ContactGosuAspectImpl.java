/*
 * Adapts a wrapped contact, reached through getContact(), to the ContactGosuAspect interface. The
 * address and relationship methods pass straight through to the contact's common-address and
 * common-contact-contact methods. link(), sync() and findPotentialMatches() catch
 * AddressBookUnavailableException and return it inside a result object instead of throwing it.
 * link() tries three things in order: a definitive match, then potential matches, then creating
 * the contact in the address book. link(Contact) works differently: it checks its argument, throws
 * IllegalArgumentException on bad input, and then links directly.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.AddressBookUnavailableException;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactContact;
import com.elnovio.pl.domain.contact.ContactGosuAspect;
import com.elnovio.pl.domain.contact.DefinitiveMatch;
import com.elnovio.pl.domain.contact.FindPotentialMatchesResult;
import com.elnovio.pl.domain.contact.LinkResult;
import com.elnovio.pl.domain.contact.SyncResult;
import com.elnovio.pl.domain.contact.gen.ContactGosuAspectStub;
import typekey.ContactBidiRel;
import com.elnovio.pl.system.bundle.validation.EntityValidationException;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.util.ArgCheck;

public class ContactGosuAspectImpl extends ContactGosuAspectStub implements ContactGosuAspect
{
  public ContactGosuAspectImpl( BeanProxy proxyBase )
  {
    super( proxyBase );
  }

  public AddressBase[] getAllAddresses()
  {
    return getContact().getAllCommonAddresses();
  }

  public AddressBase[] getSecondaryAddresses()
  {
    return getContact().getSecondaryCommonAddresses();
  }

  public void makePrimaryAddress( AddressBase primaryAddress )
  {
    getContact().makePrimaryCommonAddress( primaryAddress );
  }

  public void removeAddress( AddressBase address )
  {
    getContact().removeCommonAddress( address );
  }

  public void addAddress( AddressBase address )
  {
    getContact().addCommonAddress( address );
  }

  public void addContactContact( ContactContact contactContact )
  {
    getContact().addCommonContactContact( contactContact );
  }

  public void removeContactContact( ContactContact relationship )
  {
    getContact().removeCommonContactContact( relationship );
  }


  public ContactContact[] getAllContactContacts()
  {
    // The array from getAllCommonContactContacts is cast at run time, so it must really be a
    // ContactContact array or a ClassCastException is thrown.
    return (ContactContact[]) (ContactContact[]) getContact().getAllCommonContactContacts();
  }

  public ContactContact[] getContactContactsByRelationship( ContactBidiRel rel )
  {
    return (ContactContact[]) (ContactContact[]) getContact().getCommonContactContactsByRelationship( rel );
  }

  public ContactBidiRel[] getPossibleBidiRelsToContact( Contact relatedContact )
  {
    return getContact().getPossibleBidiRelsToCommonContact( relatedContact );
  }


  /**
   * The result names the branch taken, and the contact it concerns where one exists.
   */
  public LinkResult link()
  {
    // The existing link is removed before matching. So a contact whose match is now refused stays
    // unlinked, and one with no match at all is created afresh, instead of keeping its old link.
    getContact().unlink();

    LinkResult result;
    try
    {
      DefinitiveMatch match = getContact().findDefinitiveMatch( null );
      if( match.hasMatches() )
      {
        Contact tmp = match.getMatchingContact();

        if( match.isAutoLinkable() )
        {
          match.link();
          // The link is made first, and only then is the contact compared with the match. A full
          // match gives exact; otherwise the result is plausible.
          result = getContact().matches( tmp ) ? LinkResult.exact( tmp ) : LinkResult.plausible( tmp );
        }
        else
        {
          // A definitive match that cannot be linked automatically is never linked here. It is
          // reported as incompatibleType when canLinkTo refuses it, and as implausible otherwise.
          if( !getContact().canLinkTo( tmp ) )
          {
            result = LinkResult.incompatibleType( tmp );
          }
          else
          {
            result = LinkResult.implausible( tmp );
          }
        }
      }
      else
      {
        // If potential matches exist, nothing is created and the caller is left to choose. Only
        // when there are none is a new address book entry made.
        if( getContact().findPotentialMatches( null ).hasMatches() )
        {
          result = LinkResult.potentialMatches();
        }
        else
        {
          result = createInAddressBook();
        }
      }
    }
    catch( AddressBookUnavailableException e )
    {
      result = LinkResult.error( e );
    }

    return result;
  }

  /**
   * A null result from syncToAB means the contact has no address book counterpart, and it is
   * reported as notLinked rather than as an error.
   */
  public SyncResult sync()
  {
    SyncResult result;

    try
    {
      Contact abContact = (Contact) getContact().syncToAB();
      if( abContact != null )
      {
        result = SyncResult.success( abContact );
      }
      else
      {
        result = SyncResult.notLinked();
      }
    }
    catch( AddressBookUnavailableException e )
    {
      result = SyncResult.error( e );
    }

    return result;
  }

  public FindPotentialMatchesResult findPotentialMatches()
  {
    try
    {
      // This searches the same way link() does, passing null, but returns the matches instead of
      // acting on them.
      return FindPotentialMatchesResult.success( getContact().findPotentialMatches( null ).getMatches() );
    }
    catch( AddressBookUnavailableException e )
    {
      return FindPotentialMatchesResult.error( e );
    }
  }

  public void link( final Contact addressBookContact )
  {
    ArgCheck.nonNull( addressBookContact, "addressBookContact" );

    // This contact's type must be assignable from the other contact's type, so the address book
    // contact must be of the same type or a subtype. The reverse throws.
    if( !getContact().getIntrinsicType().isAssignableFrom( addressBookContact.getIntrinsicType() ) )
    {
      throw new IllegalArgumentException( "Cannot link a contact of type " + getContact().getIntrinsicType().getName() +
          " to a contact of type " + addressBookContact.getIntrinsicType().getName() );
    }

    // The UID is checked after the type test, so a contact with the wrong type and no UID is
    // reported as a type mismatch.
    String linkUID = addressBookContact.getAddressBookUID();
    if( linkUID == null )
    {
      throw new IllegalArgumentException( "Cannot link a contact to a contact with no AddressBookUID" );
    }

    getContact().linkTo( addressBookContact );
  }

  /**
   * An unavailable address book and a validation failure both become error results carrying the
   * exception. A missing permission becomes noPermission, and success becomes created.
   */
  private LinkResult createInAddressBook()
  {
    try
    {
      getContact().createInAddressBook( true );
    }
    catch( AddressBookUnavailableException e )
    {
      return LinkResult.error( e );
    }
    catch( EntityValidationException e )
    {
      return LinkResult.error(e);
    }
    catch( InsufficientPermissionException e )
    {
      return LinkResult.noPermission();
    }
    return LinkResult.created();
  }
}
