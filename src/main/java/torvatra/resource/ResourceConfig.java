package torvatra.resource;

/**
 * The configuration handed to the resource handlers and file managers with a resource request.
 */
public class ResourceConfig extends Configuration
{
    /** The serial version ID. */
    private static final long serialVersionUID = -5874061218830046923L;

    /**
     * Constructor of an empty resource configuration.
     */
    public ResourceConfig()
    {
        // Adds nothing to Configuration; the type marks configurations passed with resource
        // requests.
        super();
    }
}
