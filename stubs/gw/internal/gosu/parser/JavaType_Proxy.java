// Stand-in for the scripting-language runtime's JavaType_Proxy class (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

public class JavaType_Proxy
{
}
