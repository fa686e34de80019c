/*
 * Maps a phone type to a localized widget label by picking a display key, and is the default used
 * by PhoneOwnerBase when no label is given.
 */
package gw.api.phone;

import gw.api.locale.DisplayKey;
import gw.internal.gosu.ir.transform.statement.SwitchStatementTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;

import manifold.internal.runtime.Bootstrap;

/**
 * Default implementations for phone-type to widget label mappings.
 */
@SuppressWarnings("gw-java")
public class PhoneWidgetLabelDefaults
    implements gw.lang.reflect.gs.IGosuClassObject {
  static {
    Bootstrap.init();
  }

  public PhoneWidgetLabelDefaults() {
  }

  public static String getDefaultLabel(typekey.PhoneType phoneType) {
    String label = null;
    // Cell, home, fax and work each get their own display key; any other type falls to the generic
    // label.
    label = (SwitchStatementTransformer.areEqual(phoneType, typekey.PhoneType.TC_CELL)) ? DisplayKey.get("Web.ContactDetail.Phone.Cell") : ((SwitchStatementTransformer.areEqual(phoneType, typekey.PhoneType.TC_HOME)) ? DisplayKey.get("Web.ContactDetail.Phone.Home") : ((SwitchStatementTransformer.areEqual(phoneType, typekey.PhoneType.TC_FAX)) ? DisplayKey.get("Web.ContactDetail.Phone.Fax") : ((SwitchStatementTransformer.areEqual(phoneType, typekey.PhoneType.TC_WORK)) ? DisplayKey.get("Web.ContactDetail.Phone.Work") : DisplayKey.get("Web.ContactDetail.Phone.Generic"))));
    return label;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

}
