package torvatra.net.protocol;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import torvatra.cache.strategy.CacheStrategyFactory;
import torvatra.cache.strategy.CacheStrategyFactory.MapCacheType;
import torvatra.cache.strategy.impl.map.IMapCacheImpl;
import torvatra.logger.Logger;
import torvatra.net.server.ClientProxy;
import torvatra.util.ByteArray;

/**
 * A small HTTP protocol serving the files under a root directory: GET and HEAD, status 200 with
 * the file, 301 for a directory path without a closing slash (to the path with it, which serves
 * its index.html), 403 for a path outside the root, 404 for a missing file. File contents are kept
 * in a LRU cache of a given number of entries. Each connection is closed after its response.
 */
public class HttpProtocol implements CommunicationProtocol
{
    /** The logger. */
    private static final Logger LOG = Logger.getLogger(HttpProtocol.class);

    /** The end of the header block. */
    private static final ByteArray HEADER_END = new ByteArray("\r\n\r\n");

    /** The end of the header block of clients which send only new lines. */
    private static final ByteArray HEADER_END_NL = new ByteArray("\n\n");

    /** The file served for a directory. */
    private static final String INDEX_FILE = "index.html";

    /** The root directory. */
    private File root;

    /** The server name (header Server). */
    private String serverName;

    /** The file contents by path, null if not cached. */
    private IMapCacheImpl<String, CachedFile> cache;

    /** True to log each request. */
    private boolean verbose;

    /**
     * Constructor.
     *
     * @param root the root directory of the served files
     * @param serverName the server name sent in the header Server
     * @param cacheSize the number of files whose content is cached, 0 or less for none
     * @param verbose true to log each request
     */
    public HttpProtocol(String root, String serverName, int cacheSize, boolean verbose)
    {
        // Made absolute, then canonical, so the prefix check in sendFile compares resolved paths.
        // If resolving fails, the absolute path is kept.
        File dir = new File(root).getAbsoluteFile();
        try
        {
            dir = dir.getCanonicalFile();
        }
        catch (IOException e)
        {
            LOG.warn("Could not resolve the root " + root + ": " + e.getMessage());
        }
        this.root = dir;
        this.serverName = serverName;
        this.verbose = verbose;
        // With a size of 0 or less the cache stays null and readFile always reads the file.
        if (cacheSize > 0)
        {
            this.cache = CacheStrategyFactory.getInstance().createNewMapCache(MapCacheType.LRU, cacheSize, true);
        }
        LOG.info("Serving files of " + this.root);
    }

    /**
     * A request is complete with the empty line after its header and, if it has a Content-Length,
     * with that many body bytes.
     *
     * @param request the data received so far
     * @return true if the request is complete
     */
    public boolean handleEndOfRequest(ByteArray request)
    {
        // Whichever terminator comes first wins. For "GET / HTTP/1.0\n\n" there is no CRLF CRLF,
        // so end is the index of "\n\n" and endLength is 2.
        int end = request.indexOf(HEADER_END);
        int endLength = HEADER_END.length();
        int endNL = request.indexOf(HEADER_END_NL);
        if ((endNL >= 0) && ((end < 0) || (endNL < end)))
        {
            end = endNL;
            endLength = HEADER_END_NL.length();
        }
        if (end < 0)
        {
            return false;
        }

        // Only the header block before the terminator is searched. getHeader trims each line, so a
        // trailing CR does no harm.
        String contentLength = getHeader(request.getBytes(0, end).toString(), "Content-Length");
        if (contentLength == null)
        {
            return true;
        }
        try
        {
            // Example: a header ending at index 100 with CRLF CRLF (4 bytes) and Content-Length 10
            // is complete at 114 bytes.
            return request.length() >= end + endLength + Integer.parseInt(contentLength.trim());
        }
        catch (NumberFormatException e)
        {
            // An unparsable length makes the request complete, so it is answered with what has
            // arrived.
            return true;
        }
    }

    /**
     * Answers the request.
     *
     * @param client the client
     * @param response the response
     * @throws IOException if the response could not be written
     */
    public void processRequest(ClientProxy client, NIOResponse response)
        throws IOException
    {
        ByteArray request = client.getRequestBuffer();
        // ISO-8859-1 maps each byte to one char, so any input decodes without error.
        String text = new String(request.toBytes(), StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf('\n');
        // The trim drops the CR of a CRLF line end.
        String requestLine = ((lineEnd >= 0) ? text.substring(0, lineEnd) : text).trim();
        // Runs of spaces split the line, e.g. "GET /a HTTP/1.1" gives three parts. Only the method
        // and target are used, so a missing version is accepted.
        String[] parts = requestLine.split(" +");

        int status;
        if (parts.length < 2)
        {
            status = sendError(response, 400, "Bad Request");
        }
        else if (!"GET".equals(parts[0]) && !"HEAD".equals(parts[0]))
        {
            status = sendError(response, 501, "Not Implemented");
        }
        else
        {
            status = sendFile(client, response, parts[1], "HEAD".equals(parts[0]));
        }

        if (verbose)
        {
            LOG.info(client.getLogInformation(), requestLine + " -> " + status);
        }
        else if (LOG.isDebugEnabled())
        {
            LOG.debug(client.getLogInformation(), requestLine + " -> " + status);
        }
    }

    /**
     * Sends the file of a request target.
     *
     * @param client the client
     * @param response the response
     * @param target the request target (path and query)
     * @param headOnly true to send only the header
     * @return the status sent
     * @throws IOException if the response could not be written
     */
    private int sendFile(ClientProxy client, NIOResponse response, String target, boolean headOnly)
        throws IOException
    {
        String path;
        try
        {
            path = new URI(target).getPath();
        }
        catch (URISyntaxException e)
        {
            return sendError(response, 400, "Bad Request");
        }
        if ((path == null) || !path.startsWith("/"))
        {
            return sendError(response, 400, "Bad Request");
        }

        // Canonical form resolves ".." and links before the check. Path.startsWith compares whole
        // name elements, so "/srv/www2" does not count as under "/srv/www".
        File file = new File(root, path).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()))
        {
            return sendError(response, 403, "Forbidden");
        }
        if (file.isDirectory())
        {
            // The redirect makes relative links in the index page resolve against the directory.
            if (!path.endsWith("/"))
            {
                return sendRedirect(client, response, path + "/");
            }
            // A directory without index.html ends in the 404 below.
            file = new File(file, INDEX_FILE);
        }
        if (!file.isFile() || !file.canRead())
        {
            return sendError(response, 404, "Not Found");
        }

        byte[] content = readFile(file);
        // The type comes from the file name through the JDK file name map. Unknown names fall back
        // to octet-stream.
        String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        if (type == null)
        {
            type = "application/octet-stream";
        }
        // HEAD gets the same header, with the full Content-Length, but no body.
        response.write(createHeader(200, "OK", type, content.length, null));
        if (!headOnly)
        {
            response.write(content);
        }
        return 200;
    }

    /**
     * Reads a file, from the cache if its entry is still current.
     *
     * @param file the file
     * @return its content
     * @throws IOException if it could not be read
     */
    private byte[] readFile(File file)
        throws IOException
    {
        // The key is the canonical path, or index.html under it.
        String key = file.getPath();
        if (cache != null)
        {
            CachedFile cached = cache.get(key);
            // An entry is used only if both the modification time and the length still match the
            // file on disk. Otherwise the file is read again and the entry replaced.
            if ((cached != null) && (cached.lastModified == file.lastModified()) && (cached.content.length == file.length()))
            {
                return cached.content;
            }
        }
        byte[] content = Files.readAllBytes(file.toPath());
        if (cache != null)
        {
            cache.put(key, new CachedFile(file.lastModified(), content));
        }
        return content;
    }

    /**
     * Sends a redirect (301) to a path of this server.
     *
     * @param client the client
     * @param response the response
     * @param path the new path
     * @return the status sent
     * @throws IOException if the response could not be written
     */
    private int sendRedirect(ClientProxy client, NIOResponse response, String path)
        throws IOException
    {
        InetSocketAddress local = (InetSocketAddress) ((SocketChannel) client.getSelectionKey().channel()).getLocalAddress();
        String host = local.getAddress().getHostAddress();
        if (host.indexOf(':') >= 0)
        {
            host = "[" + host + "]";
        }
        String encodedPath = path;
        try
        {
            // The multi-argument URI constructor quotes characters illegal in a path, and
            // toASCIIString encodes non-ASCII ones. On failure the raw path is used.
            encodedPath = new URI(null, null, path, null).toASCIIString();
        }
        catch (URISyntaxException e)
        {
            LOG.debug("Could not encode " + path + ": " + e.getMessage());
        }
        String location = "http://" + host + ":" + local.getPort() + encodedPath;
        byte[] body = createBody(301, "Moved Permanently");
        response.write(createHeader(301, "Moved Permanently", "text/html", body.length, location));
        response.write(body);
        return 301;
    }

    /**
     * Sends an error status with a small HTML body.
     *
     * @param response the response
     * @param status the status
     * @param reason the reason text
     * @return the status sent
     * @throws IOException if the response could not be written
     */
    private int sendError(NIOResponse response, int status, String reason)
        throws IOException
    {
        byte[] body = createBody(status, reason);
        response.write(createHeader(status, reason, "text/html", body.length, null));
        response.write(body);
        return status;
    }

    /**
     * Creates the HTML body of a status.
     *
     * @param status the status
     * @param reason the reason text
     * @return the body
     */
    private byte[] createBody(int status, String reason)
    {
        String title = status + " " + reason;
        return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + serverName + "</p></body></html>\n")
            .getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Creates the status line and header block of a response.
     *
     * @param status the status
     * @param reason the reason text
     * @param contentType the content type
     * @param contentLength the body length
     * @param location the header Location, null if none
     * @return the header bytes
     */
    private byte[] createHeader(int status, String reason, String contentType, long contentLength, String location)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        sb.append("Server: ").append(serverName).append("\r\n");
        // HTTP dates are in GMT, in the RFC 1123 format.
        sb.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))).append("\r\n");
        if (location != null)
        {
            sb.append("Location: ").append(location).append("\r\n");
        }
        sb.append("Content-Type: ").append(contentType).append("\r\n");
        // Every response carries an exact Content-Length and "Connection: close", matching the
        // connection being closed after the response.
        sb.append("Content-Length: ").append(contentLength).append("\r\n");
        sb.append("Connection: close\r\n");
        sb.append("\r\n");
        // Characters outside ISO-8859-1 become '?'.
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Returns the value of a header field.
     *
     * @param header the header block
     * @param key the key (any case)
     * @return the value, null if there is none
     */
    private static String getHeader(String header, String key)
    {
        for (String line : header.split("\n"))
        {
            int idx = line.indexOf(':');
            // The first line whose name matches wins. idx > 0 skips lines starting with ':' or
            // without one.
            if ((idx > 0) && line.substring(0, idx).trim().equalsIgnoreCase(key))
            {
                return line.substring(idx + 1).trim();
            }
        }
        return null;
    }

    /**
     * A cached file content.
     */
    private static class CachedFile implements java.io.Serializable
    {
        /** Serial version id */
        private static final long serialVersionUID = 4113871626009516405L;

        /** The modification time of the file when it was read. */
        private final long lastModified;

        /** The content. */
        private final byte[] content;

        /**
         * Constructor.
         *
         * @param lastModified the modification time of the file
         * @param content the content
         */
        CachedFile(long lastModified, byte[] content)
        {
            this.lastModified = lastModified;
            this.content = content;
        }
    }
}
