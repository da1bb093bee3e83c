package torvatra.model.database;

import java.util.List;

/**
 * A unique constraint of an entity.
 */
public interface IEntityUniqueConstraint extends IEntityCheckConstraint
{
  /**
   * Returns the constraint attributes.
   * 
   * @return the constraint attributes or null
   */
  List<IDBRefAttribute> getConstraintAttributes();

  /**
   * Sets the constraint attributes.
   * 
   * @param attributes the constraint attributes
   */
  void setConstraintAttributes(List<IDBRefAttribute> attributes);

  /**
   * {@inheritDoc}
   */
  @Override
  IEntityUniqueConstraint clone();
}
