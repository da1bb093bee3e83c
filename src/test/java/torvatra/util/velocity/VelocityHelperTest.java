/*
 * Renders a template written to a temporary folder through VelocityHelper. The steps are the
 * default config with the file loader path set to that folder, an engine built from it, and a
 * context filled with a direct value, a Properties entry and a map entry. The expected output
 * checks the variable, a range loop, the property and a method call on the created list.
 */
package torvatra.util.velocity;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Renders a template with the {@link VelocityHelper}.
 */
public class VelocityHelperTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Renders a template from the loader path with values, properties and a helper class of the context.
     * @throws Exception in case of an error
     */
    @Test
    public void testRender() throws Exception
    {
        File template = new File(folder.getRoot(), "test.vm");
        // The range [1..3] renders as 123 with no separators, and ${prop} has to come from the
        // Properties added to the context.
        Files.write(template.toPath(), "Hello $name: #foreach($i in [1..3])$i#end ${prop} $list.size()".getBytes(StandardCharsets.UTF_8));

        Properties prop = VelocityHelper.getInstance().getVelocityDefaultConfig();
        // Pointing the file loader at the folder makes "test.vm" resolve to the file just written.
        prop.setProperty("file.resource.loader.path", folder.getRoot().getPath());
        VelocityEngine engine = VelocityHelper.getInstance().getVelocityEngine(prop);

        VelocityContext context = new VelocityContext();
        context.put("name", "Wörld");
        Properties values = new Properties();
        values.setProperty("prop", "value");
        VelocityHelper.getInstance().addContext(context, values);
        // The map value is a class name; $list.size() rendering 0 shows that an empty ArrayList
        // was placed under "list".
        VelocityHelper.getInstance().addContext(context, Collections.singletonMap("list", "java.util.ArrayList"));

        assertEquals("Hello Wörld: 123 value 0", VelocityHelper.getInstance().render(engine, context, "test.vm"));
    }
}
