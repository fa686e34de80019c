// Stand-in for the scripting-language runtime's ITypeInfoDatabaseIndexableType interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.tidb;

public interface ITypeInfoDatabaseIndexableType
{
}
