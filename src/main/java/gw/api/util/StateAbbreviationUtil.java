package gw.api.util;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.util.concurrent.LockingLazyVar;

import java.util.HashMap;
import java.util.List;

import typekey.Country;
import typekey.LanguageType;
import typekey.State;
import typekey.StateAbbreviation;

/**
 *  Return state information from abbreviation.
 */
public class StateAbbreviationUtil
{
    /**
     * Given a state abbreviation, return the corresponding StateAbbreviation typekey.
     * There may be more than one country that defines a state abbreviation, so both pieces are required.
     *
     * The abbreviation is looked up in the current language first; if nothing is found there,
     * it is looked up in the default language.
     *
     * @param country The state's country
     * @param abbreviation The abbreviation of the state
     * @return The corresponding state abbreviation typecode, or null if none was found.
     */
    public static StateAbbreviation getAbbreviation(Country country, String abbreviation) {
        // The first lookup uses the current language. On a miss the same key is retried with the
        // default language.
        AbbreviationHashKey key = new AbbreviationHashKey(country, abbreviation, LocaleUtil.getCurrentLanguageType());
        StateAbbreviation stateAbbreviation = _hashMap.get().get(key);
        if (stateAbbreviation == null) {
            // The key is used only for lookups and is never stored in the map, so changing its
            // language here leaves the map intact.
            key.language = LocaleUtil.getDefaultLanguageType();
            stateAbbreviation = _hashMap.get().get(key);
        }
        return stateAbbreviation;
    }

    /**
     * Given a state abbreviation, return the corresponding State typekey.
     * @param country The state's country
     * @param abbreviation The abbreviation for the state
     * @return The corresponding state typekey, or null if none was found.
     */
    public static State getState(Country country, String abbreviation)
    {
        return getState(getAbbreviation(country, abbreviation));
    }

    /**
     * Given a state abbreviation typekey, return the corresponding State typekey.
     * @param stateAbbreviation the state abbreviation
     * @return The corresponding State typekey
     */
    public static State getState(StateAbbreviation stateAbbreviation){
        // The conversion goes by typecode, so it relies on State and StateAbbreviation using the
        // same code for a state.
        return stateAbbreviation == null ? null : State.getTypeKey(stateAbbreviation.getCode());
    }

    /**
     * Given a State typekey, return the corresponding StateAbbreviation typekey.
     * @param state the state typekey
     * @return The corresponding StateAbbreviation typekey.
     */
    public static StateAbbreviation getStateAbbreviation(State state) {
        return state == null ? null : StateAbbreviation.getTypeKey(state.getCode());
    }

    static private final org.slf4j.Logger logger = PLLoggerCategory.CONFIG;

    /**
     * Lookup key of country, abbreviation text and language. All three must be non-null, since
     * equals and hashCode call methods on each of them.
     */
    static private class AbbreviationHashKey
    {
        Country country;
        String abbreviation;
        LanguageType language;

        public AbbreviationHashKey(Country country, String abbreviation, LanguageType language) {
            this.country = country;
            this.abbreviation = abbreviation;
            this.language = language;
        }

        public boolean equals(Object o) {
            if (o != null && o instanceof AbbreviationHashKey) {
                AbbreviationHashKey ahk = (AbbreviationHashKey) o;
                return country.equals(ahk.country) && abbreviation.equals(ahk.abbreviation) && language.equals(ahk.language);
            }
            else {
                return false;
            }
        }

        public int hashCode() {
            return country.hashCode() ^ abbreviation.hashCode() ^ language.hashCode();
        }
    }

    /**
     * A hash map of abbreviations to state abbreviation typekeys
     */
    static private LockingLazyVar<HashMap <AbbreviationHashKey, StateAbbreviation>> _hashMap = new LockingLazyVar <HashMap <AbbreviationHashKey, StateAbbreviation>> () {
        // Built once, on the first lookup, and reused after that.
        protected HashMap<AbbreviationHashKey, StateAbbreviation> init() {
            List<StateAbbreviation> stateAbbrevs = StateAbbreviation.TYPE.get().getTypeKeys(false);
            List<LanguageType> languages = LocaleUtil.getAllLanguages();
            ILocale defaultLanguage = LocaleUtil.getDefaultLanguage();
            LanguageType defaultLanguageType = LocaleUtil.getDefaultLanguageType();
            // Sized to the typekey count, but there can be one entry per country and language, so
            // the map may grow past this.
            HashMap<AbbreviationHashKey, StateAbbreviation> map = new HashMap<AbbreviationHashKey, StateAbbreviation>(stateAbbrevs.size());
            for (StateAbbreviation stateAbbrev : stateAbbrevs)
            {
                // The default-language display name is the base abbreviation and is always
                // registered under the default language.
                String abbrevString = stateAbbrev.getDisplayName(defaultLanguage);
                // An abbreviation can belong to several countries and gets one entry per Country
                // category. Categories of any other type are logged and skipped.
                for (TypeKey category : stateAbbrev.getCategories())
                {
                    if (!(category instanceof Country))
                    {
                        logger.warn("Ignoring non-Country category " + category.getDisplayName() + " in StateAbbreviation typelist");
                    }
                    else
                    {
                        Country country = (Country) category;
                        createHashEntry(map, country, abbrevString, defaultLanguageType, stateAbbrev);
                        // go through languages, adding each as a lookup possibility, unless it matches the default
                        for (LanguageType language : languages)
                        {
                            String otherAbbrev = stateAbbrev.getDisplayName(LocaleUtil.toLanguage(language));
                            // Languages whose text equals the default text get no entry of their
                            // own. getAbbreviation finds those through its fallback to the default
                            // language.
                            if (!otherAbbrev.equals(abbrevString))
                            {
                                createHashEntry(map, country, otherAbbrev, language, stateAbbrev);
                            }
                        }
                    }
                }
            }
            return map;
        }

        private void createHashEntry(HashMap<AbbreviationHashKey, StateAbbreviation> map, Country country, String abbrevString, LanguageType languageType, StateAbbreviation abbreviation)
        {
            AbbreviationHashKey key = new AbbreviationHashKey(country, abbrevString, languageType);
            // On a duplicate key the later typekey replaces the earlier one. The error is logged
            // and building goes on.
            StateAbbreviation prevAbbreviation = map.put(key, abbreviation);
            if (prevAbbreviation != null)
            {
                logger.error("Duplicate abbreviation " + abbrevString + " for " + country + "/" + languageType + " in StateAbbreviation typelist");
            }
        }
    };
}
