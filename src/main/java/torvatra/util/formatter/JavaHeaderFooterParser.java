package torvatra.util.formatter;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import torvatra.parser.StringParser;
import torvatra.util.ByteArray;
import torvatra.util.version.RCSVersion;

/**
 * A parser to handle the header and footer content.
 */
public class JavaHeaderFooterParser
{
  /** The newline token. */
  public static final ByteArray NEWLINE_KEY = new ByteArray("@NEWLINE@");
  
  /** The file name token. */
  public static final ByteArray FILENAME_KEY = new ByteArray("@FILENAME@");

  /** The author token. */
  public static final ByteArray AUTHOR_KEY = new ByteArray("@AUTHOR@");

  /** The year token. */
  public static final ByteArray YEAR_KEY = new ByteArray("@YEAR@");
  
  /** The creation date token. */
  public static final ByteArray CREATION_DATE_KEY = new ByteArray("@CREATION_DATE@");
  
  /** The version token. */
  public static final ByteArray VERSION_KEY = new ByteArray("@VERSION@");
  
  /** The last change token. */
  public static final ByteArray LAST_CHANGE_KEY = new ByteArray("@LAST_CHANGE@");

  /** The id token. */
  public static final ByteArray ID_KEY = new ByteArray("@ID@");

  /** The log token. */
  public static final ByteArray LOG_KEY = new ByteArray("@LOG@");
  
  /** The header footer map, which is used per default. */
  private static Map<ByteArray,String> defaultHeaderFooterMap=null;
  
  /** The token map. */
  private Map tokenMap = null;
  
  /**
   * Creates a new parser.
   * 
   * @param tokenMap the token map
   */
  public JavaHeaderFooterParser(Map tokenMap)
  {
    this.tokenMap=tokenMap;
  }
  
  /**
   * Creates a new HashMap for header and footer information.
   * @param filename the filename
   * @param newline the newline character
   * @param author the author
   * @param extension the extension
   * @return a new map
   */
  public static synchronized Map getHeaderFooterMap(String filename, String newline, String author, String extension)
  {
    // The defaults are built once per JVM, so the year and creation date stay fixed at the first
    // call.
    if (defaultHeaderFooterMap == null)
    {
      defaultHeaderFooterMap = Collections.synchronizedMap(new HashMap<ByteArray,String>());
      // create a new map!
      Calendar cal=Calendar.getInstance();
      // The date is written as day.month.year without padding, e.g. 5.3.2024; the month is
      // zero-based in Calendar, hence the +1.
      String date=""+cal.get(Calendar.DAY_OF_MONTH)+"."+(cal.get(Calendar.MONTH)+1)+"."+cal.get(Calendar.YEAR);
      // YEAR
      defaultHeaderFooterMap.put(JavaHeaderFooterParser.YEAR_KEY,""+cal.get(Calendar.YEAR));
      // VERSION
      defaultHeaderFooterMap.put(JavaHeaderFooterParser.VERSION_KEY,RCSVersion.getRCSTag("Revision"));
      // LAST_CHANGE
      defaultHeaderFooterMap.put(JavaHeaderFooterParser.LAST_CHANGE_KEY,RCSVersion.getRCSTag("Date") +" / " +RCSVersion.getRCSTag("Author"));
      // CREATION DATE
      defaultHeaderFooterMap.put(JavaHeaderFooterParser.CREATION_DATE_KEY, date);
      // ID
      defaultHeaderFooterMap.put(JavaHeaderFooterParser.ID_KEY,RCSVersion.getRCSTag("Id"));
      // LOG
      defaultHeaderFooterMap.put(JavaHeaderFooterParser.LOG_KEY,RCSVersion.getRCSTag("Log"));
    }
    // A fresh copy per call keeps the per-file newline, file name and author out of the shared
    // defaults.
    Map<ByteArray,String> headerFooterMap=new HashMap<ByteArray,String>();
    headerFooterMap.putAll(defaultHeaderFooterMap);
    headerFooterMap.put(JavaHeaderFooterParser.NEWLINE_KEY, newline);
    // Names that already end in .java are kept; any other name gets the extension appended.
    if (filename.endsWith(".java"))
    {
      headerFooterMap.put(JavaHeaderFooterParser.FILENAME_KEY,filename);
    }
    else
    {
      headerFooterMap.put(JavaHeaderFooterParser.FILENAME_KEY,filename+extension);
    }
    headerFooterMap.put(JavaHeaderFooterParser.AUTHOR_KEY,author);
    
    return headerFooterMap;
  }
  
  /**
   * Parseing the content.
   * @param content the content
   * @return the parsed data
   */
  public String parser(String content)
  {
    return parseFileHeaderFooter(content);
  }
  
  /**
   * Parses the token inside.
   * @param content the data
   * @return the parsed token
   */
  protected String parseFileHeaderFooter(String content)
  {
    if ((content==null) || (content.length()==0)) return "";
    
    // Used when the map has no newline entry.
    String newLine="\r\n";
    if (tokenMap.get(NEWLINE_KEY)!=null)
    {
      newLine=tokenMap.get(NEWLINE_KEY).toString();
    }
    
    StringParser parser=new StringParser();
    parser.init(content);
    // CR and LF are stop bytes so the line endings can be normalized: each LF becomes the
    // configured newline and each CR is dropped.
    parser.addStopBytes(ByteArray.CR);
    parser.addStopBytes(ByteArray.NL);
    parser.addStopBytes(FILENAME_KEY);
    parser.addStopBytes(AUTHOR_KEY);
    parser.addStopBytes(YEAR_KEY);
    parser.addStopBytes(CREATION_DATE_KEY);
    parser.addStopBytes(LAST_CHANGE_KEY);
    parser.addStopBytes(VERSION_KEY);
    parser.addStopBytes(ID_KEY);
    parser.addStopBytes(LOG_KEY);
    ByteArray data=new ByteArray();
    while (!parser.isEOL())
    {
      data.append(parser.readBytes());
      ByteArray sep=parser.readSeparator();
      if (sep!=null)
      {
        if (sep.toString().equals("\n"))
        {
          data.append(newLine);
        }
        else if (sep.toString().equals("\r"))
        {
          // ignore
        }
        else
        {
          // A token with no entry in the map is removed from the output, not kept as literal text.
          Object token=tokenMap.get(sep);
          if (token!=null)
          {
            data.append(token.toString());
          }
        }
      }
    }
    return data.toString();
  }
}
