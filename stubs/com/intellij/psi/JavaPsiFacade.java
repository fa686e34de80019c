// Stand-in for the IntelliJ SDK's JavaPsiFacade (not in Maven Central's com.intellij:openapi:7.0.3): only the members this code calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public class JavaPsiFacade {
  private final PsiManager _manager;

  private JavaPsiFacade(PsiManager manager) {
    _manager = manager;
  }

  public static JavaPsiFacade getInstance(Project project) {
    return new JavaPsiFacade(PsiManager.getInstance(project));
  }

  /** The class of that qualified name within the scope, or null; looked up through the project's PsiManager. */
  public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
    return _manager.findClass(qualifiedName, scope);
  }
}
