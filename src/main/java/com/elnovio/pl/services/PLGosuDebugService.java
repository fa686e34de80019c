/*
 * Decides which Gosu types may be debugged. It checks in order: pcf. types never, rules. types
 * always, and everything when not in customer mode. In customer mode, Gosu classes qualify if they
 * have no source path, belong to the configuration module, or carry a non-empty gw.lang.Export or
 * gw.lang.ReadOnly annotation list; other types are allowed.
 */
package com.elnovio.pl.services;

import com.elnovio.modules.ConfigFileAccess;

import gw.config.IGosuDebugService;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PLGosuDebugService implements IGosuDebugService {

  public boolean isDebuggable(String fullyQualifiedName, boolean customerMode) {
    // Checked before customerMode, so pcf types stay non-debuggable even when customerMode is
    // false.
    if (fullyQualifiedName.startsWith("pcf.")) {
      return false;
    }
    if (fullyQualifiedName.startsWith("rules.")) {
      return true;
    }
    if (!customerMode) {
      return true;
    }
    IType type = TypeSystem.getByFullNameIfValid(fullyQualifiedName);
    // An invalid name or a non-Gosu type skips this block and returns true.
    if(type instanceof IGosuClass) {
      IGosuClass gosuClass = (IGosuClass) type;
      String pathname = gosuClass.getSourceFileHandle().getResourceName();
      if (pathname == null) {
        return true;
      }
      File file = new File(pathname);
      String module = ConfigFileAccess.INSTANCE.get().getModuleForFile(file);
      if(module.equals("configuration")) {
        return true;
      }
      Map<IType,List<IAnnotationInfo>> annotations = gosuClass.getTypeInfo().getAnnotations();
      return !isNullOrEmpty(annotations.get(TypeSystem.getByFullName("gw.lang.Export"))) ||
             !isNullOrEmpty(annotations.get(TypeSystem.getByFullName("gw.lang.ReadOnly")));
    }
    return true;
  }

  private static boolean isNullOrEmpty(List<IAnnotationInfo> annotationList) {
    return annotationList == null || annotationList.isEmpty();
  }

  public boolean isInited() {
    return true;
  }

  public void init() {
  }
}
