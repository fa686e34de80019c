package gw.api.contact;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.gen.ContactIntSubtype;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;

@PublishInGosu
public class NewContactUtil {

  /**
   * Helper function for creating a new contact of the type specified, e.g., Company, Person
   * @param type The entity type, one of the basic contact types
   * @return A new contact of the type specified
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static Contact newContact(IType type) {
    // The contact is created in the bundle of the navigator's top location, so it belongs with
    // that page's other edits.
    final EntityBundle bundle = PLDependencies.getNavigator().getTopLocation().getBundle();
    // type must be an IEntityType whose subtype key is a ContactIntSubtype, otherwise a cast
    // throws ClassCastException.
    return Contact.TYPE.newInstance(bundle, (ContactIntSubtype) ((IEntityType) type).getSubtypeTypeKey());
  }
  
  @Scriptable(ScriptabilityModifier.UI)
  public static Contact newContactFromSubtype(ContactIntSubtype type) {
    final EntityBundle bundle = PLDependencies.getNavigator().getTopLocation().getBundle();
    return Contact.TYPE.newInstance(bundle, type);
  }

  private NewContactUtil() {
    // Do not allow any instantiation of this utility class
  }

}
