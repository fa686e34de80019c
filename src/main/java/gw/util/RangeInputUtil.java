package gw.util;

import gw.api.locale.DisplayKey;
import gw.config.CommonServices;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public class RangeInputUtil implements IGosuClassObject {
  static {
    Bootstrap.init();
  }

  /**
   * Returns the label string that should appear in the range input for a given entry.
   *
   * @param newEntry the entry that stands for a new item.
   * @param selectedEntry the currently selected entry.
   * @return the string that should be displayed in the label.
   */
  public static String formatLabel(Object newEntry, Object selectedEntry ) {
    // The identity test also matches when both are null, and equals is only reached with two
    // non-null values.
    if ( selectedEntry == newEntry || (selectedEntry != null && newEntry != null && selectedEntry.equals(newEntry)) ) {
      return DisplayKey.get("Java.NameValueView.New");
    } else {
      // Strings and null pass through unchanged. Any other value is converted to text by the
      // coercion manager.
      return selectedEntry instanceof String || selectedEntry == null
          ? (String) selectedEntry
          : CommonServices.getCoercionManager().makeStringFrom(selectedEntry);
    }
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
