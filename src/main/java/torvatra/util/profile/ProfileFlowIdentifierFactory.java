package torvatra.util.profile;

import torvatra.util.profile.impl.ProfileFlowIdentifierImpl;

/**
 * Creates the profile flow identifiers. This class is used as Singleton (simply call 'getInstance()').<br>
 * The flows are kept per thread, so the created default identifiers are all equal: a marker started with a default
 * identifier is nested into the marker that the same thread started before with a default identifier.
 */
public final class ProfileFlowIdentifierFactory
{
  /** The name of the default flow */
  public static final String DEFAULT_FLOW = "default";

  /** The singleton instance */
  private static final ProfileFlowIdentifierFactory INSTANCE = new ProfileFlowIdentifierFactory();

  /**
   * Constructor.
   */
  private ProfileFlowIdentifierFactory()
  {
  }

  /**
   * @return the factory instance
   */
  public static ProfileFlowIdentifierFactory getInstance()
  {
    return INSTANCE;
  }

  /**
   * Create the default profile flow identifier.
   * 
   * @return the profile flow identifier, equal to all other default identifiers
   */
  public IProfileFlowIdentifier createProfileFlowIdentifier()
  {
    // A new instance is returned on each call, so flows can only match default identifiers by
    // equality, never by identity.
    return new ProfileFlowIdentifierImpl(DEFAULT_FLOW);
  }
}
