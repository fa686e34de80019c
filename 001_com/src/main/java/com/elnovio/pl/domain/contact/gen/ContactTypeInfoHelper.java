/*
 * Builds the extra properties for a contact entity type and returns them as one TypeInfoData. It
 * first adds the relationship-based fields from the loaded contact configuration. For the entity
 * named "Contact" only, it then adds a read-only property for each proper descendant that returns
 * the object as that subtype. Last, it adds one string property per OfficialIDType key, which
 * reads and writes that key's value on the Contact.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.internal.typeinfo2.CustomTypeInfoGenerator;
import com.elnovio.commons.metadata.internal.typeinfo2.TypeInfoData;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.impl.CommonContactImpl;
import typekey.OfficialIDType;

import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.PropertyInfoBuilder;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactTypeInfoHelper implements CustomTypeInfoGenerator
{
  public TypeInfoData generate(EntityNodeBase entity) {
    ArrayList<PropertyInfoBuilder> fields = new ArrayList<PropertyInfoBuilder>();
    CommonContactImpl.addRelationshipBasedFields(fields, entity,
            ContactRelationshipConfigFile.loadContactConfig());
    // The exact name test means subtypes of Contact get no casting accessors of their own; they
    // get only the relationship and official ID properties.
    if ("Contact".equals(entity.getEntityName())) {
      addCastingAccessors(fields, entity.getProperDescendants());
    }

    // Each returned key adds one property named from its code, so a key with code "ABC" yields
    // "ABCOfficialID".
    List<OfficialIDType> allTypeKeys = OfficialIDType.TYPE.get().getTypeKeys(true);
    for (OfficialIDType type : allTypeKeys) {
      // The final local gives each anonymous accessor its own key to capture, so every property
      // reads and writes only its own ID type.
      final OfficialIDType key = type;
      String propertyName = key.getCode() + "OfficialID";
      PropertyInfoBuilder propertyBuilder = new PropertyInfoBuilder()
              .withName(propertyName)
              .withType(IJavaType.STRING)
              .withAccessor(new IPropertyAccessor() {
                public Object getValue(Object ctx) {
                  // The context is cast to Contact, so any other object fails here with a
                  // ClassCastException.
                  return ((Contact) ctx).getOfficialID(key);
                }

                // A non-String value fails on the cast before the Contact is touched.
                public void setValue(Object ctx, Object value) {
                  ((Contact) ctx).setOfficialID(key, (String) value);
                }
              });
      fields.add(propertyBuilder);
    }


    return TypeInfoData.fromProperties(fields);
  }

  /**
   * Adds one property per given subtype, named exactly as the subtype entity and typed as the
   * entity type looked up from that name.
   */
  private void addCastingAccessors(Collection<PropertyInfoBuilder> fields, List<? extends EntityNodeBase> subtypes) {
    for (EntityNodeBase subtype : subtypes) {
      final String subtypeName = subtype.getEntityName();
      PropertyInfoBuilder propertyBuilder = new PropertyInfoBuilder()
              .withName(subtypeName)
              .withType((IEntityType) TypeSystem.getByFullName(EntityUtil.getEntityTypeName(subtypeName)))
              .withDescription("Returns this Contact as a " + subtypeName)
              .withWritable(false)
              .withDeprecated("Use instead: ( obj typeis " + subtypeName + " ? obj : null )")
              .withAccessor(new IPropertyAccessor() {
                public Object getValue(Object ctx) {
                  return ((Contact) ctx).getAs(subtypeName);
                }

                public void setValue(Object ctx, Object value) {
                  throw new UnsupportedOperationException();
                }
              });
      fields.add(propertyBuilder);
    }
  }
}
