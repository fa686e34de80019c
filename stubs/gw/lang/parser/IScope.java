// Stand-in for the scripting-language runtime's scope of a symbol table (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import java.util.Map;

public interface IScope<K, V> extends Map<K, V>
{
}
