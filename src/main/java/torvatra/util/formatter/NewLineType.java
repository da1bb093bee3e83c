package torvatra.util.formatter;

import torvatra.pattern.vo.type.AbstractType;

/**
 * Defines the new line types.
 */
public class NewLineType extends AbstractType
{
  /** We need an id for serialisation. */
  private static final long serialVersionUID = 3257848762021066041L;

  /** Defines a new line after a package. */
  public static final NewLineType AFTER_PACKAGE=new NewLineType(10);

  /** Defines a new line after the imports. */
  public static final NewLineType AFTER_IMPORT=new NewLineType(20);
  
  /** Defines a new line after the static imports. */
  public static final NewLineType AFTER_STATIC_IMPORT=new NewLineType(21);

  /** Defines a new line before a brace. */
  public static final NewLineType BEFORE_BRACE=new NewLineType(30);

  /** Defines a new line after an annotation declaration. */
  public static final NewLineType AFTER_ANNOTATION_DECLARATION=new NewLineType(40);

  /** Defines a new line between annotation declarations. */
  public static final NewLineType BETWEEN_ANNOTATION_DECLARATION=new NewLineType(41);

  /** Defines a new line between annotation methods. */
  public static final NewLineType BETWEEN_ANNOTATION_METHODS=new NewLineType(42);
  
  /** Defines a new line after an annotation. */
  public static final NewLineType AFTER_ANNOTATION=new NewLineType(43);

  /** Defines a new line between annotations. */
  public static final NewLineType BETWEEN_ANNOTATIONS=new NewLineType(44);

  /** Defines a new line after a method. */
  public static final NewLineType AFTER_METHOD=new NewLineType(50);

  /** Defines a new line before another method. */
  public static final NewLineType BETWEEN_METHODS=new NewLineType(51);

  /** Defines a new line after an attribut. */
  public static final NewLineType AFTER_ATTRIBUT=new NewLineType(60);

  /** Defines a new line before an attribut comment. */
  public static final NewLineType BEFORE_ATTRIBUT_COMMENT=new NewLineType(61);

  /** Defines a new line between attributs. */
  public static final NewLineType BETWEEN_ATTRIBUTS=new NewLineType(70);

  /** Defines a new line after the class definition. */
  public static final NewLineType AFTER_CLASS=new NewLineType(80);

  /** Defines a new line after the last static block. */
  public static final NewLineType AFTER_STATIC_BLOCK=new NewLineType(90);

  /** Defines a new line before the next static block. */
  public static final NewLineType BETWEEN_STATIC_BLOCK=new NewLineType(100);

  /** Defines a new line after the enum. */
  public static final NewLineType AFTER_ENUM_BLOCK=new NewLineType(110);

  /** Defines a new line between enum blocks. */
  public static final NewLineType BETWEEN_ENUM_BLOCK=new NewLineType(120);

  /** Defines a new line between enum types. */
  public static final NewLineType BETWEEN_ENUM_TYPE=new NewLineType(130);

  /** Defines a new line after the enum types. */
  public static final NewLineType AFTER_ENUM_TYPE=new NewLineType(140);
  
  /** Defines a new line before an footer comment. */
  public static final NewLineType BEFORE_FOOTER_COMMENT=new NewLineType(200);

  /**
   * Init the new object.
   * @param type the type
   */
  private NewLineType(int type)
  {
    // The private constructor limits the instances to the constants above, so they can be compared
    // by identity.
    super(type);
  }
  
  /* (non-Javadoc)
   * @see torvatra.pattern.vo.type.AbstractType#toString()
   */
  public String toString()
  {
    // These cases must match the numbers given to the constants; a new constant without a case
    // falls back to the generic text of the base class.
    switch (super.getType())
    {
      case 10:
        return "AFTER_PACKAGE";
      case 20:
        return "AFTER_IMPORT";
      case 21:
        return "AFTER_STATIC_IMPORT";
      case 30:
        return "BEFORE_BRACE";
      case 40:
        return "AFTER_ANNOTATION_DECLARATION";
      case 41:
        return "BETWEEN_ANNOTATION_DECLARATION";
      case 42:
        return "BETWEEN_ANNOTATION_METHODS";
      case 43:
        return "AFTER_ANNOTATION";
      case 44:
        return "BETWEEN_ANNOTATIONS";
      case 50:
        return "AFTER_METHOD";
      case 51:
        return "BETWEEN_METHODS";
      case 60:
        return "AFTER_ATTRIBUT";
      case 61:
        return "BEFORE_ATTRIBUT_COMMENT";
      case 70:
        return "BETWEEN_ATTRIBUTS";
      case 80:
        return "AFTER_CLASS";
      case 90:
        return "AFTER_STATIC_BLOCK";
      case 100:
        return "BETWEEN_STATIC_BLOCK";
      case 110:
        return "AFTER_ENUM_BLOCK";
      case 120:
        return "BETWEEN_ENUM_BLOCK";
      case 130:
        return "BETWEEN_ENUM_TYPE";
      case 140:
        return "AFTER_ENUM_TYPE";
      case 200:
        return "BEFORE_FOOTER_COMMENT";
      default:
        return super.getTypeAsString();
    }
  }
}
