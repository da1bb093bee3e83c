package torvatra.parser.language.oo.plugin.update;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IModelElement;
import torvatra.model.impl.dependency.resolver.DependenceHandler;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.util.formatter.JavaFileFormatterConfig;
import torvatra.util.generator.GeneratorConfig;
import torvatra.util.generator.util.FileGeneratorUtil;
import torvatra.util.generator.util.JavadocUpdateUtil;

/**
 * This class provides the basic functionality to update compilation units.
 */
public abstract class BaseCompilationUnitUpdate 
extends AbstractCompilationUnitUpdate 
{
	/** holds the logger */
	private static Logger log = Logger.getLogger(BaseCompilationUnitUpdate.class);

	/** defines whether this plugin should support changes in "extends" */
	private boolean doUpdateExtends = false;
	
	/** defines whether this plugin should support changes in "implements" */
	private boolean doUpdateImplements = false;
	
	/**
	 * Runs every update step against orgSym in turn; the result is true if any step, or the
	 * dependency check, reported a change.
	 */
	@Override
	protected boolean updateCompilationUnit(ICompilationUnit orgSym, ICompilationUnit newCreatedSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		boolean changed = false;
		
		// look whether we need to force an update because one of the classes this class depends on was added/changed
		if (DependenceHandler.getInstance().checkFileDependence(getLogInformation(), newCreatedSym))
		{
			log.debug(getLogInformation(), "Compilation unit " + newCreatedSym.getName() + " is forced to be updated.");
			changed = true;
		}
		
		// Header and footer comments are synchronised before any type, so they are handled even
		// when no type differs.
		if (JavadocUpdateUtil.updateHeaderComment(getLogInformation(), orgSym, newCreatedSym))
		{
			changed = true;
		}
		if (JavadocUpdateUtil.updateFooterComment(getLogInformation(), orgSym, newCreatedSym))
		{
			changed = true;
		}

		// Each step runs whatever the earlier ones returned, because each one modifies orgSym and
		// a short-circuit would skip the later updates.
		if (updateInterfaces(orgSym, newCreatedSym, formatterConfig, generatorConfig, author, version))
		{
			changed = true;
		}
		if (updateClasses(orgSym, newCreatedSym, formatterConfig, generatorConfig, author, version))
		{
			changed = true;
		}
		if (updateEnumerations(orgSym, newCreatedSym, formatterConfig, generatorConfig, author, version))
		{
			changed = true;
		}
		if (updateMetaDataDeclarations(orgSym, newCreatedSym, formatterConfig, generatorConfig, author, version))
		{
			changed = true;
		}
		return changed;
	}
	
	/**
	 * This method will update all interfaces in the given interface list.
	 * @param orgSym the original symbol.
	 * @param newCreatedSym the newly created symbol.
	 * @return true if the document has been modified.
	 */
	protected boolean updateInterfaces(ICompilationUnit orgSym, ICompilationUnit newCreatedSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		// Compilation-unit level entry: an empty or null new list leaves the original untouched
		// and reports no change, so interfaces are never removed here.
		List<IInterface> orgList = orgSym.getInterfaces();
		List<IInterface> list = newCreatedSym.getInterfaces();
		if ((list == null) || (list.isEmpty()))
		{
			return false;
		}
		// With no original interfaces there is nothing to match by name, so every new interface is
		// added as it is and a change is reported.
		if ((orgList == null) || (orgList.size() == 0))
		{
			Iterator it = list.iterator();
			while (it.hasNext())
			{
				IInterface interfaceSym = (IInterface)it.next();
				orgSym.addInterface(interfaceSym);
			}
			return true;
		}
		return updateInterfaces(orgList, list, formatterConfig, generatorConfig, author, version);
	}
	
	/**
	 * This method will update all interfaces in the given interface list.
	 * @param orgList the original list of interfaces.
	 * @param list the new list of interfaces.
	 * @return true if the document has been modified.
	 */
	protected boolean updateInterfaces(List<IInterface> orgList, List<IInterface> list, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		// Pairs original and new interfaces by name and then appends those that only exist in the
		// new list. orgList must not be null because it is iterated directly.
		if ((list == null) || (list.isEmpty()))
		{
			return false;
		}
		boolean result = false;
		Iterator<IInterface> it = orgList.iterator();
		while (it.hasNext())
		{
			IInterface interfaceSym = it.next();
			IInterface newInterfaceSym = (IInterface)getModelElement(list, interfaceSym.getName());
			// An original interface with no counterpart in the new list is kept unchanged; it is
			// only logged at debug level.
			if (null == newInterfaceSym)
			{
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "WARNING: Could not find and update '" + interfaceSym.getName() + "'!");
				}
				continue;
			}
			
			boolean interfaceHasChanged = false;
			if (updateType(interfaceSym, newInterfaceSym, formatterConfig, generatorConfig, author, version))
			{
				result = true;
				interfaceHasChanged = true;
			}
			// The changedInterface hook runs once per interface, after all of its updates, and
			// only when something actually changed.
			if (interfaceHasChanged)
			{
				changedInterface(interfaceSym, formatterConfig, generatorConfig, author, version);
			}
		}
		// New interfaces are appended after the existing ones are updated, so the freshly added
		// ones are not run through updateType.
		if (updateNewItem(orgList, list))
		{
			result = true;
		}
		
		return result;
	}

	/**
	 * Hook for subclasses; it does nothing by default.
	 */
	@SuppressWarnings("unused")
	protected void changedInterface(IInterface theInterface, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		// stub
	}
	
	/**
	 * This method will update the javadoc, modifiers, methods, metadata references and nested metadata declarations
	 * of the given metadata declaration symbol.
	 * @param sym the original symbol.
	 * @param newSym the newly created symbol.
	 * @return true if the document has been modified.
	 */
	protected boolean updateMetaDataDeclaration(IMetaDataDeclaration sym, IMetaDataDeclaration newSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		boolean result = false;
		
		// The javadoc is refreshed here, but its outcome does not count toward the returned
		// result.
		JavadocUpdateUtil.updateJavadoc(getLogInformation(), sym, newSym, author, version, true);

		if (updateModifiers(sym, newSym))
		{
			result = true;
		}
		if (updateMethods(sym, newSym, formatterConfig, generatorConfig, author, version))
		{
			result = true;
		}
		if (updateMetaDataReferences(sym, newSym))
		{
			result = true;
		}
		// Recurses into nested metadata declarations using the same name-matching rules as the top
		// level.
		if (updateMetaDataDeclarations(sym.getMetaDataDeclarations(), newSym.getMetaDataDeclarations(), formatterConfig, generatorConfig, author, version))
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * This method will update inner classes, interfaces and methods of the given class symbol.
	 * @param sym the original symbol.
	 * @param newSym the newly created symbol.
	 * @return true if the document has been modified.
	 */
	protected boolean updateType(IType sym, IType newSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		boolean result = false;
		
		if (updateMetaDataDeclaration(sym, newSym, formatterConfig, generatorConfig, author, version))
		{
			if (log.isDebugEnabled())
			{
				log.debug(getLogInformation(), "MetaDataDeclaration in class " + sym.getName() + " has been updated.");
			}
			result = true;
		}
		
		// Changes to "extends" are applied only when doUpdateExtends is set, and it is false by
		// default.
		if (doUpdateExtends)
		{
			if (updateExtends(sym, newSym))
			{
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "Extedns in class " + sym.getName() + " has been updated.");
				}
				result = true;
			}
		}
		if (updateMethods(sym, newSym, formatterConfig, generatorConfig, author, version))
		{
			if (log.isDebugEnabled())
			{
				log.debug(getLogInformation(), "Methods in class " + sym.getName() + " has been updated.");
			}
			result = true;
		}
		// Inner classes, interfaces and enums go through the list overloads, so nested types are
		// updated recursively with the same name matching.
		if (updateClasses(sym.getInnerClasses(), newSym.getInnerClasses(), formatterConfig, generatorConfig, author, version))
		{
			if (log.isDebugEnabled())
			{
				log.debug(getLogInformation(), "Inner class " + sym.getName() + " has been updated.");
			}
			result = true;
		}
		if (updateInterfaces(sym.getInnerInterfaces(), newSym.getInnerInterfaces(), formatterConfig, generatorConfig, author, version))
		{
			if (log.isDebugEnabled())
			{
				log.debug(getLogInformation(), "Inner interface " + sym.getName() + " has been updated.");
			}
			result = true;
		}
		if (updateEnumerations(sym.getInnerEnumerations(), newSym.getInnerEnumerations(), formatterConfig, generatorConfig, author, version))
		{
			if (log.isDebugEnabled())
			{
				log.debug(getLogInformation(), "Inner enum " + sym.getName() + " has been updated.");
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * This method will update all classes in the given class list.
	 * @param orgSym the original symbol.
	 * @param newCreatedSym the newly created symbol.
	 * @return true if the document has been modified.
	 */
	protected boolean updateClasses(ICompilationUnit orgSym, ICompilationUnit newCreatedSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		List<IClass> orgList = orgSym.getClasses();
		List<IClass> list = newCreatedSym.getClasses();
		if ((list == null) || (list.isEmpty()))
		{
			return false;
		}
		if ((orgList == null) || (orgList.size() == 0))
		{
			Iterator it = list.iterator();
			while (it.hasNext())
			{
				IClass classSym = (IClass)it.next();
				orgSym.addClass(classSym);
			}
			return true;
		}
		
		return updateClasses(orgList, list, formatterConfig, generatorConfig, author, version);
	}
	
	/**
	 * This method will update all classes in the given class list.
	 * @param orgList the original list of classes.
	 * @param list the new list of classes.
	 * @return true if the document has been modified.
	 */
	protected boolean updateClasses(List<IClass> orgList, List<IClass> list, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		if ((list == null) || (list.isEmpty()))
		{
			return false;
		}
		
		boolean result = false;
		Iterator it = orgList.iterator();
		while (it.hasNext())
		{
			IClass classSym = (IClass)it.next();
			IClass newClassSym = (IClass)getModelElement(list, classSym.getName());
			if (null == newClassSym)
			{
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "WARNING: Could not find and update '" + classSym.getName() + "'!");
				}
				continue;
			}
			
			boolean classHasChanged = false; 

			// Per class, the order is constructors, attributes, the shared type update and then
			// "implements". classHasChanged collects the results so changedClass fires only once.
			if (updateConstructors(classSym, newClassSym, formatterConfig, generatorConfig, author, version))
			{
				result = true;
				classHasChanged = true;
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "Constructor in class " + classSym.getName() + " has been updated.");
				}
			}
			if (updateAttributes(classSym, newClassSym, formatterConfig, generatorConfig, author, version))
			{
				result = true;
				classHasChanged = true;
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "Attribute in class " + classSym.getName() + " has been updated.");
				}
			}
			if (updateType(classSym, newClassSym, formatterConfig, generatorConfig, author, version))
			{
				result = true;
				classHasChanged = true;
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "Type in class " + classSym.getName() + " has been updated.");
				}
			}
			if (doUpdateImplements)
			{
				if (updateImplements(classSym, newClassSym))
				{
					result = true;
					classHasChanged = true;
					if (log.isDebugEnabled())
					{
						log.debug(getLogInformation(), "Implements in class " + classSym.getName() + " has been updated.");
					}
				}
			}
			// The changedClass hook runs only for classes where at least one step reported a
			// change.
			if (classHasChanged)
			{
				changedClass(classSym, formatterConfig, generatorConfig, author, version);
			}
		}
		if (updateNewItem(orgList, list))
		{
			result = true;
		}
		return result;
	}

	@SuppressWarnings("unused")
	protected void changedClass(IClass theClass, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		// stub
	}
	
	/**
	 * This method will update all enumerations in the given enumeration list.
	 * @param orgSym the original symbol.
	 * @param newCreatedSym the newly created symbol.
	 * @return true if the document has been modified.
	 */
	protected boolean updateEnumerations(ICompilationUnit orgSym, ICompilationUnit newCreatedSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		List<IEnum> orgList = orgSym.getEnumerations();
		List<IEnum> list = newCreatedSym.getEnumerations();
		if ((list == null) || (list.isEmpty()))
		{
			return false;
		}
		if ((orgList == null) || (orgList.size() == 0))
		{
			Iterator it = list.iterator();
			while (it.hasNext())
			{
				IEnum enumSym = (IEnum)it.next();
				orgSym.addEnumeration(enumSym);
			}
			return true;
		}
		return updateEnumerations(orgList, list, formatterConfig, generatorConfig, author, version);
	}
	
	/**
	 * This method will update all enumerations in the given enumeration list.
	 * @param orgList the original list of enumerations.
	 * @param list the new list of enumerations.
	 * @return true if the document has been modified.
	 */
	protected boolean updateEnumerations(List<IEnum> orgList, List<IEnum> list, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		if ((list == null) || (list.isEmpty()))
		{
			return false;
		}
		boolean result = false;
		Iterator it = orgList.iterator();
		while (it.hasNext())
		{
			IEnum enumSym = (IEnum)it.next();
			IEnum newEnumSym = (IEnum)getModelElement(list, enumSym.getName());
			if (null == newEnumSym)
			{
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "WARNING: Could not find and update '" + enumSym.getName() + "'!");
				}
				continue;
			}
			
			boolean enumHasChanged = false;
			// An enum is updated like any other type first, and then its constants are compared.
			if (updateType(enumSym, newEnumSym, formatterConfig, generatorConfig, author, version))
			{
				result = true;
				enumHasChanged = true;
			}
			if (updateEnumTypes(enumSym, newEnumSym, formatterConfig, generatorConfig, author, version))
			{
				result = true;
				enumHasChanged = true;
			}
			if (enumHasChanged)
			{
				changedEnum(enumSym, formatterConfig, generatorConfig, author, version);
			}
		}
		if (updateNewItem(orgList, list))
		{
			result = true;
		}
		return result;
	}
	
	@SuppressWarnings("unused")
	protected void changedEnum(IEnum theEnum, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		// stub
	}
	
	/**
	 * This method will update all metadata declarations in the given metadata list.
	 * @param orgSym the original symbol.
	 * @param newCreatedSym the newly created symbol.
	 * @return true if the document has been modified.
	 */
	protected boolean updateMetaDataDeclarations(ICompilationUnit orgSym, ICompilationUnit newCreatedSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		List<IMetaDataDeclaration> orgList = orgSym.getMetaDataDeclarations();
		List<IMetaDataDeclaration> list = newCreatedSym.getMetaDataDeclarations();
		if ((list == null) || (list.isEmpty()))
		{
			return false;
		}
		if ((orgList == null) || (orgList.size() == 0))
		{
			Iterator it = list.iterator();
			while (it.hasNext())
			{
				IMetaDataDeclaration metaSym = (IMetaDataDeclaration)it.next();
				orgSym.addMetaDataDeclaration(metaSym);
			}
			return true;
		}
		return updateMetaDataDeclarations(orgList, list, formatterConfig, generatorConfig, author, version);
	}
	
	/**
	 * This method will update all metadata declarations in the given metadata list.
	 * @param orgList the original list of metadata declarations.
	 * @param list the new list of metadata declarations.
	 * @return true if the document has been modified.
	 */
	protected boolean updateMetaDataDeclarations(List<IMetaDataDeclaration> orgList, List<IMetaDataDeclaration> list, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		if ((list == null) || (list.isEmpty()))
		{
			return false;
		}
		boolean result = false;
		Iterator it = orgList.iterator();
		while (it.hasNext())
		{
			IMetaDataDeclaration metaSym = (IMetaDataDeclaration)it.next();
			IMetaDataDeclaration newMetaSym = (IMetaDataDeclaration)getModelElement(list, metaSym.getName());
			if (null == newMetaSym)
			{
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "WARNING: Could not find and update '" + metaSym.getName() + "'!");
				}
				continue;
			}
			
			boolean hasChanged = false;
			
			if (updateMetaDataDeclaration(metaSym, newMetaSym, formatterConfig, generatorConfig, author, version))
			{
				result = true;
				hasChanged = true;
			}
			if (hasChanged)
			{
				changedMetaData(metaSym, formatterConfig, generatorConfig, author, version);
			}
		}
		// updateNewItem only accepts lists of IType, so metadata declarations use their own
		// variant of the append step.
		if (updateNewMetaDataDeclaration(orgList, list))
		{
			result = true;
		}
		return result;
	}
	
	@SuppressWarnings("unused")
	protected void changedMetaData(IMetaDataDeclaration theMetaDataDeclaration, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		// stub
	}
	
	/**
	 * This method will update and add the new attributes which are originally not available to the current class 
	 * @param orgSym the original symbol.
	 * @param newSym the newly created symbol.
	 * @return true if the document has been modified.
	 */
	protected boolean updateAttributes(IClass orgSym, IClass newSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		// A null class, or a new class without attributes, is left alone. A class without
		// attributes gets all new ones.
		if ((null == orgSym) ||
			(null == newSym.getAttributes()))
		{
			return false;
		}
		
		List attributes = orgSym.getAttributes();
		List newAttributes = newSym.getAttributes();
		if (null == attributes)
		{
			if (null == newAttributes)
			{
				return false;
			}
			
			// last solution, get it complete
			Iterator it = newAttributes.iterator();
			while (it.hasNext())
			{
				orgSym.addAttribute((IAttribute)it.next());
			}
			return true;
		}
		
		boolean result = false;
		// Attributes missing in the original are added. For those whose name also exists there,
		// the type and comment are taken from the new symbol.
		Iterator it = newAttributes.iterator();
		while (it.hasNext())
		{
			IAttribute attr = (IAttribute)it.next();
			IAttribute orgAttr = orgSym.getAttribute(attr.getName());
			if (null != orgAttr)
			{
				if (orgSym.containsAttribute(attr.getName()) == false)
				{
					orgSym.addAttribute(attr);
				}
				else
				{
					if (false == attr.getType().equals(orgAttr.getType()))
					{
						// Update the attribute type
						if (log.isDebugEnabled())
						{
							log.debug(getLogInformation(), "Update type of attribute '" + attr.getName() + "'...");
						}
						orgAttr.setType(attr.getType());
						result = true;
					}
				}
				// Comment sync rules: both null leaves it unchanged; new null clears the original
				// comment; new non-null replaces the original when that is missing or different.
				if ((null == attr.getComment()) &&
					(null == orgAttr.getComment()))
				{
					continue;
				}
				if ((null == attr.getComment()) &&
					(null != orgAttr.getComment()))
				{
					// Update the javadoc
					orgAttr.setComment(null);
					result = true;
					continue;
				}
				if ((null != attr.getComment()) &&
					((null == orgAttr.getComment()) ||
					 (attr.getComment().equals(orgAttr.getComment()) == false)))
				{
					// Update the javadoc
					if (log.isDebugEnabled())
					{
						log.debug(getLogInformation(), "Update comment of attribute '" + attr.getName() + "'...");
					}
					orgAttr.setComment(attr.getComment());
					result = true;
				}
			}
			else
			{
				orgSym.addAttribute(attr);
				result = true;
			}
		}
		return result;
	}

	/**
	 * This method will update the given metadata declaration methods.
	 * @param orgSym the original symbol.
	 * @param newSym the newly created symbol.
	 * @return true if the document has been modified.
	 */
	protected boolean updateMethods(IMetaDataDeclaration orgSym, IMetaDataDeclaration newSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		List methods = orgSym.getMethods();
		List newMethods = newSym.getMethods();
		// With no original method list there is nothing to match, so all new methods are added.
		if (null == methods)
		{
			if (null == newMethods)
			{
				return false;
			}
			
			// last solution, get it complete
			Iterator it = newMethods.iterator();
			while (it.hasNext())
			{
				orgSym.addMethod((IMethod)it.next());
			}
			return true;
		}
				
		boolean result = false;
		IComment comment;
		// Counts how often the current name has repeated in a row within the new list, so that
		// overloads can be told apart by position.
		int countMethodWithSameName = 0;
		String lastMethodName = null;
		
		Iterator it = (null == newMethods) ? Collections.emptyIterator() : newMethods.iterator();
		while (it.hasNext())
		{
			IMethod methodSym = (IMethod)it.next();
			// For example, new methods foo, foo, bar give counts 0, 1, 0. Non-adjacent overloads
			// such as foo, bar, foo give 0, 0, 0.
			if ((lastMethodName != null) &&
			    (lastMethodName.equals(methodSym.getName())))
			{
				countMethodWithSameName++;
			}
			else
			{
				countMethodWithSameName = 0;
			}
			
			List methodSymbols = orgSym.getMethods(methodSym.getName());
			// The candidate originals are all methods with the same name. chooseMethod picks among
			// them using the new method and its repeat count.
			IMethod orgMethodSym = FileGeneratorUtil.chooseMethod(getLogInformation(), methodSymbols, methodSym, countMethodWithSameName);
			lastMethodName = methodSym.getName();
			
			// A new method with no matching original is added even if it carries
			// @generator.firstTimeOnly. The tag only stops updates to methods that already exist.
			if (null == orgMethodSym)
			{
				// Add the method if it was not found
				orgSym.addMethod(methodSym);
				result = true;
				continue;
			}
			
			// check whether we have to stop the update or not
			comment = methodSym.getComment();
			// The tag is read from the new method's comment, not the original's. When it is
			// present, modifiers, return type, parameters, exceptions and javadoc are all left as
			// they are.
			if ((comment != null) &&
				(comment.contains("@generator.firstTimeOnly")))
			{
				// do not update this now selected method anymore !!!
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "Ignore method because this method should not be updated (@generator.firstTimeOnly): " + methodSym.getName());
				}
				continue;
			}
			boolean resultBefore = result;
			result = false;
			// check and extend modifiers
			if ((orgMethodSym.getModifiers().equals(methodSym.getModifiers()) == false))
			{
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "Update modifier(s): " + methodSym.getName());
				}
				orgMethodSym.setModifiers(methodSym.getModifiers());
				result = true;
			}
			// check and update return type
			if (!orgMethodSym.getReturnType().equals(methodSym.getReturnType()))
			{
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "Update return value: " + methodSym.getName() + " from " + orgMethodSym.getReturnType() + " to " + methodSym.getReturnType());
				}
				orgMethodSym.setReturnType(methodSym.getReturnType());
				result = true;
			}
			// check and update parameters
			if (updateParameterList(orgMethodSym, methodSym))
			{
				result = true;
			}
			// check and update exceptions
			if (updateExceptionList(orgMethodSym, methodSym))
			{
				result = true;
			}
			
			// A signature change forces the javadoc to be regenerated. Otherwise, the new javadoc
			// is taken only if the original has no comment at all.
			if (result)
			{
				JavadocUpdateUtil.updateJavadoc(getLogInformation(), orgMethodSym, methodSym, true);
			}
			else
			{
				// check for a comment; if the new method has a javadoc, then take this one
				if (orgMethodSym.getComment() == null)
				{
					JavadocUpdateUtil.updateJavadoc(getLogInformation(), orgMethodSym, methodSym, false);
				}
			}
			result = result || resultBefore;
		}
		// Second pass over the original methods: any method whose comment is null or empty gets a
		// generated javadoc, with no new symbol to copy from.
		Iterator it1 = methods.iterator();
		while (it1.hasNext())
		{
			IMethod methodSym = (IMethod)it1.next();
			if ((null != methodSym.getComment()) &&
				(methodSym.getComment().isEmpty() == false))
			{
				continue;
			}
			
			// update javadoc
			log.debug(getLogInformation(), "Add javadoc for method " + orgSym.getName() + "." + methodSym.getName());
			JavadocUpdateUtil.updateJavadoc(getLogInformation(), methodSym, null, true);
		}
		return result;
	}
	/**
	 * This method will update the given class symbol constructors.
	 * @param orgSym the original symbol.
	 * @param newSym the newly created symbol.
	 * @return true if the document has been modified.
	 */
	protected boolean updateConstructors(IClass orgSym, IClass newSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		List constructors = orgSym.getConstructors();
		List newConstructors = newSym.getConstructors();
		if (null == constructors)
		{
			if (null == newConstructors)
			{
				return false;
			}
			
			// last solution, get it complete
			Iterator it = newConstructors.iterator();
			while (it.hasNext())
			{
				orgSym.addConstructor((IConstructor)it.next());
			}
			return true;
		}
				
		boolean result = false;
		// count goes 0, 1, 2, … across the new constructors, because it only resets before the
		// first one. With three new constructors, they are matched by chooseConstrcutor at
		// positions 0, 1 and 2.
		int count = 0;
		String lastMethodName = null;
		
		Iterator it = (null == newConstructors) ? Collections.emptyIterator() : newConstructors.iterator();
		while (it.hasNext())
		{
			IConstructor constructorSym = (IConstructor)it.next();
			if (lastMethodName != null)
			{
				count++;
			}
			else
			{
				count = 0;
			}
			
			IConstructor orgConstructorSym = FileGeneratorUtil.chooseConstrcutor(getLogInformation(), constructors, count);
			
			lastMethodName = constructorSym.getName();
			// A constructor without an original at the same position is added.
			if (null == orgConstructorSym)
			{
				// Add the method if it was not found
				orgSym.addConstructor(constructorSym);
				result = true;
				continue;
			}
			
			boolean resultBefore = result;
			result = false;
			// check and extend modifiers
			if ((orgConstructorSym.getModifiers().equals(constructorSym.getModifiers()) == false))
			{
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "Update modifier(s): " + constructorSym.getName());
				}
				orgConstructorSym.setModifiers(constructorSym.getModifiers());
				result = true;
			}
			// check and update parameters
			if (updateParameterList(orgConstructorSym, constructorSym))
			{
				result = true;
			}
			// check and update exceptions
			if (updateExceptionList(orgConstructorSym, constructorSym))
			{
				result = true;
			}
			
			// The javadoc rules are the same as for methods: a forced update after a change,
			// otherwise only when the original has no comment.
			if (result)
			{
				JavadocUpdateUtil.updateJavadoc(getLogInformation(), orgConstructorSym, constructorSym, true);
			}
			else
			{
				// check for a comment/if the new method has a javadoc, then take this one
				if (orgConstructorSym.getComment() == null)
				{
					JavadocUpdateUtil.updateJavadoc(getLogInformation(), orgConstructorSym, constructorSym, false);
				}
			}
			result = result || resultBefore;
		}
		
		// Original constructors with a null or empty comment get a generated javadoc.
		Iterator it1 = constructors.iterator();
		while (it1.hasNext())
		{
			IConstructor constructorSym = (IConstructor)it1.next();
			if ((null != constructorSym.getComment()) &&
				(constructorSym.getComment().isEmpty() == false))
			{
				continue;
			}
			
			// update javadoc
			log.debug(getLogInformation(), "Add javadoc for constructor " + orgSym.getName() + "." + constructorSym.getName());
			JavadocUpdateUtil.updateJavadoc(getLogInformation(), constructorSym, null, true);
		}
		
		return result;
	}
	
	/**
	 * This method will update the given enumeration.
	 * @param orgSym the original symbol.
	 * @param newSym the newly created symbol.
	 * @return true if the document has been modified.
	 */
	protected boolean updateEnumTypes(IEnum orgSym, IEnum newSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
	{
		// The enum constants are compared as a whole with equals. Any difference replaces the
		// complete set from the new symbol.
		if (orgSym.getEnumTypes().equals(newSym.getEnumTypes()))
		{
			return false;
		}

		if (log.isDebugEnabled())
		{
			log.debug(getLogInformation(), "Update enum types: " + orgSym.getName());
		}
		orgSym.setEnumTypes(newSym.getEnumTypes());
		return true;
	}

	
	/**
	 * This method will find the given symbol into the given symbol list.
	 * @param list the symbol list to search for.
	 * @param name the name of the symbol to search for.
	 * @return null or the symbol from this list with the given name.
	 */
	protected IModelElement getModelElement(List<? extends IModelElement> list, String name)
	{
		// Returns the first element whose name equals the given one, using a case-sensitive
		// comparison. With duplicate names, later entries are never found. An element with a null
		// name would throw here.
		Iterator<? extends IModelElement> it = list.iterator();
		while (it.hasNext())
		{
			IModelElement sym = (IModelElement)it.next();
			if (sym.getName().equals(name))
			{
				return sym;
			}
		}
		return null;
	}

	
	/**
	 * Adds all new item in the given list to the orgList
	 * @param orgList the current list in the code.
	 * @param list the type symbol with all symbols which have changed.
	 * @return true if the document has been modified.
	 */
	protected <T extends IType> boolean updateNewItem(List<T> orgList, List<T> list)
	{
		T typeSym;
		// New items are collected first and appended afterwards, so orgList is not changed while
		// it is being searched.
		List<T> newItemList = new ArrayList<T>();
		Iterator<T> it = list.iterator();
		while (it.hasNext())
		{
			T newTypeSym = it.next();
			typeSym = (T)getModelElement(orgList, newTypeSym.getName());
			// Lookups only go against the original list. Two same-named items that are both
			// missing from it are therefore both added.
			if (null == typeSym)
			{
				// Add this item
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "Update: adding " + newTypeSym.getTypeIdentifier() + " '" + newTypeSym.getName() + "'!");
				}
				newItemList.add(newTypeSym);
			}
		}
		if (false == newItemList.isEmpty())
		{
			// New items end up after all existing ones, in the order they appear in the new list.
			orgList.addAll(newItemList);
			return true;
		}
		return false;
	}

	/**
	 * Adds all new item in the given list to the orgList
	 * @param orgList the current list in the code.
	 * @param list the symbol with all symbols which have changed.
	 * @return true if the document has been modified.
	 */
	protected boolean updateNewMetaDataDeclaration(List<IMetaDataDeclaration> orgList, List<IMetaDataDeclaration> list)
	{
		IMetaDataDeclaration typeSym;
		List<IMetaDataDeclaration> newItemList = new ArrayList<IMetaDataDeclaration>();
		Iterator<IMetaDataDeclaration> it = list.iterator();
		while (it.hasNext())
		{
			IMetaDataDeclaration newTypeSym = it.next();
			typeSym = (IMetaDataDeclaration)getModelElement(orgList, newTypeSym.getName());
			if (null == typeSym)
			{
				// Add this item
				if (log.isDebugEnabled())
				{
					log.debug(getLogInformation(), "Update: adding " + newTypeSym.getTypeIdentifier() + " '" + newTypeSym.getName() + "'!");
				}
				newItemList.add(newTypeSym);
			}
		}
		if (false == newItemList.isEmpty())
		{
			orgList.addAll(newItemList);
			return true;
		}
		return false;
	}

}
