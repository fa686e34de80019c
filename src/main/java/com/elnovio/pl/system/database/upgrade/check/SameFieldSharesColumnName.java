/*
 * Runs before an upgrade and records a problem wherever two subtypes under one root persistent
 * entity declare a scalar field with the same name, ignoring case, but give it different column
 * names. verifyUpgradability passes every entity from the metadata service to the nested
 * validator. The validator acts only on roots, and it carries one name-to-column map through the
 * whole subtype tree while appending messages to a shared list. The messages are then handed to
 * addVersionCheckProblem one at a time.
 */
package com.elnovio.pl.system.database.upgrade.check;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.pl.persistence.metadata.EntityData;
import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.impl.BaseEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.PersistentEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;

import gw.api.database.upgrade.before.BeforeUpgradeVersionCheck;
import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This check fails when a field shared by subtypes of an entity has a different column name on different subtypes.
 */
public class SameFieldSharesColumnName extends BeforeUpgradeVersionCheck {

  public SameFieldSharesColumnName() {
    super(11);
  }

  @Override
  public void verifyUpgradability() {
    final MetadataService mds = MetadataLoader.getInstance().getMetadataService();
    NoTwoFieldsHaveDifferentColumnNameAcrossSubtypesTrigger triggerHandler = new NoTwoFieldsHaveDifferentColumnNameAcrossSubtypesTrigger();

    List<String> errors = new ArrayList<String>();
    for (EntityData entityData : mds.getAllEntities()) {
      // The cast assumes every entity from the metadata service is a BaseEntityDataImpl; any other
      // type throws ClassCastException.
      triggerHandler.validate((BaseEntityDataImpl)entityData, errors);
    }
    for (String message : errors) {
      addVersionCheckProblem(message);
    }
  }

  @Override
  public String getDescription() {
    return "Disallows shared column names when upgrading from before version 9";
  }

  static class NoTwoFieldsHaveDifferentColumnNameAcrossSubtypesTrigger {
    public void validate(BaseEntityDataImpl entityToValidate, List<String> errors) {

      // Only root persistent entities start a walk, so each hierarchy is checked once; the root's
      // own fields never enter the map, only its subtypes' fields do.
      if (entityToValidate instanceof PersistentEntityDataImpl && entityToValidate.getSupertype() == null) {
        Map<String, EntityColumnDataImpl> fieldNameToData = new CiHashMap<String, EntityColumnDataImpl>();

        validateSubtypes(entityToValidate.getImmediateSubtypes(), fieldNameToData, errors);
      }
    }

    /**
     * All immediate subtypes are scanned before any of their children, and one map is shared
     * across levels, so the first subtype met in this order sets the column name the others are
     * compared with.
     */
    private void validateSubtypes(Collection<EntityData> immediateSubtypes,
                                  Map<String, EntityColumnDataImpl> fieldNameToData,
                                  List<String> errors) {
      for (EntityData entityData : immediateSubtypes) {
        for (FieldData fieldData : entityData.getAllFields()) {
          if (fieldData instanceof ScalarColumnDataImpl) {
            EntityColumnDataImpl entityColumnData = (EntityColumnDataImpl) fieldData;

            EntityColumnDataImpl previousDeclaredField = fieldNameToData.get(fieldData.getName());
            // The declaring-type test keeps inherited copies quiet. If subtypes A and B of a root
            // both declare Status, on columns StatusA and StatusB, one error is added. Later, A's
            // child C still reports A as the declaring type of its inherited Status, so C adds no
            // message.
            if (previousDeclaredField != null) {
              //the same field is declared on two different subtypes
              if (!previousDeclaredField.getColumnName().equalsIgnoreCase(entityColumnData.getColumnName()) &&
                      !previousDeclaredField.getDeclaringType().getName().equalsIgnoreCase(entityColumnData.getDeclaringType().getName())) {
                String message = String.format("The field %s, shared on subtypes %s and %s specifies differing column names",
                        fieldData.getName(),
                        fieldData.getDeclaringType().getName(),
                        previousDeclaredField.getDeclaringType().getName());
                errors.add(message);
              }
            } else {
              // Only the first declaration of a name is stored; later ones, matching or not, never
              // replace it.
              fieldNameToData.put(entityColumnData.getName(), entityColumnData);
            }
          }
        }
      }
      for (EntityData entityData : immediateSubtypes) {
        validateSubtypes(entityData.getImmediateSubtypes(), fieldNameToData, errors);
      }
    }
  }
}
