/*
 * Converts objects to and from Java serialization bytes with ObjectOutputStream and
 * ObjectInputStream, either over streams supplied by the caller or through in-memory buffers
 * wrapped in ByteArray. A single eagerly created instance is shared through getInstance, and its
 * verbose flag only adds a debug log line at the start of each call.
 */
package torvatra.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import torvatra.logger.Logger;

/**
 * Helper methods for serializing / deserializing objects into a byte[].
 * This class is used as Singleton (simply call 'getInstance()').
 * 
 */
public class SerializeObject
{

    /**
     * The version of this class.
     */
    public static final String VERSION = "$Revision: 1.11 $";

    private static final Logger log = Logger.getLogger(SerializeObject.class);

    /**
     * Created when the class loads, so getInstance needs no null check or locking.
     */
    private static SerializeObject instance = new SerializeObject();

    private boolean verbose = false;

    public static SerializeObject getInstance()
    {
        return instance;
    }

    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * A null object writes nothing at all, not even a stream header; closing the
     * ObjectOutputStream also closes the caller's stream.
     */
    public void serialize(OutputStream stream, Object object) throws IOException
    {
        if(verbose == true)
        {
            log.debug("Serialize object...");
        }
        if(object == null)
        {
            return;
        }

        ObjectOutputStream os = new ObjectOutputStream(stream);
        os.writeObject(object);
        os.close();
    }

    /**
     * Returns null rather than an empty array for a null object.
     */
    public ByteArray serialize(Object object) throws IOException
    {
        if(verbose == true)
        {
            log.debug("Serialize object...");
        }
        if(object == null)
        {
            return null;
        }

        // Closing before toByteArray flushes buffered object data into the buffer, so the copy
        // holds the complete stream.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(stream);
        os.writeObject(object);
        os.close();
        return new ByteArray(stream.toByteArray());
    }

    /**
     * Reads exactly one object and then closes the supplied stream, so the stream cannot be read
     * further afterwards.
     */
    public Object deSerialize(InputStream stream) throws IOException, ClassNotFoundException
    {
        if(verbose == true)
        {
            log.debug("Deserialize object...");
        }

        ObjectInputStream is = new ObjectInputStream(stream);
        Object object = is.readObject();
        is.close();
        return object;

    }

    public Object deSerialize(ByteArray data) throws IOException, ClassNotFoundException
    {
        return deSerialize(data.toBytes());
    }

    public Object deSerialize(byte[] data) throws IOException, ClassNotFoundException
    {
        if(verbose == true)
        {
            log.debug("Deserialize object...");
        }

        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(stream);
        Object object = is.readObject();
        is.close();
        return object;

    }

    /**
     * Private, so the only instance is the one returned by getInstance.
     */
    private SerializeObject()
    {
        // empty
    }
}
