// Stand-in for the scripting-language runtime's symbol of a function (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

public interface IFunctionSymbol extends ISymbol
{
}
