package torvatra.model.oo.impl.transformation.plugin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import torvatra.model.IMetaDataReferences;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.resource.Configuration;

/**
 * Tests the rules of {@link OOPluginHelper}: annotation imports and package mapping.
 */
public class OOPluginHelperTest
{
  /**
   * Fully qualified annotations are shortened and become imports; simple ones stay.
   */
  @Test
  public void testAnnotationImports()
  {
    List<String> imports = new ArrayList<String>();
    // Only the qualified annotation adds an import and is shortened to its simple name; the simple
    // one stays as it is but is still returned, which gives two references.
    IMetaDataReferences refs = OOPluginHelper.getInstance().getAnnotations(null, "@javax.persistence.Entity @Table(name=\"T\")", imports);
    assertEquals(Arrays.asList("javax.persistence.Entity"), imports);
    assertEquals("Entity", refs.getMetaDataReferences().get(0).getName());
    assertEquals(2, refs.getMetaDataReferences().size());
  }

  /**
   * The first mapping whose package starts the given one replaces that part; others stay.
   */
  @Test
  public void testPackageMapping()
  {
    Properties p = new Properties();
    // Two mappings separated by ';'; only the second has a '=>' and maps a/b to x/y, written with
    // slashes for dots.
    p.setProperty(OOPluginHelper.MAPPINGS, "data,dto;a/b=>x/y");
    PluginConfiguration config = new PluginConfiguration(null, "test", null, null, null, new Configuration(p), null);
    assertEquals("x.y.c", OOPluginHelper.getInstance().prepareBasePackage("a.b.c", config));
    // "a.bc" only shares the text "a.b", not the package a.b, so no mapping applies.
    assertEquals("a.bc", OOPluginHelper.getInstance().prepareBasePackage("a.bc", config));
  }
}
