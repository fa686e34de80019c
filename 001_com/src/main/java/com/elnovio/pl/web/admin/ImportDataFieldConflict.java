/*
 * Describes one field where an imported bean differs from the stored one, with both sides given as
 * display strings. For scalar fields the two sides are the bean's original value and its current
 * value. For array fields both sides show the same localized placeholder, and the detail is kept
 * in an ImportDataArrayDifferences built from the field and the bean.
 */
package com.elnovio.pl.web.admin;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.admin.ImportDataArrayDifferences;
import gw.entity.IEntityPropertyInfo;

public class ImportDataFieldConflict {

  private IEntityPropertyInfo _field;
  private String _existingValue;
  private String _importValue;
  /**
   * Stays null for non-array fields.
   */
  private ImportDataArrayDifferences _arrayDifferences;

  public ImportDataFieldConflict(IEntityPropertyInfo field, KeyableBean bean) {
    _field = field;

    if (_field.isArray()) {
      _arrayDifferences = new ImportDataArrayDifferences(field, bean);
      _existingValue = PLDisplayKeys.Java_Admin_ImportData_ArrayDifferences.localize();
      _importValue = PLDisplayKeys.Java_Admin_ImportData_ArrayDifferences.localize();
    } else {
      // The original value is shown as existing and the current field value as imported; for
      // example, an original 5 and a current 7 give "5" and "7".
      _existingValue = convertValueToString(bean.getOriginalValue(field));
      _importValue = convertValueToString(bean.getFieldValue(field));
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
    return _field.isArray();
  }

  public ImportDataArrayDifferences getArrayDifferences() {
    return _arrayDifferences;
  }

  /**
   * Null becomes the literal text "null", so a cleared field still shows a visible value.
   */
  private String convertValueToString(Object obj) {
    if (obj == null) {
      return "null";
    }

    return obj.toString();
  }
}
