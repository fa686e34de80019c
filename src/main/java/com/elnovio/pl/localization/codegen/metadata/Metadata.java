/*
 * Gathers the LanguageType typelist files under each source root and reads the code attribute of
 * every typecode element in them into one set. The files are the base .tti and .tix, the plain
 * LanguageType.ttx extension, and any LanguageType.*.ttx extension. The set stays null when no
 * file is found. A file that fails to parse is reported to the monitor and skipped, so the set may
 * still be empty.
 */
package com.elnovio.pl.localization.codegen.metadata;

import com.elnovio.pl.codegen.api.ProgressMonitor;
import com.elnovio.pl.localization.codegen.ExceptionUtil;
import com.elnovio.simplexml.SimpleXmlNode;
import com.elnovio.simplexml.SimpleXmlParser;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Metadata {
    //typelist properties
    public static final String TYPECODE = "typecode";
    public static final String CODE ="code";

    private List<Path> files = new ArrayList<>();
    private Set<String> languageTypeCodes;

    public Metadata(List<Path> roots, ProgressMonitor monitor) throws Exception
    {
        collectFiles(roots.get(0));
        // Later roots are scanned only when the first root yields at least one file; otherwise the
        // code set stays null.
        if (files.size()==0){
            return;
        }
        for (int i=1; i<roots.size(); i++){
            collectFiles(roots.get(i));
        }

        if (files.isEmpty()) {
            return;
        }

        languageTypeCodes = new HashSet<>();

        for (Path file : files) {
            try {
                readTypelist(file, languageTypeCodes);
            }
            catch (Exception e) {
                ExceptionUtil.reportError( file, e, monitor);
            }
        }
    }

    /**
     * Only direct children of the root element named typecode count, and one without a code
     * attribute adds null to the set.
     */
    private void readTypelist(Path file, Set<String> permissionTypes) throws Exception
    {
        SimpleXmlNode root = SimpleXmlParser.parseFile(Files.newInputStream(file));
        List<SimpleXmlNode> children = root.getChildren();
        for (SimpleXmlNode child : children) {
            if (child.getName().equals(TYPECODE)){
                permissionTypes.add(getAttribute(child, CODE));
            }
        }
    }

    /**
     * Trims surrounding whitespace, so " en " and "en" give the same code; a missing attribute
     * stays null.
     */
    public static String getAttribute(SimpleXmlNode handler, String attributeName)
    {
        String attribute = handler.getAttribute(attributeName);
        if (attribute != null){
            attribute = attribute.trim();
        }
        return attribute;
    }

    private void collectFiles(Path root) throws Exception
    {
        addFile(root.resolve("config/metadata/typelist/LanguageType.tti"), files);
        addFile(root.resolve("config/metadata/typelist/LanguageType.tix"), files);
        Path typelistExtensionsDir = root.resolve("config/extensions/typelist");
        addFile(typelistExtensionsDir.resolve("LanguageType.ttx"), files);
        if(Files.exists(typelistExtensionsDir)) {
            // The glob needs text between the two dots, so it matches LanguageType.sales.ttx but
            // not the plain LanguageType.ttx added above. Files it matches are added without the
            // readability check.
            try (DirectoryStream<Path> dir = Files.newDirectoryStream(typelistExtensionsDir, "LanguageType.*.ttx")) {
                for (Path file : dir) {
                    files.add(file);
                }
            }
        }
    }

    private void addFile(Path file, List<Path> files)
    {
        if( Files.exists( file ) && Files.isReadable(file)) {
            files.add( file );
        }
    }

    public Set<String> getLanguageTypeCodes()
    {
        return languageTypeCodes;
    }
}
