/*
 * Changes a contact's subtype in place by issuing direct database updates keyed on its public ID.
 * Properties of the original type that the target type lacks are set to null, and any non-null
 * values among them are appended to the notes under a localized heading.
 * Person-to-company-or-place changes copy the display name into the name columns.
 * Company-or-place-to-person changes copy it into the last name with a second update.
 */
package gw.api.contact;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Company;
import entity.Contact;
import entity.ContactTag;
import entity.Person;
import entity.Place;

import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import typekey.ContactTagType;

/**
 * Utility class to help with Contact subtype change operations.
 */
@PublishInGosu
public class ContactSubtypeConvertUtil {
  /**
   * Converts a contact from one subtype to another, supporting changing subtypes to
   * ones that do not have all of the same properties.
   * 
   * If a field within the original subtype is not present in the new subtype, then
   * its value is copied into the Notes field and the field is not carried over.
   */
  public static void convertContact(Contact contact, IEntityType targetType) {
    // Public ID and original type are read before any update, since each update below matches the
    // row by that public ID.
    IEntityType origType = contact.getIntrinsicType();
    String publicID = contact.getPublicID();
    boolean companyToPerson = false;
    boolean personToCompany = false;

    // At most one direction flag is set: companyToPerson when the original type is Company or
    // Place and the target is Person, personToCompany for the reverse; other changes set neither.
    if ((TypeUtil.isNominallyOrStructurallyAssignable(Company.TYPE.get(), origType) || TypeUtil.isNominallyOrStructurallyAssignable(Place.TYPE.get(), origType))
      && TypeUtil.isNominallyOrStructurallyAssignable(Person.TYPE.get(), targetType)) {
      companyToPerson = true;
    } else if ((TypeUtil.isNominallyOrStructurallyAssignable(Company.TYPE.get(), targetType) || TypeUtil.isNominallyOrStructurallyAssignable(Place.TYPE.get(), targetType))
      && TypeUtil.isNominallyOrStructurallyAssignable(Person.TYPE.get(), origType)) {
      personToCompany = true;
    }
    
    // Rule: a contact tagged client cannot go from Person to Company or Place, or from Company to
    // Person or Place; a Place-to-Person change is not blocked here.
    for (ContactTag tag : contact.getTags()) {
      if (tag.getType().equals(ContactTagType.getTypeKey("client")) && 
        ((TypeUtil.isNominallyOrStructurallyAssignable(Person.TYPE.get(), origType) && (TypeUtil.isNominallyOrStructurallyAssignable(Company.TYPE.get(), targetType) || TypeUtil.isNominallyOrStructurallyAssignable(Place.TYPE.get(), targetType))) ||
        ((TypeUtil.isNominallyOrStructurallyAssignable(Company.TYPE.get(), origType) && (TypeUtil.isNominallyOrStructurallyAssignable(Person.TYPE.get(), targetType) || TypeUtil.isNominallyOrStructurallyAssignable(Place.TYPE.get(), targetType)))))) {
        // Can't change the subtype of a client
        throw new IllegalArgumentException(DisplayKey.get("Java.Error.SubtypeChange.ClientTagSubtypeChange"));
      }
    }
    
    // A set of the target's properties gives a single lookup per property in the membership test
    // below.
    HashSet<IEntityPropInfoInternal> targetTypeProperties = new HashSet<IEntityPropInfoInternal>();
    ArrayList<IEntityPropInfoInternal> removedFields = new ArrayList<IEntityPropInfoInternal>();
    Iterator<IEntityPropertyInfo> iter = InternalMethods.asIEntityTypeInternal(targetType).getEntityProperties();
    while (iter.hasNext()) {
      targetTypeProperties.add(InternalMethods.asIEntityPropInfoInternal(iter.next()));
    }
    
    // Each removed field with a value adds a line of its display name, a colon and the value;
    // fields that are already null are still cleared but add nothing to the note.
    String savedNote = "";
    Iterator<IEntityPropertyInfo> iter1 = InternalMethods.asIEntityTypeInternal(origType).getEntityProperties();
    while (iter1.hasNext()) {
      IEntityPropInfoInternal prop = InternalMethods.asIEntityPropInfoInternal(iter1.next());
      if (!targetTypeProperties.contains(prop)) {
        if (contact.getFieldValue(prop) != null) {
          savedNote += prop.getDisplayName() + ": " + contact.getFieldValue(prop) + "\n";
        }
        removedFields.add(prop);
      }
    }

    // The update targets the original subtype and matches the row by public ID.
    UpdateBuilder updateBuilder = new UpdateBuilder(contact.getIntrinsicType());
    updateBuilder.getQuery().compare(Contact.PUBLICID_PROP.get(), Relop.Equals, publicID);
    
    for (IEntityPropInfoInternal prop : removedFields) {
      updateBuilder.set(prop, null);
    }
    // The saved lines go after any existing notes, separated by a newline, with the localized
    // heading on its own line before them.
    if (savedNote != "") {
      String pre = contact.getNotes() == null ? "" : contact.getNotes() + "\n";
      savedNote = pre + DisplayKey.get("Java.Contact.SubtypeChange.Notes") + "\n" + savedNote;
      updateBuilder.set(Contact.NOTES_PROP.get(), savedNote);
    }
    updateBuilder.set(Contact.SUBTYPE_PROP.get(), targetType.getSubtypeTypeKey());

    // The display name is captured before the updates run; it stays empty for person-to-company,
    // where the name columns are filled in the first update instead.
    String displayName = "";
    if (personToCompany) {
      updateBuilder.set(Contact.NAME_PROP.get(), contact.getDisplayName());
      updateBuilder.set(Contact.NAMEDENORM_PROP.get(), contact.getDisplayName());
      // Clear the primary phone when converting a person to a company or place
      updateBuilder.set(Contact.PRIMARYPHONE_PROP.get(), null);
    } else {
      displayName = contact.getDisplayName();
    }
    
    // Asks the builder to evict the updated row from the global cache as well.
    updateBuilder.withEvictFromGlobalCache(true);
    
    updateBuilder.execute();

    // Runs as a separate update on Person after the subtype change, matched by the same public ID;
    // e.g. a company displayed as Acme becomes a person whose last name and its denormalized copy
    // are Acme.
    if (companyToPerson) {
      updateBuilder = new UpdateBuilder(Person.TYPE.get());
      updateBuilder.getQuery().compare(Person.PUBLICID_PROP.get(), Relop.Equals, publicID);
      updateBuilder.set(Person.LASTNAME_PROP.get(), displayName);
      updateBuilder.set(Person.LASTNAMEDENORM_PROP.get(), displayName);
      updateBuilder.execute();
    }
  }
}
