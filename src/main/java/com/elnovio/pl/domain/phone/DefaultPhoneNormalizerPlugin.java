package com.elnovio.pl.domain.phone;

import entity.Contact;
import entity.KeyableBean;

import gw.api.system.PLConfigParameters;
import gw.api.util.PhoneUtil;
import gw.api.util.phone.EntityPhoneMapper;
import gw.api.util.phone.GWPhoneNumber;
import gw.api.util.phone.PhoneColumnProperties;
import gw.entity.IEntityType;
import gw.lang.reflect.features.PropertyReference;
import gw.plugin.phone.IPhoneNormalizerPlugin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import typekey.PhoneCountryCode;

/**
 * Default implementation of {@link IPhoneNormalizerPlugin}: the home and work phone numbers of
 * contacts are parsed in the default phone country; a number that parses is stored as its national
 * number with its phone country and extension, one that does not keeps its text and is marked
 * unparseable.
 */
public class DefaultPhoneNormalizerPlugin implements IPhoneNormalizerPlugin {
  /**
   * How many contact IDs one work item holds.
   */
  private static final int WORK_ITEM_PARTITION_SIZE = 100;

  private final List<EntityPhoneMapper> _contactMappers = Collections.singletonList(new EntityPhoneMapper(Contact.TYPE.get(),
      Arrays.asList(columns("HomePhone"), columns("WorkPhone"))));

  private static PhoneColumnProperties columns(String phone) {
    return new PhoneColumnProperties(new PropertyReference<KeyableBean, String>(Contact.TYPE.get(), phone),
        new PropertyReference<KeyableBean, PhoneCountryCode>(Contact.TYPE.get(), phone + "Country"),
        new PropertyReference<KeyableBean, String>(Contact.TYPE.get(), phone + "Extension"));
  }

  public void normalizePhoneNumbersInBean(KeyableBean bean) {
    for (EntityPhoneMapper mapper : getEntityPhoneMapperForIEntityType(bean.getIntrinsicType().getRootType())) {
      for (PhoneColumnProperties phone : mapper.getColumnList()) {
        String number = phone.getPhoneNumber().get(bean);
        PhoneCountryCode country = phone.getPhoneCountryCode().get(bean);
        // Only a number with no phone country yet, or an unparseable one, is read again.
        if (number == null || (country != null && !PhoneCountryCode.TC_UNPARSEABLE.get().equals(country))) {
          continue;
        }
        GWPhoneNumber parsed = PhoneUtil.parse(number, PhoneUtil.getDefaultPhoneCountryCode());
        if (parsed == null) {
          phone.getPhoneCountryCode().set(bean, PhoneCountryCode.TC_UNPARSEABLE.get());
        } else {
          phone.getPhoneNumber().set(bean, parsed.getNationalNumber());
          phone.getPhoneCountryCode().set(bean, parsed.getCountryCode());
          if (parsed.getExtension() != null) {
            phone.getPhoneExtension().set(bean, parsed.getExtension());
          }
        }
      }
    }
  }

  public Map<IEntityType, List<EntityPhoneMapper>> getEntityPhoneMapperEntries() {
    return Collections.singletonMap(Contact.TYPE.get(), _contactMappers);
  }

  public List<EntityPhoneMapper> getEntityPhoneMapperForIEntityType(IEntityType type) {
    return Contact.TYPE.get().equals(type) ? _contactMappers : Collections.<EntityPhoneMapper>emptyList();
  }

  public int getBundleSize() {
    return PLConfigParameters.WorkItemCreationBatchSize.getValue();
  }

  public int getWorkItemPartitionSize() {
    return WORK_ITEM_PARTITION_SIZE;
  }
}
