// Stand-in for the scripting-language runtime's AllFeatureInfoRecordsPredicate class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.tidb;

public class AllFeatureInfoRecordsPredicate
{
}
