// Stand-in for the IntelliJ SDK's PsiClassReferenceType (not in Maven Central's com.intellij:openapi:7.0.3): a class type written as a reference in source.
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiClassType;

public abstract class PsiClassReferenceType extends PsiClassType {
}
