package torvatra.util.application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Base class of a program with a console: after the parameters are applied it shows a prompt,
 * reads a line from the standard input and hands it to {@link #handleConsoleCommand(String)},
 * until that returns true or the input ends.
 */
public abstract class AbstractConsoleApplication extends AbstractApplication
{
  /** True once the console has ended, so it is not entered twice. */
  private boolean consoleEnded;

  /**
   * Constructor.
   */
  protected AbstractConsoleApplication()
  {
    super();
    consoleEnded = false;
  }

  /**
   * Runs the console loop until a command ends it or the input ends. Returns at once if the
   * console has already ended.
   *
   * @throws IOException if the input could not be read
   */
  protected void startConsole() throws IOException
  {
    // Without this guard a second call would read the standard input again.
    if (consoleEnded)
    {
      return;
    }
    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    boolean exit = false;
    while (!exit)
    {
      echoPrompt();
      // This blocks until a line arrives. A null (end of input, e.g. a closed pipe) ends the loop
      // like an exit command.
      String line = reader.readLine();
      if (line == null)
      {
        exit = true;
      }
      else
      {
        exit = handleConsoleCommand(line);
      }
    }
    // This is reached only when the loop ends normally. If readLine() throws, the console may be
    // entered again.
    consoleEnded = true;
  }

  /**
   * Shows the prompt.
   */
  protected void echoPrompt()
  {
    logToConsole(getClass().getSimpleName() + "> ", false);
  }

  /**
   * Handles a command entered on the console.
   *
   * @param command the command
   * @return true to end the console
   */
  protected abstract boolean handleConsoleCommand(String command);

  /**
   * Reports an invalid command on the console.
   *
   * @param command the command
   */
  protected void echoInvalidCommand(String command)
  {
    logToConsole("Invalid command: " + command, true);
  }
}
