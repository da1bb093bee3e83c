package torvatra.util.formatter;

import torvatra.parser.ParseException;
import torvatra.parser.StringParser;
import torvatra.util.ByteArray;

/**
 * Dumps binary data.
 */
public class HexFormatter extends AbstractDumpFormatter
{

  /** Define the Hex sign. */   
  private static final char[] HEX=new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
  
  /**
   * Converts a bytearray into a dump.
   * 
   * @param buffer the data 
   * 
   * @return the dump
   */
  public ByteArray hexDump(ByteArray buffer)
  {
    // Sixteen bytes per row, with the hex part and the printable part separated; non-printable
    // bytes show as '.'.
    return dump(buffer, 16, true, " : ", true, true, "|", '.', true);
  }
  
  /**
   * Converts a string into a dump.
   * 
   * @param buffer the data 
   * 
   * @return the dump
   */
  public ByteArray hexDump(String buffer)
  {
    return hexDump(new ByteArray(buffer));
  }
  
  /**
   * Converts a stringbuffer into a dump.
   * 
   * @param buffer the data 
   * 
   * @return the dump
   */
  public ByteArray hexDump(StringBuffer buffer)
  {
    return hexDump(new ByteArray(buffer.toString()));
  }
  
  /**
   * Convertes a byte array to a hex string.
   * @param data the data
   * @return a hex string
   */
  public static String toHex(byte[] data)
  {
    return toHex(data, false);
  }
  
  /**
   * Converts a long into a hex string.
   *  
   * @param identifier the data
   * 
   * @return the hex string
   */
  public static String toHex(long identifier)
  {
    long  value          =identifier;
    char[] hexs =new char[] {'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
    for (int i=0; i<16; i++)
    {
      // Takes the lowest nibble; after 16 shifts all 64 bits are used, so the result is always
      // exactly 16 digits, e.g. 255 gives "00000000000000FF".
      int c=(int)(value&0x0F);
      hexs[16-i-1]=HEX[c];
      // Arithmetic shift, so a negative value keeps its sign bits; -1 gives sixteen 'F's.
      value=value>>4;
    }
    
    return new String(hexs);
  }

  /**
   * Convertes a byte array to a hex string.
   * 
   * @param data the data
   * @param withHexHeader use a 0x as header
   * 
   * @return a hex string
   */
  public static String toHex(byte[] data, boolean withHexHeader)
  {
    if (data==null)
    {
      return "";
    }
    
    StringBuffer hexNumber = new StringBuffer(data.length*2);

    for (int i=0; i<data.length; i++)
    {
      // Masking with 0xFF turns a signed byte into 0..255, so -1 becomes "ff" and not "-1".
      String value=Long.toString(data[i]&0xFF, 16);
      if (withHexHeader == true)
      {
        value="0x"+value.toUpperCase();
        if ((data[i]&0xFF)<16)
        {
          // Pads one-digit values, e.g. 0x5 becomes 0x05, so every byte has two hex digits.
          value="0x0"+value.substring(2);
        }
        // With the header, bytes are separated by a single space, e.g. "0x0A 0xFF"; without it
        // they are joined, e.g. "0AFF".
        if (hexNumber.length() > 0)
        {
          value = " " +value;
        }
      }
      else
      {
        if (value.length() == 1)
        {
          value = "0" +value;
        }
        value=value.toUpperCase();
      }
      hexNumber.append(value);
    }
    
    return hexNumber.toString();
  }
  
  /**
   * Convertes a hex string into a byte array.
   * 
   * @param hexData the data as hex string
   * 
   * @return a byte array
   */
  public static byte[] toByte(String hexData)
  {
    if (hexData == null)
    {
      return null;
    }
    
    ByteArray data=new ByteArray();
    StringParser parser = new StringParser();
    parser.init(new ByteArray(hexData.trim()));
    
    int readCount=2;
    try
    {
      while (!parser.isEOL())
      {
        parser.readBlanks();
        
        // A token with a 0x prefix takes four characters; a plain token takes two, so plain input
        // must pad each byte to two digits.
        if (parser.getRestData().startsWith(new ByteArray("0x")))
        {
          readCount=4; // with 0x 
        }
        else
        {
          readCount=2; 
        }
        
        ByteArray d=parser.readNext(readCount);
        if ((d != null) && (d.length() > 0))
        {
          String hex=d.toString();
          if (readCount < 4)
          {
            // The prefix is added so that Long.decode reads the two digits as hex and not as
            // decimal.
            hex = "0x" +hex.trim();
          }
          data.append(convert(hex));
        }
      }
    }
    catch (ParseException pe)
    {
      // ignore
    }
    
    return data.toBytes();
  }
  
  /**
   * Converts a string into a byte.
   * 
   * @param hex the data
   * 
   * @return the byte
   */
  private static byte convert(String hex)
  {
    // byteValue keeps only the low 8 bits, so 0xFF gives -1.
    return Long.decode(hex.trim()).byteValue();  
  }
}
