package torvatra.util.profile;

import java.io.Serializable;

/**
 * A profile marker names a measured piece of code. Two markers with the same name stand for the same code, so the
 * marker given to {@link ProfileStack#end(IProfileMarker)} may be another instance than the one given to
 * {@link ProfileStack#start(IProfileMarker)}.<br>
 * Markers are serializable, because profile results and statistics holding them are serialized.
 * 
 * @see ProfileMarkerFactory
 */
public interface IProfileMarker extends Serializable
{
  /**
   * @return the name of the profile marker
   */
  public String getProfileMarkerName();
}
