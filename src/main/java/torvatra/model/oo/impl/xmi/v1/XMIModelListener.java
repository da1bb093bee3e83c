/*
 * Hooks this version's type mapping into the XMI model listener and fills in method signatures
 * from parameterType elements. Each new document gets a fresh DeclarationTypeMapping, so
 * references, placeholders and the type stack do not carry over between documents. A parameterType
 * element updates the method seen last: its type path is converted, then set on the newest
 * parameter or as the return type, depending on whether an in parameter is being read.
 */
package torvatra.model.oo.impl.xmi.v1;

import java.util.Date;
import java.util.List;
import java.util.Map;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelConfiguration;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.resource.Configuration;
import torvatra.xml.AbstractSAXDefaultHandler;

public class XMIModelListener extends torvatra.model.oo.impl.xmi.XMIModelListener
{
    private static final Logger log = Logger.getLogger(XMIModelListener.class);

    public XMIModelListener(LogInformation logInfo, IModelConfiguration modelConfiguration,
        IWritableOOModelRepository modelRepository, Date timestamp, Configuration config, ModelGeneratorResult result)
    {
        super(logInfo, modelConfiguration, modelRepository, timestamp, config, result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startDocument()
    {
        declarationTypeMapping = new DeclarationTypeMapping(logInfo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visitParameterType(String uri, String nodeName, Map<String, String> attributeMap,
        AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String referentType = attributeMap.get("referentType");
        String dataType = attributeMap.get("referentPath");

        // Elements without a referentPath, or seen before any method, are ignored.
        if ((dataType != null) && (lastMethod != null))
        {
            // <parameterType referentType="Member" referentPath="Standard
            // Profile::UML2 Metamodel::Classes::Kernel::Class::Attribute::data
            // type" id="206:9" xmi:type="uml:Reference" xmi:id="void"/>
            String type = DeclarationTypeMapping.parseXMIDataType(dataType);
            // An empty or void type means a void return for a return entry; for an in parameter it
            // is only logged and the parameter keeps its type.
            if ((type == null) || (type.trim().length() == 0) || "void".equalsIgnoreCase(type)
                || "java.lang.Void".equalsIgnoreCase(type))
            {
                if (!lastParameterTypeIn)
                {
                    lastMethod.setReturnType(DeclarationTypeImpl.VOID);
                }
                else
                {
                    log.debug(logInfo, "Unresolved parameter type: " + dataType);
                }
            }
            else
            {
                if (lastParameterTypeIn)
                {
                    List<IParameter> list = lastMethod.getParameters();
                    if (list == null)
                    {
                        log.warn(logInfo, "Invalid method parameter list: " + lastMethod.getName());
                    }
                    else
                    {
                        // The element refers to the parameter added last, so the type is set on
                        // the final list entry.
                        IParameter p = list.get(list.size() - 1);
                        // createDeclarationType converts again, but a dotted name without ::
                        // converts to null and is parsed as it stands.
                        p.setType(declarationTypeMapping.createDeclarationType(type, referentType, false));

                        log.debug(logInfo, "Update parameter type: " + type);
                    }
                }
                else
                {
                    lastMethod.setReturnType(declarationTypeMapping.createDeclarationType(type, referentType, false));
                    log.debug(logInfo, "Update return " + type);
                }
            }
        }
    }

}
