/*
 * Models the type part of a declaration: a type name with optional generic arguments, one or two
 * array levels, a varargs marker, and lower and upper multiplicity bounds. Every constructor
 * funnels into the three-argument one, which calls init. init moves a trailing "..." from the name
 * into the varargs flag and registers the name and generic type as references. Setters call
 * checkReadOnlyMode before writing, and readOnly also freezes the generic type. Primitive checks,
 * multiplicity text and default initial values are all derived from the stored name. Default
 * initial values can be overridden through environment variables or system properties, read once
 * into a shared static cache.
 */
package torvatra.model.oo.impl.base;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.logger.Logger;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.impl.StringModelElementReferenceImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.generic.IGenericType;

/**
 * This class implements IDeclarationType.
 * 
 * <p>Example:
 * <pre>
 * public class DeclarationType
 * { 
 *    // public, protected, private, static...
 *    IAccessor accessor; 
 *    
 *    ...
 *    
 *    // the return type
 *    DeclarationTypeImpl returnType = new DeclarationTypeImpl("Exception");
 *    
 *    // the "variable name"
 *    NameInfo name = new NameInfo("myException");
 *    
 *    IMethod m;
 *    // The final code is: public void Exception myException();
 * }
 * class DeclarationType {}
 * </pre>
 * </p> 
 */
public class DeclarationTypeImpl extends AbstractModelElementReferenceImpl implements IDeclarationType
{
    private static final long serialVersionUID = 2140972481828604924L;

    /**
     * Used only when a default initial value is first resolved and cached.
     */
    private static final Logger log = Logger.getLogger(DeclarationTypeImpl.class);

    /**
     * The Prefix of all default type definitions
     */
    public static final String DEFAULT_TYPE_PREFIX = "torvatra.default.";

    /**
     * The Trailer of all default type definitions
     */
    public static final String DEFAULT_TYPE_TRAILER = ".type.value";

    /**
     * Predefined declaration type: Object.
     */
    public static final IDeclarationType OBJECT = new DeclarationTypeImpl("Object");

    /**
     * Predefined declaration type: boolean.
     */
    public static final IDeclarationType BOOLEAN = new DeclarationTypeImpl("boolean");

    /**
     * Predefined declaration type: void.
     */
    public static final IDeclarationType VOID = new DeclarationTypeImpl("void");

    /**
     * Predefined declaration type: String.
     */
    public static final IDeclarationType STRING = new DeclarationTypeImpl("String");

    /**
     * Predefined declaration type: StringBuffer.
     */
    public static final IDeclarationType STRINGBUFFER = new DeclarationTypeImpl("StringBuffer");
    
    /**
     * Predefined declaration type: Integer.
     */
    public static final IDeclarationType INTEGER = new DeclarationTypeImpl("Integer");
    
    /**
     * Predefined declaration type: Long.
     */
    public static final IDeclarationType LONG = new DeclarationTypeImpl("Long");

    /**
     * Predefined declaration type: Exception.
     */
    public static final IDeclarationType EXCEPTION = new DeclarationTypeImpl("Exception");


    /**
     * Type name as given, minus a trailing "..." when set through a constructor; null or blank
     * names are treated as no type by the queries below.
     */
    private String type;
    /**
     * Generic arguments appended by toString and registered as a reference; null when the type has
     * none.
     */
    private IGenericType genericType;
    /**
     * isArray and isDoubleArray are independent flags: toString appends one "[]" for each flag
     * that is set, and getDefaultTypeValue returns "null" if either is set.
     */
    private boolean isArray;
    private boolean isDoubleArray;
    /**
     * Set by init when the name ends in "..." or by its setter; toString renders it as "..." after
     * any array brackets.
     */
    private boolean variableParameterList;
    /**
     * Lower bound; getMultiplicity treats null or a negative value as no lower bound.
     */
    private Integer lowerMultiplicity;
    /**
     * Upper bound; null or negative means none, and a value equal to MULTIPLICY_ANY is rendered as
     * "*".
     */
    private Integer upperMultiplicity;

    
    // cache for all default initialisation of simple types using the corresponding environment settings
    private static Map<String, String> defaultTypeMapping = null;
    
    
    /**
     * Default constructor.
     * 
     * @param t the type
     */
    public DeclarationTypeImpl(String t)
    {
        // Delegates with no generic type and no parent, which is how the predefined constants
        // above are built.
        this( t, null, null);
    }
    
    /**
     * Default constructor.
     * 
     * @param t the cloned type
     * @param parent the corresponding parent 
     * 
     * @throws NullPointerException if the <i>type</i> is <code>null</code>
     */
    public DeclarationTypeImpl(IType t, IModelElement parent)
    {
        // Copies the name and generic type of the given type; a null argument fails on t.getName()
        // with a NullPointerException.
        this( t.getName(), t.getGenericType(), parent);
    }

    /**
     * Default constructor.
     * 
     * @param t the type
     * @param gt the generic types
     * @param parent the corresponding parent 
     */
    public DeclarationTypeImpl(String t, IGenericType gt, IModelElement parent)
    {
        // The element name is left empty; the type name lives in its own field, and toString
        // renders from that field instead.
        super("", parent);
        
        this.type = t;
        this.genericType = gt;
        // The flags are reset before init runs because init may set variableParameterList to true;
        // resetting them afterwards would lose a "..." suffix.
        this.variableParameterList = false;
        this.isArray = false; 
        this.isDoubleArray = false;
        this.lowerMultiplicity = null;
        this.upperMultiplicity = null;
        
        // init reassigns type and genericType itself, so for "int..." the stored type becomes
        // "int" with variableParameterList true.
        init(t, gt);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isArray()
    {
        return this.isArray;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setArray(boolean isArray)
    {
        // Like every setter in this class, this one calls checkReadOnlyMode before the field is
        // written.
        checkReadOnlyMode();
        
        this.isArray = isArray;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDoubleArray()
    {
        return this.isDoubleArray;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDoubleArray(boolean isDoubleArray)
    {
        checkReadOnlyMode();
        
        this.isDoubleArray = isDoubleArray;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVariableParameterList()
    {    
        return variableParameterList;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setVariableParameterList(boolean variableParameterList)
    {
        checkReadOnlyMode();
        
        this.variableParameterList = variableParameterList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getLowerMultiplicity()
    {
        return lowerMultiplicity;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setLowerMultiplicity(Integer lowerMultiplicity)
    {
        checkReadOnlyMode();
        
        this.lowerMultiplicity = lowerMultiplicity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getUpperMultiplicity()
    {
        return upperMultiplicity;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setUpperMultiplicity(Integer upperMultiplicity)
    {
        checkReadOnlyMode();
        
        this.upperMultiplicity = upperMultiplicity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMultiplicity()
    {
        // Builds a bracketed range from the two bounds, with -1 standing for an absent bound.
        StringBuilder multiplicity = new StringBuilder();
        
        int from = -1;
        int to   = -1;
        
        if (lowerMultiplicity != null)
        {
            from = lowerMultiplicity.intValue();
        }
        if (upperMultiplicity != null)
        {
            to = upperMultiplicity.intValue();
        }
        
        // Without a lower bound only the upper bound is shown: upper 5 gives "[5]", upper
        // MULTIPLICY_ANY gives "[*]", and no bounds at all give an empty string.
        if (from < 0)
        {
            if (to >= 0)
            {
                if (MULTIPLICY_ANY.intValue() == to)
                {
                    multiplicity.append("[*]");
                }
                else
                {
                    multiplicity.append("[" + to + "]");
                }
            }
        }
        else
        {
            // With a lower bound the range opens with it: lower 1 and upper 3 give "[1..3]", and
            // lower 0 with upper MULTIPLICY_ANY gives "[0..*]".
            multiplicity.append("[" + from);
            // An absent upper bound, or one equal to the lower bound, collapses to a single value,
            // so lower 2 and upper 2 give "[2]".
            if ((to >= 0) && (to != from))
            {
                multiplicity.append("..");
                if (MULTIPLICY_ANY.intValue() == to)
                {
                    multiplicity.append("*");
                }
                else
                {
                    multiplicity.append(to);
                }
                multiplicity.append("]");
            }
            else
            {
                multiplicity.append("]");
            }
        }
        return multiplicity.toString();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getType()
    {
        return type;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setType(String type)
    {
        checkReadOnlyMode();
        
        // Stores the name exactly as given: unlike init, a trailing "..." is not moved into
        // variableParameterList here, and no reference is added.
        this.type = type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IGenericType getGenericType()
    {
        return genericType;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setGenericType(IGenericType genericType)
    {
        checkReadOnlyMode();
        
        this.genericType = genericType;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPrimitiveType()
    {
        // Null or blank names are never primitive; the matches below are case sensitive, so "Int"
        // gives false.
        if (type == null || type.trim().length() == 0)
        {
            return false;
        }
        
        // short, int, long, double, float, boolean, byte, char
        if ("short".equals(type))
        {
            return true;
        }
        if ("int".equals(type))
        {
            return true;
        }
        if ("long".equals(type))
        {
            return true;
        }
        if ("double".equals(type))
        {
            return true;
        }
        if ("float".equals(type))
        {
            return true;
        }
        if ("boolean".equals(type))
        {
            return true;
        }
        if ("byte".equals(type))
        {
            return true;
        }
        if ("char".equals(type))
        {
            return true;
        }
        
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPrimitiveObjectType()
    {
        // Accepts both simple and fully qualified wrapper names, for example "Integer" and
        // "java.lang.Integer", and counts String as well; matching is case sensitive.
        if (type == null || type.trim().length() == 0)
        {
            return false;
        }
        
        // Short, Integer, Long, Double, Float, Boolean, Byte, Character, String
        if (Short.class.getName().equals(type))
        {
            return true;
        }
        if ("Short".equals(type))
        {
            return true;
        }
        if (Integer.class.getName().equals(type))
        {
            return true;
        }
        if ("Integer".equals(type))
        {
            return true;
        }
        if (Long.class.getName().equals(type))
        {
            return true;
        }
        if ("Long".equals(type))
        {
            return true;
        }
        if (Double.class.getName().equals(type))
        {
            return true;
        }
        if ("Double".equals(type))
        {
            return true;
        }
        if (Float.class.getName().equals(type))
        {
            return true;
        }
        if ("Float".equals(type))
        {
            return true;
        }
        if (Boolean.class.getName().equals(type))
        {
            return true;
        }
        if ("Boolean".equals(type))
        {
            return true;
        }
        if (Byte.class.getName().equals(type))
        {
            return true;
        }
        if ("Byte".equals(type))
        {
            return true;
        }
        if (Character.class.getName().equals(type))
        {
            return true;
        }
        if ("Character".equals(type))
        {
            return true;
        }
        if (String.class.getName().equals(type))
        {
            return true;
        }
        if ("String".equals(type))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getPrimitiveObjectType()
    {
        // Maps a primitive keyword to its fully qualified wrapper name, ignoring case. "Boolean"
        // matches "boolean" and gives "java.lang.Boolean", and "String" gives "java.lang.String".
        // Wrapper names that differ from their keyword, such as "Integer", give null, as do blank
        // and unknown names.
        if (type == null || type.trim().length() == 0)
        {
            return null;
        }

        // short, int, long, double, float, boolean, byte, char, string
        if ("short".equalsIgnoreCase(type))
        {
            return Short.class.getName();
        }
        if ("int".equalsIgnoreCase(type))
        {
            return Integer.class.getName();
        }
        if ("long".equalsIgnoreCase(type))
        {
            return Long.class.getName();
        }
        if ("double".equalsIgnoreCase(type))
        {
            return Double.class.getName();
        }
        if ("float".equalsIgnoreCase(type))
        {
            return Float.class.getName();
        }
        if ("boolean".equalsIgnoreCase(type))
        {
            return Boolean.class.getName();
        }
        if ("byte".equalsIgnoreCase(type))
        {
            return Byte.class.getName();
        }
        if ("char".equalsIgnoreCase(type))
        {
            return Character.class.getName();
        }
        if ("string".equalsIgnoreCase(type))
        {
            return String.class.getName();
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultTypeValue()
    {
        // Returns source text for the initial value of a field of this type; a null name gives
        // null.
        String typeInit = null;

        if (type == null)
        {
            return typeInit;
        }
        
        // arrays are initialised with 'null'
        if ((isArray()) || (isDoubleArray()))
        {
            return "null";
        }
        
        // Matches are case sensitive on the simple name; void has no initial value, so null is
        // returned.
        if ("void".equals(type))
        {
            typeInit = null;
        }
        else if ("String".equals(type))
        {
            // String and the primitives look up an override for their name and fall back to the
            // literal given here, so int yields "0" unless configured otherwise.
            typeInit = getDefaultTypeFromEnvironment("String", "null");
        }
        else if ("short".equals(type))
        {
            typeInit = getDefaultTypeFromEnvironment("short", "0");
        }
        else if ("int".equals(type))
        {
            typeInit = getDefaultTypeFromEnvironment("int", "0");
        }
        else if ("long".equals(type))
        {
            typeInit = getDefaultTypeFromEnvironment("long", "0");
        }
        else if ("double".equals(type))
        {
            typeInit = getDefaultTypeFromEnvironment("double", "0");
        }
        else if ("float".equals(type))
        {
            typeInit = getDefaultTypeFromEnvironment("float", "0.0f");
        }
        else if ("boolean".equals(type))
        {
            typeInit = getDefaultTypeFromEnvironment("boolean", "false");
        }
        else if ("byte".equals(type))
        {
            typeInit = getDefaultTypeFromEnvironment("byte", "0x00");
        }
        else if ("char".equals(type))
        {
            typeInit = getDefaultTypeFromEnvironment("char", "0x00");
        }
        else
        {
            // objects are null
            typeInit = "null";
        }
        return typeInit;
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        // Renders the declaration as it would be written in source: type "String" with isArray and
        // variableParameterList set gives "String[]...". Multiplicity bounds are not included.
        String result = type;
        
        if (genericType != null)
        {
            result = result + genericType.toString();
        }
        if (isArray)
        {
            result = result + "[]";
        }
        if (isDoubleArray)
        {
            result = result + "[]";
        }
        if (variableParameterList)
        {
            result = result + "...";
        }
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Folds in each non-null field in the order equals compares them; each boolean adds 1 or
        // 2, so a false flag still changes the hash.
        int PRIME = 1000003;
        int result = super.hashCode();
        if (type != null)
        {
            result = PRIME * result + type.hashCode();
        }
        if (genericType != null)
        {
            result = PRIME * result + genericType.hashCode();
        }
        if (lowerMultiplicity != null)
        {
            result = PRIME * result + lowerMultiplicity.hashCode();
        }
        if (upperMultiplicity != null)
        {
            result = PRIME * result + upperMultiplicity.hashCode();
        }
        result = PRIME * result + ((isArray) ? 1 : 2);
        result = PRIME * result + ((isDoubleArray) ? 1 : 2);
        result = PRIME * result + ((variableParameterList) ? 1 : 2);
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object oth)
    {
        if (this == oth)
        {
            return true;
        }
        // After the inherited check, every field below, including both multiplicity bounds, must
        // match, with null equal only to null.
        if (!super.equals(oth))
        {
            return false;
        }

        final DeclarationTypeImpl other = (DeclarationTypeImpl)oth;

        if (type == null)
        {
            if (other.type != null)
            {
                return false;
            }
        }
        else if (!type.equals(other.type))
        {
            return false;
        }

        if (genericType == null)
        {
            if (other.genericType != null)
            {
                return false;
            }
        }
        else if (!genericType.equals(other.genericType))
        {
            return false;
        }

        if (isArray != other.isArray)
        {
            return false;
        }
        if (isDoubleArray != other.isDoubleArray)
        {
            return false;
        }
        if (variableParameterList != other.variableParameterList)
        {
            return false;
        }
        if (lowerMultiplicity == null)
        {
            if (other.lowerMultiplicity != null)
            {
                return false;
            }
        }
        else if (!lowerMultiplicity.equals(other.lowerMultiplicity))
        {
            return false;
        }
        if (upperMultiplicity == null)
        {
            if (other.upperMultiplicity != null)
            {
                return false;
            }
        }
        else if (!upperMultiplicity.equals(other.upperMultiplicity))
        {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeclarationTypeImpl clone()
    {
        // super.clone supplies the copy; the generic type is then cloned so the copy's arguments
        // can change without touching this instance, while the immutable name string is shared.
        DeclarationTypeImpl sym = (DeclarationTypeImpl) super.clone();
        sym.type = type;
        if (genericType != null)
        {
            sym.genericType = genericType.clone();
        }
        sym.isArray = isArray;
        sym.isDoubleArray = isDoubleArray;
        sym.variableParameterList = variableParameterList;
        if (lowerMultiplicity != null)
        {
            // Bounds are re-boxed from their int values.
            sym.lowerMultiplicity = lowerMultiplicity.intValue();
        }
        if (upperMultiplicity != null)
        {
            sym.upperMultiplicity = upperMultiplicity.intValue();
        }    
        return sym;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IModelElementReference> getReferences()
    {
        // On each call, adds the non-empty type name and the generic type to the internal
        // reference list, then returns that list.
        if (type != null && type.length() > 0)
        {
            addReference(new StringModelElementReferenceImpl(type));
        }
        if (genericType != null)
        {
            addReference(genericType);
        }
        return getInternalReferences();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readOnly()
    {
        super.readOnly();
        
        // Once this element is frozen, the generic type is passed to readOnly as well.
        readOnly(genericType);
    }

    
    /**
     * Shared by all constructors. A name such as "String..." is cut to "String" and marks the
     * declaration as a variable parameter list. Only a non-empty name is registered as a string
     * reference, and a non-null generic type is registered directly.
     */
    private void init(String t, IGenericType tTypes)
    {
        this.type = t;
        this.genericType = tTypes;
        if (this.type != null && this.type.length() > 0)
        {
            if (this.type.endsWith("..."))
            {
                this.type = this.type.substring(0, this.type.length() - 3);
                this.variableParameterList = true;
            }
            addReference(new StringModelElementReferenceImpl(this.type));
        }
        if (this.genericType != null)
        {
            addReference(this.genericType);
        }
    }   
    
    /**
     * Resolves the initial-value text for one type name and caches it per key, so later changes to
     * the environment or properties are not seen. It is synchronized so that the lazy map creation
     * and the check-then-put run as one step.
     */
    private static synchronized String getDefaultTypeFromEnvironment(String inputType, String defaultValue)
    {
        // For example, inputType "int" gives the key "torvatra.default.int.type.value".
        String key = DEFAULT_TYPE_PREFIX  + inputType  + DEFAULT_TYPE_TRAILER;
        if (defaultTypeMapping == null)
        {
            defaultTypeMapping = new ConcurrentHashMap<String, String>();
        }
        String result = defaultTypeMapping.get(key);
        if (result == null)
        {
            // An environment variable wins; a missing or empty one falls through to the system
            // property with the same key.
            String envData = System.getenv(key);
            if ((envData == null) || (envData.length() == 0))
            {
                envData = System.getProperty(key);
            }
                
            // With neither source set, the caller's literal is used.
            if (envData == null)
            {
                envData = defaultValue;
            }
            
            // An empty value, such as a system property set to the empty string, becomes a pair of
            // double quotes, so the emitted initializer is an empty string literal rather than
            // nothing.
            if ((envData != null) && (envData.isEmpty()))
            {
                envData = "\"\"";
            }
            
            log.debug("Set default initialisation of type [" + key + "] to [" + envData + "].");
            defaultTypeMapping.put(key, envData);
        }
        return defaultTypeMapping.get(key);
    }
}
