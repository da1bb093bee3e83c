package torvatra.net;

/**
 * This interface defines the basic method for a http response.
 */
public interface HttpResponse
{
    /**
     * HttpProxyServer passes -1 when no response code was available.
     */
    int getStatus();

	Object getResponse();
}
