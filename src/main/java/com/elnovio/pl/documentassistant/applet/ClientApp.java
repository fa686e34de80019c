package com.elnovio.pl.documentassistant.applet;

import java.applet.Applet;
import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.bind.DatatypeConverter;

import netscape.javascript.JSObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Document assistant applet.
 *
 * Public methods are called from JavaScript and perform their file and
 * network work inside the run() method of PrivilegedAction objects.
 */
public class ClientApp extends Applet
{
    private PrintStream _systemOut;
    private PrintStream _systemErr;

    // The class loader used to find application resources,
    // including the server properties, scripts and WhitelistExtensions.
    private ClassLoader _jnlpClassLoader;

    /**
     * Default session timeout in minutes
     */
    private static final long _DEFAULT_SESSION_TIMEOUT_MINS = 5;

    /**
     * The resource path
     */
    private static final String _ROOT_RESOURCE_PATH = "documentassistant";
    private static final String _SERVERINFO_RESOURCE = "serverinfo.properties";
    private static final String _DOC_ASSISTANT_INFO_HANDLER_PROPERTY = "DOC_ASSISTANT_INFO_HANDLER";
    private static final String _SESSION_TIMEOUT_MINS_PARAM_PROPERTY = "SESSION_TIMEOUT_MINS_PARAM";
    private static final String _COOKIES_PARAM_PROPERTY = "COOKIES_PARAM";
    private static final String _COOKIE_PROBE_SALT_PROPERTY = "COOKIE_PROBE_SALT";
    private static final String _SERVERUPLOAD_RESOURCE = "serverupload.properties";
    private static final String _FILE_UPLOAD_HANDLER_PROPERTY = "FILE_UPLOAD_HANDLER";
    private static final String _UPLOAD_MIME_TYPE_PROPERTY = "UPLOAD_MIME_TYPE_PARAM";
    private static final String _UPLOAD_DOCUMENT_CONTENT_HANDLER_PROPERTY = "UPLOAD_DOCUMENT_CONTENT_HANDLER";
    private static final String _SUCCESS_RESPONSE_PARAM_PROPERTY = "SUCCESS_RESPONSE_PARAM";
    private static final String _ERRORS_RESPONSE_PARAM_PROPERTY = "ERRORS_RESPONSE_PARAM";
    private static final String _UNAUTHORIZED_RESPONSE_PARAM_PROPERTY = "UNAUTHORIZED_RESPONSE_PARAM";
    private static final String _REFRESH_RESPONSE_PARAM_PROPERTY = "REFRESH_RESPONSE_PARAM";
    private static final String _COMMITTED_PATH_RESPONSE_PARAM_PROPERTY = "COMMITTED_PATH_RESPONSE_PARAM";
    private static final String _WIDGET_ID_REQUEST_PARAM_PROPERTY = "WIDGET_ID_REQUEST_PARAM";
    private static final String _FILE_PATH_REQUEST_PARAM_PROPERTY = "FILE_PATH_REQUEST_PARAM";
    private static final String _COMMIT_CURRENT_LOCATION_REQUEST_PARAM_PROPERTY = "COMMIT_CURRENT_LOCATION_REQUEST_PARAM";
    private static final String _FILE_CONTENT_REQUEST_PARAM_PROPERTY = "FILE_CONTENT_REQUEST_PARAM";
    private static final String _PROBE_RESPONSE = "Elnovio Document Assistant"; // for JavaScript to discover the applet
    private static final String _JAVA_TMPDIR_PROP = "java.io.tmpdir";
    private static final String _SCRATCHDIRNAME = "Elnovio"; // scratch folder name under the system temporary directory
    private static final String _WHITELIST_RESOURCE_PATH = "WhitelistExtensions";
    private static final String _TEMPORARY_SCRIPT_FILENAME = "tmpscript.txt";

    /**
     * Error messages
     */
    private static final String _ERR_MSG_BANNER = "Document.Assistant.Error.Banner";
    private static final String _ERR_MSG_CLEANUP_FAILURE = "Document.Assistant.Error.CleanupFailure";
    private static final String _ERR_MSG_DOWNLOAD_DATA_FAILURE = "Document.Assistant.Error.DownloadDataFailure";
    private static final String _ERR_MSG_DOWNLOAD_FILE_FAILURE = "Document.Assistant.Error.DownloadFileFailure";
    private static final String _ERR_MSG_DOWNLOAD_FILE_FAILURE_SERVER_RESPONSE = "Document.Assistant.Error.DownloadFileFailure.ServerResponse";
    private static final String _ERR_MSG_DOWNLOAD_PROTOCOL_FAILURE = "Document.Assistant.Error.DownloadProtocolFailure";
    private static final String _ERR_MSG_ENCODING_NOT_SUPPORTED = "Document.Assistant.Error.EncodingNotSupported";
    private static final String _ERR_MSG_FILE_BUSY = "Document.Assistant.Error.FileBusy";
    private static final String _ERR_MSG_FILE_MISSING = "Document.Assistant.Error.FileMissing";
    private static final String _ERR_MSG_ILLEGAL_FILE_EXTENSION = "Document.Assistant.Error.IllegalFileExtension";
    private static final String _ERR_MSG_JAVASCRIPT_FAILURE = "Document.Assistant.Error.JavaScriptFailure";
    private static final String _ERR_MSG_LAUNCH = "Document.Assistant.Error.Launch";
    private static final String _ERR_MSG_MALFORMED_DOWNLOAD_URL = "Document.Assistant.Error.MalformedDownloadURL";
    private static final String _ERR_MSG_MALFORMED_UPLOAD_URL = "Document.Assistant.Error.MalformedUploadURL";
    private static final String _ERR_MSG_NO_WHITELIST_EXTENSIONS = "Document.Assistant.Error.NoWhitelistExtensions";
    private static final String _ERR_MSG_NO_WHITELIST_EXTENSIONS_RESOURCE = "Document.Assistant.Error.NoWhitelistExtensionsResource";
    private static final String _ERR_MSG_SCRATCHDIR_ACCESS_FAIL = "Document.Assistant.Error.ScratchDirAccessFail";
    private static final String _ERR_MSG_SCRATCHDIR_CREATE_FAIL = "Document.Assistant.Error.ScratchDirCreateFail";
    private static final String _ERR_MSG_SCRATCHDIR_IS_FILE = "Document.Assistant.Error.ScratchDirIsFile";
    private static final String _ERR_MSG_SCRIPT_NOT_FOUND = "Document.Assistant.Error.ScriptNotFound";
    private static final String _ERR_MSG_SECURITY_FILE_PATH = "Document.Assistant.Error.SecurityFilePath";
    private static final String _ERR_MSG_SERVER_COOKIE = "Document.Assistant.Error.ServerCookie";
    private static final String _ERR_MSG_SERVERINFO_URL = "Document.Assistant.Error.ServerInfoURL";
    private static final String _ERR_MSG_SERVER_PROPERTIES_LOAD = "Document.Assistant.Error.ServerProperties.Load";
    private static final String _ERR_MSG_SERVER_PROPERTIES_MISSING = "Document.Assistant.Error.ServerProperties.Missing";
    private static final String _ERR_MSG_SERVER_PROPERTIES_RESOURCE = "Document.Assistant.Error.ServerProperties.Resource";
    private static final String _ERR_MSG_SERVER_SESSION_TIMEOUT_MINS = "Document.Assistant.Error.ServerSessionTimeoutMins";
    private static final String _ERR_MSG_SYSTEM_TMPDIR_NOT_EXIST = "Document.Assistant.Error.SystemTmpdirNotExist";
    private static final String _ERR_MSG_TEMP_SCRIPT_NO_MASTER = "Document.Assistant.Error.TempScriptNoMaster";
    private static final String _ERR_MSG_TEMP_SCRIPT_WRITE_FAIL = "Document.Assistant.Error.TempScriptWriteFail";
    private static final String _ERR_MSG_UNSUPPORTED_OS = "Document.Assistant.Error.UnsupportedOS";
    private static final String _ERR_MSG_UPLOAD_DATA_FAILURE = "Document.Assistant.Error.UploadDataFailure";
    private static final String _ERR_MSG_UPLOAD_FILE_FAILURE = "Document.Assistant.Error.UploadFileFailure";
    private static final String _ERR_MSG_UPLOAD_FILE_FAILURE_SERVER_RESPONSE = "Document.Assistant.Error.UploadFileFailure.ServerResponse";
    private static final String _ERR_MSG_UPLOAD_PROTOCOL_FAILURE = "Document.Assistant.Error.UploadProtocolFailure";
    private static final String _ERR_MSG_UPLOAD_RESPONSE_FAILURE = "Document.Assistant.Error.UploadResponseFailure";

    private static final String _INFO_MSG_SCRIPT_FOUND = "Document.Assistant.Info.ScriptFound";
    private static final String _INFO_MSG_WHITELIST_EXTENSIONS_RESOURCE = "Document.Assistant.Info.WhitelistExtensionsResource";

    // upload support
    private static final String _CRLF = "\r\n";
    private static final String _MULTIPART_UPLOAD_BOUNDARY = "---------ElnoVio MiMe BoUnDaRy------------";

    /**
     * Server information read from the serverinfo document
     */
    private Properties _serverInfoProperties = null;

    /**
     * Server upload information read from the serverupload document
     */
    private Properties _serverUploadProperties = null;

    /**
     * Localized messages (in English if JavaScript
     * language environment can't be accessed)
     */
    private Properties _appMessages;

    /**
     * Whitelist extensions for the current operating system
     */
    private Set<String> _whitelistExtensions;

    /**
     * JNLP resource cache
     */
    private Map<String, URL> _scriptMap;

    /**
     * Maximum buffer size for transfers (in bytes)
     */
    private static final int _MAX_BUFFER_SIZE = 128*1024;

    /**
     * Maximum interval between session cleanups (in minutes)
     */
    private static final long _MAX_CLEANUP_INTERVAL_MINS = 15;

    /**
     * Name contains invalid POSIX portable filename characters [+'"/\[]:;|=,?<>*%
     */
    private static final String _INVALID_PORTABLE_FILENAME_CHARS_REGEX = "[+'\"/\\\\\\[\\]:;|=,?<>*%]";

    /**
     * String marking server errors in messages
     */
    private static final String _SERVER_ERROR_MSG_HDR = "Server error";

    /**
     * JSON constants
     */
    private static final String _JSON_ERROR_STATUS_FIELD = "errorStatus";
    private static final String _JSON_ERROR_TEXT_FIELD = "errorText";

    /**
     * JavaScript root object
     */
    private JSObject _javascriptRoot = null;

    /**
     * Server info URL -- always comes from same web document origin
     */
    private URL _serverInfoURL;

    /**
     * Cookies read from the current document
     */
    private Set<String> _browserCookies = null;

    /**
     * Extra cookies read from server
     */
    private Map<String, String> _extraServerCookies;

    /**
     * Launcher platform application (OS-specific)
     */
    private Launcher _launcher = null;
    private String _osProperty = null;

    /**
     * Directory visitor for cleanup of temporary files
     */
    private ClientAppFileVisitor _fileVisitor = null;

    /**
     * Thread for shutdown hook
     */
    private Thread _shutdownHook = null;

    /**
     * A thread for periodic session cleanup
     */
    private Thread _cleanupThread = null;

    /**
     * Launcher is a platform-specific application launcher.
     */
    private interface Launcher
    {
        void launch(boolean wait, Path script, boolean editMode, String... args);
    }

    @Override
    public void init() throws ClientException
    {
        super.init();

        _jnlpClassLoader = getClass().getClassLoader();

        try
        {
            _systemOut= new PrintStream(System.out, true, "UTF-8");
            _systemErr = new PrintStream(System.err, true, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            _systemOut = System.out;
            _systemErr = System.err;
        }

        System.setProperty("visualvm.display.name", "Elnovio Document Assistant");

        defaultMessageProperties();

        // Read server info and upload properties prior to determining server info URL
        _serverInfoProperties = initServerProperties(_SERVERINFO_RESOURCE,
                _DOC_ASSISTANT_INFO_HANDLER_PROPERTY,
                _SESSION_TIMEOUT_MINS_PARAM_PROPERTY,
                _COOKIES_PARAM_PROPERTY,
                _COOKIE_PROBE_SALT_PROPERTY);
        
        _serverUploadProperties = initServerProperties(_SERVERUPLOAD_RESOURCE,
                _FILE_UPLOAD_HANDLER_PROPERTY,
                _UPLOAD_MIME_TYPE_PROPERTY,
                _UPLOAD_DOCUMENT_CONTENT_HANDLER_PROPERTY,
                _SUCCESS_RESPONSE_PARAM_PROPERTY,
                _ERRORS_RESPONSE_PARAM_PROPERTY,
                _UNAUTHORIZED_RESPONSE_PARAM_PROPERTY,
                _REFRESH_RESPONSE_PARAM_PROPERTY,
                _COMMITTED_PATH_RESPONSE_PARAM_PROPERTY,
                _WIDGET_ID_REQUEST_PARAM_PROPERTY,
                _FILE_PATH_REQUEST_PARAM_PROPERTY,
                _COMMIT_CURRENT_LOCATION_REQUEST_PARAM_PROPERTY,
                _FILE_CONTENT_REQUEST_PARAM_PROPERTY);

        // Initialize the server's cookie access URL
        determineServerInfoURL();

        // Initialize the platform-dependent launcher
        final String WindowsValue = "windows";
        final String UnknownValue = "unknown";

        String systemOS = System.getProperty("os.name", UnknownValue);
        _osProperty = systemOS.toLowerCase();
        if (_osProperty.indexOf(WindowsValue) == 0)
        {
            _osProperty = WindowsValue;
            _launcher = new WindowsLauncher();
        }
        else
        {
            _osProperty = UnknownValue;
            _launcher = new UnknownLauncher(systemOS);
        }

        initWhitelistExtensions();

        _scriptMap = new HashMap<String, URL>();

        _extraServerCookies = new HashMap<String, String>();

        // Multithreaded periodic cleanup support

        _cleanupThread = new Thread("document-assistant-cleanup")
        {
            @Override
            public void run()
            {
                while (!(interrupted()))
                {
                    long intervalMins = getSessionTimeoutMins();

                    internalCleanupTemporaryFiles(intervalMins);

                    if (intervalMins > _MAX_CLEANUP_INTERVAL_MINS)
                    {
                        intervalMins = _MAX_CLEANUP_INTERVAL_MINS;
                    }
                    try
                    {
                        Thread.sleep(intervalMins * 60 * 1000);
                    }
                    catch (InterruptedException e)
                    {
                        interrupt();
                    }
                }
            }
        };

        _fileVisitor = new ClientAppFileVisitor();

        // Shutdown hook terminates the periodic cleanup thread
        _shutdownHook = new Thread("document-assistant-shutdown")
        {
            @Override
            public void run()
            {
                _cleanupThread.interrupt();
                try
                {
                    _cleanupThread.join();
                }
                catch (InterruptedException e)
                {
                    // Do nothing
                }
                // Make final cleanup attempt
                internalCleanupTemporaryFiles(getSessionTimeoutMins());
            }
        };
        Runtime.getRuntime().addShutdownHook(_shutdownHook);

        _cleanupThread.start();
    }

    @Override
    public void start()
    {
        super.start();
    }

    @Override
    public void stop()
    {
        super.stop();
    }

    @Override
    public void destroy()
    {
        super.destroy();

        // Terminate background cleanup functions
        Runtime.getRuntime().removeShutdownHook(_shutdownHook);

        _cleanupThread.interrupt();
        try
        {
            _cleanupThread.join();
        }
        catch (InterruptedException e)
        {
            // Do nothing
        }
        cleanupTemporaryFiles();
    }

    /*
     * Applet methods called from JavaScript
     */

    /**
     * Verifies that the applet is running
     * @return The probe string
     */
    public String probe()
    {
        return _PROBE_RESPONSE;
    }


    /**
     * Creates a temporary file in a new sub-folder of the _SCRATCHDIRNAME folder with the supplied file name.
     * @param fileExt The file name. A name that starts with a period gets an "X" prefix.
     *                Invalid portable filename characters are converted to underscores.
     * @return The fully-qualified file path
     * @throws ClientException on any error
     */
    public String createTempFile(final String fileExt) throws ClientException
    {
        return AccessController.doPrivileged(
                        new PrivilegedAction<String>()
                        {
                            @Override
                            public String run()
                            {
                                Path tempFolder = getOrCreateGwTempFolder();

                                try
                                {
                                    Path subFolder = Files.createTempDirectory(tempFolder, "");

                                    final String fileName;
                                    int extPosn = fileExt.lastIndexOf('.');
                                    if (extPosn != 0)
                                        fileName = fileExt;
                                    else
                                        // Add a prefix to extension-only filenames
                                        fileName = "X" + fileExt;

                                    String portableFileName = fileName.replaceAll(_INVALID_PORTABLE_FILENAME_CHARS_REGEX, "_");

                                    Path tempFile = Files.createFile(subFolder.resolve(portableFileName));
                                    return tempFile.toString();
                                }
                                catch (Throwable e)
                                {
                                    throw createClientException(localAppMsg(_ERR_MSG_SCRATCHDIR_ACCESS_FAIL, tempFolder), e);
                                }
                            }
                        }
                );
    }


    /**
     * Creates a file from the supplied script information.
     * @param filePathString The string containing the temporary file name (created earlier
     *                       by createTempFile)
     * @param scriptVars A string of script variable definitions ("var name = value;"),
     *                   followed by the script folder and the script(s) to execute.
     * @throws ClientException on any error
     */
    public void createFileFromScript(final String scriptVars, final String filePathString) throws ClientException
    {
        AccessController.doPrivileged(
                        new PrivilegedAction<Void>()
                        {
                            @Override
                            public Void run()
                            {
                                Path filePath = Paths.get(filePathString);
                                if (!checkFilePath(filePath))
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_SECURITY_FILE_PATH,
                                                    "createFileFromScript", filePathString));
                                }
                                if (!checkFileExtension(filePath))
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_ILLEGAL_FILE_EXTENSION, filePathString));
                                }

                                Path scriptTempFile = createScriptTempFile(filePath, scriptVars);

                                // Execute the script and wait for it; success is not verified here.
                                _launcher.launch(true, scriptTempFile, true, filePathString);

                                // Attempt to delete the temporary script
                                try
                                {
                                    Files.deleteIfExists(scriptTempFile);
                                }
                                catch (Throwable t)
                                {
                                    // Do nothing
                                }
                                return null;
                            }
                        }
                );
    }


    /**
     * Uploads the contents of a file to the specified URL in multipart format.
     * @param filePathString An existing and unlocked file name that is inside the _SCRATCHDIRNAME
     * folder.
     * @param fileFieldName The multipart "name" field.
     * @param destUrl The destination URL server-side handler
     * @param formFields Name-value pairs for additional form fields in the upload
     * @return The server response
     * @throws ClientException on any error
     */
    public String uploadFileContents(final String filePathString,
                                     final String fileFieldName, final String destUrl,
                                     String... formFields)
            throws ClientException
    {
        final Path filePath = Paths.get(filePathString);
        return AccessController.doPrivileged(
                        new PrivilegedAction<String>()
                        {
                            @Override
                            public String run()
                            {
                                if (!checkFilePath(filePath))
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_SECURITY_FILE_PATH,
                                                    "uploadFileContents", filePathString));
                                }
                                if (!Files.exists(filePath))
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_FILE_MISSING, filePathString));
                                }

                                // Check that the file is not locked by an editor
                                try
                                {
                                    OutputStream os = Files.newOutputStream(filePath, StandardOpenOption.APPEND);
                                    os.close();
                                }
                                catch (Throwable e)
                                {
                                    throw createClientException(localAppMsg(_ERR_MSG_FILE_BUSY), e);
                                }

                                URL url;
                                try
                                {
                                    url = new URL(destUrl);
                                }
                                catch (Throwable e)
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_MALFORMED_UPLOAD_URL, destUrl), e);
                                }

                                byte[] preFileContent = getUploadPreFileContent(url, fileFieldName, filePathString, formFields);
                                byte[] postFileContent = getUploadPostFileContent();

                                // Set the content length, if possible
                                String contentLength = null;
                                try
                                {
                                    long fileSize = Files.size(filePath);
                                    if (fileSize > 0L)
                                        contentLength = Long.valueOf(preFileContent.length + fileSize + postFileContent.length).toString();
                                }
                                catch (Throwable e)
                                {
                                    // Do nothing
                                }

                                String response = uploadFileHelper(url, getUploadConnection(url, contentLength),
                                        preFileContent, postFileContent, filePath);

                                if (processUploadResponse(response))
                                {
                                    // Good enough
                                    return response;
                                }

                                if (determineExtraServerCookies())
                                {
                                    // Retry the upload with the extra server cookies
                                    response = uploadFileHelper(url, getUploadConnection(url, contentLength)
                                            , preFileContent, postFileContent, filePath);
                                }

                                return response;
                            }
                        }
                );
    }


    /**
     * Displays a file for viewing or editing. The file must have an acceptable extension,
     * and must be readable.
     * @param filePathString An existing file name that is inside the _SCRATCHDIRNAME folder,
     * with a whitelist extension.
     * @param editMode Whether to open the file for editing
     * @throws ClientException on any error
     */
    public void displayFile(final String filePathString, final boolean editMode) throws ClientException
    {
        AccessController.doPrivileged(
                        new PrivilegedAction<Void>()
                        {
                            @Override
                            public Void run()
                            {
                                Path filePath = Paths.get(filePathString);
                                if (!checkFilePath(filePath))
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_SECURITY_FILE_PATH,
                                                    "displayFile", filePathString));
                                }

                                if (!Files.exists(filePath))
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_FILE_MISSING, filePathString));
                                }

                                try
                                {
                                    InputStream is = Files.newInputStream(filePath, StandardOpenOption.READ);
                                    is.close();
                                }
                                catch (Throwable e)
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_DOWNLOAD_FILE_FAILURE, filePathString), e);
                                }

                                if (checkFileExtension(filePath))
                                    _launcher.launch(false, filePath, editMode);
                                else
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_ILLEGAL_FILE_EXTENSION, filePathString));
                                return null;
                            }
                        }
                );
    }


    /**
     * Downloads content from the specified URL into the specified file, then
     * opens the file if it has an acceptable extension.
     * @param sourceUrl The source URL for the downloaded content
     * @param filePathString A file name that is inside the _SCRATCHDIRNAME folder.
     * In edit mode, its directory is recreated if it no longer exists.
     * @param editMode Whether to open the downloaded file for editing
     * @throws ClientException on any error
     */
    public void loadContentIntoSpecifiedFile(final String sourceUrl, final String filePathString, final boolean editMode) throws ClientException
    {
        AccessController.doPrivileged(
                        new PrivilegedAction<Void>()
                        {
                            @Override
                            public Void run()
                            {
                                Path filePath = Paths.get(filePathString);
                                if (!checkFilePath(filePath))
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_SECURITY_FILE_PATH,
                                                    "loadContentIntoSpecifiedFile", filePathString));
                                }
                                if (editMode)
                                {
                                    // Make sure the temporary folder exists.
                                    try
                                    {
                                        Path temporaryDirectory = filePath.getParent();
                                        recreateTempDirectoryIfNecessary(temporaryDirectory);
                                    } catch (Throwable e)
                                    {
                                        throw createClientException(
                                                localAppMsg(_ERR_MSG_DOWNLOAD_FILE_FAILURE, filePath), e);
                                    }
                                }

                                URL url;
                                try
                                {
                                    url = new URL(sourceUrl);
                                } catch (Throwable e)
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_MALFORMED_DOWNLOAD_URL, sourceUrl), e);
                                }

                                HttpURLConnection huc;
                                try
                                {
                                    // Try once...
                                    huc = (HttpURLConnection) url.openConnection();
                                    huc.setRequestMethod("GET");
                                    huc.setDoInput(true);
                                    huc.setDoOutput(false);
                                    setExtraServerCookies(huc);
                                    huc.setUseCaches(false);

                                    // Probe connection to check whether we need to retry
                                    huc.connect();

                                    // Try again...
                                    if (shouldRetryConnection(huc))
                                    {
                                        huc.disconnect();
                                        huc = (HttpURLConnection) url.openConnection();
                                        huc.setRequestMethod("GET");
                                        huc.setDoInput(true);
                                        huc.setDoOutput(false);
                                        setExtraServerCookies(huc);
                                        huc.setUseCaches(false);
                                        huc.connect();
                                    }

                                    if (huc.getResponseCode() != HttpURLConnection.HTTP_OK)
                                    {
                                        throw createClientException(
                                                localAppMsg(_ERR_MSG_DOWNLOAD_FILE_FAILURE_SERVER_RESPONSE, filePath, huc.getResponseMessage()));
                                    }

                                } catch (ClassCastException | ProtocolException e)
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_DOWNLOAD_PROTOCOL_FAILURE, url), e);
                                } catch (Throwable e)
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_DOWNLOAD_DATA_FAILURE, url), e);
                                }

                                BufferedInputStream bis = null;
                                BufferedOutputStream bos = null;
                                try
                                {
                                    try
                                    {
                                        bis = new BufferedInputStream(huc.getInputStream());
                                    } catch (Throwable e)
                                    {
                                        throw createClientException(
                                                localAppMsg(_ERR_MSG_DOWNLOAD_DATA_FAILURE, url), e);
                                    }

                                    try
                                    {
                                        bos = new BufferedOutputStream(Files.newOutputStream(filePath));
                                    } catch (Throwable e)
                                    {
                                        throw createClientException(
                                                localAppMsg(_ERR_MSG_DOWNLOAD_FILE_FAILURE, filePath), e);
                                    }

                                    try
                                    {
                                        byte[] buffer = new byte[_MAX_BUFFER_SIZE];
                                        int count;
                                        while ((count = bis.read(buffer)) > 0)
                                        {
                                            bos.write(buffer, 0, count);
                                        }
                                        bis.close();
                                        bis = null;

                                        bos.flush();
                                        bos.close();
                                        bos = null;
                                    } catch (Throwable e)
                                    {
                                        throw createClientException(
                                                localAppMsg(_ERR_MSG_DOWNLOAD_DATA_FAILURE, url), e);
                                    }
                                } finally
                                {
                                    closeIgnoreErrors(bis);
                                    closeIgnoreErrors(bos);
                                    if (huc != null) huc.disconnect();
                                }

                                if (checkFileExtension(filePath))
                                {
                                    _launcher.launch(false, filePath, editMode);
                                } else
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_ILLEGAL_FILE_EXTENSION, filePathString));
                                }
                                return null;
                            }
                        }
                );
    }

    /**
     * Attempts to delete the file and its parent folder. Deletion failures are ignored.
     * @param filePathString A temporary file inside the _SCRATCHDIRNAME folder.
     * @throws ClientException if the path is outside the _SCRATCHDIRNAME folder
     */
    public void cleanupFile(final String filePathString) throws ClientException
    {
        AccessController.doPrivileged(
                        new PrivilegedAction<Void>()
                        {
                            @Override
                            public Void run()
                            {
                                Path filePath = Paths.get(filePathString);
                                if (!checkFilePath(filePath))
                                {
                                    throw createClientException(
                                            localAppMsg(_ERR_MSG_SECURITY_FILE_PATH,
                                                    "cleanupFile", filePathString));
                                }

                                try
                                {
                                    Files.delete(filePath);
                                    Files.delete(filePath.getParent());
                                } catch (Throwable e)
                                {
                                    // Do nothing, as the cleanup routine
                                    // is periodically trying to delete files anyway
                                }
                                return null;
                            }
                        }
                );
    }

    /*
     * Internal helper methods
     */

    /**
     * Finds the top-level JavaScript object
     */
    private JSObject getJavaScriptRoot()
    {
        if (_javascriptRoot == null)
        {
            // JSObject.getWindow(Applet) is gone from the JDK with the browser plug-in; the host page is the applet context
            _javascriptRoot = (JSObject) getAppletContext();
        }
        return _javascriptRoot;
    }


    /**
     * Finds the set of cookie names for the browser, looking for names in cookie strings structured as
     * <p>
     * &lt;name&gt;=&lt;unknown value&gt;; ...; &lt;name&gt;=&lt;unknown value&gt;;
     * <p>
     * A cookie with type HttpOnly cannot be read from the document.
     * This routine assumes cookie values don't contain the ; character.
     *
     * @return The set of known cookie names
     */
    private Set<String> getBrowserCookies()
    {
        if (_browserCookies == null)
        {
            _browserCookies = new HashSet<String>();
            String cookies = (String) ((JSObject) getJavaScriptRoot().getMember("document")).getMember("cookie");
            if ((cookies == null) || (cookies.isEmpty()))
            {
                return _browserCookies;
            }
            for (String cookie : cookies.split(";"))
            {
                int posn = cookie.indexOf('=');
                if (posn != -1)
                {
                    final String cookieName = cookie.substring(0, posn).trim();
                    if (!(cookieName.isEmpty()))
                        _browserCookies.add(cookieName);
                }
            }
        }
        return _browserCookies;
    }

    /**
     * Determines the server info URL to support cookie discovery.
     * The URL is the document base folder followed by the DOC_ASSISTANT_INFO_HANDLER property.
     */
    private void determineServerInfoURL()
    {
        final String docBase = getDocumentBase().toString();
        try
        {
            _serverInfoURL = new URL(
                    docBase.substring(0, docBase.lastIndexOf('/') + 1)
                            + _serverInfoProperties.getProperty(_DOC_ASSISTANT_INFO_HANDLER_PROPERTY)
            );
        }
        catch (Throwable t)
        {
            throw createClientException(
                    localAppMsg(_ERR_MSG_SERVERINFO_URL, docBase), t);
        }
    }

    /**
     * Initialize server properties and check for missing property definitions
     * @param serverResourceRelative The server resource name
     * @param requiredPropertyNames The required property names
     * @return The server properties
     */
    private Properties initServerProperties(final String serverResourceRelative, final String... requiredPropertyNames)
    {
        Properties properties = new Properties();

        final String serverResource = _ROOT_RESOURCE_PATH + "/" + serverResourceRelative;
        final URL resourceURL = _jnlpClassLoader.getResource(serverResource);

        if (resourceURL == null)
        {
            throw createClientException(
                    localAppMsg(_ERR_MSG_SERVER_PROPERTIES_RESOURCE, serverResource));
        }

        final InputStream in;
        try
        {
            in = resourceURL.openStream();
        }
        catch (Throwable e)
        {
            throw createClientException(
                    localAppMsg(_ERR_MSG_SERVER_PROPERTIES_RESOURCE, resourceURL), e);
        }

        try
        {
            properties.load(in);
            assert(in != null);
            in.close();
        }
        catch (Throwable t)
        {
            throw createClientException(
                    localAppMsg(_ERR_MSG_SERVER_PROPERTIES_LOAD, serverResource), t);
        }

        for (String requiredPropertyName : requiredPropertyNames)
        {
            if (properties.getProperty(requiredPropertyName) == null)
            {
                throw createClientException(
                        localAppMsg(_ERR_MSG_SERVER_PROPERTIES_MISSING, requiredPropertyName, serverResource));
            }
        }
        return properties;
    }

    /**
     * Internal method to delete all files older than the given age from the temporary folder
     * and its subfolders, and to remove empty subfolders. Called from the periodic cleanup
     * thread, the shutdown hook and destroy(). The temporary folder itself is not deleted.
     * @param sessionTimeoutMins The maximum file age in minutes
     */
    private void internalCleanupTemporaryFiles(long sessionTimeoutMins)
    {
        Path path = getOrCreateGwTempFolder();
        try
        {
            _fileVisitor._dirDepth = 0L;
            _fileVisitor._nowMillis = System.currentTimeMillis();
            _fileVisitor._maxAgeMillis = sessionTimeoutMins * 60 * 1000;
            Files.walkFileTree(path, _fileVisitor);
        }
        catch (Throwable t)
        {
            System.err.println(localAppMsg(_ERR_MSG_CLEANUP_FAILURE,
                    path.toString(), t.getLocalizedMessage()));
        }
    }

    /**
     * Delete all files older than a session timeout from the temporary folder and its subfolders,
     * using privileged access.
     * <p>
     * A subfolder that is not empty, or a file that is locked, will remain.
     */
    private void cleanupTemporaryFiles()
    {
        AccessController.doPrivileged(
                        new PrivilegedAction<Void>()
                        {
                            @Override
                            public Void run()
                            {
                                internalCleanupTemporaryFiles(getSessionTimeoutMins());
                                return null;
                            }
                        }
                );
    }

    /**
     * File visitor for cleanup of old files and removal of unused subfolders
     */
    private class ClientAppFileVisitor implements FileVisitor<Path>
    {
        long _dirDepth;
        long _nowMillis;
        long _maxAgeMillis;

        ClientAppFileVisitor()
        {
            _dirDepth = 0L;
            _nowMillis = 0L;
            _maxAgeMillis = 0L;
        }

        /**
         * Invoked for a directory before entries in the directory are visited.
         *
         * @param dir   a reference to the directory
         * @param attrs the directory's basic attributes
         * @return {@link FileVisitResult#CONTINUE}
         */
        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
                throws IOException
        {
            _dirDepth += 1L;
            return FileVisitResult.CONTINUE;
        }

        /**
         * Invoked for a file in a directory.
         *
         * @param file  a reference to the file
         * @param attrs the file's basic attributes
         * @return {@link FileVisitResult#CONTINUE}
         */
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
        {
            try
            {
                FileTime lastAccessed = Files.readAttributes(file, BasicFileAttributes.class).lastAccessTime();

                if ((_nowMillis - lastAccessed.toMillis()) > _maxAgeMillis)
                {
                    // This will fail while locked
                    Files.delete(file);
                }
            }
            catch (Throwable e)
            {
                System.err.println(localAppMsg(_ERR_MSG_CLEANUP_FAILURE,
                        file.toString(), e.getLocalizedMessage()));
            }
            return FileVisitResult.CONTINUE;
        }

        /**
         * Invoked for a file that could not be visited.
         *
         * @param file a reference to the file
         * @param exc  the I/O exception that prevented the file from
         *             being visited
         * @return {@link FileVisitResult#CONTINUE}
         */
        @Override
        public FileVisitResult visitFileFailed(Path file, IOException exc)
        {
            // Just report and continue
            System.err.println(localAppMsg(_ERR_MSG_CLEANUP_FAILURE,
                    file.toString(), exc.getLocalizedMessage()));
            return FileVisitResult.CONTINUE;
        }

        /**
         * Invoked for a directory after entries in the directory, and all of their
         * descendants, have been visited. Subfolders are deleted if empty.
         *
         * @param dir a reference to the directory
         * @param exc <tt>null</tt> if the iteration of the directory completes without
         *            an error; otherwise the I/O exception that caused the iteration
         *            of the directory to complete prematurely.
         * @return {@link FileVisitResult#CONTINUE}
         */
        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException exc)
        {
            if (_dirDepth > 1L)
            {
                try
                {
                    Files.delete(dir);
                }
                catch (DirectoryNotEmptyException e)
                {
                    // Do nothing, keep trying on later visits
                }
                catch (Throwable e)
                {
                    System.err.println(localAppMsg(_ERR_MSG_CLEANUP_FAILURE,
                            dir.toString(), e.getLocalizedMessage()));
                }
            }
            _dirDepth -= 1L;
            return FileVisitResult.CONTINUE;
        }

    }

    /**
     * Gets the _SCRATCHDIRNAME folder under the system temporary directory, creating it if needed.
     * Errors result in ClientExceptions.
     *
     * @return An existing temporary files folder
     */
    private Path getOrCreateGwTempFolder()
    {
        String defaultTempFolder = System.getProperty(_JAVA_TMPDIR_PROP);
        if (defaultTempFolder == null)
        {
            throw createClientException(localAppMsg(_ERR_MSG_SYSTEM_TMPDIR_NOT_EXIST, _JAVA_TMPDIR_PROP));
        }

        Path tempFolder = Paths.get(defaultTempFolder, _SCRATCHDIRNAME);
        if (Files.exists(tempFolder))
        {
            if (!(Files.isDirectory(tempFolder)))
            {
                throw createClientException(
                        localAppMsg(_ERR_MSG_SCRATCHDIR_IS_FILE, tempFolder.toAbsolutePath()));
            }
        } else
        {
            try
            {
                Files.createDirectory(tempFolder);
            } catch (Throwable e)
            {
                throw createClientException(
                        localAppMsg(_ERR_MSG_SCRATCHDIR_CREATE_FAIL, tempFolder.toAbsolutePath()), e);
            }
        }
        return tempFolder;
    }

    /**
     * Recreates the temporary subfolder if it was deleted by cleanup operations,
     * provided it lies inside the temporary folder.
     * @param theFolder The temporary subfolder to recreate
     * @throws IOException if the subfolder could not be created
     */
    private void recreateTempDirectoryIfNecessary(Path theFolder) throws IOException
    {
        if (!Files.exists(theFolder))
        {
            Path tempFolder = getOrCreateGwTempFolder();
            // Check for theFolder inside tempFolder
            if (theFolder.startsWith(tempFolder))
            {
                Files.createDirectory(theFolder);
            }
        }
    }

    /**
     * Prepares a connection for uploading a file
     * @param url The destination URL
     * @param contentLength The content length, or null if missing
     * @return The configured HttpURL connection ready for a write operation
     */
    private HttpURLConnection getUploadConnection(URL url, String contentLength)
    {
        // The content length is a header, so must be set before connecting.
        HttpURLConnection huc;

        try
        {
            huc = (HttpURLConnection) url.openConnection();
            final String requestMethod = "POST";
            final String contentTypeHeader = "Content-Type";
            final String contentType = "multipart/form-data; charset=UTF-8; boundary=" + _MULTIPART_UPLOAD_BOUNDARY;
            final String contentLengthHeader = "Content-Length";
            huc.setRequestMethod(requestMethod);
            huc.setDoInput(true);
            huc.setDoOutput(true);
            setExtraServerCookies(huc);
            huc.setRequestProperty(contentTypeHeader, contentType);
            if (contentLength != null)
                huc.setRequestProperty(contentLengthHeader, contentLength);
            huc.setUseCaches(false);
            huc.connect();
        }
        catch (ClassCastException | ProtocolException e)
        {
            throw createClientException(
                    localAppMsg(_ERR_MSG_UPLOAD_PROTOCOL_FAILURE, url), e);
        }
        catch (Throwable e)
        {
            throw createClientException(
                    localAppMsg(_ERR_MSG_UPLOAD_DATA_FAILURE, url), e);
        }
        return huc;
    }


    /**
     * Gets multipart form content for the text fields in front of a file upload in multipart form,
     * following the supplied field names and values.
     *
     * @param filePathString The name of file to upload
     * @param url The target URL, for support exception messages
     * @param fileFieldName The form field name for receiving an uploaded file
     * @param formFields Name-value pairs for additional form fields in the upload
     * @return The byte array of the pre-file data
     */
    private byte[] getUploadPreFileContent(URL url, String fileFieldName, String filePathString, String[] formFields)
    {
        // Do not close bos, because no file is involved
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        final byte[] headerPrefix = utf8Encode("-----------ElnoVio MiMe BoUnDaRy------------" + _CRLF +
                "Content-Disposition: form-data; name=\"");
        final byte[] headerSuffix = utf8Encode("\"" + _CRLF + "Content-Type: text/plain; charset=UTF-8" + _CRLF + _CRLF);
        final byte[] crlfBytes = utf8Encode(_CRLF);

        // Request for uploading a file with a specified name
        final String contentsHeaderPart1 =
                "-----------ElnoVio MiMe BoUnDaRy------------" + _CRLF +
                        "Content-Disposition: form-data; name=\"";
        final String contentsHeaderPart2 = "\"; filename=\"";
        final String contentsHeaderPart3 =
                "\"" + _CRLF +
                        "Content-Type: " + _serverUploadProperties.getProperty(_UPLOAD_MIME_TYPE_PROPERTY) + _CRLF + _CRLF;

        try
        {
            for (int i = 0; i < formFields.length; i += 2)
            {
                final String fieldName = formFields[i];
                final String fieldValue = formFields[i + 1];
                bos.write(headerPrefix);
                bos.write(utf8Encode(fieldName));
                bos.write(headerSuffix);
                bos.write(utf8Encode(fieldValue));
                bos.write(crlfBytes);
            }

            bos.write(utf8Encode(contentsHeaderPart1));
            bos.write(utf8Encode(fileFieldName));
            bos.write(utf8Encode(contentsHeaderPart2));
            bos.write(utf8Encode(filePathString));
            bos.write(utf8Encode(contentsHeaderPart3));
        }
        catch (Throwable e)
        {
            throw createClientException(
                    localAppMsg(_ERR_MSG_UPLOAD_DATA_FAILURE, url), e);
        }

        return bos.toByteArray();
    }

    /**
     * Gets multipart form content following a file upload: the closing boundary line.
     * @return The UTF-8 encoded closing boundary
     */
    private byte[] getUploadPostFileContent()
    {
        return utf8Encode(_CRLF + "-----------ElnoVio MiMe BoUnDaRy--------------" + _CRLF);
    }

    /**
     * Uploads a file and additional form fields together
     * @param url The target URL
     * @param huc The HTTP URL connection (pointing to url)
     * @param preFileContent Form content for text leading into a file upload
     * @param postFileContent Form content for text following a file upload
     * @param filePath The file to upload
     * @return The uploaded file's destination server's response
     */
    private String uploadFileHelper(URL url, HttpURLConnection huc, byte[] preFileContent, byte[] postFileContent, Path filePath)
    {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try
        {
            try
            {
                bis = new BufferedInputStream(Files.newInputStream(filePath));
            } catch (Throwable e)
            {
                throw createClientException(
                        localAppMsg(_ERR_MSG_UPLOAD_FILE_FAILURE, filePath), e);
            }

            // Upload the file.
            try
            {
                bos = new BufferedOutputStream(huc.getOutputStream());
                // Upload the form text pieces around the file.
                bos.write(preFileContent);

                byte[] buffer = new byte[_MAX_BUFFER_SIZE];
                int count;
                while ((count = bis.read(buffer)) > 0)
                {
                    bos.write(buffer, 0, count);
                }
                bis.close();
                bis = null;

                bos.write(postFileContent);
                bos.flush();
                bos.close();
                bos = null;
            } catch (Throwable e)
            {
                throw createClientException(
                        localAppMsg(_ERR_MSG_UPLOAD_DATA_FAILURE, url), e);
            }

            // Get the response.
            StringBuilder response = new StringBuilder();

            try
            {
                if (huc.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    throw createClientException(
                            localAppMsg(_ERR_MSG_UPLOAD_FILE_FAILURE_SERVER_RESPONSE, filePath, huc.getResponseMessage()));
                }

                bis = new BufferedInputStream(huc.getInputStream());
                byte[] buffer = new byte[_MAX_BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = bis.read(buffer)) > 0)
                {
                    response.append(new String(buffer, 0, bytesRead, StandardCharsets.UTF_8));
                }
            } catch (UnsupportedEncodingException e)
            {
                throw createClientException(
                        localAppMsg(_ERR_MSG_ENCODING_NOT_SUPPORTED, StandardCharsets.UTF_8), e);
            } catch (Throwable e)
            {
                throw createClientException(
                        localAppMsg(_ERR_MSG_UPLOAD_RESPONSE_FAILURE, url), e);
            }
            return response.toString();
        } finally
        {
            closeIgnoreErrors(bis);
            closeIgnoreErrors(bos);
            if (huc != null) huc.disconnect();
        }
    }


    /**
     * Examines the upload response, cleaning up a committed file and
     * checking whether the server reported the upload as unauthorized.
     *
     * @param response The response in JSON or other format.
     * @return false if the server reported the upload as unauthorized, true otherwise
     */
    private boolean processUploadResponse(final String response)
    {
        boolean retval = true;

        // A response that is not JSON is accepted as is
        try
        {
            if (response != null)
            {
                JSONObject jso = new JSONObject(response);
                String committedPath = jso.optString(_serverUploadProperties.getProperty(_COMMITTED_PATH_RESPONSE_PARAM_PROPERTY));
                if (!committedPath.isEmpty())
                {
                    cleanupFile(committedPath);
                }
                if (jso.optBoolean(_serverUploadProperties.getProperty(_UNAUTHORIZED_RESPONSE_PARAM_PROPERTY)))
                {
                    retval = false;
                }
            }
        }
        catch (Throwable t)
        {
            // ignore error
        }
        return retval;
    }


    /**
     * Checks whether a connection was unauthorized and may be retried.
     *
     * @param huc The ready connection
     * @return Whether huc was found to be unauthorized, and it was possible to
     * read possibly useful additional cookies from the server, forcing
     * a repeat of the connection operation.
     */
    private boolean shouldRetryConnection(HttpURLConnection huc) throws IOException
    {
        return (huc.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
                && determineExtraServerCookies();
    }

    /**
     * Adds any extra server cookies to a new connection's headers.
     *
     * @param huc The ready connection
     */
    private void setExtraServerCookies(HttpURLConnection huc)
    {
        // Set all extra cookies
        StringBuilder sb = new StringBuilder();
        for (String key : _extraServerCookies.keySet())
        {
            if (sb.length() > 0) sb.append(';');
            sb.append(key).append('=').append(_extraServerCookies.get(key));
        }

        // Only set the header if there are extra cookies
        if (sb.length() > 0)
        {
            final String CookieHeader = "Cookie";
            huc.setRequestProperty(CookieHeader, sb.toString());
        }
    }

    /**
     * Encodes a string as UTF-8 bytes
     *
     * @param s The string to encode
     * @return The encoded bytes
     */
    private byte[] utf8Encode(String s)
    {
        final Charset encoding = StandardCharsets.UTF_8;
        return s.getBytes(encoding);
    }


    /**
     * Establishes default (English) message text if the localAppMsg method can't be invoked.
     */
    private void defaultMessageProperties()
    {
        _appMessages = new Properties();

        _appMessages.setProperty(_ERR_MSG_BANNER, "Elnovio Document Assistant Error");
        _appMessages.setProperty(_ERR_MSG_CLEANUP_FAILURE,
                "Could not delete path {0}: {1}");
        _appMessages.setProperty(_ERR_MSG_DOWNLOAD_DATA_FAILURE,
                "Download data failure: {0}");
        _appMessages.setProperty(_ERR_MSG_DOWNLOAD_FILE_FAILURE,
                "Download error to local file: {0}");
        _appMessages.setProperty(_ERR_MSG_DOWNLOAD_FILE_FAILURE_SERVER_RESPONSE,
                "Download error to local file: {0}\nServer response: {1}");
        _appMessages.setProperty(_ERR_MSG_DOWNLOAD_PROTOCOL_FAILURE,
                "Expected http/https download protocol: {0}");
        _appMessages.setProperty(_ERR_MSG_ENCODING_NOT_SUPPORTED,
                "{0} encoding not supported");
        _appMessages.setProperty(_ERR_MSG_FILE_BUSY,
                "File could not be opened; make sure the editor is closed and try again.");
        _appMessages.setProperty(_ERR_MSG_FILE_MISSING,
                "File was deleted or moved; create or edit again: {0}");
        _appMessages.setProperty(_ERR_MSG_ILLEGAL_FILE_EXTENSION,
                "{0} has extension not on the whitelist, downloaded only");
        _appMessages.setProperty(_ERR_MSG_JAVASCRIPT_FAILURE,
                "Could not execute JavaScript: {0}");
        _appMessages.setProperty(_ERR_MSG_LAUNCH,
                "Could not execute {0}");
        _appMessages.setProperty(_ERR_MSG_MALFORMED_DOWNLOAD_URL,
                "Malformed download URL: {0}");
        _appMessages.setProperty(_ERR_MSG_MALFORMED_UPLOAD_URL,
                "Malformed upload URL: {0}");
        _appMessages.setProperty(_ERR_MSG_NO_WHITELIST_EXTENSIONS,
                "No whitelist extensions found in resource {0}");
        _appMessages.setProperty(_ERR_MSG_NO_WHITELIST_EXTENSIONS_RESOURCE,
                "Could not find whitelist extensions resources {0}");
        _appMessages.setProperty(_ERR_MSG_SCRATCHDIR_ACCESS_FAIL,
                "Cannot access scratch directory {0}");
        _appMessages.setProperty(_ERR_MSG_SCRATCHDIR_CREATE_FAIL,
                "Cannot create scratch directory {0}");
        _appMessages.setProperty(_ERR_MSG_SCRATCHDIR_IS_FILE,
                "Cannot create scratch directory {0} because a file of the same name exists");
        _appMessages.setProperty(_ERR_MSG_SCRIPT_NOT_FOUND,
                "Cannot find script resources for {0}");
        _appMessages.setProperty(_ERR_MSG_SECURITY_FILE_PATH,
                "Security Alert: {0} cannot access path {1}");
        _appMessages.setProperty(_ERR_MSG_SERVER_COOKIE,
                "Could not read cookies from server: {0}");
        _appMessages.setProperty(_ERR_MSG_SERVERINFO_URL,
                "Could not determine server info URL from document base {0}");
        _appMessages.setProperty(_ERR_MSG_SERVER_PROPERTIES_LOAD,
                "Could not load {0} resource");
        _appMessages.setProperty(_ERR_MSG_SERVER_PROPERTIES_MISSING,
                "Expected server property ''{0}'' not found in {1} resource");
        _appMessages.setProperty(_ERR_MSG_SERVER_PROPERTIES_RESOURCE,
                "Could not find {0} resource");
        _appMessages.setProperty(_ERR_MSG_SERVER_SESSION_TIMEOUT_MINS,
                "Could not read session timeout minutes from server: {0}");
        _appMessages.setProperty(_ERR_MSG_SYSTEM_TMPDIR_NOT_EXIST,
                "Could not determine system temporary directory: {0} property is not defined");
        _appMessages.setProperty(_ERR_MSG_TEMP_SCRIPT_NO_MASTER,
                "No master script found in server response for {0}");
        _appMessages.setProperty(_ERR_MSG_TEMP_SCRIPT_WRITE_FAIL,
                "Cannot write temporary script in directory {0}");
        _appMessages.setProperty(_ERR_MSG_UNSUPPORTED_OS,
                "Unsupported OS/platform: {0}\nCould not launch: {1}");
        _appMessages.setProperty(_ERR_MSG_UPLOAD_DATA_FAILURE,
                "Upload data failure: {0}");
        _appMessages.setProperty(_ERR_MSG_UPLOAD_FILE_FAILURE,
                "Upload error from local file: {0}");
        _appMessages.setProperty(_ERR_MSG_UPLOAD_FILE_FAILURE_SERVER_RESPONSE,
                "Upload error from local file: {0}\nServer response: {1}");
        _appMessages.setProperty(_ERR_MSG_UPLOAD_PROTOCOL_FAILURE,
                "Expected http/https upload protocol: {0}");
        _appMessages.setProperty(_ERR_MSG_UPLOAD_RESPONSE_FAILURE,
                "Upload response failure: {0}");
        _appMessages.setProperty(_INFO_MSG_SCRIPT_FOUND,
                "Script resource {0} found");
        _appMessages.setProperty(_INFO_MSG_WHITELIST_EXTENSIONS_RESOURCE,
                "Whitelist extensions resource {0} found");
    }

    /**
     * UnknownLauncher is an unsupported platform fallback using the Java Desktop API.
     * It can only open a file without arguments.
     */
    private class UnknownLauncher implements Launcher
    {
        String _systemOS;
        Desktop _desktop;

        UnknownLauncher(String systemOS)
        {
            _systemOS = systemOS;
            try
            {
                _desktop = Desktop.getDesktop();
            } catch (Throwable t)
            {
                _desktop = null;
            }
        }

        /**
         * Opens the specified file with the desktop application.
         * @param wait   Not applicable.
         * @param script The absolute path to the file, with an acceptable extension
         * @param editMode Whether to open the file for editing
         * @param args Must be empty; any argument results in an error.
         */
        @Override
        public void launch(boolean wait, Path script, boolean editMode, String... args)
        {
            if ((args.length == 0) && (_desktop != null))
            {
                try
                {
                    if (editMode)
                        _desktop.edit(script.toFile());
                    else
                        _desktop.open(script.toFile());
                } catch (Throwable e)
                {
                    throw createClientException(
                            localAppMsg(_ERR_MSG_UNSUPPORTED_OS, _systemOS, script), e);
                }
            } else
            {
                StringBuilder sb = new StringBuilder(script.toString());
                for (String arg : args)
                {
                    sb.append(' ').append(arg);
                }
                throw createClientException(
                        localAppMsg(_ERR_MSG_UNSUPPORTED_OS, _systemOS, sb.toString()));
            }
        }
    }

    /**
     * WindowsLauncher is a Windows-specific implementation using the CMD START command.
     */
    private class WindowsLauncher implements Launcher
    {
        /**
         * Launches the specified file under Windows.
         *
         * @param wait     If true, wait for termination, otherwise return immediately
         * @param script   A script to launch
         * @param editMode Whether to open the file for editing
         * @param args     Arguments to be applied to the application after the script
         */
        @Override
        public void launch(boolean wait, Path script, boolean editMode, String... args)
        {
            // CMD /V:OFF /C START [/WAIT] "title" "command/program/file" [parameters]
            // Quotes and variable references would be interpreted by CMD even inside quotes
            if (hasCommandLineSyntax(script.toString()))
            {
                throw createClientException(
                        localAppMsg(_ERR_MSG_LAUNCH, script));
            }
            for (String arg : args)
            {
                if (hasCommandLineSyntax(arg))
                {
                    throw createClientException(
                            localAppMsg(_ERR_MSG_LAUNCH, script));
                }
            }
            List<String> quotedArgs = new LinkedList<String>();
            quotedArgs.add("CMD");
            quotedArgs.add("/V:OFF");
            quotedArgs.add("/C");
            quotedArgs.add("START");
            if (wait)
            {
                quotedArgs.add("/WAIT");
            }
            // Add an empty title to allow the executable to be quoted
            quotedArgs.add("\"\"");
            quotedArgs.add('\"' + script.toString() + '\"');
            for (String arg : args)
            {
                quotedArgs.add('\"' + arg + '\"');
            }
            try
            {
                Process p = new ProcessBuilder(quotedArgs).start();
                if (wait)
                {
                    try
                    {
                        p.waitFor();
                    } catch (InterruptedException e)
                    {
                        throw createClientException(
                                localAppMsg(_ERR_MSG_LAUNCH, script), e);
                    }
                }
            } catch (Throwable t)
            {
                throw createClientException(
                        localAppMsg(_ERR_MSG_LAUNCH, script), t);
            }
        }

        /**
         * Checks whether a value contains characters that CMD interprets inside quotes.
         *
         * @param s The value to check
         * @return true if s contains a double quote or a percent sign
         */
        private boolean hasCommandLineSyntax(String s)
        {
            return (s == null) || (s.indexOf('"') >= 0) || (s.indexOf('%') >= 0);
        }
    }

    /**
     * Initializes the whitelist extensions from the WhitelistExtensions
     * resource in the documentassistant folder for the running platform.
     * Extensions are separated by periods; a whitelist extension must be nonempty.
     */
    private void initWhitelistExtensions()
    {
        _whitelistExtensions = new HashSet<String>();

        final String whitelistResourcePath = _ROOT_RESOURCE_PATH + "/" + _osProperty + '/' + _WHITELIST_RESOURCE_PATH;
        URL whitelistExtensionsResource = _jnlpClassLoader.getResource(whitelistResourcePath);
        if (whitelistExtensionsResource == null)
        {
            throw createClientException(localAppMsg(_ERR_MSG_NO_WHITELIST_EXTENSIONS_RESOURCE, whitelistResourcePath));
        }

        consoleMsg(localAppMsg(_INFO_MSG_WHITELIST_EXTENSIONS_RESOURCE, whitelistExtensionsResource.toExternalForm()));

        InputStream whitelistExtensionsResourceStream;
        try
        {
            whitelistExtensionsResourceStream = whitelistExtensionsResource.openStream();
        } catch (Throwable e)
        {
            throw createClientException(
                    localAppMsg(_ERR_MSG_NO_WHITELIST_EXTENSIONS_RESOURCE, whitelistExtensionsResource), e);
        }

        Scanner scanner = new Scanner(whitelistExtensionsResourceStream).useDelimiter("\\.");
        while (scanner.hasNext())
        {
            String ext = scanner.next().trim();
            if (!(ext.isEmpty()))
            {
                _whitelistExtensions.add(ext);
            }
        }
        closeIgnoreErrors(whitelistExtensionsResourceStream);

        if (_whitelistExtensions.isEmpty())
        {
            throw createClientException(localAppMsg(_ERR_MSG_NO_WHITELIST_EXTENSIONS, whitelistExtensionsResource));
        }
    }

    /**
     * Closes a closeable stream, reader, or writer, ignoring errors.
     *
     * @param closeable A Closeable object, or null
     */
    private void closeIgnoreErrors(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            } catch (Throwable e)
            {
                // Do nothing
            }
        }
    }

    /**
     * Localizes a message using the JavaScript gw.app.localize function, falling back
     * to the internal _appMessages map if the JavaScript call fails.
     *
     * @param key  The message key
     * @param args Optional arguments
     * @return The localized error message
     */
    private String localAppMsg(final String key, Object... args)
    {
        final String package1 = "gw", package2 = "app", jsFunc = "localize";
        try
        {
            JSObject jso = (JSObject) (((JSObject) getJavaScriptRoot().getMember(package1)).
                    getMember(package2));
            Object[] params = new Object[args.length + 1];
            params[0] = key;
            System.arraycopy(args, 0, params, 1, args.length);

            return (String) jso.call(jsFunc, params);
        }
        catch (Throwable t)
        {
            return MessageFormat.format(_appMessages.getProperty(key), args);
        }
    }

    /**
     * Appends an argument into the specified string buffer, escaping it for use
     * inside a single-quoted JavaScript string.
     *
     * @param sb  The string buffer
     * @param s   the string to be appended
     * @return The modified string buffer for convenience
     */
    private StringBuilder javascriptEscape(StringBuilder sb, String s)
    {
        return javascriptEscapeEx(sb, s, false, "\\\\n");
    }

    /**
     * Appends an argument into the specified string buffer. Backslashes and single quotes
     * are backslash-escaped; non-ASCII characters and the characters " &lt; &gt; &amp; are
     * written as HTML numeric character references; line breaks are replaced by newLine.
     * @param sb      The string buffer
     * @param s       The string to append
     * @param definiteBreaks Whether to insert newLine after long runs of letters and digits
     * @param newLine   The text to use for a line break
     * @return The original string buffer for convenience
     */
    private StringBuilder javascriptEscapeEx(StringBuilder sb, String s, boolean definiteBreaks, String newLine)
    {
        final int maxContiguousAlphaNums = 60; // would wrap the alert box
        char c;
        boolean seenNewline = false;
        int contiguousAlphaNums = 0;
        for (char original : s.toCharArray())
        {
            c = original;
            switch (c)
            {
                case '\n':
                case '\r':
                    seenNewline = true;
                    break;
                default:
                    if (seenNewline)
                    {
                        sb.append(newLine);
                        seenNewline = false;
                        contiguousAlphaNums = 0;
                    }
                    if (definiteBreaks && (contiguousAlphaNums > maxContiguousAlphaNums))
                    {
                        sb.append(newLine);
                        contiguousAlphaNums = 0;
                    }
                    if ((c == '\\') || (c == '\''))
                    {
                        sb.append('\\').append(c);
                    }
                    else if (((int) c <= 127) && (c != '"') && (c != '<') && (c != '>') && (c != '&'))
                    {
                        sb.append(c);
                    }
                    else
                    {
                        sb.append("&#").append((int) c).append(";");
                    }

                    if (Character.isLetterOrDigit(c))
                    {
                        contiguousAlphaNums += 1;
                    }
                    else
                    {
                        contiguousAlphaNums = 0;
                    }

                    break;
            }
        }
        return sb;
    }

    /**
     * Displays an application error alert to the user.
     * The arguments are escaped and joined with line breaks
     * into an alert with the error banner.
     *
     * @param args The Strings forming the alert. Interior newlines are permitted
     */
    private void alert(String... args)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("gw.DocumentUtil.showAlert('");
            sb.append(_appMessages.getProperty(_ERR_MSG_BANNER));
            sb.append("','");
            boolean first = true;
            final String newLine = "<br>";
            for (String arg : args)
            {
                if (!first)
                {
                    sb.append("<br>");
                }
                javascriptEscapeEx(sb, arg, true, newLine);
                first = false;
            }
            sb.append("')");

            getJavaScriptRoot().eval(sb.toString());
        }
        catch (Throwable t)
        {
            consoleErrMsg(localAppMsg(_ERR_MSG_JAVASCRIPT_FAILURE, t.getLocalizedMessage()));
        }
    }

    /**
     * Displays a console message with a prefix timestamp
     *
     * @param args The String to display
     */
    private void consoleMsg(Object... args)
    {
        consoleMsgBase(_systemOut, args);
    }

    /**
     * Displays a console error message with a prefix timestamp
     *
     * @param args The String to display
     */
    private void consoleErrMsg(Object... args)
    {
        consoleMsgBase(_systemErr, args);
    }

    /**
     * Base function for console message routines
     *
     * @param args The String to display
     */
    private void consoleMsgBase(PrintStream ps, Object... args)
    {
        ps.format("%1$tc", new Date());
        for (Object arg : args)
        {
            ps.print(' ');
            ps.print(arg);
        }
        ps.println();
    }

    /**
     * Generates a client exception.
     * The client exception is logged and the client application error
     * is also displayed in a JavaScript alert.
     *
     * @param errMsg The client application error message
     * @return The new client application exception
     */
    private ClientException createClientException(String errMsg)
    {
        alert(errMsg);
        ClientException ce = new ClientException(errMsg);
        consoleErrMsg(ce);
        return ce;
    }

    /**
     * Generates a client exception with inner cause.
     * The client exception is logged and the client application error
     * is also displayed in a JavaScript alert.
     *
     * @param errMsg The client application error message
     * @param t      The cause Throwable
     * @return The new client application exception
     */
    private ClientException createClientException(String errMsg, Throwable t)
    {
        alert(errMsg, t.getLocalizedMessage());
        ClientException ce = new ClientException(errMsg, t);
        consoleErrMsg(ce, t);
        return ce;
    }

    /**
     * Checks that the file lies inside the temporary folder.
     *
     * @param filePath The file path to verify
     * @return Whether the normalized parent of this path is inside the temporary folder
     */
    private boolean checkFilePath(Path filePath)
    {
        return (filePath != null) && (filePath.normalize().getParent() != null) &&
                (filePath.normalize().getParent().startsWith(getOrCreateGwTempFolder().normalize()));
    }

    /**
     * Extracts the extension of a filename and looks it up
     * in the whitelist extensions for the current operating system.
     *
     * @param filePath The file path, with a mandatory extension
     * @return True if the extension exists in _whitelistExtensions, false otherwise
     */
    private boolean checkFileExtension(Path filePath)
    {
        String fileName = filePath.getFileName().toString();
        int lastIndex = fileName.lastIndexOf('.');
        if (lastIndex == -1) return false;
        String ext = fileName.substring(lastIndex + 1);
        return (!(ext.isEmpty()) && _whitelistExtensions.contains(ext));
    }

    /**
     * Writes a temporary script in the folder of filePath: the variable definitions from
     * scriptVars, followed by the contents of the listed script resources.
     * @param filePath The full path to the file to be created by the script.
     * @param scriptVars Script variable definitions ("var name = value;"), followed by
     *                   the script folder and the names of the scripts to concatenate;
     *                   the first script name names the resulting file.
     * @return The path of the temporary script file
     */
    private Path createScriptTempFile(Path filePath, String scriptVars)
    {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;

        try
        { try
          {
            Path tempDirectory = filePath.getParent();
            recreateTempDirectoryIfNecessary(tempDirectory);
            Path tempScriptFile = tempDirectory.resolve(_TEMPORARY_SCRIPT_FILENAME);
            bos = new BufferedOutputStream(Files.newOutputStream(tempScriptFile, StandardOpenOption.CREATE));

            // Write all variable definitions, one per line
            final Matcher varMatcher = Pattern.compile("var\\s+\\w+\\s*=[^;]+;\\s*", Pattern.CASE_INSENSITIVE).matcher(scriptVars);
            int varEndI = 0;
            while (varMatcher.find())
            {
                varEndI = varMatcher.end();
                String line = scriptVars.substring(varMatcher.start(), varMatcher.end()).trim();
                bos.write(line.getBytes());
                bos.write(System.lineSeparator().getBytes());
            }
            String[] scriptNames = null;
            if ((varEndI + 2) < scriptVars.length())
            {
                scriptNames = scriptVars.substring(varEndI + 2).trim().split("\\s+");
            }
            if ((scriptNames == null) || (scriptNames.length < 2))
            {
                throw createClientException(localAppMsg(_ERR_MSG_TEMP_SCRIPT_NO_MASTER, tempScriptFile.toAbsolutePath()));
            }
            // The first element is the script folder
            for (int i = 1; i < scriptNames.length; i++)
            {
                String scriptName = scriptNames[0] + '/' + scriptNames[i];
                InputStream scriptResourceStream;
                URL scriptResource = _scriptMap.get(scriptName);
                if (!_scriptMap.containsKey(scriptName))
                {
                    String scriptResourcePath = _ROOT_RESOURCE_PATH + '/' + scriptName;
                    scriptResource = _jnlpClassLoader.getResource(scriptResourcePath);
                    if (scriptResource == null)
                    {
                        throw createClientException(localAppMsg(_ERR_MSG_SCRIPT_NOT_FOUND, scriptName + ": " + scriptResourcePath));
                    }
                    _scriptMap.put(scriptName, scriptResource);
                    consoleMsg(localAppMsg(_INFO_MSG_SCRIPT_FOUND, scriptResource.toExternalForm()));
                }
                else if (scriptResource == null)
                {
                    throw createClientException(localAppMsg(_ERR_MSG_SCRIPT_NOT_FOUND, scriptName));
                }

                scriptResourceStream = scriptResource.openStream();
                bis = new BufferedInputStream(scriptResourceStream);

                byte[] buffer = new byte[_MAX_BUFFER_SIZE];
                int count;
                while ((count = bis.read(buffer)) > 0)
                {
                    bos.write(buffer, 0, count);
                }
                bis.close();
            }
            bos.close();

            // Name the script after the master script, the second element
            tempScriptFile = Files.move(tempScriptFile, tempDirectory.resolve(scriptNames[1]), StandardCopyOption.REPLACE_EXISTING);
            return tempScriptFile;
          }
          catch (Throwable e)
          {
            throw createClientException(
                    localAppMsg(_ERR_MSG_TEMP_SCRIPT_WRITE_FAIL, filePath.getParent().toAbsolutePath()), e);
          } }
          finally
          {
            closeIgnoreErrors(bis);
            closeIgnoreErrors(bos);
          }
    }

    /**
     * Reads encrypted cookies from the server info handler and adds the cookies
     * not known to the browser document to a private extra cookies table.
     *
     * @return true if extra server cookies were found, false otherwise
     */
    private boolean determineExtraServerCookies()
    {
        _extraServerCookies.clear();

        final String cookiesParam =
                _serverInfoProperties.getProperty(_COOKIES_PARAM_PROPERTY);
        String uuid = UUID.randomUUID().toString();
        JSONObject json = proxyServerInfoRequest(false, new String[][]{{cookiesParam, uuid}});

        if (json == null)
            return false;

        final int errorStatus = json.optInt(_JSON_ERROR_STATUS_FIELD);
        if (errorStatus != 0)
        {
            alert(
                    localAppMsg(_ERR_MSG_SERVER_COOKIE,
                            _SERVER_ERROR_MSG_HDR + ' ' + errorStatus + ": " +
                                    json.optString(_JSON_ERROR_TEXT_FIELD))
            );
            return false;
        }
        try
        {
            // The cookie names and values are DES-encrypted with a key derived from the uuid and the salt
            final DESKeySpec keySpec = new DESKeySpec((uuid + _serverInfoProperties.getProperty(_COOKIE_PROBE_SALT_PROPERTY)).
                    getBytes(StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final SecretKey key = keyFactory.generateSecret(keySpec);
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            JSONArray cookiesArray = json.getJSONArray(cookiesParam);
            for (int i = 0; i < cookiesArray.length(); i += 1)
            {
                JSONArray cookieArray = (JSONArray) cookiesArray.get(i);
                final String name = new String(
                        cipher.doFinal(DatatypeConverter.parseBase64Binary((String) cookieArray.get(0))),
                        StandardCharsets.UTF_8);
                if (!(getBrowserCookies().contains(name)))
                {
                    final String value = new String(
                            cipher.doFinal(DatatypeConverter.parseBase64Binary((String) cookieArray.get(1))),
                            StandardCharsets.UTF_8);
                    _extraServerCookies.put(name, value);
                }
            }
        }
        catch (Throwable t)
        {
            alert(
                    localAppMsg(_ERR_MSG_SERVER_COOKIE, t.getLocalizedMessage())
            );
        }
        return !(_extraServerCookies.isEmpty());
    }

    /**
     * Performs a server info request through the JavaScript function
     * gw.DocumentUtil.proxyServerInfoRequest.
     *
     * @param suppressAlerts Whether to log errors to the console instead of displaying alerts
     * @param params         Request parameters as name-value pairs
     * @return The JSON response, or null if the JavaScript call failed
     */
    private JSONObject proxyServerInfoRequest(boolean suppressAlerts, String[]... params)
    {
        StringBuilder sb = new StringBuilder();

        final String escapedServerInfoURL = javascriptEscape(sb, _serverInfoURL.toString()).toString();
        sb.setLength(0);

        sb.append('{');
        for (String[] param : params)
        {
            if (sb.length() > 1)
            {
                sb.append(',');
            }
            sb.append('\'');
            javascriptEscape(sb, param[0]);
            sb.append("':'");
            javascriptEscape(sb, param[1]);
            sb.append('\'');
        }
        sb.append('}');
        final String jsParameters = sb.toString();

        final String package1 = "gw", package2 = "DocumentUtil", jsFunc = "proxyServerInfoRequest";
        try
        {
            JSObject jso = (JSObject) (
                    ((JSObject) getJavaScriptRoot().getMember(package1))
                        .getMember(
                            package2)
            );

            String serializedJSON = (String) jso.call(jsFunc, escapedServerInfoURL, jsParameters);

            return new JSONObject(serializedJSON);
        }
        catch (Throwable t)
        {
            sb.setLength(0);
            sb.append(package1).append('.').append(package2).append('.').append(jsFunc).append("('").append(escapedServerInfoURL).append("','");
            javascriptEscape(sb, jsParameters).append("')");
            sb.append(": ").append(t.getLocalizedMessage());
            final String errMsg = localAppMsg(_ERR_MSG_JAVASCRIPT_FAILURE, sb.toString());
            if (suppressAlerts)
            {
                consoleErrMsg(errMsg);
            }
            else
            {
                alert(errMsg);
            }
            return null;
        }
    }


    /**
     * Returns the number of minutes for the server session timeout,
     * or the default if it can't be read from the server.
     *
     * @return The session timeout in minutes
     */
    private long getSessionTimeoutMins()
    {
        final String sessionTimeoutMinsParam =
                _serverInfoProperties.getProperty(_SESSION_TIMEOUT_MINS_PARAM_PROPERTY);
        long timeoutMins = _DEFAULT_SESSION_TIMEOUT_MINS;

        for (int i = 0; i < 1; i++)
        {
            JSONObject json = proxyServerInfoRequest(true, new String[][]{{sessionTimeoutMinsParam, "1"}});

            if (json == null)
                break;

            final int errorStatus = json.optInt(_JSON_ERROR_STATUS_FIELD);
            if (errorStatus != 0)
            {
                // Report an error but quietly accept the default if not logged in
                if ((errorStatus > 0) && (errorStatus != HttpURLConnection.HTTP_UNAUTHORIZED))
                {
                    consoleErrMsg(localAppMsg(_ERR_MSG_SERVER_SESSION_TIMEOUT_MINS,
                            _SERVER_ERROR_MSG_HDR + ' ' + errorStatus + ": " +
                                    json.optString(_JSON_ERROR_TEXT_FIELD)));
                }
                break;
            }
            try
            {
                timeoutMins = json.getLong(sessionTimeoutMinsParam);
            }
            catch (Throwable e)
            {
                consoleErrMsg(localAppMsg(
                                _ERR_MSG_SERVER_SESSION_TIMEOUT_MINS, e.getLocalizedMessage())
                );
            }
            break;
        }
        return timeoutMins;
    }

}
