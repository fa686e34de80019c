// Stand-in for the IntelliJ SDK's PsiTypeVariable (not in Maven Central's com.intellij:openapi:7.0.3): a type variable's type, named by its canonical text.
package com.intellij.psi;

public abstract class PsiTypeVariable extends PsiType {
}
