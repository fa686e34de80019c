/*
 * Adapts a user to ContactHandle, so contact code can read and replace the contact stored on the
 * wrapped UserBase.
 */
package gw.api.admin;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.UserContact;

import gw.api.contact.ContactHandle;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class UserContactHandle implements ContactHandle
{
  private final UserBase _user;

  @Scriptable(ScriptabilityModifier.ALL)
  public UserContactHandle(UserBase user)
  {
    _user = user;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Contact getContact()
  {
    return _user.getContact();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setContact(Contact contact)
  {
    // Only UserContact values are accepted; any other Contact subtype throws ClassCastException at
    // this cast.
    _user.setContact((UserContact) contact);
  }
}
