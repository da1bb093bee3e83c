/*
 * Writes a web service model repository out as WSDL and XSD files through two formatters that
 * initialize creates from the configuration. initialize has to run before write or clone, because
 * both use those formatters without a null check. write checks the repository, gives each
 * formatter the author, output path and verbosity, then runs the WSDL formatter and the XSD
 * formatter. It adds the file and byte counts of the XSD run to the WSDL result, and that single
 * result is logged and returned. clone gives the copy formatter clones of its own rather than the
 * same instances.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.io.IOException;

import torvatra.io.FileOutputResult;
import torvatra.logger.Logger;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepository;
import torvatra.model.IModelWriter;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.impl.AbstractModelWriter;
import torvatra.model.webservice.IWSModelRepository;
import torvatra.resource.Configuration;
import torvatra.util.ProgressMonitor;

/**
 * This is the wsdl file writer. <br>
 * This will write the wsdl model reference files (wsdl, xsd) a.s.o.
 * 
 */
public class WSDLModelWriter extends AbstractModelWriter
{
    /**
     * The logger.
     */
    private final static Logger log = Logger.getLogger(WSDLModelWriter.class);
    
    /**
     * The xsd writer.
     */
    private XSDFileFormatter xsdFormatter;
    
    /**
     * The wsdl writer.
     */
    private WSDLFileFormatter wsdlFormatter;
    
    // -------------------------------
    // Service methods
    // -------------------------------
    @Override
    public void initialize(Configuration c)
    {
        super.initialize(c);
        xsdFormatter = new XSDFileFormatter(getLogInformation());
        xsdFormatter.setConfig(c);
        wsdlFormatter = new WSDLFileFormatter(getLogInformation());
        wsdlFormatter.setConfig(c);
    }
    
    @Override
    public IModelWriter.IModelWriterResult write(String outputName, IModelRepository rep, IModelFilter filter, ModelGeneratorResult result, ProgressMonitor progressMonitor)
        throws IOException
    {
        // modelInfo only feeds the error message below; with a null repository it stays null and
        // the message ends in "null".
        IModelInformation modelInfo = null;
        if ((rep != null) && (rep.getModelInformation() != null))
        {
            modelInfo = rep.getModelInformation();
        }
        
        // Any repository that is not an IWSModelRepository is rejected here, which makes the casts
        // in the try block below hold.
        if ((rep == null) || (!(rep instanceof IWSModelRepository)))
        {
            throw new IOException("Invalid WSDL model: " + modelInfo);            
        }
        
        // The model's own author takes precedence; the system author is used when the model
        // information or its author is null.
        String author = getSystemAuthor();
        if ((rep.getModelInformation() != null) && (rep.getModelInformation().getAuthor() != null))
        {
            author = rep.getModelInformation().getAuthor();
        }
        xsdFormatter.setAuthor(author);
        xsdFormatter.setOutputPath(outputName);
        // Verbose formatter output is switched on only while debug logging is enabled for this
        // class.
        xsdFormatter.setVerbose(log.isDebugEnabled());

        wsdlFormatter.setAuthor(author);
        wsdlFormatter.setOutputPath(outputName);
        wsdlFormatter.setVerbose(log.isDebugEnabled());
        
        IModelWriter.IModelWriterResult modelWriterResult = new AbstractModelWriter.ModelWriterResult();
        try
        {
            // The WSDL files are written first and then the XSD files. The XSD result is added to
            // the WSDL result, so both are logged and returned.
            modelWriterResult = new AbstractModelWriter.ModelWriterResult(wsdlFormatter.createFiles((IWSModelRepository)rep, progressMonitor));
            FileOutputResult xsdResult = xsdFormatter.createFiles((IWSModelRepository)rep, progressMonitor);
            modelWriterResult.addNumberOfWrittenFiles(xsdResult.getNumberOfWrittenFiles());
            modelWriterResult.addNumberOfWrittenBytes(xsdResult.getNumberOfWrittenBytes());
        }
        catch (IOException e)
        {
            // An IOException from either formatter is wrapped with the output name; if the WSDL
            // step fails, the XSD step never runs.
            throw new IOException("Could not write file " + outputName + "!", e);
        }        

        logModelWriterResult(modelWriterResult);
        
        return modelWriterResult;
    }
    
    @Override
    public ModelType[] getSupportedModelTypes()
    {
        return new ModelType[] {ModelType.WSDL};
    }
    
    @Override
    public WSDLModelWriter clone()
    {
        WSDLModelWriter obj = (WSDLModelWriter)super.clone();
        obj.wsdlFormatter = wsdlFormatter.clone();
        obj.xsdFormatter = xsdFormatter.clone();
        return obj;
    }
    
    /**
     * Returns the logger.
     * 
     * @return  the logger.
     */
    @Override
    protected Logger getLogger()
    {
        return log;
    }
}
