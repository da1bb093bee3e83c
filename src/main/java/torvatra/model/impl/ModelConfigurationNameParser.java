/*
 * Splits a configured entry of the form CLASSNAME [NAME] (Parameter ...) into a class name, an
 * optional name and a parameter list, using StringParser with the four bracket characters as stop
 * bytes. The text before the first bracket becomes the class name; after that, each separator
 * decides whether readName or readParameters consumes the following text. parse stores a fresh
 * StringParser in a field that both helpers read, so one instance must not run two parses at the
 * same time.
 */
package torvatra.model.impl;

import java.util.ArrayList;
import java.util.List;

import torvatra.parser.StringParser;
import torvatra.util.ByteArray;

/**
 * This class parses a configured class name. Follows the syntax CLASSNAME [NAME] (Parameter [Parameter]...)
 */
public class ModelConfigurationNameParser
{
  // ----------------------------------------------
  
  private static final ByteArray RIGTH_SQUARE_BRACKET = new ByteArray("]");
  /**
   * These bytes are registered as stop bytes, and they are compared with each separator that the
   * parser returns.
   */
  private static final ByteArray LEFT_SQUARE_BRACKET = new ByteArray("[");
  private static final ByteArray RIGHT_ROUND_BRACKET = new ByteArray(")");
  private static final ByteArray LEFT_ROUND_BRACKET = new ByteArray("(");
  
  // ----------------------------------------------
  
  /** The parser. */
  private StringParser parser;
  
  // ----------------------------------------------
  
  public ModelConfigurationNameParserResult parse(String className)
  {
    // A new parser for each call keeps position state from an earlier parse from carrying over.
    parser = new StringParser();
    parser.init(className);
    parser.addStopBytes(LEFT_ROUND_BRACKET);
    parser.addStopBytes(RIGHT_ROUND_BRACKET);
    parser.addStopBytes(LEFT_SQUARE_BRACKET);
    parser.addStopBytes(RIGTH_SQUARE_BRACKET);
    
    ModelConfigurationNameParserResult result = new ModelConfigurationNameParserResult();
    
    // get the class name
    ByteArray data = parser.readBytes();
    String parsedClassName = data.toString();
    result.setClassName(parsedClassName.trim());

    // get parameters
    while(!parser.isEOL())
    {
      // An opening square bracket starts the name, an opening round bracket starts the parameters,
      // and any other separator, such as a closing bracket, is passed over while the loop
      // continues until the end of the text.
      ByteArray sep = parser.readSeparator();
      parser.readBlanks();
      if (LEFT_SQUARE_BRACKET.equals(sep))
      {
        // get name
        result.setName(readName());
      }
      
      parser.readBlanks();
      if (LEFT_ROUND_BRACKET.equals(sep))
      {
        result.setParameters(readParameters());
      }
    }
    
    return result;
  }
  
  /**
   * Joins the trimmed pieces up to the closing square bracket or the end of the text, without
   * inserting blanks between them.
   */
  private String readName()
  {
    StringBuilder name = new StringBuilder();
    ByteArray data = parser.readBytes();
    name.append(data.toString().trim());
    
    ByteArray sep = parser.readSeparator();
    
    while (!parser.isEOL() && !RIGTH_SQUARE_BRACKET.equals(sep))
    {
      data = parser.readBytes();
      name.append(data.toString().trim());
      sep = parser.readSeparator();
    }
    
    return name.toString().trim();
  }
  
  /**
   * Each trimmed piece up to the closing round bracket or the end of the text becomes its own
   * entry, so the list always holds at least one element.
   */
  private List<String> readParameters()
  {
    List<String> result = new ArrayList<String>();
    ByteArray data = parser.readBytes();
    result.add(data.toString().trim());
    
    ByteArray sep = parser.readSeparator();
    
    while (!parser.isEOL() && !RIGHT_ROUND_BRACKET.equals(sep))
    {
      data = parser.readBytes();
      result.add(data.toString().trim());
      sep = parser.readSeparator();
    }
    
    return result;
  }

  // -----------------------------------------------------------
  
  public class ModelConfigurationNameParserResult
  {
    /**
     * Name and parameters stay null when the spec has no [NAME] or (Parameter) part, and callers
     * check for that.
     */
    private String className = null;
    private String name = null;
    private List<String> parameters = null;

    /**
     * The constructor.
     * 
     */
    ModelConfigurationNameParserResult()
    {
      super();
    }

    public String getClassName()
    {
      return className;
    }

    public void setClassName(String className)
    {
      this.className = className;
    }

    public List<String> getParameters()
    {
      return parameters;
    }

    public void setParameters(List<String> parameters)
    {
      this.parameters = parameters;
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }
  }
}
