package torvatra.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;

import torvatra.io.DigestInputStream;
import torvatra.io.ZipInputReader;

/**
 * Opens plain, gzip (".gz") and zip (".zip", ".jar") files for reading, and zips bytes.
 */
public final class ArchiveUtil
{
    /**
     * Hidden constructor: the class has only static methods.
     */
    private ArchiveUtil()
    {
    }

    /**
     * Opens a file as reader: a name ending in ".gz" is unzipped while read; a name ending in ".zip" or ".jar"
     * gives a {@link ZipInputReader} when zip archives are supported.
     *
     * @param file the file
     * @param encoding the encoding, <code>null</code> for the platform default
     * @param supportZipArchive <code>true</code> to read zip archives as archives (else they are read as they are)
     * @param messageDigestList the digests which get the bytes of the file as read, or <code>null</code>
     * @return the reader
     * @throws IOException if the file cannot be opened
     */
    public static InputStreamReader openFile(File file, String encoding, boolean supportZipArchive,
                                             List<MessageDigest> messageDigestList) throws IOException
    {
        return open(file.getName(), file, encoding, supportZipArchive, messageDigestList);
    }

    /**
     * Opens a file as reader with the platform encoding; the type of the file is taken from the given name (see
     * {@link #openFile(File, String, boolean, List)}).
     *
     * @param name the name of the file which tells its type
     * @param file the file
     * @param supportZipArchive <code>true</code> to read zip archives as archives
     * @return the reader
     * @throws IOException if the file cannot be opened
     */
    public static InputStreamReader getStreamReader(String name, File file, boolean supportZipArchive) throws IOException
    {
        return open(name, file, null, supportZipArchive, null);
    }

    /**
     * Zips bytes in gzip format.
     *
     * @param data the bytes
     * @return the zipped bytes
     * @throws IOException if the bytes cannot be zipped
     */
    public static byte[] gzip(byte[] data) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip stream must be closed before toByteArray() is called, because closing writes
        // the gzip trailer. Reading the buffer inside the try block would give incomplete gzip
        // data.
        try (GZIPOutputStream zip = new GZIPOutputStream(out))
        {
            zip.write(data);
        }
        return out.toByteArray();
    }

    /**
     * Unzips bytes in gzip format.
     *
     * @param data the zipped bytes
     * @return the bytes
     * @throws IOException if the bytes are no gzip data
     */
    public static byte[] gunzip(byte[] data) throws IOException
    {
        // The GZIPInputStream constructor reads the gzip header at once, so input that is not gzip
        // data fails here with an IOException.
        try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(data)))
        {
            return zip.readAllBytes();
        }
    }

    /**
     * Opens the file by the type of the name.
     */
    private static InputStreamReader open(String name, File file, String encoding, boolean supportZipArchive,
                                          List<MessageDigest> messageDigestList) throws IOException
    {
        // A null encoding is replaced by the name of the default charset, so the readers below
        // always get a charset name.
        String enc = encoding == null ? java.nio.charset.Charset.defaultCharset().name() : encoding;
        // The name is lower-cased so that ".GZ", ".Zip" and ".JAR" match as well.
        String n = name.toLowerCase();
        InputStream in = new FileInputStream(file);
        try
        {
            // The digests wrap the raw file stream before any unzipping, so they see the bytes as
            // stored in the file, not the unzipped ones.
            if (messageDigestList != null)
            {
                in = new DigestInputStream(in, messageDigestList);
            }
            // ".gz" is tested first, so a gzip file is always unzipped, even when
            // supportZipArchive is false.
            if (n.endsWith(".gz"))
            {
                in = new GZIPInputStream(in);
            }
            else if (supportZipArchive && (n.endsWith(".zip") || n.endsWith(".jar")))
            {
                return new ZipInputReader(new ZipInputStream(in), enc);
            }
            return new InputStreamReader(in, enc);
        }
        catch (IOException e)
        {
            // On failure the file stream is closed here, because no reader took ownership of it.
            // On success the returned reader owns it.
            in.close();
            throw e;
        }
    }
}
