/*
 * Walks a model's type graph from a parameter or type and collects, per fully qualified type name,
 * the type plus a list of TypeHolder entries for its enum literals and attributes. The parameter
 * overload builds a WSDL type and starts the walk with isParameter set to true. The declaration
 * overload skips primitives and java.util.List, resolves the rest through the dependency resolver,
 * and hands the first usable class, interface or enumeration to the type overload. The type
 * overload recurses into generic arguments and attribute types. The caller owns the map, which
 * serves as both the result and the visited set, and every increaseHierarchyLevel is paired with a
 * decreaseHierarchyLevel.
 */
package torvatra.model.oo.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.generic.IGenericTypeArgument;
import torvatra.model.webservice.wsdl.v12.impl.TypeImpl;
import torvatra.util.KeyValueHolder;

/**
 * Helperclass to select the related types of a given class, interface or enumeration.
 * <p>
 * This is a singleton.
 */
public class TypeSelector
{
  /** The logger.*/
  private static final Logger log = Logger.getLogger(TypeSelector.class);
  
  /** The singelton instance.*/
  private static TypeSelector instance = null;

  /** Flag to log more information.*/
  private boolean verbose = false;
  
  /**
   * Private constructor.
   */
  private TypeSelector()
  {
    // do nothing here
  }

  /**
   * Get the singelton instance.
   * @return
   */
  public static synchronized TypeSelector getInstance()
  {
    // Lazy creation is safe against concurrent first calls because the method is synchronized; the
    // instance holds only the verbose flag.
    if (instance == null)
    {
      instance = new TypeSelector();
    }
    return instance;
  }
  
  
  /**
   * Recursive method.
   * @param logInfo log info
   * @param types container to collect the types (with attributes) per type. 
   * @param type current type to add (and process attributes) 
   * @param isParameter flag, if the type is already used as parameter
   * @param dependencyResolver the resolver
   */
  public void process(LogInformation logInfo, Map<String, KeyValueHolder<IType, List<TypeHolder>>> types, IType type, boolean isParameter, IDependencyResolver<ICompilationUnit> dependencyResolver)
  {
    if (type == null)
    {
      return;
    }
    
    String typeName = type.getFullqualifiedName();
    List<TypeHolder> typeList = new ArrayList<TypeSelector.TypeHolder>();
    // The type is put into the map before any recursion, so a type whose attributes refer back to
    // it stops at the else branch instead of looping.
    if (!types.containsKey(typeName))
    {
      if (verbose) log.debug(logInfo, "Add type " + typeName +  ".");
      // The list is stored in the map while still empty and filled afterwards; entries added below
      // show up in the map through the shared reference.
      types.put(typeName, new KeyValueHolder<>(type, typeList));
      
      log.increaseHierarchyLevel(logInfo);
      if (type instanceof IEnum)
      {
        List<IEnumType> enums = ((IEnum)type).getEnumTypes();
        if (enums != null)
        {
          for (IEnumType enumType : enums)
          {
            if (verbose) log.debug(logInfo, "Add enum literal: " + enumType.getName() + ".");
            // Each literal gets the enum's own comment, not a comment per literal, and has no
            // declaration type.
            TypeHolder typeHolder = new TypeHolder(enumType.getName(), null, type.getComment(), null, false, false,  isParameter);
            typeHolder.setIsEnumeration(true);
            typeList.add(typeHolder);
          }
        }
      }
      
      List<IAttribute> attributes = type.getAttributes();
      if (attributes != null)
      {
        for (IAttribute attr : attributes)
        {
          if (verbose) log.debug(logInfo, "Add attribute: " + attr.getName() + ".");
          // Generic arguments are visited before the attribute entry is added. For example, an
          // attribute declared as List<Address> processes the wildcard type of its single
          // argument, Address, while the List itself is skipped later as a java.util.List.
          if (attr.getType() != null && attr.getType().getGenericType() != null)
          {
            if (verbose) log.debug(logInfo, "Add generic type...");
            log.increaseHierarchyLevel(logInfo);
            for (IGenericTypeArgument ta : attr.getType().getGenericType().getTypeArguments())
            {
              process(logInfo, types, ta.getWildcardType(), isParameter, dependencyResolver);
            }
            log.decreaseHierarchyLevel(logInfo);
          }
          if (verbose) log.debug(logInfo, "Add type " + attr.getType().getType());
          typeList.add(new TypeHolder(attr.getName(), attr.getType(), attr.getComment(), null, false, false, isParameter));
        }
        
        // A second pass, so that this type's list holds all of its attributes before any nested
        // type is entered.
        for (IAttribute attr : attributes)
        {
          process(logInfo, types, attr.getType(), isParameter, dependencyResolver);
        }
      }
      
      // Closes the level opened before the enum and attribute handling; the generic block keeps
      // its own pair.
      log.decreaseHierarchyLevel(logInfo);
    }
    else
    {
      if (verbose) log.debug(logInfo, "Already processed.");
    }
  }

  /**
   * Process a given parameter.
   * @param logInfo log info
   * @param types container to collect the types (with attributes) per type. 
   * @param param current parameter to process
   * @param dependencyResolver the resolver
   */
  public torvatra.model.webservice.wsdl.v12.IType process(LogInformation logInfo, Map<String, KeyValueHolder<IType, List<TypeHolder>>> types, IParameter param, IComment comment, IDependencyResolver<ICompilationUnit> dependencyResolver)
  {
    // Returns null, and leaves the map unchanged, when the parameter or its declared type is
    // missing.
    if (param != null && param.getType() != null)
    {
      String parentName = "";
      if (param.getParent() != null)
      {
        parentName = param.getParent().getName();
      }
      if (verbose) log.debug(logInfo, "Process type (parent:" + parentName + "): " + param.getName() + " / " + param.getType().getType());
      log.increaseHierarchyLevel(logInfo);

      // The returned WSDL type carries the parameter's name, declared type, type string and the
      // given comment, not the parameter's own comment.
      torvatra.model.webservice.wsdl.v12.IType type = new TypeImpl();
      type.setName(param.getName());
      type.setLinkedObjectType(param.getType());
      if (param.getType() != null)
      {
        type.setType(param.getType().getType());
      }
      type.setComment(comment);
      
      // Passing true marks every holder reached from this parameter as a parameter entry; types
      // already in the map keep their earlier flag.
      process(logInfo, types, param.getType(), true, dependencyResolver);
      log.decreaseHierarchyLevel(logInfo);
      return type;
    }
    return null;
  }
  
  
  /**
   * Recursive method.
   * @param logInfo log info
   * @param types container to collect the types (with attributes) per type. 
   * @param type current type to add (and process attributes) 
   * @param isParameter flag, if the type is already used as parameter
   * @param dependencyResolver the resolver
   */
  public void process(LogInformation logInfo, Map<String, KeyValueHolder<IType, List<TypeHolder>>> types, IDeclarationType type, boolean isParameter, IDependencyResolver<ICompilationUnit> dependencyResolver)
  {
    if (type == null)
    {
      return;
    }
    
    // The concatenation turns a null type into the text "null", so the comparison does not throw.
    // Only the exact name java.util.List matches, ignoring case, so java.util.ArrayList still goes
    // to the resolver. Skipped types get no map entry.
    if (type.isPrimitiveObjectType() || (type.isPrimitiveType()) || ("java.util.List".equalsIgnoreCase("" + type.getType())))
    {
      if (verbose) log.debug(logInfo, "Processed primitive type '" + type.getType() + "'.");
    }
    else
    {
      if (verbose) log.debug(logInfo, "Search object reference type '" + type.getType() + "'.");
      // When nothing resolves, the message is logged even with verbose off, and the walk stops for
      // this branch only.
      List<ICompilationUnit> list = dependencyResolver.resolve(type.getType());
      if (list == null || list.size() == 0)
      {
        log.debug(logInfo, "Could not found dependency '" + type + "', give up.");
        return;
      }
      if (verbose) log.debug(logInfo, "Found compilation units for " + type.getType() + ".");
      
      log.increaseHierarchyLevel(logInfo);
      for (ICompilationUnit compUnit : list)
      {
        IType currentType = null;
        // Each unit is searched by its own name, first for an interface, then a class, then an
        // enumeration; units with none of these are skipped.
        currentType = compUnit.getInterface(compUnit.getName());
        if (currentType == null)
        {
          currentType = compUnit.getClassElement(compUnit.getName());
        }
        if (currentType == null)
        {
          currentType = compUnit.getEnumeration(compUnit.getName());
        }
        if (currentType == null)
        {
          continue;
        }
        
        if (verbose) log.debug(logInfo, "Found object reference, type: " + currentType.getFullqualifiedName());
        process(logInfo, types, currentType, isParameter, dependencyResolver);
        // Only the first unit yielding a type is processed, even when the resolver returns
        // several.
        break;
      }
      log.decreaseHierarchyLevel(logInfo);
    }
  }

  
  /**
   * Non-static inner class, so instances are tied to a TypeSelector. An entry is an attribute name
   * with its declared type, or an enum literal name with a null type; the constructor calls here
   * pass a null extension and false for abstract.
   */
  public class TypeHolder
  {
    private String name;
    private IDeclarationType type;
    private IComment comment;
    private String extension;
    private boolean isAbstract;
    private boolean isEnumeration;
    private boolean isParameter;
    
    /**
     * Constructor.
     * @param name
     * @param type
     * @param comment
     * @param extension
     * @param isAbstract
     * @param isEnumeration
     */
    public TypeHolder(String name, IDeclarationType type, IComment comment, String extension, boolean isAbstract, boolean isEnumeration, boolean isParameter)
    {
      this.name = name;
      this.type = type;
      this.comment = comment;
      this.extension = extension;
      this.isAbstract = isAbstract;
      this.isEnumeration = isEnumeration;
      this.isParameter = isParameter;
    }

    public void setIsEnumeration(boolean isEnumeration)
    {
      this.isEnumeration = isEnumeration;
    }
    
    public boolean isEnumeration()
    {
      return isEnumeration;
    }
    
    public void setIsAbstract(boolean isAbstract)
    {
      this.isAbstract = isAbstract;
    }

    public boolean isAbstract()
    {
      return isAbstract;
    }

    public void setExtension(String extension)
    {
      this.extension = extension;
    }
    
    /**
     * Returns the extension string set through the constructor or setExtension, not a boolean.
     */
    public String isExtension()
    {
      return extension;
    }

    public void setIsParameter(boolean isParameter)
    {
      this.isParameter = isParameter;
    }

    public boolean isParameter()
    {
      return isParameter;
    }

    public String getName()
    {
      return name;
    }

    public IDeclarationType getType()
    {
      return type;
    }

    public IComment getComment()
    {
      return comment;
    }
    
    @Override
    public String toString()
    {
      // Prints name and type, e.g. "street(null)" for an entry without a type.
      return "" + name + "(" + type + ")";
    }

  }
}
