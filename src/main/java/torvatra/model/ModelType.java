package torvatra.model;

import java.io.Serializable;

/**
 * The type of a model. A model type has a name, an optional parent type and the file extension of
 * its files. Readers and writers are looked up by model type, and a writer registered for a file
 * extension must serve every model type of that extension (a script model typed
 * <code>(DB, "Script", ".sql")</code> is written by the writer configured for <code>.sql</code>).
 * Therefore two model types are equal if they have the same file extension (ignoring case); two
 * types without file extension are equal if they have the same name.
 */
public class ModelType implements Serializable
{
  /** The serial version UID. */
  private static final long serialVersionUID = 6518044287290434107L;

  /** The object oriented model. */
  public static final ModelType OO = new ModelType(null, "OO", ".java");

  /** The Java source model. */
  public static final ModelType JAVA = new ModelType(OO, "Java", ".java");

  /** The XMI model. */
  public static final ModelType XMI = new ModelType(OO, "XMI", ".xmi");

  /** The MagicDraw model. */
  public static final ModelType MAGICDRAW = new ModelType(XMI, "MagicDraw", ".mdzip");

  /** The text (PlantUML) model. */
  public static final ModelType TEXT_MODEL = new ModelType(OO, "Text", ".txt");

  /** The TypeScript model. */
  public static final ModelType TS = new ModelType(OO, "TypeScript", ".ts");

  /** The webservice (WSDL) model. */
  public static final ModelType WSDL = new ModelType(null, "WSDL", ".wsdl");

  /** The database (DeZign) model. */
  public static final ModelType DB = new ModelType(null, "DB", ".dez");

  /** The archive of database models and SQL files. */
  public static final ModelType DBZIP = new ModelType(DB, "DBZIP", ".zip");

  /** The SQL files model. */
  public static final ModelType PLSQL = new ModelType(DB, "PLSQL", ".sql");

  /** The configuration model. */
  public static final ModelType CONF_MODEL = new ModelType(null, "Configuration", ".xml");

  /** The parent type. */
  private final ModelType parent;

  /** The name. */
  private final String name;

  /** The file extension. */
  private final String fileExtension;

  /**
   * Creates a model type.
   * 
   * @param parent the parent type or null
   * @param name the name
   * @param fileExtension the file extension, such as <code>.sql</code>
   */
  public ModelType(ModelType parent, String name, String fileExtension)
  {
    this.parent = parent;
    this.name = name;
    this.fileExtension = fileExtension;
  }

  /**
   * Returns the parent type.
   * 
   * @return the parent type or null
   */
  public ModelType getParent()
  {
    return parent;
  }

  /**
   * Returns the name.
   * 
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the file extension.
   * 
   * @return the file extension
   */
  public String getFileExtension()
  {
    return fileExtension;
  }

  /**
   * Returns the file extension in lower case, or null if there is none.
   * 
   * @return the key of the file extension
   */
  private String getExtensionKey()
  {
    // A blank extension counts as none; case and surrounding spaces are ignored, so " .SQL" and
    // ".sql" give the same key.
    if (fileExtension == null || fileExtension.trim().length() == 0)
    {
      return null;
    }
    return fileExtension.trim().toLowerCase();
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || !(o instanceof ModelType))
    {
      return false;
    }
    ModelType other = (ModelType) o;
    String ext = getExtensionKey();
    String otherExt = other.getExtensionKey();
    // Once either side has an extension, names are ignored: JAVA equals OO (both .java), and a
    // type with an extension never equals one without.
    if (ext != null || otherExt != null)
    {
      return ext != null && ext.equals(otherExt);
    }
    // Only types without any extension are told apart by name.
    return name == null ? other.name == null : name.equals(other.name);
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode()
  {
    // Must use the same key as equals, so equal types such as JAVA and OO get the same hash code.
    String ext = getExtensionKey();
    if (ext != null)
    {
      return ext.hashCode();
    }
    return name == null ? 0 : name.hashCode();
  }

  /** {@inheritDoc} */
  @Override
  public String toString()
  {
    StringBuilder b = new StringBuilder();
    if (parent != null)
    {
      // Only the direct parent's name is shown, e.g. "XMI/MagicDraw (.mdzip)".
      b.append(parent.getName()).append('/');
    }
    b.append(name);
    if (getExtensionKey() != null)
    {
      // The extension is printed as given, not trimmed or lowered.
      b.append(" (").append(fileExtension).append(')');
    }
    return b.toString();
  }
}
