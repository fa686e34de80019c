/*
 * Marks PCF element configs that produce compiled classes, and Util.hasCode decides whether a
 * given config actually has code.
 */
package com.elnovio.pl.web.config.codegen;

import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.config.PCFElementConfig;

/**
 * Implemented by PCFElementConfigs that produce compiled classes.
 */
public interface GeneratesClassCode {
  String getClassName();


  // Util methods
  class Util {
    /**
     * True for any GeneratesClassCode except an ActionWidgetConfig whose own hasCode() returns
     * false.
     */
    public static boolean hasCode(PCFElementConfig config) {
      return config instanceof GeneratesClassCode
              && !(config instanceof ActionWidgetConfig && !((ActionWidgetConfig) config).hasCode());
    }
  }

}
