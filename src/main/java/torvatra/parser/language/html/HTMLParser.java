package torvatra.parser.language.html;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.security.auth.callback.CallbackHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import torvatra.io.ProgressMonitorInputStream;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.util.ProgressMonitor;

/**
 * This parser parses an HTML document by using the {@link ParserDelegator} class. All errors will be ignored.
 * <br>The parser does not support frames.
 * 
 */
public class HTMLParser
{
  private static Logger log = Logger.getLogger(HTMLParser.class);

  private LogInformation logInfo;

  private boolean verbose = false;

  /**
   * Init.
   * @param logInfo the info to use for the logger.
   */
  public HTMLParser(LogInformation logInfo)
  {
    this.logInfo = logInfo;
  }

  /**
   * @param verbose just some debug output on true.
   */
  public void setVerbose(boolean verbose)
  {
    this.verbose = verbose;
  }

  /**
   * Returns a document. The document contains all tags/attributes/etc which are declared in {@link HTML},
   * but does not support frames.  
   * 
   * @param content the content to parse.
   * @return the document which represents the HTML file. 
   * @throws IOException on parsing problems
   */
  public Document parse(String content) throws IOException
  {
    return parse(content, null);
  }

  /**
   * Returns a document. The document contains all tags/attributes/etc which are declared in {@link HTML},
   * but does not support frames.  
   * 
   * @param content the content to parse.
   * @param progressMonitor an (optional) progressMonitor to watch the read progress.
   * @return the document which represents the HTML file. 
   * @throws IOException on parsing problems
   */
  public Document parse(String content, ProgressMonitor progressMonitor) throws IOException
  {
    // content must not be null; it is used unchecked.
    HTMLEditorKit html = new HTMLEditorKit();
    Document document = html.createDefaultDocument();
    try
    {
      // Ingnore all parsing errors
      if (verbose)
      {
        // only create the HTMCallbackHandler if verbose
        HTMLCallbackHandler handler = new HTMLCallbackHandler(logInfo);
        // Dump HTMLContent to show us what we are doing
        try
        {
          // This pass parses the content a second time, only to log the callbacks. Its IOException
          // is logged and the real read below still runs.
          Reader reader = new BufferedReader(new StringReader(content));
          // true ignores charset declarations in the content, so a META charset does not raise
          // ChangedCharSetException.
          new ParserDelegator().parse(reader, handler, true);
        }
        catch (IOException e)
        {
          log.error(logInfo, "Could not parse content!", e);
        }
      }
      // do the real read
      InputStream in = new ByteArrayInputStream(content.getBytes());
      // getBytes uses the platform default charset. The monitor total is the char count, which is
      // lower than the byte count for multi-byte characters, e.g. "ä" is 1 char but 2 UTF-8 bytes.
      if (progressMonitor != null)
      {
        in = new ProgressMonitorInputStream(progressMonitor, in, content.length());
      }
      // An IOException here propagates. A BadLocationException is only logged, and the possibly
      // partial document is still returned.
      document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
      html.read(in, document, 0);
    }
    catch (BadLocationException e)
    {
      log.error(logInfo, "Could not parse content!", e);
    }
    return document;
  }

  // --- local class ---
  public class HTMLCallbackHandler extends AbstractParserCallback
  {
    private Logger logger = Logger.getLogger(CallbackHandler.class);

    /**
     * Creates the handler.
     * 
     * @param logInfo the log informations.
     */
    public HTMLCallbackHandler(LogInformation logInfo)
    {
      super(logInfo);
    }

    @Override
    protected Logger getLogger()
    {
      return logger;
    }
  }
}
