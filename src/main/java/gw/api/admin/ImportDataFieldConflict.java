/*
 * Records one changed property of a bean as a pair of display strings: the value before the import
 * and the imported value. For an array property both strings are the same localized placeholder,
 * and the real element changes are held in an ImportDataArrayDifferences. For any other property
 * the existing value comes from the bean's original value and the import value from its raw
 * current field value.
 */
package gw.api.admin;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;

@PublishInGosu
public class ImportDataFieldConflict {

  private IEntityPropertyInfo _field;
  private String _existingValue;
  private String _importValue;
  private ImportDataArrayDifferences _arrayDifferences;

  public ImportDataFieldConflict(IEntityPropertyInfo field, KeyableBean bean) {
    _field = field;
    // The same array test is repeated by isArrayConflict, so the two always agree on which branch
    // a field took.
    if (InternalMethods.asIQueryablePropertyInfoInternal(_field).isArray()) {
      _arrayDifferences = new ImportDataArrayDifferences(field, bean);
      _existingValue = DisplayKey.get("Java.Admin.ImportData.ArrayDifferences");
      _importValue = DisplayKey.get("Java.Admin.ImportData.ArrayDifferences");
    } else {
      // Values are converted to strings once here; later changes to the bean do not update them.
      _existingValue = convertValueToString(bean.getOriginalValue(field));
      _importValue = convertValueToString(InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(field));
    }
  }

  public String getExistingValue() {
    return _existingValue;
  }

  public String getImportValue() {
    return _importValue;
  }

  public String getFieldName() {
    return _field.getName();
  }

  public boolean isArrayConflict() {
    return InternalMethods.asIQueryablePropertyInfoInternal(_field).isArray();
  }

  public ImportDataArrayDifferences getArrayDifferences() {
    // Null for non-array fields, because only the array branch of the constructor sets it.
    return _arrayDifferences;
  }

  private String convertValueToString(Object obj) {
    // Null becomes the text "null", so a null value and the literal string "null" display the
    // same.
    if (obj == null) {
      return "null";
    }
    return obj.toString();
  }

  @Override
  public String toString() {
    // The stored values are already strings, so the conversion here only guards against null; a
    // name change from Smith to Jones prints as "Name: 'Smith' -> 'Jones'".
    return _field.getName() + (isArrayConflict() ? ": Array" : ": '" + convertValueToString(_existingValue) + "' -> '" + convertValueToString(_importValue) + "'");
  }
}
