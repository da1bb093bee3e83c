package torvatra.parser.language.oo.java;

import torvatra.model.IMetaDataReferences;
import torvatra.model.impl.MetaDataReferenceImpl;
import torvatra.model.impl.MetaDataReferencesImpl;

/**
 * The standard Java annotations, ready to be added to the meta data of generated types and methods.
 * The constants are read only: add them to a meta data list of its own with
 * {@link IMetaDataReferences#addMetaDataReferences(IMetaDataReferences)} or set them as a whole.
 */
public final class JavaAnnotations
{
  /** The annotation <code>@Override</code>. */
  public static final IMetaDataReferences OVERRIDE_ANNOATION = createAnnotation("Override", null);

  /** The annotation <code>@SuppressWarnings("unchecked")</code>. */
  public static final IMetaDataReferences SUPPRESS_WARNINGS_ANNOATION = createAnnotation("SuppressWarnings", "\"unchecked\"");

  /**
   * No instances.
   */
  private JavaAnnotations()
  {
  }

  /**
   * Creates a read only meta data list with one annotation.
   *
   * @param name the annotation name without <code>@</code>
   * @param value the single value of the annotation or null
   * @return the meta data list
   */
  private static IMetaDataReferences createAnnotation(String name, String value)
  {
    IMetaDataReferences references = new MetaDataReferencesImpl();
    MetaDataReferenceImpl reference = new MetaDataReferenceImpl(name, references);
    if (value != null)
    {
      // Kept with its quotes as a parameter without value, the form JavaAnnotationParser gives for
      // @SuppressWarnings("unchecked").
      reference.addParameter(value);
    }
    references.addMetaDataReference(reference);
    // Made read only after the reference is added; the constants are static and shared by every
    // caller.
    references.readOnly();
    return references;
  }
}
