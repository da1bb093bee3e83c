package torvatra.security.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.util.application.GenericApplicationStarter;

/**
 * Runs Htpasswd through the {@link GenericApplicationStarter}.
 */
public class HtpasswdTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Writes user:crypted lines, lists the file again and verifies the passwords.
   * @throws Exception in case of an error
   */
  @Test
  public void testWriteListAndVerify() throws Exception
  {
    File file = new File(folder.getRoot(), "htpasswd");
    // Without trailing user:password arguments, the same start arguments list the file to
    // System.out instead of writing to it.
    String[] start = { "-type", Htpasswd.class.getName(), "-torvatraConfig", "bin/genericapplicaion-torvatra.properties", "-f", file.getPath() };

    GenericApplicationStarter.main(concat(start, "user1:pw1", "user2:pw2"));

    List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    assertEquals(2, lines.size());
    assertTrue(lines.get(0).startsWith("user1:"));
    String crypted = lines.get(0).substring("user1:".length());
    // The crypted part must be exactly 13 characters. Checking it against another password must
    // fail, so it is really compared.
    assertEquals(13, crypted.length());
    assertTrue(Htpasswd.verifyPassword("pw1", crypted));
    assertFalse(Htpasswd.verifyPassword("pw2", crypted));
    assertTrue(Htpasswd.verifyPassword("pw2", lines.get(1).substring("user2:".length())));

    // Listing prints to System.out, so the output is captured here. The original stream is put
    // back in finally, even when main throws.
    PrintStream originalOut = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try
    {
      GenericApplicationStarter.main(start);
    }
    finally
    {
      System.setOut(originalOut);
    }
    // The message shows the whole captured output when the line is not there.
    assertTrue(out.toString(), out.toString().contains(lines.get(1)));
  }

  private static String[] concat(String[] start, String... rest)
  {
    String[] result = new String[start.length + rest.length];
    System.arraycopy(start, 0, result, 0, start.length);
    System.arraycopy(rest, 0, result, start.length, rest.length);
    return result;
  }
}
