package torvatra.parser.language.oo.plantuml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.model.IModelElement;
import torvatra.model.IModelVersion;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.IModelElementCompareResult;
import torvatra.model.compare.ModelCompareElementType;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.oo.base.IModifier;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.parser.StringParser;
import torvatra.pattern.vo.type.AbstractType;
import torvatra.util.ByteArray;
import torvatra.util.NaturalOrderMap;

/**
 * Class containing every textual UML Modifier. Available modifiers are:
 * "public" "protected" "private" "static" "abstract" "final" "default"
 */
public class TextUMLModifier extends AbstractType implements IModifier {

  /** The serial version id */
  private static final long serialVersionUID = 3257005462523032624L;

  /** The PUBLIC modifier constant */
  public final static TextUMLModifier PUBLIC = new TextUMLModifier(0);

  /** The PROTECTED modifier constant */
  public final static TextUMLModifier PROTECTED = new TextUMLModifier(1);

  /** The PRIVATE modifier constant */
  public final static TextUMLModifier PRIVATE = new TextUMLModifier(2);
  
  /** The STATIC modifier constant */
  public final static TextUMLModifier STATIC = new TextUMLModifier(3);
  
  /** The ABSTRACT modifier constant */
  public final static TextUMLModifier ABSTRACT = new TextUMLModifier(4);

  /** The FINAL modifier constant */
  public final static TextUMLModifier FINAL = new TextUMLModifier(5);
  
  /** The DEFAULT modifier constant */
  public final static TextUMLModifier DEFAULT = new TextUMLModifier(11);
  
  /** The parent object */
  private IModelElement parent = null;
  
  /** Contains all the model compare results, if some exists at all, mapped by the model version */
  private Map<IModelVersion, List<IModelElementCompareResult>> modelCompareResults = null;

  
  /**
   * Creates a empty modifier instance.
   * 
   * @param typeValue the type
   */
  private TextUMLModifier (int typeValue) {
    super(typeValue);
  }
  
  // << implements IModelElement >>
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IModelElement getParent () { 
    return parent; 
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName () { 
    return toString();
  }

  // << implements IModelElement >>

  /**
   * {@inheritDoc}
   */
  @Override
  public IModelElement setParent (IModelElement parent) {
    IModelElement oldParent = this.parent;
    // The constants are shared instances, so a parent or compare results set on one are seen by
    // every holder of that constant.
    this.parent = parent;
    return oldParent;
  }

  // << implements IModelComparableElement >>

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement element) {
    // Comparison is by name only, the upper-case toString. A null element is compared as a null
    // name.
    return ModelCompareHelper.getInstance().compare(status, this, getName(), element, (element == null ? null : element.getName()), ModelCompareElementType.NAME);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addModelElementCompareResult (IModelElementCompareResult compareResult) {
    // Results without a status, version or status value are dropped silently.
    if (compareResult == null || compareResult.getStatus() == null || compareResult.getStatus().getVersion() == null || compareResult.getStatus().getStatus() == null) {
      return;
    }
    // The map is created lazily. Until the first accepted result the getters return null, not an
    // empty collection.
    if (modelCompareResults == null) {
      modelCompareResults = new NaturalOrderMap<IModelVersion, List<IModelElementCompareResult>>();
    }
    IModelVersion version = compareResult.getStatus().getVersion();
    List<IModelElementCompareResult> changeList = modelCompareResults.get(version);
    if (changeList == null) {
      changeList = new ArrayList<IModelElementCompareResult>();
      modelCompareResults.put(version, changeList);
    }
    
    changeList.add(compareResult);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Set<IModelVersion> getComparedModelVersions () { 
	if (modelCompareResults == null) {
      return null;
	}
	return modelCompareResults.keySet();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementCompareResult> getModelElementVersionStatus (IModelVersion version) {
	if (modelCompareResults == null) {
      return null;
	}
    return modelCompareResults.get(version);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void resetModelElementStatus () {
	if (modelCompareResults != null) {
      modelCompareResults.clear();
	}
	// After a reset the getters return null again, as before any result was added.
	modelCompareResults = null;
  }
  
  // << implements Object >>
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals (Object oth) {
    if (oth == null) {
      return false;
    }
    if (this == oth) {
      return true;
    }
    // Equality and hashCode rest on toString, so any two instances with the same type value are
    // equal.
    return toString().equals(oth.toString());
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode () {
    return toString().hashCode();
  }
  
  /**
   * Prints the object with all his content information
   *
   * @return the object with all his content information
   */
  @Override
  public String toString () {
    // Values 6 to 10 have names here but no constants, so resolve never returns them. Values
    // outside 0 to 11 fall back to getTypeAsString.
    switch (getType()) {
    case 0: return "PUBLIC";
    case 1: return "PROTECTED";
    case 2: return "PRIVATE";
    case 3: return "STATIC";
    case 4: return "ABSTRACT";
    case 5: return "FINAL";
    case 6: return "NATIVE";
    case 7: return "SYNCHRONIZED";
    case 8: return "TRANSIENT";
    case 9: return "VOLATILE";
    case 10: return "STRICTFP";
    case 11: return "DEFAULT";
    default: return getTypeAsString();
    }
  }
  
  // << implements Cloneable >>
  
  /**
   * {@inheritDoc}
   */
  @Override
  public TextUMLModifier clone () {
    TextUMLModifier m = (TextUMLModifier) super.clone();
    return m;
  }

  /**
   * Resolves a modifier.
   * 
   * @param modifier the modifier as string
   * 
   * @return the modifiers
   *  
   * @throws IllegalArgumentException if the modifier is not valid
   */
  public static TextUMLModifier resolve (String modifier) {
    String m = modifier;
    // null or empty input throws IllegalArgumentException, as does any unknown name.
    if ((m == null) || (m.length() == 0)) {
      throw new IllegalArgumentException();
    }
    // Matching ignores case and surrounding blanks, e.g. " Public " gives PUBLIC. NATIVE and the
    // other names without a constant throw.
    if (PUBLIC.toString().equalsIgnoreCase(m.trim())) {
      return PUBLIC;
    } else
    if (PROTECTED.toString().equalsIgnoreCase(m.trim())) {
      return PROTECTED;
    } else
    if (PRIVATE.toString().equalsIgnoreCase(m.trim())) {
      return PRIVATE;
    } else      
    if (STATIC.toString().equalsIgnoreCase(m.trim())) {
      return STATIC;
    } else      
    if (ABSTRACT.toString().equalsIgnoreCase(m.trim())) {
      return ABSTRACT;
    } else
    if (FINAL.toString().equalsIgnoreCase(m.trim())) {
      return FINAL;
    } else
    if (DEFAULT.toString().equalsIgnoreCase(m.trim())) {
      return DEFAULT;
    } else {
      throw new IllegalArgumentException();
    }
  }
  
  /**
   * Resolves a modifiers.
   * 
   * @param modifiers the modifiers
   * 
   * @return the modifiers
   *  
   * @throws IllegalArgumentException if the modifier is not valid
   */
  public static IModifiers resolveModifiers (String modifiers) {
    String m = modifiers;
    if ((m == null) || (m.length() == 0)) {
      throw new IllegalArgumentException();
    }
    StringParser parser = new StringParser();
    parser.init(m);
    parser.addStopBytes(ByteArray.SPACE);
    IModifiers modifs = new ModifiersImpl();
    
    // Words are split on spaces, e.g. "public static" gives PUBLIC and STATIC. One unknown word
    // makes the whole call throw.
    while (!parser.isEOL()) {
      // Skipping blanks first allows more than one space between words.
      parser.readBlanks();
      if (parser.isEOL()) {
        break;
      }
      modifs.add(resolve(parser.readId().toString()));
    }
    
    return modifs;
  }
  
}
