// Stand-in for the scripting-language runtime's type loader that lists the types an editor may load (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.Collection;

public interface IIdeLoadableTypeLoader extends ITypeLoader
{
  Collection<? extends CharSequence> getAllIdeLoadableTypeNames( boolean bInternalMode );
}
