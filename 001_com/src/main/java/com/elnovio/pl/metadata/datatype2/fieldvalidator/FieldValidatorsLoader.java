/*
 * Loads field validator definitions and data type customizations from configuration XML and serves
 * them per country. A lazily created singleton builds the default set when it is constructed,
 * merging every fieldvalidators.xml file and then every datatypes.xml file. Each country's set is
 * loaded on first request from its own file plus the datatypes files and is cached for later
 * calls. clear() drops the singleton, so the next getInstance() reads every file again.
 */
package com.elnovio.pl.metadata.datatype2.fieldvalidator;

import com.elnovio.commons.io.StreamBlock;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.metadata.datatype.FieldValidators;
import com.elnovio.pl.metadata.datatype.FieldValidatorsParser;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.util.FileUtil;

import gw.util.concurrent.LazyVar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class parses and provides access to the fieldvalidators.xml file.
 */
public class FieldValidatorsLoader {
    /**
     * The loader, and with it the default file parsing, is created on the first get() and not when
     * the class loads.
     */
    private final static LazyVar<FieldValidatorsLoader> _instanceCache = new LazyVar<FieldValidatorsLoader>() {
        @Override
        protected FieldValidatorsLoader init() {
            return new FieldValidatorsLoader();
        }
    };

    private final FieldValidators _defaultFieldValidators;

    /**
     * Only countries that actually have a file get an entry here.
     */
    private final Map<Country, FieldValidators> _localizedFieldValidators = Collections.synchronizedMap(new HashMap<Country, FieldValidators>());
    /**
     * Records every country that was tried, including those with no file, so a missing file is
     * looked up once and not on every call.
     */
    private final Set<Country> _whichCountriesLoaded = Collections.synchronizedSet(new HashSet<Country>());
    public static final String FIELDVALIDATORS_FILE_PREFIX = "fieldvalidators";

    private FieldValidatorsLoader() {
        _defaultFieldValidators = loadFieldValidators();
    }

    public static FieldValidatorsLoader getInstance() {
        return _instanceCache.get();
    }


    public static void clear() {
        _instanceCache.clear();

    }

    /**
     * A null country, or one without a country file, gets the default set.
     */
    public FieldValidators getFieldValidatorForCountry(Country country) {
        FieldValidators result = getDefaultFieldValidators();
        if (country != null) {
            if (!_whichCountriesLoaded.contains(country)) {
                FieldValidators fv = loadInternationFieldValidator(country);
                if (fv != null) {
                    _localizedFieldValidators.put(country, fv);
                }
                _whichCountriesLoaded.add(country);
            }
            if (_localizedFieldValidators.get(country) != null) {
                result = _localizedFieldValidators.get(country);
            }
        }
        return result;
    }

    private FieldValidators getDefaultFieldValidators() {
        return _defaultFieldValidators;

    }

    private FieldValidators loadFieldValidators() {
        final FieldValidators result = new FieldValidators();
        // Files are merged in the order getFilesInReverseOrder returns them. Any IOException is
        // rethrown unchecked, so one unreadable file makes the construction of the loader fail.
        for (File file : PLConfigResourceKeys.FIELDVALIDATORS_XML.getFilesInReverseOrder()) {
            try {
                FileUtil.readBytes(file, new StreamBlock<BufferedInputStream>() {
                    public void run(BufferedInputStream stream) throws IOException {
                        result.mergeExtensions(FieldValidatorsParser.parse(stream));
                    }
                });
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // Data type customizations are parsed with the same parser and merged after all validator
        // definitions.
        for (File file : PLConfigResourceKeys.DATATYPES_XML.getFilesInReverseOrder()) {
            try {
                FileUtil.readBytes(file, new StreamBlock<BufferedInputStream>() {
                    public void run(BufferedInputStream stream) throws IOException {
                        result.mergeExtensions(FieldValidatorsParser.parse(stream));
                    }
                });
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        result.setDefault(true);
        return result;
    }

    private FieldValidators loadInternationFieldValidator(Country country) {
        final FieldValidators result = new FieldValidators();
        // The file name is built from the country code: a code of XX gives fieldvalidators_XX.xml
        // in the configured country directory.
        final File countryFile = PLConfigResourceKeys.FIELD_VALIADATORS_COUNTRIES.getDir().getFile(FIELDVALIDATORS_FILE_PREFIX +
                "_" + country.getCode() + ".xml");
        if (countryFile.exists()) {
            try {
                FileUtil.readBytes(countryFile, new StreamBlock<BufferedInputStream>() {
                    public void run(BufferedInputStream stream) throws IOException {
                        result.mergeExtensions(FieldValidatorsParser.parse(stream));
                    }
                });
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // Only the country file and the datatypes files are merged, not the default
            // fieldvalidators.xml files, so any validator that a customization names must be
            // defined in one of those files.
            for (File file : PLConfigResourceKeys.DATATYPES_XML.getFilesInReverseOrder()) {
                try {
                    FileUtil.readBytes(file, new StreamBlock<BufferedInputStream>() {
                        public void run(BufferedInputStream stream) throws IOException {
                            result.mergeExtensions(FieldValidatorsParser.parse(stream));
                        }
                    });
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            result.setDefault(false);
            return result;
        } else {
            // A null here tells getFieldValidatorForCountry to fall back to the default set.
            return null;
        }
    }
}
