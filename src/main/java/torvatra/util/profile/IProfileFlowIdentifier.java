package torvatra.util.profile;

/**
 * A profile flow identifier names a flow of nested profile markers of one thread. Markers started with equal flow
 * identifiers are nested into each other; the first started marker of a flow is the root of its profile result.
 * 
 * @see ProfileFlowIdentifierFactory
 */
public interface IProfileFlowIdentifier
{
  /**
   * @return the identifier of the flow, as it is shown in the profile log
   */
  public String getFlowIdentifier();
}
