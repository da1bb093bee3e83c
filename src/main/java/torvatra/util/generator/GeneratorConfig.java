package torvatra.util.generator;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.logger.Logger;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IModifiers;
import torvatra.parser.language.oo.java.DeclarationTypeParser;
import torvatra.pattern.vo.AbstractValueObject;
import torvatra.resource.Configuration;
import torvatra.resource.Configurator;
import torvatra.resource.WorkConfiguration;
import torvatra.util.KeyValueHolder;
import torvatra.util.generator.util.FileGeneratorUtil;

/**
 * This class stores the generator-internal configuration of the java-files, which are used to generates the java-classes.
 * You can overwrite several parameters, which are used for the code generation (e.g. the name of the interface). The parameter
 * are defined in the property-entries staring with "javaGenerator.".
 */
public class GeneratorConfig extends WorkConfiguration
{
   /**
    * The serial version UID.
    */
   private static final long serialVersionUID = 3978990972396845109L;

   /**
    * Used for logging
    */
   private static Logger log = Logger.getLogger(GeneratorConfig.class);
   
   /**
    * The version of the class
    */
   public static final String VERSION = "$Revision: 1.45 $" ;

   /**
    * Used to mark pre condition parameters
    */
   public static final String JAVADOC_PRECONDITION = "@generator.precondition";

   /**
    * Used to mark the return of the method parameters
    */
   public static final String JAVADOC_RETURN = "@generator.return";
   
   /**
    * Used to mark parameters as ignored.
    */
   public static final String JAVADOC_IGNORE_PARAMMETER = "@generator.ignoreParameter";
   
   /**
    * Used to mark fields, methods or classes as not to generate.
    */
   public static final String JAVADOC_IGNORE = "@generator.ignore";
   
   /**
    * Used to mark methods to generated as firstTimeOnly.
    */
   public static final String JAVADOC_FIRST_TIME_ONLY = "@generator.firstTimeOnly";
   
   /**
    * Used for validate exception
    */
   public static final String JAVADOC_EXCEPTION = "@generator.exception";

   /**
    * Used to instance sub objects 
    */
   public static final String JAVADOC_SUBPACKAGE = "@generator.subpackage";

   /**
    * Used to define sql 
    */
   public static final String JAVADOC_SQL = "@generator.sql";
   
   /**
    * The generator configuration pattern.
    */
   public static final String GENERATOR_CONFIG = "javaGenerator.";
   
   /**
    * Should a precondition parameter set a param comment as first or last entry.
    */
   public static final String PRECONDITION_SORTORDER = GENERATOR_CONFIG+"addPreConditionParameterFirst";

   /**
    * Defines the trailer for the home file.
    */
   public static final String HOME_INTERFACE_TRAILER = GENERATOR_CONFIG + "homeInterfaceTrailer";

   /**
    * Defines the trailer for the bean implementation file.
    */
   public static final String BEAN_IMPL_TRAILER = GENERATOR_CONFIG + "beanImplTrailer";
   
   /**
    * Defines the trailer for the remote interface file.
    */
   public static final String REMOTE_INTERFACE_TRAILER = GENERATOR_CONFIG + "remoteInterfaceTrailer";

   /**
    * Defines the super class for the bean implementation class.
    */
   public static final String BEAN_SUPER_CLASS = GENERATOR_CONFIG + "beanSuperClass";
   
   /**
    * Defines the super class for the proxy class.
    */
   public static final String PROXY_SUPER_CLASS = GENERATOR_CONFIG + "proxySuperClass";

   /**
    * Defines the super class for the test classes.
    */
   public static final String TEST_SUPER_CLASS = GENERATOR_CONFIG + "testSuperClass";
   
   /**
    * Defines the header name for the abstract super classes.
    */
   public static final String SUPER_CLASS_HEADER_NAME = GENERATOR_CONFIG + "superClassHeaderName";

   /**
    * Defines the trailer name for the abstract super classes.
    */
   public static final String SUPER_CLASS_TRAILER_NAME = GENERATOR_CONFIG + "superClassTrailerName";

   /**
    * Defines the header name for the classes.
    */
   public static final String CLASSNAME_HEADER = GENERATOR_CONFIG + "classNameHeader";

   /**
    * Defines the trailer name for the classes.
    */
   public static final String CLASSNAME_TRAILER = GENERATOR_CONFIG + "classNameTrailer";

   /**
    * Defines if a superclass should be generated for generated classes.
    */
   public static final String ADD_SUPERCLASS = GENERATOR_CONFIG+"addSuperClass";

   /**
    * Defines if a test class should be generated for generated classes.
    */
   public static final String ADD_TESTCLASS = GENERATOR_CONFIG+"addTestClass";

   /**
    * Defines if a super test class should be generated for generated classes.
    */
   public static final String ADD_SUPER_TESTCLASS = GENERATOR_CONFIG+"addSuperTestClass";
   
   /**
    * Defines if a logger attribute should be generated for generated classes.
    */
   public static final String ADD_LOGGER = GENERATOR_CONFIG+"addLogger";

   /**
    * Defines if a VERSION attribute should be generated for generated classes.
    */
   public static final String ADD_VERSION = GENERATOR_CONFIG+"addVersionAttribute";

   /**
    * Defines the name of the test package.
    */
   public static final String TESTPACKAGE_NAME = GENERATOR_CONFIG + "testPackageName";

   /**
    * Specifies the method level, which should be ignored.
    */
   public static final String IGNORE_METHOD_LEVEL = GENERATOR_CONFIG + "ignoreMethodLevel";
   
   /**
    * Thie key must be used to configure the package mapping from the model model to the generator parameters.
    */
   public static final String PACKAGE_MAP  = GENERATOR_CONFIG+"package.";

   /**
    * Thie key must be used to configure the exception mapping from the model model to the generator parameters.
    */
   public static final String EXCPETION_MAP  = GENERATOR_CONFIG+"exception.";

   /**
    * Thie key must be used to configure the import mapping from the model model to the generator parameters.
    */
   public static final String IMPORT_MAP  = GENERATOR_CONFIG+"import.";

   /**
    * Thie key must be used to configure the keywords from  the model model which should be mapped from the generator parameters.
    */
   public static final String KEYWORD_MAP  = GENERATOR_CONFIG+"keyword.";

   /**
    * The key to store the name of the model transformation plugin.
    */
   public static final String MODELTRANSFORMATION_PLUGIN  = GENERATOR_CONFIG+"modelTransformationPlugin.";

   /**
    * The flag if the generated objects should support the 'serializable' attribute.  
    */
   public static final String SUPPORT_SERIALIZABLE = GENERATOR_CONFIG+"supportSerializable";

   /**
    * The flag if the generated objects should support the default root class. 
    */
   public static final String SUPPORT_DEFAULT_EXTEND = GENERATOR_CONFIG+"supportDefaultExtend";

   /**
    * The flag if the generated objects should support the 'isReadOnly' attribute.  
    */
   public static final String SUPPORT_READ_ONLY_MODE = GENERATOR_CONFIG+"supportReadOnlyMode";

   /**
    * The flag if the generated objects should support the 'supportCloneMethod' attribute.  
    */
   public static final String SUPPORT_CLONE_METHOD = GENERATOR_CONFIG+"supportCloneMethod";

   /**
    * The flag if the generated objects should support the 'supportCompareMethod' attribute.  
    */
   public static final String SUPPORT_COMPARE_METHOD = GENERATOR_CONFIG+"supportCompareMethod";
   
   /**
    * The flag if the generated objects should support the 'supportVersionAttribute' attribute.   
    */
   public static final String SUPPORT_VERSION_ATTRIBUTE = GENERATOR_CONFIG+"supportVersionAttribute";
   
   /**
    * The field if static fields should be including in the toString method. 
    */
   public static final String SUPPORT_INCLUDE_STATIC_FIELDS_IN_TOSTRING = GENERATOR_CONFIG+"includeStaticFieldsInToString";
   
   /**
    * The prefix to define type initialisations.
    */
   public static final String TYPE_INITIALISATION = GENERATOR_CONFIG+"typeInitialisation";
   
   /**
    * Defines the default for the precondition sort order.
    */
   public static final String DEFAULT_PRECONDITION_SORTORDER = "true";
   
   /**
    * Defines the default for the home file.
    */
   public static final String DEFAULT_HOME_INTERFACE_TRAILER = "Home";

   /**
    * Defines the default for the bean file.
    */
   public static final String DEFAULT_BEAN_IMPL_TRAILER = "Bean";

   /**
    * Defines the default trailer for the remote interface file.
    */
   public static final String DEFAULT_REMOTE_INTERFACE_TRAILER = "";

   /**
    * Defines the default super class for the bean implementation class.
    */
   public static final String DEFAULT_BEAN_SUPER_CLASS = "torvatra.j2ee.util.AbstractSessionBean";

   /**
    * Defines the default super class for the proxy class.
    */
   public static final String DEFAULT_PROXY_SUPER_CLASS = "torvatra.j2ee.util.AbstractProxy";

   /**
    * Defines the default super class for the test classes.
    */
   public static final String DEFAULT_TEST_SUPER_CLASS = "junit.framework.TestCase";
   
   /**
    * Defines the default header name for the abstract super classes.
    */
   public static final String DEFAULT_SUPER_CLASS_HEADER_NAME = "Abstract";

   /**
    * Defines the default trailer name for the abstract super classes.
    */
   public static final String DEFAULT_SUPER_CLASS_TRAILER_NAME = "";
   
   /**
    * Defines the default header name for the classes.
    */
   public static final String DEFAULT_CLASSNAME_HEADER = "";

   /**
    * Defines the default trailer name for the classes.
    */
   public static final String DEFAULT_CLASSNAME_TRAILER = "";

   /**
    * Defines default if a superclass should be generated for generated classes.
    */
   public static final String DEFAULT_ADD_SUPERCLASS = "true";

   /**
    * Defines default  if a logger should be added to the class.
    */
   public static final String DEFAULT_ADD_LOGGER = "true";

   /**
    * Defines default  if a VERSION should be added to the class.
    */
   public static final String DEFAULT_ADD_VERSION = "true";

   /**
    * Defines default if a test class should be generated for generated classes.
    */
   public static final String DEFAULT_ADD_TESTCLASS = "true";

   /**
    * Defines default if a super test class should be generated for generated classes.
    */
   public static final String DEFAULT_ADD_SUPER_TESTCLASS = "true";

   /**
    * Defines the default name of the test package.
    */
   public static final String DEFAULT_TESTPACKAGE_NAME = "tests";

   /**
    * Specifies the method level, which should not generated.
    */
   public static final String DEFAULT_IGNORE_METHOD_LEVEL = "protected";

   /**
    * The flag if the generated objects should support the serializable attribute. @see SUPPORT_SERIALIZABLE
    */
   public static final String DEFAULT_SUPPORT_SERIALIZABLE = "true"; 
   
   /**
    * The default extends class for the generated objects. @see SUPPORT_DEFAULT_EXTEND
    */
   public static final String DEFAULT_SUPPORT_DEFAULT_EXTEND =  AbstractValueObject.class.getCanonicalName(); 
   
   /**
    * The flag if the generated objects should support read only attribute. @see SUPPORT_READ_ONLY_MODE
    */
   public static final String DEFAULT_SUPPORT_READ_ONLY_MODE = "false"; 

   /**
    * The flag if the generated objects should support the clone() method. @see SUPPORT_CLONE_METHOD
    */
   public static final String DEFAULT_SUPPORT_CLONE_METHOD = "true"; 

   /**
    * The flag if the generated objects should support the compare() method. @see SUPPORT_COMPARE_METHOD
    */
   public static final String DEFAULT_SUPPORT_COMPARE_METHOD = "false"; 

   /**
    * The flag if the generated objects should support the 'supportVersionAttribute' attribute. @see SUPPORT_VERSION_ATTRIBUTE
    */
   public static final String DEFAULT_SUPPORT_VERSION_ATTRIBUTE = "false"; 

   /**
    * The field if static fields should be including in the toString method. @see SUPPORT_INCLUDE_STATIC_FIELDS_IN_TOSTRING
    */
   public static final String DEFAULT_SUPPORT_INCLUDE_STATIC_FIELDS_IN_TOSTRING = "false"; 

   /**
    * The current set configuration for method level.
    */
   private String configModifier;
   
   /**
    * The exception mapping (exception name to full name and mapped value). 
    */
   private Map<String, KeyValueHolder<String, String>> exceptionMap;

   /**
    * The keyword mapping map.
    */
   private Configuration keywordConfiguration;
 
   /**
    * The type initialisation dependent to the datatype.
    */
   private Map<IDeclarationType, String> initialisationMap;
   
   /**
    * The standard constructor for this class
    */
   public GeneratorConfig()
   {
      // Defaults must be in place before the mappings are built. The null calls leave
      // exceptionMap, keywordConfiguration and initialisationMap as empty instances rather than
      // null, so the lookup methods work before initMappings() is called.
      super(true, false);
      init();
      initMappings(null);
      initializeInitialisationMap(null);
   }

   /**
    * Clone a new copy of the config.
    * 
    * @param config
    *           the config to clone
    */
   public GeneratorConfig(GeneratorConfig config)
   {
      // this() runs first, so every field is initialised even when config is null.
      this();
      if (config != null)
      {
         setProperties(config.getProperties());
         configModifier = config.configModifier;
         // The copy shares the same exception map and keyword configuration objects with the
         // source. The type initialisation map is not taken over: it stays the empty one from
         // this() until initMappings() is called.
         exceptionMap = config.exceptionMap;
         keywordConfiguration = config.keywordConfiguration;
      }
   }

   /**
    * Checks if a method with the given modifiers is ignored.
    * @param modifiers the model modifiers
    * @return true if the modifier is ignored, false otherwise
    */
   public boolean isMethodIgnored(IModifiers modifiers)
   {
      // configModifier holds the trimmed, upper-cased IGNORE_METHOD_LEVEL value. It is "PROTECTED"
      // after init(), or null if the property was set to null.
      return FileGeneratorUtil.isMethodIgnored(configModifier, modifiers);
   }
   
   /**
    * Initializes the default values.
    */
   public void init()
   {
      // This goes through the overridden setProperty, so the IGNORE_METHOD_LEVEL default also sets
      // configModifier. Calling init() again later resets every listed key to its default.
      setProperty(PRECONDITION_SORTORDER, DEFAULT_PRECONDITION_SORTORDER);
      setProperty(HOME_INTERFACE_TRAILER, DEFAULT_HOME_INTERFACE_TRAILER);
      setProperty(BEAN_IMPL_TRAILER, DEFAULT_BEAN_IMPL_TRAILER);
      setProperty(REMOTE_INTERFACE_TRAILER, DEFAULT_REMOTE_INTERFACE_TRAILER);
      setProperty(BEAN_SUPER_CLASS, DEFAULT_BEAN_SUPER_CLASS);
      setProperty(PROXY_SUPER_CLASS, DEFAULT_PROXY_SUPER_CLASS);
      setProperty(TEST_SUPER_CLASS, DEFAULT_TEST_SUPER_CLASS);
      setProperty(SUPER_CLASS_HEADER_NAME, DEFAULT_SUPER_CLASS_HEADER_NAME);
      setProperty(SUPER_CLASS_TRAILER_NAME, DEFAULT_SUPER_CLASS_TRAILER_NAME);
      setProperty(CLASSNAME_HEADER, DEFAULT_CLASSNAME_HEADER);
      setProperty(CLASSNAME_TRAILER, DEFAULT_CLASSNAME_TRAILER);
      setProperty(ADD_SUPERCLASS, DEFAULT_ADD_SUPERCLASS);
      setProperty(ADD_LOGGER, DEFAULT_ADD_LOGGER);
      setProperty(ADD_VERSION, DEFAULT_ADD_VERSION);
      setProperty(ADD_TESTCLASS, DEFAULT_ADD_TESTCLASS);
      setProperty(ADD_SUPER_TESTCLASS, DEFAULT_ADD_SUPER_TESTCLASS);
      setProperty(TESTPACKAGE_NAME, DEFAULT_TESTPACKAGE_NAME);
      setProperty(IGNORE_METHOD_LEVEL, DEFAULT_IGNORE_METHOD_LEVEL);
      setProperty(SUPPORT_DEFAULT_EXTEND, DEFAULT_SUPPORT_DEFAULT_EXTEND);
      setProperty(SUPPORT_SERIALIZABLE, DEFAULT_SUPPORT_SERIALIZABLE);
      setProperty(SUPPORT_READ_ONLY_MODE, DEFAULT_SUPPORT_READ_ONLY_MODE);
      setProperty(SUPPORT_CLONE_METHOD, DEFAULT_SUPPORT_CLONE_METHOD);
      setProperty(SUPPORT_COMPARE_METHOD, DEFAULT_SUPPORT_COMPARE_METHOD);
      setProperty(SUPPORT_VERSION_ATTRIBUTE, DEFAULT_SUPPORT_VERSION_ATTRIBUTE);
      setProperty(SUPPORT_INCLUDE_STATIC_FIELDS_IN_TOSTRING, DEFAULT_SUPPORT_INCLUDE_STATIC_FIELDS_IN_TOSTRING);
   }

   /**
    * Will get the configured name, which is otherwise used.
    * @param name the name to use
    * @return the alternative name
    */
   public String prepareName(String name)
   {
      if(keywordConfiguration==null)
      {
         return name;
      }
      // Null or blank names come back unchanged, without trimming.
      if(name==null || name.trim().length()==0)
      {
         return name;
      }
      
      // Matching works on the trimmed name, so the result is always trimmed, even when no key
      // matches.
      String newName = name.trim();
      // Every key is applied in turn to the result of the previous ones, so a value that contains
      // another key can be replaced again. The outcome can depend on the order the key set yields.
      // Matching is plain substring, and only the first occurrence of each key is replaced. With
      // "Order" mapped to "Purchase", "shop.Order.Item" becomes "shop.Purchase.Item" and
      // "OrderList" becomes "PurchaseList".
      Iterator<String> it = keywordConfiguration.keySet().iterator();
      while(it.hasNext())
      {
         String key = it.next();
         String value = keywordConfiguration.getProperty(key);
         int index = newName.indexOf(key);
         if(index>=0)
         {
            // A match of equal length means the key is the whole name, so the value replaces it
            // completely.
            if(key.length() == newName.length())
            {
               // exact match (class name), no class name prefix
               newName = value;
            }
            else
            {
               // inner class name
               newName = newName.substring(0, index)+value+newName.substring(index+key.length());
            }
         }
      }
      
      // The guard avoids building the message string when debug output is off.
      if(log.isDebugEnabled())
      {
         log.debug(getLogInformation(), "Prepare name ["+name+"] to ["+newName+"]");
      }
      return newName;
   }
   
   /**
    * Check if the name has a mapping setting for exception mapping or not.
    * @param name to check
    * @return true if a mapping exists
    */
   public boolean containsExceptionMapping(String name)
   {
      // The key is the exception name with its package cut off. ConcurrentHashMap rejects a null
      // key, so name must not be null.
      return exceptionMap.containsKey(name);
   }
   
   /**
    * Get the exception mapping for a model exception name.
    * @param name to check
    * @return the mapping to the name (package name, class name)
    */
   public KeyValueHolder<String, String> getExceptionMapping(String name)
   {
      if(containsExceptionMapping(name))
      {
         // The holder keeps the full configured name as key and the mapped value as value.
         return exceptionMap.get(name);
      }
      return null;
   }

   /**
    * Set a property.
    * 
    * @param key
    *           the property key for the property
    * @param value
    *           the value of the property
    * @return the previous property value or null if no value has been set before
    */
   @Override
   public String setProperty(String key,
                             String value)
   {
      if(key != null)
      {
         // configModifier mirrors this property, trimmed and upper-cased, so " protected " becomes
         // "PROTECTED". A null value clears it. setParentProperty and setProperties apply the same
         // rule and must stay in step with it.
         if(IGNORE_METHOD_LEVEL.equals(key))
         {
            configModifier = value;
            if(configModifier!=null)
            {
               configModifier =  configModifier.trim().toUpperCase();
            }
         }
      }
      return super.setProperty(key, value);
   }

   /**
    * Set a property in the parent configuration.
    * 
    * @param key
    *           the property key for the property
    * @param value
    *           the value of the property
    * @return the previous property value or null if no value has been set before
    */
   @Override
   public String setParentProperty(String key,
                             String value)
   {
      if(key != null)
      {
         // This uses the same normalisation as setProperty, so the ignore level follows the
         // property whichever setter is used.
         if(IGNORE_METHOD_LEVEL.equals(key))
         {
            configModifier = value;
            if(configModifier!=null)
            {
               configModifier =  configModifier.trim().toUpperCase();
            }
         }
      }
      return super.setParentProperty(key, value);
   }
   
   /**
    * @param prop the configuration properties.
    * @return the previous configuration properties.
    */
   @Override
   public Properties setProperties(Properties prop)
   {
      if(prop!=null)
      {
         String value = prop.getProperty(IGNORE_METHOD_LEVEL);
         // configModifier is only updated when the new properties carry the key; otherwise it
         // keeps its previous value.
         if(value != null)
         {
            configModifier = value;
            if(configModifier!=null)
            {
               configModifier =  configModifier.trim().toUpperCase();
            }
         }
      }
      return super.setProperties(prop);
   }

   /**
    * Will init the mappings.
    */
   public void initMappings()
   {
      // Mappings are not rebuilt when properties change, so this must be called after the
      // properties are set. Each call discards the earlier maps and builds them anew.
      initMappings(getProperties());
      initializeInitialisationMap(getProperties());
   }
   
   /**
    * Returns the initialisation type for a given type.
    * @param key the key to search.
    * @return the initialisation value or null
    */
   public String getInitialisationValue(IDeclarationType key)
   {
      // Returns null for types without a configured initialisation.
      return initialisationMap.get(key);
   }
   
   /**
    * Init the mappings.
    * @param prop the properties to search
    */
   private void initMappings(Properties prop)
   {
      // Exception
      exceptionMap = new ConcurrentHashMap<String, KeyValueHolder<String, String>>();
      // Fresh instances are created on every call, so a null prop leaves empty mappings and older
      // entries never survive a rebuild.
      keywordConfiguration = new Configuration();
      if(prop!=null)
      {
         Properties workProp =  Configurator.getSubConfig(prop, EXCPETION_MAP, true);
         Iterator it = workProp.keySet().iterator();
         while(it.hasNext())
         {
            String key = (String)it.next();
            // Two full names that cut to the same simple name collide, and the later one in
            // iteration order wins.
            exceptionMap.put(FileGeneratorUtil.cutPackageName(key), new KeyValueHolder<String, String>(key, workProp.getProperty(key)));
         }
         
         // Keyword
         keywordConfiguration = new Configuration(Configurator.getSubConfig(prop, KEYWORD_MAP, true));
      } 
   }
   
   /**
    * Clone the object.
    * 
    * @return a copy of this configuration
    */
   @Override
   public GeneratorConfig clone()
   {
      // The clone goes through the copy constructor, so it shares the exception and keyword
      // mappings with this object.
      GeneratorConfig obj = new GeneratorConfig(this);
      return obj;
   }

   /**
    * Init the type initialisation mapping.
    * @param prop the properties to search
    */
   private void initializeInitialisationMap(Properties prop)
   {
      // The map is replaced on every call, so stale entries never survive a rebuild.
      initialisationMap = new ConcurrentHashMap<IDeclarationType, String>();
      if(prop!=null)
      {
         // process all mapping
         DeclarationTypeParser parser = new DeclarationTypeParser(getLogInformation());
         Map<String, String> typeProp = Configurator.getCountSubConfig(prop, TYPE_INITIALISATION, false);
         try
         {
            Iterator it = typeProp.keySet().iterator();
            while(it.hasNext())
            {
               String key = (String)it.next();
               String reKey = key;
               // Keys may come with or without the full prefix. With it, everything up to the
               // first '.' after the prefix is the entry number and is dropped:
               // "javaGenerator.typeInitialisation12.java.util.Date" gives "java.util.Date". A key
               // with no '.' after the prefix runs past its end and throws, which ends up as the
               // IllegalArgumentException below.
               int index = key.indexOf(TYPE_INITIALISATION);
               if(index >= 0)
               {
                  int start = index+TYPE_INITIALISATION.length();
                  // move to the sub configuration number
                  while(key.charAt(start)!= '.')
                  {
                     start +=1;
                  }
                  // copy the naming of the type to read
                  reKey = key.substring(start+1);
               }
               IDeclarationType type = parser.parseType(reKey);
               String value = typeProp.get(key);
               log.info(getLogInformation(), "Add entry to type initialisation map: ["+reKey+"] / ["+value+"]");
               initialisationMap.put(type, value);
            }
         } 
         catch(Exception e)
         {
            // Any failure while parsing a type aborts the rest of the build. Entries put in before
            // it stay in the map, and the cause is only logged, not chained to the thrown
            // exception.
            log.error(getLogInformation(), "Invalid configuration!", e);
            throw new IllegalArgumentException("Invalid configuration!");
         }
      }
   }   
}
