package torvatra.model.database;

/**
 * A relationship (foreign key) between a parent table and a child table.
 */
public interface IDBRelationship extends IBaseDBObject
{
  /**
   * The cardinality of the child side.
   */
  enum Cardinality
  {
    /** Zero or one. */
    ZERO_OR_ONE,
    /** Exactly one. */
    EXACTLY_ONE,
    /** Zero or more. */
    ZERO_OR_MORE,
    /** One or more. */
    ONE_OR_MORE
  }

  /**
   * The referential action on delete.
   */
  enum IntegrityOnDelete
  {
    /** No action. */
    NONE,
    /** Restrict. */
    RESTRICT,
    /** Cascade. */
    CASCADE,
    /** Set null. */
    SET_NULL
  }

  /**
   * The referential action on update.
   */
  enum IntegrityOnUpdate
  {
    /** No action. */
    NONE,
    /** Restrict. */
    RESTRICT
  }

  /**
   * Returns the parent table.
   * 
   * @return the parent table or null
   */
  ITable getParentTable();

  /**
   * Sets the parent table.
   * 
   * @param table the parent table
   */
  void setParentTable(ITable table);

  /**
   * Returns the child table.
   * 
   * @return the child table or null
   */
  ITable getChildTable();

  /**
   * Sets the child table.
   * 
   * @param table the child table
   */
  void setChildTable(ITable table);

  /**
   * Returns the linked attributes.
   * 
   * @return the linked attributes or null
   */
  ILinkedDBAttributes getLinkedAttributes();

  /**
   * Sets the linked attributes.
   * 
   * @param linkedAttributes the linked attributes
   */
  void setLinkedAttributes(ILinkedDBAttributes linkedAttributes);

  /**
   * Returns the cardinality.
   * 
   * @return the cardinality or null
   */
  Cardinality getCardinality();

  /**
   * Sets the cardinality.
   * 
   * @param cardinality the cardinality
   */
  void setCardinality(Cardinality cardinality);

  /**
   * Returns the action on delete.
   * 
   * @return the action on delete or null
   */
  IntegrityOnDelete getDeleIntegrity();

  /**
   * Sets the action on delete.
   * 
   * @param integrity the action on delete
   */
  void setDeleIntegrity(IntegrityOnDelete integrity);

  /**
   * Returns the action on update.
   * 
   * @return the action on update or null
   */
  IntegrityOnUpdate getUpdateIntegrity();

  /**
   * Sets the action on update.
   * 
   * @param integrity the action on update
   */
  void setUpdateIntegrity(IntegrityOnUpdate integrity);

  /**
   * Returns the verb phrase (parent to child).
   * 
   * @return the verb phrase or null
   */
  String getVerbPhrase();

  /**
   * Sets the verb phrase (parent to child).
   * 
   * @param phrase the verb phrase
   */
  void setVerbPhrase(String phrase);

  /**
   * Returns the inverse phrase (child to parent).
   * 
   * @return the inverse phrase or null
   */
  String getInversePhrase();

  /**
   * Sets the inverse phrase (child to parent).
   * 
   * @param phrase the inverse phrase
   */
  void setInversePhrase(String phrase);

  /**
   * Tells whether the relationship is non-identifying.
   * 
   * @return true if non-identifying
   */
  boolean isNonIdentifying();

  /**
   * Sets whether the relationship is non-identifying.
   * 
   * @param isNonIdentifying true if non-identifying
   */
  void setIsNonIdentifying(boolean isNonIdentifying);

  /**
   * Tells whether the parent is mandatory.
   * 
   * @return true if the parent is mandatory
   */
  boolean isParentMandatory();

  /**
   * Sets whether the parent is mandatory.
   * 
   * @param isParentMandatory true if the parent is mandatory
   */
  void setIsParentMandatory(boolean isParentMandatory);

  /**
   * {@inheritDoc}
   */
  @Override
  IDBRelationship clone();
}
