/*
 * Lets Gosu and Java read a Contact together with its ExternalContactSource through one interface.
 */
package gw.api.contact;

import com.elnovio.pl.domain.contact.Contact;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface ExternalContact
{
  @Scriptable(ScriptabilityModifier.ALL)
  public Contact getContact();

  @Scriptable(ScriptabilityModifier.ALL)
  public ExternalContactSource getSource();
}
