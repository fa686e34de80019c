/*
 * Records implements-delegate declarations and answers whether any of them names a given delegate.
 */
package com.elnovio.pl.persistence.metadata;

import com.elnovio.pl.persistence.metadata.impl.ImplementsEntityDataImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DelegateImplementor {
  void addImplementsDelegateDeclaration(@NotNull ImplementsEntityDataImpl implementsDelegateDeclaration);
  @NotNull List<ImplementsEntityDataImpl> getImplementsDelegateDeclarations();
  /**
   * Scans the declarations in order and matches names ignoring case, so "eventaware" matches a
   * declaration named "EventAware"; with no declarations, or a null declared name, the result is
   * false.
   */
  default boolean declaresImplementsDelegate(@NotNull String declaredImplementedDelegateName) {
    for (ImplementsEntityDataImpl implementsDelegateDeclaration : getImplementsDelegateDeclarations()) {
      if (declaredImplementedDelegateName.equalsIgnoreCase(implementsDelegateDeclaration.getDelegateName())) {
        return true;
      }
    }
    return false;
  }
}
