package torvatra.util.profile;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import torvatra.logger.LogInformation;
import torvatra.logger.LogInformationFactory;
import torvatra.logger.LogInformationHolder;
import torvatra.logger.Logger;

/**
 * Profile filter.
 * 
 */
public class ProfileWebFilter implements Filter
{
  /** Logger */
  private static Logger log = Logger.getLogger(ProfileWebFilter.class);

  /** Filter configuration */
  private FilterConfig filterConfig;

  /**
   * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse,
   *      javax.servlet.FilterChain)
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
  {
    // The log information is bound to the thread before the chain runs and removed in the finally
    // block, so pooled threads do not carry it on to the next request.
    LogInformation logInformation = getLogInformation(request, response, getFilterConfig());
    LogInformationHolder.set(logInformation);
    IProfileFlowIdentifier flowIdentifier = getProfileFlowIdentifier(request, response, getFilterConfig());
    IProfileMarker profileMarker = null;

    // start timing
    if (isIncluded(request))
    {
      if (ProfileStack.getInstance().isActive())
      {
        // For an included request the marker is the include URI and not the outer request URI, so
        // includes are timed separately.
        profileMarker = ProfileMarkerFactory.getInstance().createProfileMarker((String)request.getAttribute("javax.servlet.include.request_uri"));
      }
      log.debug("Process sub request...");
    }
    else
    {
      if (ProfileStack.getInstance().isActive())
      {
        profileMarker = ProfileMarkerFactory.getInstance().createProfileMarker(((HttpServletRequest)request).getRequestURI());
      }
      log.debug("Process request...");
    }

    log.increaseHierarchyLevel();
    // The active flag is checked again because it may change between creating the marker and
    // starting it.
    if (ProfileStack.getInstance().isActive() && profileMarker != null)
    {
      ProfileStack.getInstance().start(flowIdentifier, profileMarker);
    }
    try
    {
      // Execute the filter
      chain.doFilter(request, response);
    }
    finally
    {
      // end timing
      if (isIncluded(request))
      {
        if (ProfileStack.getInstance().isActive() && profileMarker != null)
        {
          ProfileStack.getInstance().end(flowIdentifier, profileMarker);
        }
        log.debug("Ended process sub request.");
      }
      else
      {
        if (ProfileStack.getInstance().isActive() && profileMarker != null)
        {
          ProfileStack.getInstance().end(flowIdentifier, profileMarker);
        }
        log.debug("Ended process request.");
      }

      // The log information is passed so the hierarchy level is restored for this request's
      // context.
      log.decreaseHierarchyLevel(logInformation);
      LogInformationHolder.unset();
    }
  }

  /**
   * Init method of the filter. Refer to J2EE documentation. Takes up the <code>profile.*</code> settings of the global
   * configuration.
   * 
   * @param filter the configuration object of this filter.
   */
  public void init(FilterConfig filter)
  {
    filterConfig = filter;
    ProfileStack.getInstance().getConfig();
  }

  /**
   * Destroy method of the filter. Refer to J2EE documentation.
   */
  public void destroy()
  {
  }

  /**
   * Get the {@link IProfileFlowIdentifier} for this request. Default is to create one by the
   * {@link ProfileFlowIdentifierFactory}. You may override this method to provide other criteria.
   * 
   * @param request the request object.
   * @param response the response object.
   * @param filter the configuration object of this filter.
   * @return the profile flow identifier
   */
  protected IProfileFlowIdentifier getProfileFlowIdentifier(ServletRequest request, ServletResponse response, FilterConfig filter)
  {
    // A new identifier is created for each call, so start and end in one request each share only
    // the identifier kept in doFilter.
    return ProfileFlowIdentifierFactory.getInstance().createProfileFlowIdentifier();
  }

  /**
   * Get the {@link LogInformation} for this request. Default is to create one by the
   * {@link LogInformationFactory}. You may override this method to provide other criteria.
   * 
   * @param request the request object.
   * @param response the response object.
   * @param filter the configuration object of this filter.
   * @return the log information
   */
  protected LogInformation getLogInformation(ServletRequest request, ServletResponse response, FilterConfig filter)
  {
    return LogInformationFactory.getInstance().createLogInformation();
  }

  /**
   * Check if this filter is involved for an internly redirected sub request. Default implementation is to check the
   * javax.servlet.include.request_uri attribute. You may want to override this method if the detection mechanism fails.
   * 
   * @param request the request to check.
   * @return true if this filter is involved for an internly redirected sub request.
   */
  protected boolean isIncluded(ServletRequest request)
  {
    // The servlet container sets this attribute during a RequestDispatcher include, and its
    // presence alone marks a sub request.
    String uri = (String)(request).getAttribute("javax.servlet.include.request_uri");
    if (uri == null)
    {
      return false;
    }
    return true;
  }

  /**
   * Get the filter configuration.
   * 
   * @return the filter configuration.
   */
  protected FilterConfig getFilterConfig()
  {
    return filterConfig;
  }
}
