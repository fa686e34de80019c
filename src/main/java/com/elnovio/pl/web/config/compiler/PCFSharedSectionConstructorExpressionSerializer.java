/*
 * Converts a compiled shared-section reference into a PCFSharedSectionConstructorExpression
 * holding the section id and two maps keyed by mode name, one of enter-method handles and one of
 * refresh-method handles. Each mode entry in the reference adds one handle to each map, and both
 * handles use that entry's class.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;

import java.util.HashMap;
import java.util.Map;

public class PCFSharedSectionConstructorExpressionSerializer implements FieldSerializer<PCFSharedSectionConstructorExpression> {

  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.SharedSectionRef;
  }

  public PCFSharedSectionConstructorExpression deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    final CompiledPCFProtos.SharedSectionReference sharedSectionReference = value.getSharedSectionReference();
    final String sectionId = sharedSectionReference.getSectionId();

    final Map<String, IMethodHandle> enterMethods = new HashMap<String, IMethodHandle>();
    final Map<String, IMethodHandle> refreshMethods = new HashMap<String, IMethodHandle>();

    for (CompiledPCFProtos.SharedSectionReference.Mode mode : sharedSectionReference.getModeList()) {

      // A mode with no name set is stored under the null key, which HashMap allows.
      String modeString = null;

      if (mode.hasMode()) {
        modeString = mode.getMode();
      }

      final String clazz = mode.getClazz();

      final String enterMethod = mode.getEnterMethod();
      // If two mode entries share a name, the later one overwrites the earlier in both maps. For
      // example, modes [unnamed, "edit"] give two keys per map, null and "edit".
      enterMethods.put(modeString, new GosuMethodHandle(clazz, enterMethod, null));

      final String refreshMethod = mode.getRefreshMethod();
      refreshMethods.put(modeString, new GosuMethodHandle(clazz, refreshMethod, null));
    }

    return new PCFSharedSectionConstructorExpression(sectionId, enterMethods, refreshMethods);
  }
}
