package torvatra.util.profile;

import torvatra.util.profile.impl.ProfileMarkerImpl;

/**
 * Creates the profile markers. This class is used as Singleton (simply call 'getInstance()').
 */
public final class ProfileMarkerFactory
{
  /** The singleton instance */
  private static final ProfileMarkerFactory INSTANCE = new ProfileMarkerFactory();

  /**
   * Constructor.
   */
  private ProfileMarkerFactory()
  {
  }

  /**
   * @return the factory instance
   */
  public static ProfileMarkerFactory getInstance()
  {
    return INSTANCE;
  }

  /**
   * Create a profile marker; markers of the same name are equal.
   * 
   * @param profileMarkerName the name of the marker
   * @return the profile marker
   */
  public IProfileMarker createProfileMarker(String profileMarkerName)
  {
    // A new instance is returned on each call; ProfileData compares markers by name, so instances
    // need not be shared.
    return new ProfileMarkerImpl(profileMarkerName);
  }
}
