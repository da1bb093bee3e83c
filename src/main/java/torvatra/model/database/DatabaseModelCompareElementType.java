package torvatra.model.database;

/**
 * The compared parts of the elements of a database model.
 */
public enum DatabaseModelCompareElementType
{
  /** The alter scripts. */
  ALTER_SCRIPTS,
  /** The attribute. */
  ATTRIBUTE,
  /** The attribute sequence name. */
  ATTRIBUTE_SEQUENCE_NAME,
  /** The attribute trigger id. */
  ATTRIBUTE_TRIGGER_ID,
  /** The cache data. */
  CACHE_DATA,
  /** The cache type. */
  CACHE_TYPE,
  /** The catalog. */
  CATALOG,
  /** The check constraint. */
  CHECK_CONSTRAINT,
  /** The constraint attribute. */
  CONSTRAINT_ATTRIBUTE,
  /** The create scripts. */
  CREATE_SCRIPTS,
  /** The database scripts. */
  DATABASE_SCRIPTS,
  /** The db relationship. */
  DB_RELATIONSHIP,
  /** The default value. */
  DEFAULT_VALUE,
  /** The domain. */
  DOMAIN,
  /** The drop scripts. */
  DROP_SCRIPTS,
  /** The foreign key attrribute. */
  FOREIGN_KEY_ATTRRIBUTE,
  /** The has cycle. */
  HAS_CYCLE,
  /** The has order. */
  HAS_ORDER,
  /** The increment. */
  INCREMENT,
  /** The index. */
  INDEX,
  /** The index column. */
  INDEX_COLUMN,
  /** The index type. */
  INDEX_TYPE,
  /** The is case sensitive. */
  IS_CASE_SENSITIVE,
  /** The jdbc type. */
  JDBC_TYPE,
  /** The linked db attribute. */
  LINKED_DB_ATTRIBUTE,
  /** The mapped object type. */
  MAPPED_OBJECT_TYPE,
  /** The max value. */
  MAX_VALUE,
  /** The min value. */
  MIN_VALUE,
  /** The options. */
  OPTIONS,
  /** The parent key attribute. */
  PARENT_KEY_ATTRIBUTE,
  /** The precision. */
  PRECISION,
  /** The scale. */
  SCALE,
  /** The schema. */
  SCHEMA,
  /** The seed. */
  SEED,
  /** The sequence. */
  SEQUENCE,
  /** The sort order. */
  SORT_ORDER,
  /** The statement. */
  STATEMENT,
  /** The table. */
  TABLE,
  /** The trigger. */
  TRIGGER,
  /** The type. */
  TYPE,
  /** The unique constraint. */
  UNIQUE_CONSTRAINT,
  /** The view. */
  VIEW;
}
