package torvatra.net;

import java.io.Serializable;

/**
 * A HTTP response with a text body.
 */
public class SimpleHttpResponse implements HttpResponse, Serializable
{
    /** Serial version id */
    private static final long serialVersionUID = 6510833016532465807L;

    /** The status code, -1 if none is known. */
    private int status;

    /** The body text. */
    private String response;

    /**
     * Constructor.
     *
     * @param status the status code, -1 if none is known
     * @param response the body text
     */
    public SimpleHttpResponse(int status, String response)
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
     * Returns the body text.
     *
     * @return the body as {@link String}
     */
    public Object getResponse()
    {
        // The value is always the String given to the constructor, so callers may cast it to
        // String; it may be null.
        return response;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // A missing status shows as -1, e.g. "-1: text", and a null body prints as "null".
        return status + ": " + response;
    }
}
