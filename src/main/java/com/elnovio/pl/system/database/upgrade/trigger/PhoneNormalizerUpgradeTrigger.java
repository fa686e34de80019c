package com.elnovio.pl.system.database.upgrade.trigger;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.archiving.upgrade.IArchivedEntity;
import gw.api.archiving.upgrade.IArchivedEntitySet;
import gw.api.archiving.upgrade.IArchivedTypekey;
import gw.api.util.PhoneUtil;
import gw.api.util.phone.EntityPhoneMapper;
import gw.api.util.phone.GWPhoneNumber;
import gw.api.util.phone.PhoneColumnProperties;
import gw.entity.IEntityType;
import gw.plugin.Plugins;
import gw.plugin.phone.IPhoneNormalizerPlugin;

import java.util.List;
import java.util.Map;

import typekey.PhoneCountryCode;

/**
 * Normalizes the phone numbers of archived documents. Rows in the database are picked up by the
 * phone normalizer batch process after the upgrade, but archived entities are not, so each archived
 * phone number that has a number and no phone country (or an unparseable one) is parsed here with
 * the default phone country, the same selection the batch process makes.
 */
public class PhoneNormalizerUpgradeTrigger extends ArchivedDocumentUpgradeVersionTrigger {
  private static final String PHONE_COUNTRY_CODE_TYPELIST = "PhoneCountryCode";

  public PhoneNormalizerUpgradeTrigger(int minorVersionWhenTriggerIsApplicable) {
    super(minorVersionWhenTriggerIsApplicable);
  }

  @Override
  public void execute() {
    IPhoneNormalizerPlugin plugin = Plugins.get(IPhoneNormalizerPlugin.class);
    for (Map.Entry<IEntityType, List<EntityPhoneMapper>> entry : plugin.getEntityPhoneMapperEntries().entrySet()) {
      IArchivedEntitySet entitySet = getArchivedEntitySet(entry.getKey().getRelativeName());
      if (!entitySet.exists()) {
        continue;
      }
      for (IArchivedEntity archivedEntity : entitySet) {
        for (EntityPhoneMapper mapper : entry.getValue()) {
          for (PhoneColumnProperties phoneProp : mapper.getColumnList()) {
            normalize(archivedEntity, phoneProp);
          }
        }
      }
    }
  }

  private void normalize(IArchivedEntity archivedEntity, PhoneColumnProperties phoneProp) {
    String numberName = phoneProp.getPhoneNumber().getPropertyInfo().getName();
    String countryCodeName = phoneProp.getPhoneCountryCode().getPropertyInfo().getName();
    String extensionName = phoneProp.getPhoneExtension().getPropertyInfo().getName();
    if (!archivedEntity.hasPropertyValue(numberName) || !needsNormalizing(archivedEntity, countryCodeName)) {
      return;
    }

    String phoneNumber = (String) archivedEntity.getPropertyValue(numberName);
    GWPhoneNumber parsed = PhoneUtil.parse(phoneNumber, PhoneUtil.getDefaultPhoneCountryCode());
    if (parsed == null) {
      // The number is kept as it is and marked, as the phone normalizer does for bad numbers.
      archivedEntity.updatePropertyValue(countryCodeName, getArchivedTypekey(PHONE_COUNTRY_CODE_TYPELIST, PhoneCountryCode.TC_UNPARSEABLE.get().getCode()));
      return;
    }
    archivedEntity.updatePropertyValue(numberName, parsed.getNationalNumber());
    archivedEntity.updatePropertyValue(countryCodeName, getArchivedTypekey(PHONE_COUNTRY_CODE_TYPELIST, parsed.getCountryCode().getCode()));
    if (parsed.getExtension() != null) {
      archivedEntity.updatePropertyValue(extensionName, parsed.getExtension());
    }
  }

  /**
   * A phone number needs normalizing when it has no phone country yet, or an unparseable one.
   */
  private boolean needsNormalizing(IArchivedEntity archivedEntity, String countryCodeName) {
    if (!archivedEntity.hasPropertyValue(countryCodeName)) {
      return true;
    }
    IArchivedTypekey countryCode = (IArchivedTypekey) archivedEntity.getPropertyValue(countryCodeName);
    return PhoneCountryCode.TC_UNPARSEABLE.get().getCode().equals(countryCode.getTypecode());
  }

  @Override
  public String getDescription() {
    return "Normalizes the phone numbers of archived documents";
  }
}
