package gw.plugin.addressbook;

import gw.plugin.search.RemotableSearchResultSpec;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class AddressBookRemotableSearchResultSpec extends RemotableSearchResultSpec {
    /**
     * Starts null and stays null until a filter is set.
     */
    private String[] contactSubtypeFilter = null;

    /**
     * @return an array of strings representing the Contact subtypes to filter
     * out of a search.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public String[] getContactSubtypeFilter() {
        return contactSubtypeFilter;
    }

    /**
     * Stores the caller's array itself, not a copy, and the getter returns that same array, so
     * later edits to it change this spec.
     */
    public void setContactSubtypeFilter(String[] subtypeFilter) {
        this.contactSubtypeFilter = subtypeFilter;
    }
}
