package torvatra.util.generator.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.ICommentLine;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.CommentLineImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExceptionImpl;
import torvatra.model.oo.impl.base.MethodImpl;
import torvatra.model.oo.impl.base.ParameterImpl;
import torvatra.parser.ParseException;
import torvatra.parser.language.oo.java.DeclarationTypeParser;
import torvatra.parser.language.oo.java.JavadocDeclarationTypeParser;
import torvatra.util.KeyValueHolder;
import torvatra.util.StringHelper;
import torvatra.util.generator.GeneratorConfig;

/**
 * Javadoc specific utility classes
 * 
 */
public class JavadocGeneratorTagUtil
{
    /** The logger */
    private static Logger log = Logger.getLogger(JavadocGeneratorTagUtil.class);

    private JavadocGeneratorTagUtil()
    {
        // nothing to do here
    }
 
    /**
     * Creates a Javadoc see comment. <br>
     * 
     * @param fullQualifiedName full qualified name.
     * @param m the method to reference
     * @return javadoc see string.
     */
    public static String createSeeComment(String fullQualifiedName, IMethod m)
    {
        StringBuffer javadocSee;
        javadocSee = new StringBuffer();
        // Produces text such as "pkg.Cls#run(int,String)". Parameters with a null type are left
        // out, and because the separator count only rises for typed parameters, no stray comma
        // appears.
        javadocSee.append(fullQualifiedName + "#" + m.getName() + "(");
        if (m.getParameters() != null)
        {
            int size = 0;
            for (IParameter p : m.getParameters())
            {
                if (size > 0)
                {
                    javadocSee.append(",");
                }
                if (p.getType() != null)
                {
                    javadocSee.append(p.getType().getType());
                    size++;
                }
            }
        }
        javadocSee.append(")");
        return javadocSee.toString();
    }

    /**
     * Creates a link to the target class. This is used for in javadoc links.
     * 
     * @param packageName package name
     * @param classToTestName the class to test
     * @return javadoc link
     */
    public static String createJavadocLink(String packageName, String classToTestName)
    {
        String javadocLink = "{" + "@link ";
        // When there is no dot, index is -1 and no package prefix is added, only the class name
        // with a capital first letter. Otherwise, everything up to and including the last dot of
        // packageName is kept.
        int index = packageName.lastIndexOf('.');
        javadocLink += packageName.substring(0, index + 1);
        javadocLink += StringHelper.changeFirstLetterToUpperCase(classToTestName);
        return javadocLink + "}";
    }

    /**
     * Checks if the comment contains <code>@generator.ignore</code> in it. <code>additionalJavadocKey</code> is an optional key which will also be checked as "<code>@generator.&lt;additionalJavadocKey&gt;.ignore</code>". <br>
     * 
     * @param logInfo
     *            object to trace log messages.
     * @param name
     *            the name of the entity to check
     * @param comment
     *            the javadoc comment to check
     * @param additionalJavadocKey
     *            additional search key or <code>null</code> if not used.
     * @return <code>true</code> if the comment contains <code>@generator.ignore</code> tag, else <code>false</code>.
     */
    public static boolean checkIgnoreTag(LogInformation logInfo, String name, IComment comment, String additionalJavadocKey)
    {
        if (comment == null)
        {
            return false;
        }

        // The plain tag is checked first. The keyed variant is looked up only if the plain tag is
        // absent.
        boolean ignore = comment.contains("@generator.ignore");
        if (ignore == false)
        {
            String searchKey = JavadocGeneratorTagUtil.getSearchKey("@generator.ignore", additionalJavadocKey); 
            ignore = comment.contains(searchKey);
        }
        if (ignore)
        {
            log.info(logInfo, "Ignore '" + name + "'!");
        }
        return ignore;
    }

    // ----------------------------------------------------------------
    
    /**
     * Modifies the method's parameters if there is something to change. <br>
     * 
     * @param logInfo object to trace log messages.
     * @param config the current configuration
     * @param imports the current import list
     * @param additionalJavadocKey additional search key or <code>null</code> if not used.
     * @param m the method to modify the parameters.
     * @return the modified method.
     */
    public static IMethod modifyMethodParameters(LogInformation logInfo, GeneratorConfig config, IImportList imports, String additionalJavadocKey, IMethod m)
    {
        // check if we need to do some work here
        if (log.isDebugEnabled()) 
        {
            log.debug(logInfo, "Check method update for key " + additionalJavadocKey + ": " + m.getComment());
        }

        IMethod method = m;
        
        // if necessary, remove parameters
        method = JavadocGeneratorTagUtil.prepareIgnoreParameterTag(logInfo, config, method, additionalJavadocKey);

        // if necessary, add parameters for precondition
        method = JavadocGeneratorTagUtil.preparePreConditionTag(logInfo, config, method, imports, additionalJavadocKey);
        
        // if necessary, change return type
        method = JavadocGeneratorTagUtil.prepareReturnTag(logInfo, method, additionalJavadocKey);

        // if necessary, modify the exceptions in the method
        method = JavadocGeneratorTagUtil.prepareExceptions(logInfo, config, method, additionalJavadocKey);
        
        // if necessary, change exceptions
        method = JavadocGeneratorTagUtil.prepareExceptionTag(logInfo, method, additionalJavadocKey);
        
        return method;
    }

    /**
     * If and only if there is something to change (<code>@generator.precondition</code> tag) then a new {@link IParameter} is added to the method. The comment must contain the <strong>type</strong> and the <strong>description</strong> of the new parameter.<br>
     * Example:
     * 
     * <pre>
     *  &#064;generator.precondition Output where this connection sends the message data to.
     * </pre>
     * 
     * If no name is given, the parameter name is derived from the type with a lower case first letter.<br>
     * 
     * If you want to define the name of the parameter, then you add it within <code>()</code> in the beginning of the comment. Example: 
     * 
     * <pre>
     *   &#064;generator.precondition Output (monitor) where this connection sends the message data to.
     * </pre>
     * 
     * This results in the parameter <code>monitor</code> of type <code>Output</code>.<br>
     * 
     * To permit more than one precondition tag within the method comment, you can use the unique key <code>additionalJavadocKey</code>. So you can use <code>@generator.&lt;additionalJavadocKey&gt;.precondition</code> as another precondition tag. 
     * 
     * The resulting parameter is automatically the first parameter of the method. This can be configured by the property <code>javaGenerator.addPreConditionParameterFirst</code> to <code>false</code> and then will be added last in the parameter list. The default is <code>true</code>. A <code>null</code> configuration is also interpreted as <code>true</code>. <br>
     * 
     * @param logInfo object to trace log messages.
     * @param config the generator configuration.
     * @param method the method to process
     * @param imports the current import list
     * @param additionalJavadocKey additional search key or <code>null</code> if not used.
     * @return the method with the additional parameter.
     */
    public static IMethod preparePreConditionTag(LogInformation logInfo, GeneratorConfig config, IMethod method, IImportList imports, String additionalJavadocKey)
    {
        if (method == null)
        {
            return method;
        }
        
        // check the comment
        IComment comment = method.getComment();
        if (comment == null)
        {
            return method;
        }
            
        String searchKey = getSearchKey("@generator.precondition", additionalJavadocKey);
        if (comment.contains("@generator.precondition") == false && comment.contains(searchKey) == false)
        {
            return method;
        }
        
        List<ICommentLine> comments = comment.getComments();
        if (comments == null)
        {
            return method;
        }
        
        if (log.isDebugEnabled()) 
        {
            log.debug(logInfo, "Prepare precondition parameter for method " + method.getName() + " (" + additionalJavadocKey + ")");
        }
        log.increaseHierarchyLevel(logInfo);
        
        // lookup tag entry and collect comment
        String parameterComment = null;
        List<KeyValueHolder<IParameter, String>> preConditionParameters = new ArrayList<KeyValueHolder<IParameter, String>>();
        // Each comment line is read as a tag/description pair; a line without tag matches no key.
        for (Iterator it = comments.iterator(); it.hasNext();)
        {
            ICommentLine holder = (ICommentLine)it.next();
            String key = String.valueOf(holder.getTag());
            if (key.equals("@generator.precondition") || key.equals(searchKey))
            {
                parameterComment = holder.getDescription();
                // When the parse fails, the key is null. addPreConditionParameter then logs a
                // warning and returns null, and that tag is skipped.
                KeyValueHolder t = parseTypeAndComment(logInfo, parameterComment);
                String typeComment = (String)t.getValue();
                if (typeComment == null)
                {
                    typeComment = "";
                }
                KeyValueHolder<IParameter, String> preConditionParameter = addPreConditionParameter(logInfo, method, imports, (IDeclarationType)t.getKey(), typeComment);
                if (preConditionParameter != null)
                {
                    // Each new entry is inserted at index 0, so the list ends up in reverse tag
                    // order. After the loop below adds each one as the first parameter, the
                    // parameters come out in the original tag order.
                    preConditionParameters.add(0, preConditionParameter);
                }
            }
        }
        
        
        // add parameter to method and comment
        for (Iterator<KeyValueHolder<IParameter, String>> it = preConditionParameters.iterator(); it.hasNext();)
        {
            KeyValueHolder<IParameter, String> preConditionParameter = it.next();
            IParameter parameter = preConditionParameter.getKey();
            ICommentLine javadocEntry = new CommentLineImpl(null, "@param", preConditionParameter.getValue(), null);

            // The parameter goes last only when a configuration is present and the property is
            // explicitly false. A null config, or a missing property, defaults to first.
            if (config != null && !config.getPropertyAsBoolean("javaGenerator.addPreConditionParameterFirst", "true"))
            {
                method.addParameter(parameter);
                comments.add(javadocEntry);
            }
            else
            {
                // we always add the pre-condition as the first parameter
                method.addFirstParameter(parameter);
                
                // Index 1 keeps the first comment line, normally the description, ahead of the new
                // @param. With one line or none, the entry goes to the front instead.
                if (comments.size() > 1)
                {
                    comments.add(1, javadocEntry);
                }
                else
                {
                    comments.add(0, javadocEntry);
                }
            }
        }
        
        // lookup comment entry and remove it from the comment
        comment.remove("@generator.precondition");
        comment.remove(searchKey);
        
        log.decreaseHierarchyLevel(logInfo);
        return method;
    }
    
    
    /**
     * If there is something to change (<code>@generator.ignoreParameter</code> tag) this method removes the parameter with the name &lt;ParameterNameWhichShouldBeRemoved&gt; from the parameter lists<br>
     * Example:
     * 
     * <pre>
     * &#064;generator.ignoreParameter ParameterNameWhichShouldBeRemoved
     * </pre>
     * 
     * To permit more than one ignore parameter tag within the method comment, you can use the unique key <code>additionalJavadocKey</code>. So you can use <code>@generator.&lt;additionalJavadocKey&gt;.ignoreParameter</code> as another ignore parameter tag. 
     * 
     * The matching <code>@param</code> comments are removed as well.
     * 
     * @param logInfo object to trace log messages.
     * @param config the generator configuration.
     * @param method the method to process
     * @param additionalJavadocKey additional search key or <code>null</code> if not used.
     * @return the method without the ignored parameters.
     */
    public static IMethod prepareIgnoreParameterTag(LogInformation logInfo, GeneratorConfig config, IMethod method, String additionalJavadocKey)
    {
        if (method == null)
        {
            return method;
        }
        
        // check the comment
        IComment comment = method.getComment();
        if (comment == null)
        {
            return method;
        }
        
        String searchKey = getSearchKey("@generator.ignoreParameter", additionalJavadocKey);
        if (comment.contains("@generator.ignoreParameter") == false && comment.contains(searchKey) == false)
        {
            return method;
        }
        
        List comments = comment.getComments();
        if (comments == null)
        {
            return method;
        }
        
        if (log.isDebugEnabled()) 
        {
            log.debug(logInfo, "Prepare ignore parameter for method " + method.getName());
        }
        log.increaseHierarchyLevel(logInfo);
        
        // lookup tag entry and collect comment
        String parameterComment = null;
        List<String> removedParameters = new ArrayList<String>();
        for (Iterator it = comments.iterator(); it.hasNext();)
        {
            ICommentLine holder = (ICommentLine)it.next();
            String key = String.valueOf(holder.getTag());
            if (key.equals("@generator.ignoreParameter") || key.equals(searchKey))
            {
                if (log.isDebugEnabled()) 
                {
                    log.debug(logInfo, "Ignore parameter: " + holder.getDescription());
                }
                parameterComment = holder.getDescription();
                // remove parameter 
                method.removeParameter(parameterComment);
                removedParameters.add(parameterComment);
            }
        }
        
        // remove the parameter comment
        for (Iterator it = removedParameters.iterator(); it.hasNext();)
        {
            parameterComment = (String)it.next();
            // An empty tag value would match no @param name, so it is skipped.
            if (parameterComment != null && parameterComment.length() > 0)
            {
                comment.remove("@param", parameterComment);
            }
        }
        
        comment.remove("@generator.ignoreParameter");
        comment.remove(searchKey);
        
        log.decreaseHierarchyLevel(logInfo);
        return method;
    }
    
    /**
     * If and only if there is something to change (<code>@generator.return</code>) then a the return type is changed. The return type is the type name including the optional generic.
     *
     * @param logInfo
     *            object to trace log messages.
     * @param method
     *            the method to process
     * @param additionalJavadocKey
     *            additional search key or <code>null</code> if not used.
     * @return the method with the changed return type.
     */
    public static IMethod prepareReturnTag(LogInformation logInfo, IMethod method, String additionalJavadocKey)
    {
        if (method == null)
        {
            return method;
        }
        // check the comment
        IComment comment = method.getComment();
        if (comment == null)
        {
            return method;
        }
        String searchKey = getSearchKey("@generator.return", additionalJavadocKey);
        if (comment.contains("@generator.return") == false && comment.contains(searchKey) == false)
        {
            return method;
        }

        List comments = comment.getComments();
        if (comments == null)
        {
            return method;
        }
        if (log.isDebugEnabled())
        {
            log.debug(logInfo, "Prepare return type of method " + method.getName());
        }
        log.increaseHierarchyLevel(logInfo);

        // lookup tag entry and collect data
        IDeclarationType returnType = null;
        String returnComment = null;
        for (Iterator it = comments.iterator(); it.hasNext();)
        {
            ICommentLine holder = (ICommentLine)it.next();
            String key = String.valueOf(holder.getTag());
            if (key.equals("@generator.return") || key.equals(searchKey))
            {
                returnComment = holder.getDescription();
                KeyValueHolder t = parseTypeAndComment(logInfo, returnComment);
                returnComment = (String)t.getValue();
                returnType = (IDeclarationType)t.getKey();
                if (returnComment == null)
                {
                    returnComment = "";
                }
                if (log.isDebugEnabled())
                {
                    log.debug(logInfo, "Change return type of method " + method.getName() + " to [" + returnType + "].");
                }
                // update data
                comment.remove("@return");
                comment.addComment("@return", returnComment);
                method.setReturnType(returnType);
                break;
            }
        }
        comment.remove("@generator.return");
        comment.remove(searchKey);

        log.decreaseHierarchyLevel(logInfo);
        return method;
    }

    /**
     * If and only if there is something to change (<code>@generator.exception</code>) then a the new exception is added. The exception type is the given type, followed by the first blank character (so no BLANK is allowed within any of your generic types). The rest of the string is the exception comment: <br>
     * Example: 
     * 
     * <pre>
     *  &#064;generator.exception IllegalArgumentException if the argument is wrong.
     *  &#064;generator.exception List&lt;String&gt; if something went wrong.
     * </pre>
     * 
     * Will result in two exceptions java doc:
     * 
     * <pre>
     * &#064;exception IllegalArgumentException if the argument is wrong.
     * &#064;exception List&lt;String&gt; if something went wrong.
     * </pre>
     * 
     * 
     * @param logInfo
     *            object to trace log messages.
     * @param method
     *            the method to process
     * @param additionalJavadocKey
     *            additional search key or <code>null</code> if not used.
     * @return the method with the additional exception.
     */
    public static IMethod prepareExceptionTag(LogInformation logInfo, IMethod method, String additionalJavadocKey)
    {
        if (method == null)
        {
            return method;
        }
        // check the comment
        IComment comment = method.getComment();
        if (comment == null)
        {
            return method;
        }
        String searchKey = getSearchKey("@generator.exception", additionalJavadocKey);
        if (comment.contains("@generator.exception") == false && comment.contains(searchKey) == false)
        {
            return method;
        }

        List comments = comment.getComments();
        if (comments == null)
        {
            return method;
        }
        if (log.isDebugEnabled())
        {
            log.debug(logInfo, "Prepare exception of method " + method.getName());
        }
        log.increaseHierarchyLevel(logInfo);

        // lookup tag entry and collect data
        String exceptionType = null;
        String exceptionComment = null;
        List<String> exceptionComments = new ArrayList<String>();
        for (Iterator it = comments.iterator(); it.hasNext();)
        {
            ICommentLine holder = (ICommentLine)it.next();
            String key = String.valueOf(holder.getTag());
            if (key.equals("@generator.exception") || key.equals(searchKey))
            {
                exceptionComment = holder.getDescription();
                // The type ends at the first blank, so generic types must not contain spaces. For
                // example, "List<String> if wrong" gives the type "List<String>". If there is no
                // blank, or the blank is at index 0, the whole value becomes the type.
                int index = exceptionComment.indexOf(' ');
                if (index > 0)
                {
                    exceptionType = exceptionComment.substring(0, index);
                }
                else
                {
                    exceptionType = exceptionComment;
                }
                
                if (log.isDebugEnabled())
                {
                    log.debug(logInfo, "Add exception [" + exceptionType + "] to method " + method.getName() + ".");
                }
                // update data
                exceptionComments.add(exceptionComment);
                IDeclarationType type = null;
                // Only types containing '<' after the first character go through the parser. A
                // parse failure falls back to a plain type built from the raw text.
                if (exceptionType != null && exceptionType.indexOf("<") > 0)
                {
                    // parse exception type
                    DeclarationTypeParser parser = new DeclarationTypeParser(logInfo);
                    try
                    {
                        type = parser.parseType(exceptionType);
                    }
                    catch (ParseException e)
                    {
                        log.warn(logInfo, "Could not add exception to method " + method.getName() + " because the exception is incorrect: " + exceptionType, e);
                        type =  new DeclarationTypeImpl(exceptionType);
                    }
                }
                else
                {
                    type =  new DeclarationTypeImpl(exceptionType);
                }
                method.addException(new ExceptionImpl(type, method));
                // Every matching exception tag is added, and all matching tags are removed below.
            }
        }
        for (String c : exceptionComments)
        {
            comment.addComment("@exception", c);
        }
        comment.remove("@generator.exception");
        comment.remove(searchKey);

        log.decreaseHierarchyLevel(logInfo);
        return method;
    }

    /**
     * Modify the exceptions within the method and the javadoc. If a mapping was found for the given exception, the exception is kept with the mapped comment, or removed if the mapping value is <code>false</code>. <br>
     * 
     * @param logInfo object to trace log messages.
     * @param config the generator configuration
     * @param method the method where to prepare the exceptions
     * @param additionalJavadocKey additional search key or <code>null</code> if not used.
     * @return the modified method.
     */
    public static IMethod prepareExceptions(LogInformation logInfo, GeneratorConfig config, IMethod method, String additionalJavadocKey)
    {
        // check for changes
        List exceptions = method.getExceptions();
        if (exceptions == null)
        {
            // no exceptions defined, return
            return method;
        }
        
        IComment comment = method.getComment();
        if (comment == null)
        {
            // The method has no comment, so an empty one is used and the exception lookups below
            // find nothing.
            comment = new CommentImpl();
        }    
        
        if (log.isDebugEnabled()) 
        {
            log.debug(logInfo, "Prepare the exceptions for method " + method.getName());
        }
        log.increaseHierarchyLevel(logInfo);
        
        // create a new comment
        IComment newComment = new CommentImpl();
        List<ICommentLine> commentList = comment.getComments();
        if (commentList != null)
        {
            for (ICommentLine line : commentList)
            {
                String key = line.getTag();
                if (key == null || key.length() == 0)
                {
                    newComment.addComment(line.getDescription());
                }
                else
                {
                    if (!"@exception".equals(key) && !"@throws".equals(key))
                    {
                        newComment.addComment(key, line.getDescription());
                    }
                }
            }
        }
        
        // create a new method
        IMethod newMethod = new MethodImpl(
                                            method.getName(), 
                                            method.getGenericType(),
                                            method.getReturnType(),
                                            method.getModifiers(),
                                            method.getMetaDataReferences(),
                                            null);
        newMethod.setImplementation(method.getImplementation());
        newMethod.addParameters(method.getParameters());
        
        for (Iterator it = exceptions.iterator(); it.hasNext();)
        {
            IException excp = (IException)it.next();
            String name = excp.getName();
            if (config != null && config.containsExceptionMapping(name))
            {
                // update the exception/comment if there is a mapping for it.
                KeyValueHolder holder = config.getExceptionMapping(name);
                if (holder != null)
                {
                    // Both key and value are read from getValue(), so the null check below only
                    // tests the mapping value. That value is also the text used as the new
                    // exception comment.
                    String key = (String)holder.getValue();
                    String value = (String)holder.getValue();
                    if (key != null && value != null)
                    {
                        // The mapping value "false", in any case, drops the exception. The
                        // exception is not added to newMethod and no comment line is written for
                        // it.
                        if ("false".equalsIgnoreCase(value)) 
                        {
                            // we need to remove the exception
                            if (log.isDebugEnabled())
                            {
                                log.debug(logInfo, "Mapping found for the exception '" + name + "', remove the exception (" + holder + ").");
                            }
                        }
                        else
                        {
                            if (log.isDebugEnabled())
                            {
                                log.debug(logInfo, "Mapping found for the exception '" + name + "'.");
                            }
                            
                            // add the exception comment
                            String exceptionComment = name + ' ' + value;
                            newMethod.addException(excp);
                            newComment.addComment("@exception", exceptionComment);
                        }
                    }
                }
            }
            else
            {
                if (log.isDebugEnabled())
                {
                    log.debug(logInfo, "No mapping found for the exception '" + name + "', keep it.");
                }

                newMethod.addException(excp);
                // An @exception description is preferred, then @throws. Failing both, the bare
                // exception name is used as the description.
                String exceptionComment = comment.getComment("@exception", name);
                if (exceptionComment == null || exceptionComment.length() == 0)
                {
                    exceptionComment = comment.getComment("@throws", name);
                    if (exceptionComment == null || exceptionComment.length() == 0)
                    {
                        // no comment for the exceptions defined, create a dummy one
                        if (log.isDebugEnabled())
                        {
                            log.debug(logInfo, "No exception description found for exception '" + name + "', create it.");
                        }
                        exceptionComment = name;
                    }
                }
            
                if (log.isDebugEnabled())
                {
                    log.debug(logInfo, "Adding exception comment: " + exceptionComment);
                }
                newComment.addComment("@exception", exceptionComment);
            }
        }
        
        newMethod.setComment(newComment);

        log.decreaseHierarchyLevel(logInfo);
        return newMethod;
    }
    
    // ----------------------------------------------------------------
    
    /**
     * Returns the package to use for the given class. <br>
     * 
     * To override the package generation use <code>javaGenerator.package.&lt;classname&gt;</code>.<br>
     * 
     * 
     * @param logInfo object to trace log messages.
     * @param c the generator configuration
     * @param classname the full classname to get the package for
     * @param comment the javadoc comment where to search for the additional package mapping
     * @param isMethodCall set to <code>true</code> if the className contains a method name, else it's <code>false</code>.
     * @param additionalJavadocKey additional search key or <code>null</code> if not used.
     * @return the package to use for the given class.
     */
    public static String getPackageName(LogInformation logInfo, GeneratorConfig c, String classname, IComment comment, boolean isMethodCall, String additionalJavadocKey)
    {
        String result = "";
        
        GeneratorConfig config = c;
        if (config == null)
        {
            config = new GeneratorConfig();
        }
        config.setLogInformation(logInfo);
        if (classname == null || classname.length() == 0)
        {
            return result;
        }
        
        String startPackageName;
    
        if (isMethodCall)
        {
            // This is the package that the mapped result is compared with in the final debug
            // check. It also supplies the trailing sub-package segments.
            startPackageName = FileGeneratorUtil.cutMethodNameFromClass(classname);
        }
        else
        {
            startPackageName = FileGeneratorUtil.cutClassNameFromPackage(classname);
        }
        // The lookup uses the full class name first. Shorter prefixes are tried in the loop below
        // only when this property exists but is empty.
        String key = "javaGenerator.package." + classname;
        String assignedPackageName = config.getProperty(key.trim());
            
        String currentName = classname;
        // An empty property value means the mapping is inherited from a shorter prefix. The loop
        // keeps cutting the last segment and looking up that prefix until a non-empty value or no
        // property is found, or until the name is used up.
        while (assignedPackageName != null && assignedPackageName.length() == 0 && currentName != null && currentName.length() > 0)
        {
            if (isMethodCall)
            {
                currentName = FileGeneratorUtil.cutMethodNameFromClass(currentName);
            }
            else
            {
                currentName = FileGeneratorUtil.cutClassNameFromPackage(currentName);
            }
            assignedPackageName = config.getProperty("javaGenerator.package." + currentName);
        }
            
        // A name that is used up, or a missing mapping, means no prefix gave a mapping. In that case the package is
        // derived directly from the class name, or, for a method call, from the class name without
        // its method part.
        if (assignedPackageName != null && currentName != null && currentName.length() != 0)
        {
            String trailerPackage = "";
            int assignedPackageNameLen = 0;
            if (assignedPackageName != null)
            {
                assignedPackageNameLen = assignedPackageName.length();
            }
            // The first occurrence of the assigned name is taken. assignedPackageName is never
            // null here, as this branch requires a mapping. Whatever follows the match in
            // startPackageName is kept as a sub-package suffix, starting with a single leading dot.
            int idx = startPackageName.indexOf(assignedPackageName);
            if (idx >= 0 && (idx + assignedPackageNameLen) < startPackageName.length())
            {
                // we may search for the package name within the predefined package,
                // but be aware of, we select the FIRST occurrence of the searched
                // text. If there is more than one occurrence of the text, this may confuse
                // the result
                trailerPackage = startPackageName.substring(idx + assignedPackageNameLen);
                trailerPackage = '.' + StringHelper.trimLeft(trailerPackage, '.');
            }
            else
            {
                idx = startPackageName.indexOf(currentName);
                if (idx >= 0 && (idx + currentName.length()) < startPackageName.length())
                {
                    // we may search for the package name within the predefined package,
                    // but be aware of, we select the FIRST occurrence of the searched
                    // text. If there is more than one occurrence of the text, this may confuse
                    // the result
                    trailerPackage = startPackageName.substring(idx + currentName.length());
                    trailerPackage = '.' + StringHelper.trimLeft(trailerPackage, '.');
                }
            }
            result = assignedPackageName + trailerPackage;
        }
        else
        {
            if (isMethodCall)
            {
                // For a method call with no mapping, the method part is cut off and the remaining
                // class name is resolved as a plain class.
                result = getPackageName(logInfo, config, FileGeneratorUtil.cutMethodNameFromClass(classname), null, false, additionalJavadocKey);
            }
            else
            {
                result = FileGeneratorUtil.cutClassNameFromPackage(classname);
            }
        }
        
        // allows additional package customization by using an additional tag in the javadoc: @generator.subpackage
        if (comment != null)
        {
            String subpackage = comment.getComment("@generator.subpackage", null);
            String searchKey = getSearchKey("@generator.subpackage", additionalJavadocKey); 
            if (subpackage == null || subpackage.length() == 0)
            {
                subpackage = comment.getComment(searchKey, null);
            }
            if (subpackage != null && subpackage.length() > 0)
            {
                if (log.isDebugEnabled()) 
                {
                    log.debug(logInfo, "Additional package mapping found in comment for class '" + classname + "' to package '" + subpackage + "'");
                }
                // A dot is added only between a non-empty result and a subpackage that does not
                // already start with one. For example, "a.b" and "c" give "a.b.c".
                if (result != null && result.length() > 0 && !subpackage.startsWith("."))
                {
                    result +=  ".";
                }
                result += subpackage;
            }
            // The sub-package tags are consumed here, so a later call on the same comment does not
            // append them a second time.
            comment.remove("@generator.subpackage");
            comment.remove(searchKey);
        }

        if (startPackageName.equals(result) == false && log.isDebugEnabled()) 
        {
            log.debug(logInfo, "Package mapping found for class '" + classname + "' to package '" + result + "'");
        }

        return result;
    }

    // ----------------------------------------------------------------
    
    /**
     * Reads a type and its comment.<br>
     * 
     * @param logInfo logging information object.
     * @param typeAndComment the content to parse
     * @return key contains the type and value contains the comment (may be <code>null</code>). The key will be <code>null</code> if a parse error occurred.
     */
    public static KeyValueHolder<IDeclarationType, String> parseTypeAndComment(LogInformation logInfo, String typeAndComment)
    {
        // parse the type
        JavadocDeclarationTypeParser parser = new JavadocDeclarationTypeParser(logInfo);
        parser.setDebug(true);
        try
        {
            return parser.parseTypeInComment(typeAndComment);
        }
        catch (ParseException e)
        {
            log.warn(logInfo, "Could not parse type and comment: [" + typeAndComment + "]!", e);
            IDeclarationType declarationType = null;
            // On a parse error, the whole input becomes the comment and the type stays null.
            return new KeyValueHolder<IDeclarationType, String> (declarationType, typeAndComment);
        }
    }
    
    /**
     * Creates a precondition parameter for the method.<br>
     * 
     * @param logInfo object to trace log messages.
     * @param method the method to process
     * @param imports the current import list
     * @param parameterType the parameter type
     * @param parameterNameComment parameter comment, optionally containing the parameter name within <code>()</code>.
     * 
     * @return return the key contains the parameter and the value the parameter comment or <code>null</code> if the parameter could not be added.
     */
    private static KeyValueHolder<IParameter, String> addPreConditionParameter(LogInformation logInfo, IMethod method, IImportList imports, IDeclarationType parameterType, String parameterNameComment)
    {
        if (parameterType == null)
        {
            log.warn(logInfo, "Could not found precondition attribute: " + method.getName());
            return null;
        }

        // get parameter name out of the comment, if there is one. Otherwise take the type name as the parameter name.
        String parameterName = null;

        String parameterComment = parameterNameComment;
        
        // check if the comment starts with a parameter name within () and separate it from the comment
        int idxStart = parameterComment.indexOf('(');
        if (idxStart >= 0 && parameterComment.substring(0, idxStart).trim().length() == 0)
        {
            int idxEnd = parameterComment.indexOf(')', idxStart+1);
            if (idxEnd >= 0)
            {
                parameterName = parameterComment.substring(idxStart+1, idxEnd);
                parameterComment = parameterComment.substring(idxEnd+1).trim();
            }
        }
        if (parameterName == null)
        {
            // convert type to parameter, e.g. from InputStream to inputStream
            String type = parameterType.getType();
            parameterName = type;

            // if there is a import statement use the class name out of the full qualified class name
            if (imports != null && type.indexOf('.')>0)
            {
                if (imports.containsClassName(type))
                {
                    parameterName = FileGeneratorUtil.cutPackageName(type);
                }
            }
        
            parameterName = StringHelper.changeFirstLetterToLowerCase(parameterName); 
        }
        
        if (parameterComment == null || parameterComment.length() == 0)
        {
            // An empty description defaults to "The " plus the parameter name.
            parameterComment = "The " + parameterName;
        }
        
        if (log.isDebugEnabled())
        {
            log.debug(logInfo, "Adding precondition parameter: '" + parameterType + " " + parameterName + "'.");
        }
        
        IParameter parameter = new ParameterImpl(parameterName, parameterType, method);
        // The value is the full @param text: the parameter name, a blank, and then the
        // description.
        return new KeyValueHolder<IParameter, String>(parameter, parameterName + " " + parameterComment);
    }
    
    
    /**
     * Builds the tag with the additional key inserted before the last part, e.g. <code>@generator.&lt;additionalKey&gt;.ignore</code>.
     */
    private static String getSearchKey(String key, String additionalKey)
    {
        // Example: key "@generator.ignore" with additional key "x" gives "@generator.x.ignore".
        // With a null additional key, the result is the key rebuilt unchanged.
        String searchKey = FileGeneratorUtil.cutClassNameFromPackage(key);
        if (additionalKey != null)
        {
            searchKey += "." + additionalKey;
        }
        searchKey += "." + FileGeneratorUtil.cutPackageName(key);
        return searchKey;
    }
}
