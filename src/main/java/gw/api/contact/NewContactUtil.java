/*
 * Static helpers for new contacts: one creates a contact of a given subtype in the current page's
 * bundle, and the other picks a localized title for a new contact of a subtype.
 */
package gw.api.contact;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.Languages;

import entity.Contact;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bundle;

@PublishInGosu
public class NewContactUtil {

  public static Contact newContactFromSubtype(typekey.Contact type) {
    // The new contact joins the bundle of the navigator's top location.
    Bundle bundle = PLDependencies.getNavigator().getTopLocation().getBundle();
    return Contact.TYPE.newInstance(bundle, type);
  }

  public static String getDisplayKeyForContactSubtype(String subtype) {
    if (subtype == null) {
      throw new IllegalArgumentException("Cannot specify a null subtype for contact creation.");
    }
    final Languages languages = PLDependencies.getLanguages();
    // For example, subtype "Person" uses "Web.NewContact.Title.Person" if that property exists,
    // and otherwise falls back to the generic Contact title.
    if (languages.hasProperty("Web.NewContact.Title." + subtype)) {
      return languages.getProperty("Web.NewContact.Title." + subtype);
    }
    return languages.getProperty("Web.NewContact.Title.Contact");
  }

  private NewContactUtil() {
  }
}
