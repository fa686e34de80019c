/*
 * A page chunk that is also a BaseFile and knows its relative output path. At construction the
 * page name is checked and turned into a base name. The base name can be replaced later and the
 * containing module name set once, and getRelativePathName reads both each time it is called.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

public abstract class HtmlPageBase extends HtmlPrintableChunk implements BaseFile {

    protected final String _prefix;
    protected final String _pageName;
    private String _baseName;
    protected String _containingModuleName;

    HtmlPageBase(String prefix, String pageName) {
        HtmlChunkUtil.validateAttributeIsNotNull(pageName, "Page name");
        // Throws IllegalArgumentException for an empty page name.
        HtmlChunkUtil.normalizeName(pageName, "Page name");
        _prefix = prefix;
        _pageName = pageName;
        _baseName = HtmlChunkUtil.constructBaseName(_pageName);
    }

    String getPageName() {
        return _pageName;
    }

    String getBaseName() {
        return _baseName;
    }

    void setBaseName(String baseName) {
        _baseName = baseName;
    }

    @Override
    public final String getRelativePathName() {
        return constructRelativePathNameFromBaseName(_containingModuleName, _prefix, getBaseName());
    }

    String getContainingModuleName() {
        return _containingModuleName;
    }

    void setContainingModuleName(String moduleName) {
        HtmlChunkUtil.validateAttributeIsNull(_containingModuleName, "Containing module name");
        _containingModuleName = moduleName;
    }

    /**
     * A page is its own output reference.
     */
    @Override
    public HtmlPageBase getOutputRef() {
        return this;
    }

    public static String constructRelativePathNameFromPageName(
            String containingModuleName,
            String prefix,
            String pageName) {
        return constructRelativePathNameFromBaseName(containingModuleName, prefix, HtmlChunkUtil.constructBaseName(pageName));
    }

    /**
     * With no module, prefix "rep" and base name "Mypage" this gives "rep_Mypage.html". With a
     * module, the qualifier from HtmlAppModule and "/" come first. A null prefix also drops its
     * underscore.
     */
    public static String constructRelativePathNameFromBaseName(
            String containingModuleName,
            String prefix,
            String baseName) {

        StringBuilder pathName = new StringBuilder();

        if (containingModuleName != null) {
            pathName.append(HtmlAppModule.getModuleNameQualifier(containingModuleName)).append("/");
        }

        if (prefix != null) {
            pathName.append(prefix).append("_");
        }

        pathName.append(baseName).append(".html");

        return pathName.toString();
    }
}
