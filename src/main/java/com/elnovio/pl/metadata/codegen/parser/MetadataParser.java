package com.elnovio.pl.metadata.codegen.parser;

import com.elnovio.pl.metadata.codegen.common.config.MetadataConfigFile;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.reader.FieldTagsListParser;
import com.elnovio.pl.persistence.metadata.reader.datatype.DataTypeDefinitionXMLParser;
import com.elnovio.pl.persistence.metadata.reader.entity.ValidatingMetadataXMLParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Parses metadata source files.
 */
public final class MetadataParser {

    @NotNull
    private final WritableMetadataService _metadataService;
    @NotNull
    private final WritableMetadataErrorList _errorList;
    /**
     * Passed to every FieldTagsListParser, so one set is shared by all tags-list files this
     * instance parses.
     */
    @NotNull
    private final Set<String> _tags = new HashSet<>();
    /**
     * Duplicates are detected by comparing Path values as given, without normalizing them.
     */
    @NotNull
    private final Set<Path> _parsedFiles = new HashSet<>();

    /**
     * Every parser created here writes into these shared objects, so results and errors accumulate
     * there and parseFile returns nothing.
     */
    public MetadataParser(@NotNull WritableMetadataService metadataService, @NotNull WritableMetadataErrorList errorList) {
        _metadataService = metadataService;
        _errorList = errorList;
    }

    /**
     * Parses the given metadata source file.
     *
     * @param file Source file path.
     */
    public void parseFile( @NotNull Path file ) {
        // add returns false for a path already seen, so each file is parsed at most once per
        // instance. The path is recorded before parsing, so a file whose parse throws is not
        // parsed again.
        if (!_parsedFiles.add(file)) {
            // The file was already parsed.
            return;
        }

        final MetadataConfigFile metadataConfigFile = new MetadataConfigFile(file);
        switch (metadataConfigFile.type()) {
            case ENTITY_BASE:
            case ENTITY_EXTENSION:
                new ValidatingMetadataXMLParser( _metadataService, "datamodel.xsd", _errorList)
                        .parse(getPathName(file), getFileContents(file), metadataConfigFile.isNotCore());
                break;
            case TYPELIST_BASE:
            case TYPELIST_EXTENSION:
                new ValidatingMetadataXMLParser( _metadataService, "typelists.xsd", _errorList)
                        .parse(getPathName(file), getFileContents(file), metadataConfigFile.isNotCore());
                break;
            case DATATYPE:
                new DataTypeDefinitionXMLParser( _metadataService,  _errorList)
                        .parse(getPathName(file), getFileContents(file));
                break;
            case TAGS_LIST:
                new FieldTagsListParser(_metadataService,  _errorList, _tags)
                        .parse(getPathName(file), getFileContents(file));
                break;
            // Other file types produce no output but are still recorded as parsed.
            default:
                break;
        }
    }

    /**
     * Get the contents of the given source file.
     *
     * @param file Source file path.
     * @return Contents of the given file.
     * @throws UncheckedIOException in case of IO error.
     */
    @NotNull
    private String getFileContents(@NotNull Path file) {
        try {
            // Decoded as UTF-8 whatever the platform default charset is.
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The exception is wrapped unchecked so parseFile declares no checked exception, and
            // the message names the file.
            throw new UncheckedIOException(String.format("Unable to read file %s", file), e);
        }
    }

    /**
     * Get the path name of the given source file.
     *
     * @param file Source file path.
     * @return Path name of the given file.
     */
    @NotNull
    private String getPathName(@NotNull Path file) {
        // Replaces the path's own file system separator with the default one, so a path from
        // another file system is named in the platform's form.
        return file.toString().replace(file.getFileSystem().getSeparator(), File.separator);
    }
}
