package torvatra.model.transformation.plugin;

import torvatra.logger.LogInformation;
import torvatra.model.IModelConfiguration;

/**
 * The base of the transformation plug-ins: it keeps the arguments of the initialization. A plug-in
 * is enabled unless its configuration sets <code>enabled=false</code>.
 * 
 */
public abstract class AbstractTransformationPlugin implements IModelTransformatorPlugin
{
	/** The configuration key of the enabled flag. */
	public static final String ENABLED = "enabled";

	/** The model configuration. */
	private IModelConfiguration modelConfiguration;

	/** The configuration of this plug-in. */
	private PluginConfiguration pluginConfiguration;

	/** The verbose mode. */
	private boolean verbose;

	/** The log information. */
	private LogInformation logInfo;

	/** True after the initialization. */
	private boolean initialized;

	/**
	 * Creates an uninitialized plug-in.
	 */
	protected AbstractTransformationPlugin()
	{
		initialized = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean initialize(IModelConfiguration m, PluginConfiguration p, boolean v, LogInformation l)
	{
		// The arguments are stored as given, nulls included, and the call always reports success.
		this.modelConfiguration = m;
		this.pluginConfiguration = p;
		this.verbose = v;
		this.logInfo = l;
		this.initialized = true;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled()
	{
		// A plug-in without a configuration is enabled.
		if (pluginConfiguration == null)
		{
			return true;
		}
		// A missing "enabled" key falls back to "true", so only an explicit setting can disable
		// the plug-in.
		return pluginConfiguration.getPropertyAsBoolean(ENABLED, "true");
	}

	/**
	 * Tells whether the plug-in is initialized.
	 * 
	 * @return true if initialize was called
	 */
	public boolean isInitialized()
	{
		// True after any initialize call, even one given null arguments.
		return initialized;
	}

	/**
	 * Tells whether the verbose mode is set.
	 * 
	 * @return true in verbose mode
	 */
	public boolean isVerbose()
	{
		return verbose;
	}

	/**
	 * Returns the log information.
	 * 
	 * @return the log information
	 */
	public LogInformation getLogInformation()
	{
		return logInfo;
	}

	/**
	 * Returns the configuration of this plug-in.
	 * 
	 * @return the plug-in configuration
	 */
	public PluginConfiguration getPluginConfiguration()
	{
		return pluginConfiguration;
	}

	/**
	 * Returns the model configuration.
	 * 
	 * @return the model configuration
	 */
	public IModelConfiguration getModelConfiguration()
	{
		return modelConfiguration;
	}
}
