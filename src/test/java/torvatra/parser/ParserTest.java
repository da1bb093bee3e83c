/*
 * Drives the parsers with fixed inputs and checks each piece they return. StringParser ends text
 * at added stop bytes and hands them back as separators. LineParser splits lines by its three
 * flags, KeyValueParser and ParameterParser pair keys with values, and ByteParser reads fixed
 * counts of bytes.
 */
package torvatra.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;

/**
 * Splitting text and command lines with the parsers on the {@link Parser} base.
 */
public class ParserTest
{
  @Test
  public void splitsTextAndCommandLines() throws ParseException
  {
    StringParser parser = new StringParser();
    parser.init("name(a, b)");
    // Each stop byte ends readText before it, and readSeparator then returns that stop.
    parser.addStopBytes("(");
    parser.addStopBytes(",");
    parser.addStopBytes(")");
    assertEquals("name", parser.readText());
    assertEquals("(", parser.readSeparator().toString());
    assertEquals("a", parser.readText());
    assertEquals(",", parser.readSeparator().toString());
    // Skips the blank after the comma, so the next text is "b" and not " b".
    parser.readBlanks();
    assertEquals("b", parser.readText());
    assertEquals(")", parser.readSeparator().toString());
    assertTrue(parser.isEOL());

    // Keys start with "-" and parts are split on blanks; "-useGui" has no value after it, so its
    // value is null.
    List<KeyValueHolder<String, String>> list = new KeyValueParser(" -f my.conf -useGui", "-", " ").parse();
    assertEquals(2, list.size());
    assertEquals("f", list.get(0).getKey());
    assertEquals("my.conf", list.get(0).getValue());
    assertEquals("useGui", list.get(1).getKey());
    assertNull(list.get(1).getValue());

    // A word after a key becomes its value, so "rest" belongs to -v and no rest parameters are
    // left. In the second call in1.java follows the value 8080 and is the only rest parameter.
    ParameterParser parameters = new ParameterParser(new String[] {"-f", "my file.conf", "-v", "rest"});
    assertEquals("my file.conf", parameters.get("-f"));
    assertEquals("rest", parameters.get("-v"));
    assertEquals("[]", parameters.getRestParameters().toString());
    parameters = new ParameterParser(new String[] {"-author", "John Doe", "-v", "-port", "8080", "in1.java"});
    assertEquals("John Doe", parameters.get("-author"));
    assertEquals("[in1.java]", parameters.getRestParameters().toString());
  }

  @Test
  public void multiByteStopIsPushedBackForTheSeparator()
  {
    StringParser parser = new StringParser();
    parser.init("a</b</");
    // A two-byte stop: readText must end at "<" only when "/" follows, and leave both bytes for
    // readSeparator.
    parser.addStopBytes("</");
    assertEquals("a", parser.readText());
    assertEquals("</", parser.readSeparator().toString());
    assertEquals("b", parser.readText());
    assertEquals("</", parser.readSeparator().toString());
    assertTrue(parser.isEOL());
  }

  @Test
  public void lineParserDropsCarriageReturnsBlanksAndEmptyLines()
  {
    LineParser parser = new LineParser(true, true, true);
    // With all three flags true, "a\r" loses its carriage return, the empty line is skipped and "
    // b  " is trimmed.
    parser.init("a\r\n\n  b  \r\n");
    assertEquals("a", parser.readLine().toString());
    assertEquals("b", parser.readLine().toString());
    assertTrue(parser.isEOL());

    parser = new LineParser(false, false, false);
    // With all flags false, the carriage return and the empty line come through, and the last "b"
    // has no line end, so it stays as rest data.
    parser.init("a\r\n\nb");
    assertEquals("a\r", parser.readLine().toString());
    assertEquals("", parser.readLine().toString());
    assertEquals("b", parser.getRestData().toString());
  }

  @Test
  public void keyValueParserRejectsValueWithoutKey()
  {
    try
    {
      // A value before any key fails, and the message names that value.
      new KeyValueParser("value -k", "-", " ").parse();
      fail("a value without key must fail");
    }
    catch (ParseException e)
    {
      assertTrue(e.getMessage().contains("value"));
    }
  }

  @Test
  public void lookAheadSkipsOnlyAllowedBytes()
  {
    StopBytes blanks = new StopBytes();
    blanks.addStopBytes(" ");
    StringParser parser = new StringParser();
    parser.init("  = x");
    // The blanks before "=" may be skipped, so the result says "=" was found and returns the
    // skipped "  ".
    KeyValueHolder<Boolean, ByteArray> result = parser.lookAhead(new ByteArray("="), null, blanks);
    assertTrue(result.getKey());
    assertEquals("  ", result.getValue().toString());

    parser.init("a = x");
    // 'a' is not in the skip set, so the lookahead stops and reports false.
    assertFalse(parser.lookAhead(new ByteArray("="), null, blanks).getKey());
    parser.init("  ; = x");
    // With ";" as the second argument and no skip set, the lookahead reports false for this input.
    assertFalse(parser.lookAhead(new ByteArray("="), new ByteArray(";"), null).getKey());
  }

  @Test
  public void readNextReadsTheLastBytesWithoutError() throws ParseException
  {
    ByteParser parser = new ByteParser();
    // Four bytes read two at a time; the second read takes exactly the last two without a
    // ParseException and leaves the parser at the end.
    parser.init(new ByteArray("0a0b"));
    assertEquals("0a", parser.readNext(2).toString());
    assertEquals("0b", parser.readNext(2).toString());
    assertTrue(parser.isEOL());
  }
}
