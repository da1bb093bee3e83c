package torvatra.model.oo.impl.transformation.plugin.dto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import torvatra.model.oo.base.IDependency.DependencyType;

/**
 * The list of the DTO types (references) of a transformation and of the dependencies between them,
 * written as reference file by {@link DTOSchemaReferenceListConverter}.
 */
public class DTOReferenceFileList
{
  /** The type of the reference file (its name). */
  private final String type;

  /** The header text. */
  private final String header;

  /** The version. */
  private final String version;

  /** The timestamp. */
  private final Date timestamp;

  /** The references: full qualified name and comment. */
  private final List<String[]> references = new ArrayList<String[]>();

  /** The dependencies: type, client, supplier type and supplier element. */
  private final List<String[]> dependencies = new ArrayList<String[]>();

  /**
   * Creates the list.
   *
   * @param type the type of the reference file (its name)
   * @param header the header text
   * @param version the version
   * @param timestamp the timestamp
   */
  public DTOReferenceFileList(String type, String header, String version, Date timestamp)
  {
    this.type = type;
    this.header = header;
    this.version = version;
    this.timestamp = timestamp;
  }

  /**
   * Adds a reference to a type.
   *
   * @param fullqualifiedName the full qualified name of the type
   * @param comment the comment or null
   */
  public void addReference(String fullqualifiedName, String comment)
  {
    // A null comment is stored as "", and others are trimmed, so every row has two non-null cells.
    references.add(new String[] { fullqualifiedName, (comment == null) ? "" : comment.trim() });
  }

  /**
   * Adds a dependency of a type on an element of another type.
   *
   * @param dependencyType the dependency type or null
   * @param client the full qualified name of the dependent type
   * @param supplierType the full qualified name of the type the element belongs to
   * @param supplierName the name of the element
   */
  public void addDependency(DependencyType dependencyType, String client, String supplierType, String supplierName)
  {
    // The row order is fixed: type, client, supplier type, supplier element. A null dependency
    // type becomes "".
    dependencies.add(new String[] { (dependencyType == null) ? "" : dependencyType.toString(), client, supplierType, supplierName });
  }

  /**
   * Returns the header text of the reference file: type, version, timestamp and header.
   *
   * @return the header text
   */
  public String getModelHeaderText()
  {
    // For example, type refs, version 2 and header H give "Reference file refs 2 of " plus the
    // timestamp in the default time zone, then a newline and H. An empty version or header drops
    // its part. A new SimpleDateFormat is made per call because instances are not thread safe.
    return "Reference file " + type + ((version == null || version.isEmpty()) ? "" : " " + version) + " of "
      + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timestamp) + ((header == null || header.isEmpty()) ? "" : "\n" + header);
  }

  /**
   * Returns the type of the reference file.
   *
   * @return the type
   */
  public String getType()
  {
    return type;
  }

  /**
   * Returns the references (full qualified name, comment).
   *
   * @return the references
   */
  public List<String[]> getReferences()
  {
    // These lists are the ones the add methods fill, not copies.
    return references;
  }

  /**
   * Returns the dependencies (type, client, supplier type, supplier element).
   *
   * @return the dependencies
   */
  public List<String[]> getDependencies()
  {
    return dependencies;
  }
}
