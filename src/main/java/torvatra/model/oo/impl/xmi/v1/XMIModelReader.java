/*
 * Supplies the SAX handler that reads XMI into the model repository, wired to this version's
 * listener.
 */
package torvatra.model.oo.impl.xmi.v1;

import java.util.Date;

import torvatra.model.ModelGeneratorResult;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.impl.xmi.XMISaxDefaultHandler;

import org.xml.sax.helpers.DefaultHandler;

public class XMIModelReader extends torvatra.model.oo.impl.xmi.XMIModelReader
{
    /**
     * {@inheritDoc}
     */
    @Override
    protected DefaultHandler getDefaultHandler(IWritableOOModelRepository modelRepository, Date timestamp,
        ModelGeneratorResult result)
    {
        // Built on the first call and reused afterwards; the arguments of later calls are ignored.
        if (defaultHandler == null)
        {
            defaultHandler =
                new XMISaxDefaultHandler(this, new XMIModelListener(getLogInformation(), getModelConfiguration(),
                    modelRepository, timestamp, getConfig(), result), modelRepository, result);
        }

        return defaultHandler;
    }
}
