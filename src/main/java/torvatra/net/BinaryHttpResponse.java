package torvatra.net;

import java.io.Serializable;

import torvatra.util.ByteArray;

/**
 * A HTTP response with a binary body.
 */
public class BinaryHttpResponse implements HttpResponse, Serializable
{
    /** Serial version id */
    private static final long serialVersionUID = -2870347117046862516L;

    /** The status code, -1 if none is known. */
    private int status;

    /** The body bytes. */
    private ByteArray response;

    /**
     * Constructor.
     *
     * @param status the status code, -1 if none is known
     * @param response the body bytes
     */
    public BinaryHttpResponse(int status, ByteArray response)
    {
        this.status = status;
        this.response = response;
    }

    /**
     * {@inheritDoc}
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Returns the body bytes.
     *
     * @return the body as {@link ByteArray}
     */
    public Object getResponse()
    {
        // The declared type is Object, but the value is always the ByteArray given to the
        // constructor, or null.
        return response;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // A null body counts as 0 bytes, e.g. "200: 512 byte(s)" or "-1: 0 byte(s)".
        return status + ": " + ((response != null) ? response.length() : 0) + " byte(s)";
    }
}
