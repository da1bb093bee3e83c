package torvatra.model.oo.impl.magicdraw;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.model.oo.JavaSourceAssert;
import torvatra.model.oo.impl.java.JavaModelWriter;

/**
 * Reads a MagicDraw archive (.mdzip with a ".model" XMI entry) through the model generator start
 * and writes it with the Java writer; the written files compile.
 */
public class MagicdrawModelReaderTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The model entry of the archive is read like an XMI file.
   */
  @Test
  public void testMdzipToJava() throws Exception
  {
    File input = new File(folder.getRoot(), "shop.mdzip");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(input));
      InputStream in = getClass().getResourceAsStream("/torvatra/model/oo/impl/xmi/shop.xmi"))
    {
      // The entry name ends in ".model", which marks it as the model entry, so the XMI resource is
      // stored unchanged.
      zip.putNextEntry(new ZipEntry("com.nomagic.magicdraw.uml_model.model"));
      in.transferTo(zip);
      zip.closeEntry();
      // An extra entry besides the model; the read only succeeds if the reader passes over it.
      zip.putNextEntry(new ZipEntry("diagram.png"));
      zip.write(new byte[] { 1, 2, 3 });
      zip.closeEntry();
    }
    // The bracketed extension selects the reader, so the archive must end in .mdzip to reach the
    // MagicDraw reader.
    File out = JavaSourceAssert.generateAndCompile(folder.getRoot(), "model.modelReader.1=" + MagicdrawModelReader.class.getName()
      + " [mdzip]\nmodel.modelWriter.1=" + JavaModelWriter.class.getName() + " [java]\n", input);
    String order = JavaSourceAssert.read(out, "shop/Order.java");
    assertTrue(order, order.contains("private shop.Customer customer;"));
  }
}
