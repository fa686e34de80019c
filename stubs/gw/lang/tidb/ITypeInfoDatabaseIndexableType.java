// Stand-in for the scripting-language runtime's type indexed in the usage index (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.tidb;

import gw.lang.reflect.IType;

public interface ITypeInfoDatabaseIndexableType extends IType
{
}
