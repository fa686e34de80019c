/*
 * Config for the element whose tag name is "Code"; it adds no fields.
 */
package com.elnovio.pl.web.navigation.page;

import com.elnovio.pl.web.config.PCFElementConfig;

public class CodeConfig extends PCFElementConfig {
  public static final String TAG_NAME = "Code";
}
