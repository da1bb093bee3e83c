package torvatra.model.database;

/**
 * A check constraint of an entity.
 */
public interface IEntityCheckConstraint extends IBaseDBObject
{
  /**
   * Returns the check constraint expression.
   * 
   * @return the check constraint or null
   */
  String getCheckConstraint();

  /**
   * Sets the check constraint expression.
   * 
   * @param checkConstraint the check constraint
   */
  void setCheckConstraint(String checkConstraint);

  /**
   * {@inheritDoc}
   */
  @Override
  IEntityCheckConstraint clone();
}
