package torvatra.logger.layout;

import torvatra.logger.LogConfig;
import torvatra.logger.LogMessage;

/**
 * A layout turns log messages into the text written to the log.
 */
public interface Layout
{
  /**
   * Takes the settings of the given log configuration.
   *
   * @param config the log configuration
   */
  void configurationChange(LogConfig config);

  /**
   * Returns the text written at the start of a log document.
   *
   * @param name the name of the document
   * @return the text or null if there is none
   */
  String startDocument(String name);

  /**
   * Returns the text written at the end of a log document.
   *
   * @param name the name of the document
   * @return the text or null if there is none
   */
  String endDocument(String name);

  /**
   * Expands the message arguments into the message format.
   *
   * @param messageFormat the message format
   * @param messageArguments the message arguments, can be null
   * @return the message
   */
  StringBuilder prepareMessage(String messageFormat, Object[] messageArguments);

  /**
   * Formats the given log message.
   *
   * @param message the log message
   * @return the formatted text, without a line separator at the end
   */
  String format(LogMessage message);
}
