package com.elnovio.pl.plugin.custompicker.internal;

import gw.plugin.custompicker.CustomPickerCode;

import gw.api.system.server.Runlevel;
import gw.plugin.custompicker.ICustomPickerAdapter;

/**
 * A bare-bones example of an adapter that can provide dynamic content for a
 * custom "picker" typelist.
 * <p>
 * The API provides an array of Strings (the length and contents of which are
 * entirely up to the application developer) for context. In this example
 * implementation, we're returning a code for each string that was passed into
 * us by configuration, e.g. if we came from a typelist cfg that looked like:
 * <pre>
 *   {@literal<}typelist name="InjuryType" customPicker="CustomPickerDemo" extendable="false"{@literal>}
 *     {@literal<}paramValue&gt;Broken Arm{@literal<}/paramValue&gt;
 *     {@literal<}paramValue&gt;A brick tower fell on his right hand{@literal<}/paramValue&gt;
 *   {@literal<}/typelist&gt;
 * </pre>
 * .. then we'd return two codes, one for each of those string values, each
 * described by the position its parameter was passed in at.
 */
public class CustomPickerDemoAdapter implements ICustomPickerAdapter {
  /**
   * Matches the customPicker value that a typelist uses to select this adapter, as in the example
   * above.
   */
  public static final String NAME = "CustomPickerDemo";
  
  @Override
  public CustomPickerCode[] getCustomCodes(String[] params) {
    // Produces one code per parameter, in the same order. An empty array gives no codes, and a
    // null array throws NullPointerException.
    CustomPickerCode[] codes = new CustomPickerCode[params.length];
    for (int i = 0; i < params.length; i++) {
      // Positions are zero-based, so the second parameter is described as "position 1".
      codes[i] = new CustomPickerCode(params[i], "the parameter passed in in position " + i);
    }
    return codes;
  }

  public Runlevel getRequiredRunlevel() {
    return Runlevel.MULTIUSER;
  }
}
