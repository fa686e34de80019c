/*
 * Declares a single method for ensuring minimum tags, exposed as a public entity interface.
 */
package gw.api.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.PUBLIC)
public interface ContactMinimalTags {
  public void ensureMinimumTags();
}
