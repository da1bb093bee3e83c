package torvatra.util.profile;

import java.lang.reflect.Constructor;

import torvatra.resource.Configuration;
import torvatra.util.profile.writer.IProfileWriter;
import torvatra.util.profile.writer.TextProfileWriter;

/**
 * The profile configuration: the <code>profile.*</code> keys of the global configuration. Keys read here:
 * <ul>
 * <li><code>profile.writer</code>: the class of the {@link IProfileWriter} that writes the statistic report, default
 * {@link TextProfileWriter}. A writer with a constructor taking a {@link ProfileConfig} gets this configuration.</li>
 * </ul>
 * The other keys are read by {@link ProfileStack}, {@link torvatra.util.profile.impl.ProfileData} and the writers.
 */
public class ProfileConfig extends Configuration
{
  /** Serial Id. */
  private static final long serialVersionUID = -1526209780264749811L;

  /** The key of the profile writer class */
  public static final String PROFILE_WRITER = "profile.writer";

  /** The layout */
  private static final ProfileLayout LAYOUT = new ProfileLayout();

  /**
   * Constructor of an empty configuration.
   */
  public ProfileConfig()
  {
    super();
  }

  /**
   * Create the profile writer named by <code>profile.writer</code>.
   * 
   * @return the new profile writer
   * @throws ReflectiveOperationException if the writer class cannot be created
   */
  public IProfileWriter getProfileWriter() throws ReflectiveOperationException
  {
    // The name is trimmed so surrounding spaces in the configuration do not break the class
    // lookup. A class that is not an IProfileWriter fails in asSubclass with a ClassCastException,
    // not a ReflectiveOperationException.
    Class<? extends IProfileWriter> writerClass = Class.forName(getProperty(PROFILE_WRITER, TextProfileWriter.class.getName()).trim()).asSubclass(IProfileWriter.class);
    try
    {
      // A constructor taking the configuration is preferred; the no-argument constructor is used
      // only when there is none.
      Constructor<? extends IProfileWriter> constructor = writerClass.getConstructor(ProfileConfig.class);
      return constructor.newInstance(this);
    }
    catch (NoSuchMethodException e)
    {
      return writerClass.getConstructor().newInstance();
    }
  }

  /**
   * @return the layout to format a profile result for the log
   */
  public ProfileLayout getLayout()
  {
    // Every configuration hands out the same layout instance, which is possible because
    // ProfileLayout keeps no state of its own.
    return LAYOUT;
  }
}
