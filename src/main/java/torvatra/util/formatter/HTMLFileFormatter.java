package torvatra.util.formatter;

import java.util.Date;

/**
 * HTML file formatter.
 */
public class HTMLFileFormatter extends XMLFormatter
{
  /**
   * Appendes a link to this file.
   * @param url the link
   * @param title the title
   * @param addDate shows when it was added
   * @param lastVisit when it was last visited
   * @param lastModified when it was modified
   */
  public void appendLink(String url, String title, Date addDate, Date lastVisit, Date lastModified)
  {
                this.addContent(createHTMLLink(url, title, addDate, lastVisit, lastModified));
  }
  
  /**
   * Creates a link for this file.
   * @param url the link
   * @param title the title
   * @param addDate shows when it was added
   * @param lastVisit when it was last visited
   * @param lastModified when it was modified
   * @return the link
   */
  public String createHTMLLink(String url, String title, Date addDate, Date lastVisit, Date lastModified)
  {
    StringBuffer buffer=new StringBuffer();
    // The url is escaped, so a quote inside it stays within the HREF attribute.
    buffer.append("<A HREF=\""+escape(url, true)+"\" ");
    // Each date attribute is written only when its date is given; a null date leaves the attribute
    // out instead of writing 0.
    if (addDate!=null)
      {
        buffer.append("ADD_DATE=\""+convertTimestamp(addDate)+"\" ");
      }
    if (lastVisit!=null)
      {
        buffer.append("LAST_VISIT=\""+convertTimestamp(lastVisit)+"\" ");
      }
    if (lastModified!=null)
      {
        buffer.append("LAST_MODIFIED=\""+convertTimestamp(lastModified)+"\" ");
      }
    // The title is escaped, so markup inside it is shown as plain link text.
    buffer.append(">"+escape(title, false));
    buffer.append("</A>");
    
    return buffer.toString();
  }

  /**
   * Converts a date to a normal timestamp.
   * 
   * @param d the date
   * 
   * @return the timestamp
   */
  protected long convertTimestamp(Date d)
  {
     if (d==null)
     {
       return 0;
     }
     
     // Seconds since the epoch, truncated; for example 1500 ms gives 1 and 999 ms gives 0.
     return d.getTime()/1000;
  }
}
