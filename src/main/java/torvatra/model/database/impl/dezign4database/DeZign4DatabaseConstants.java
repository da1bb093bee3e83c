package torvatra.model.database.impl.dezign4database;

/**
 * This interface specifies all the tag names within an dezign XML document.
 * 
 */
public interface DeZign4DatabaseConstants
{
	/**
	 * used by: DeZignEntity.
	 * description: denotes the auto-increment for identity columns (certain back-ends.)
	 */
	static final String AUTO_INCREMENT = "autoIncrement";

	/**
	 * used by: DeZignEntity. description: indicates precision of the column (i.e. number of
	 * digits.)
	 */
	static final String PRECISION = "precision";

	/** used by: DeZignEntity. description: significant decimal digits. */
	static final String SCALE = "scale";

	/** used by: DeZignEntity, DeZignDomain. description: length (size) of the column. */
	static final String LENGTH = "length";

	/** used by: DeZignEntity, DeZignDomain. description: datatype used. */
	static final String TYPE_NAME = "typeName";

	/** used by: DeZignEntity, DeZignDomain. description: SQL type of the column. */
	static final String TYPE = "type";

	/** used by: Attribute. description: any non-standard option used in entity creation. */
	static final String EXTRAOPS = "extraops";

	/**
	 * used by: Attribute. description: name of the explicitly defined default constraint (Oracle.)
	 */
	static final String DEFCON = "defcon";

	/** used by: Attribute. description: name of the check constraint defined on the attribute. */
	static final String CCON = "ccon";

	/** used by: No longer used; exists for backwards compatibility. */
	static final String VALUE = "value";

	/** used by: Attribute. description: name of the explicitly defined NOT NULL constraint. */
	static final String NNCON = "nncon";

	/** used by: Attribute. description: name of sequence used at column defaulting level. */
	static final String ATTRIBUTESEQUENCE = "attributeSequenceName";

	/** used by: Attribute. description: unique identifier of sequence. */
	static final String SEQID = "seqId";

	/** used by: Attribute. description: check constraint defined on the attribute. */
	static final String CHECKCONSTRAINT = "checkConstraint";

	/** used by: Attribute, Domain. description: default value. */
	static final String DEFAULTVALUE = "defaultValue";

	/** used by: TableConstraint. description: list of columns included in constraint. */
	static final String ATTRIBUTE_REFS = "attributeRefs";

	/** used by: Entity. description: container element for optional table constraint elements. */
	static final String TABLE_CONSTRAINTS = "tableConstraints";

	/** used by: TableConstraint. description: name of the table constraint. */
	static final String CONSTRAINT_NAME = "constraintName";

	/** used by: Entity. description: name of the attribute. */
	static final String ATTRIBUTE_NAMETEMPLATE = "attributeNameTemplate";

	/** used by: TableConstraint. description: name of the table constraint. */
	static final String TABLE_CONSTRAINT_NAME = "tableConstraintName";

	/**
	 * used by TableConstraint. description: Any additional options specified by user in extraops
	 * parameter.
	 */
	static final String TABLE_CONSTRAINT_VALUE = "tableConstraintValue";

	/** used by: Entity. description: name of the attribute. */
	static final String ATTRIBUTE_NAME = "attributeName";

	/** used by: PKAttribute. description: unique identifier for attribute. */
	static final String PK_ATTRIBUTES = "pkAttributes";

	/**
	 * used by: Entity. description: container element for optional trigger elements associated
	 * with entity.
	 */
	static final String TRIGGERS = "triggers";

	/**
	 * used by: Entity, View, Trigger. description: (mandatory) name of the trigger associated with
	 * entity.
	 */
	static final String TRIGGER_NAME = "triggerName";

	/** used by: Entity. description: container element for optional index elements. */
	static final String INDEX = "index";

	/** used by: Entity. description: (optional) - name of the index. */
	static final String INDEX_NAME = "indexName";

	/**
	 * used by: Entity. description: (optional) - ASC/DESC sort order of indexed columns.
	 */
	static final String INDEX_SORT_OPTION = "indexColumnSortOption";

	/** used by: Entity. description: (optional) - lists index type - unique or non-unique. */
	static final String INDEX_TYPE = "indexType";

	/** used by: extraops parameter of an index. */
	static final String INDEX_OPTIONS = "indexOptions";

	/** used by: Entity. description: container element for columns belonging to index. */
	static final String INDEX_COLS = "indexCols";

	/** used by: Entity. description: unique identifier of a column participating in an index. */
	static final String IDXCOLATTRID = "indexColAttrId";

	/** used by: Attribute. */
	static final String ATTRIBUTE = "attribute";

	/** used by: Model. */
	static final String SEQUENCES = "sequences";

	/** used by: Model. */
	static final String DOMAINS = "domains";

	/** used by: Model. */
	static final String VIEWS = "views";

	/** used by: Model. */
	static final String RELATIONSHIPS = "relationships";

	/** used by: RelationshipSpec, RelationshipSpecOra. */
	static final String RELATIONSHIP_NAME = "relationshipName";

	/** used by: RelationshipSpec, RelationshipSpecOra. */
	static final String PARENTPHRASE = "parentPhrase";

	/** used by: RelationshipSpec, RelationshipSpecOra. description: Relationship type. */
	static final String RELTYPE = "relType";

	/** used by: RelationshipSpec, RelationshipSpecOra. */
	static final String MANDATORYPARENT = "mandatoryParent";

	/** used by: RelationshipSpec, RelationshipSpecOra. description: cardinality. */
	static final String CARDINALITY = "cardinality";

	/** used by: RelationshipSpec, RelationshipSpecOra. description: update rule. */
	static final String UPDATERULE = "updateRule";

	/** used by: RelationshipSpec, RelationshipSpecOra. description: delete rule. */
	static final String DELETERULE = "deleteRule";

	/** used by: RelationshipSpec, RelationshipSpecOra. */
	static final String CHILDPHRASE = "childPhrase";

	/**
	 * used by: RelationshipSpec, RelationshipSpecOra. description: unique id of the parent entity.
	 */
	static final String PARENTOBJECTID = "parentObjectId";

	/**
	 * used by: RelationshipSpec, RelationshipSpecOra. description: unique id of the child entity.
	 */
	static final String CHILDOBJECTID = "childObjectId";

	/**
	 * used by: RelationshipSpec, RelationshipSpecOra. description: reserved for future use; if the
	 * FK constraint for a relationship is specified on the parent or child object in the header
	 * tab, the identifier will reference the specific attribute in one of the table constraint
	 * elements associated with that object.
	 */
	static final String REL_CONSTRAINT = "relConstraint";

	/** used by: RelationshipSpec, RelationshipSpecOra. */
	static final String REL_PAIRS = "relPairs";

	/**
	 * used by: RelationshipPair, RelationshipPairOra. description: unique object id of the key
	 * attribute.
	 */
	static final String REL_KEY_ID = "relPairKeyId";

	/**
	 * used by: RelationPair, RelationPairOra. description: unique id of the foreign key attribute.
	 */
	static final String REL_FOREIGN_KEY_ID = "relPairForeignKeyId";

	/** used by: PKAttribute, TableConstraintAttribute, IndexCol. */
	static final String SORT_ORDER = "sortOrder";

	/**
	 * used by: TableConstraint, PKAttribute, Trigger, Attribute, Entity, RelationshipSpec,
	 * RelationshipSpecOra, Constraints, Sequence, View.
	 */
	static final String ID = "id";

	/**
	 * used by: DB Proc - When the DB Proc dezign object participates in a trigger. description:
	 * relates to dezign trigger object.
	 */
	static final String TRIGID = "triggerId";

	/**
	 * used by: Attribute. description: untranslated name as specified by developer.
	 */
	static final String ALIAS = "alias";

	/**
	 * used by: Entity. description: any supplemental constraint phrases specified by developer.
	 * (just command list.)
	 */
	static final String CONSTRAINT_OPTIONS = "constraintOptions";

	/**
	 * used by: Entity. description: any supplemental table phrases specified by developer. (just
	 * command list.)
	 */
	static final String TABLE_OPTIONS = "tableOptions";

	/**
	 * used by: Entity. description: block of text (scripts) placed before DROP and CREATE text in
	 * SQL script.
	 */
	static final String BEGIN_TABLE_SCRIPT = "beginTableScript";

	/** used by: Entity. description: block of text (scripts) placed after the rest of the SQL. */
	static final String END_TABLE_SCRIPT = "endTableScript";

	/** used by: TableConstraint. description : description of the table constraint. */
	static final String DESC = "desc";

	/**
	 * used by: none. description: container element for special command list options used to
	 * specify constraint preferences (used by DatabaseUserPreferences dialog and sqlscript.dezscr
	 * file only.)
	 */
	static final String CONSTRAINTS = "constraints";

	/**
	 * used by: Model. description: container element for miscellaneous Model properties.
	 */
	static final String METADATA = "metadata";

	/** used by: Entity. description: name of the entity. */
	static final String ENTITY_NAME = "entityName";

	/** used by: Sequence. description: name of the sequence. */
	static final String SEQUENCE_NAME = "sequenceName";

	/** used by: Domain. description: name of the domain. */
	static final String DOMAIN_NAME = "domainName";

	/**
	 * used by: Domain. The length of the domain is actually defined in the <code>LENGTH</code>
	 * attribute of the DeZignDomain element. But this attribute is not able to specify negative
	 * lengths, which sometimes geom datatypes need to specify geometry objects. This is now added
	 * to the structure as a new string attribute which is specified and parsed instead of the
	 * <code>LENGTH</code> attribute in case a negative length is needed. A negative length is for
	 * example given in Hana GEOMETRY and ST_GEOMETRY datatype definitions as "GEOMETRY(Point,
	 * 4326)".
	 */
	static final String DOMAIN_LENGTH = "domainLength";

	/** used by: Project, Entity. description: name of the schema containing the entity. */
	static final String SCHEMANAME = "schemaname";

	/** used by: Project, Entity. */
	static final String ENTITIES = "entities";

	/** used by: Project. description: container element for database settings information. */
	static final String DB_PRODUCT = "dbProduct";

	/** used by: Project. description: container element for database settings information. */
	static final String DB_SETTINGS = "dbSettings";

	/**
	 * used by: Project. description: block of text (scripts) placed before CREATE statements in
	 * SQL script.
	 */
	static final String BEGIN_CREATE_SCRIPT = "beginCreateScript";

	/**
	 * used by: Project. description: block of text (scripts) placed after CREATE statements in
	 * SQL script.
	 */
	static final String END_CREATE_SCRIPT = "endCreateScript";

	/**
	 * used by: Project. description: block of text (scripts) placed before ALTER statements in
	 * SQL script.
	 */
	static final String BEGIN_ALTER_SCRIPT = "beginAlterScript";

	/**
	 * used by: Project. description: block of text (scripts) placed after ALTER statements in
	 * SQL script.
	 */
	static final String END_ALTER_SCRIPT = "endAlterScript";

	/**
	 * used by: Project. description: block of text (scripts) placed before DROP statements in
	 * SQL script.
	 */
	static final String BEGIN_DROP_SCRIPT = "beginDropScript";

	/**
	 * used by: Project. description: block of text (scripts) placed after DROP statements in SQL
	 * script.
	 */
	static final String END_DROP_SCRIPT = "endDropScript";

	/** used by: Version. description: detailed description of the version. */
	static final String VERSION_DESCRIPTION = "versionDescription";

	/** used by: Version. description: user specified comment about the version. */
	static final String VERSION_COMMENT = "versionComment";

	/** used by: Version. description: date created. */
	static final String VERSION_DATE = "versionDate";

	/** used by: Version. description: version label (1.0, 2.1, etc.) */
	static final String VERSION_LABEL = "versionLabel";

	/** used by: Version. description: subtree for version information. */
	static final String VERSION = "version";

	/** used by: Versions. description: container element for version information. */
	static final String VERSIONS = "versions";

	/** used by: ProjectSettings. description: Container element for project information. */
	static final String PROJECT_SETTINGS = "projectSettings";

	/** used by: ProjectSettings. description: Name of the project. */
	static final String PROJECT_NAME = "projectName";

	/** used by: ProjectSettings. description: Description of the project. */
	static final String PROJECT_DESCRIPTION = "projectDescription";

	/** used by: ProjectSettings. description: Author of the project. */
	static final String PROJECT_AUTHOR = "projectAuthor";

	/**
	 * used by: ProjectSettings. description: Copyright information for the project, as specified
	 * by the developer.
	 */
	static final String PROJECT_COPYRIGHT = "projectCopyright";

	/** used by: ProjectSettings. description: Startup value. */
	static final String PROJECT_CREATED = "projectCreated";

	/** used by: ProjectSettings. description: Last modification timestamp value. */
	static final String PROJECT_MODIFIED = "projectModified";

	/**
	 * used by: Sequence. description: Initial value to begin with, when the sequence is
	 * generated.
	 */
	static final String SEED = "seed";

	/**
	 * used by: Sequence. description: Increment value to be used to generate the next sequence
	 * value.
	 */
	static final String INCREMENT = "increment";

	/**
	 * used by: Sequence. description: The minimum value that a sequence can generate before it
	 * cycles.
	 */
	static final String MIN = "min";

	/**
	 * used by: Sequence. description: The maximum value that a sequence can generate before it
	 * cycles.
	 */
	static final String MAX = "max";

	/** used by: Sequence. description: Number that indicates if the values are cached or not. */
	static final String CACHE = "cache";

	/** used by: Sequence. description: Sequence code */
	static final String CODE = "code";

	/** used by: Sequence. description: Number that indicates the cache code */
	static final String CACHECODE = "cacheCode";

	/**
	 * used by: Sequence. description: Number that indicates the sequence recycles or not when
	 * the value reaches the maximum or minimum.
	 */
	static final String CYCLE = "cycle";

	/**
	 * used by: Sequence. description: This indicates whether or not sequence values must be
	 * generated in order. The ordinal positions of sequence numbers are guaranteed to match the
	 * order in which requests were made.
	 */
	static final String ORDER = "order";

	/** reserved; not currently used. */
	static final String FILE_FORMAT_VERSION = "fileFormatVersion";

	/** the supported XML file format exported/imported by dezign. */
	static final String SUPPORTED_FILE_FORMAT_VERSION = "supportedFileFormatVersion";

	/** the supported XML file format exported/imported by dezign. */
	static final String SUPPORTED_VERSIONS = "supportedVersions";

	/**
	 * Control which images are exported to external files when business objects images are
	 * exported with the project XML. The default image path is the relative images folder under
	 * the images folder where DeZign for Databases is installed.
	 */
	static final String SUPPORT_EXTERNAL_IMAGE_FILES = "supportExternalImageFiles";

}
