/*
 * Base for type-system feature infos backed by a DisplayKeyNode. It reports as its source the
 * properties file whose value wins for the current language.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.config.CommonServices;
import gw.fs.IFile;
import gw.lang.reflect.BaseFeatureInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IFileBasedFeature;
import gw.lang.reflect.IType;

import java.io.File;

public abstract class DisplayKeyFeature extends BaseFeatureInfo implements IFileBasedFeature {
    protected DisplayKeyNode _node;

    public DisplayKeyFeature(IFeatureInfo container, DisplayKeyNode node) {
        super(container);
        _node = node;
    }

    protected DisplayKeyFeature(IType intrType, DisplayKeyNode node) {
        super(intrType);
        _node = node;
    }

    public String getPropertyEntryName() {
        return _node.getPropertyEntryName();
    }


    /**
     * Returns the properties file that supplies this display key's value for the
     * current language.
     */
    public IFile getSourceFile() {
        // In LanguagesImpl, getPropertyFile checks the current language's map first and then the
        // default locale's map, and returns null when neither holds the key. The node's property
        // entry name is the lookup key.
        final Languages languages = PLDependencies.getLanguages();
        // get the actual properties file used by the Languages singleton
        File propFile = languages.getPropertyFile(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage(),
                /*logicalKey:*/ getPropertyEntryName());
        return CommonServices.getFileSystem().getIFile(propFile);
    }
}
