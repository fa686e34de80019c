// Stand-in for the scripting-language runtime's ICapturedSymbol interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

public interface ICapturedSymbol
{
}
