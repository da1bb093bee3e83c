/*
 * Builds pieces of a static HTML documentation site for a database model as plain strings: the
 * page head and closing tag, a redirect page, and sections for columns, index columns, triggers,
 * indexes, constraints and dependent objects, plus the stylesheet text. Every builder takes the
 * line separator `nl` from its caller and appends it after each emitted line, so the caller
 * chooses the line endings. Each section follows one shape: a sub-header paragraph, a table with a
 * header row, one row per model item, then a "Total" count after the table. Icon and object links
 * are relative paths that climb two directories, so the pages are expected to sit two folders
 * below the site root.
 */
package torvatra.model.database.impl.transformation.plugin.html;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import torvatra.database.product.JDBCTypeMapping;
import torvatra.model.database.IBaseDBObject;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IEntity;
import torvatra.model.database.IEntityCheckConstraint;
import torvatra.model.database.IEntityUniqueConstraint;
import torvatra.model.database.IIndex;
import torvatra.model.database.IIndexColumn;
import torvatra.model.database.ILinkedDBAttributes;
import torvatra.model.database.ITable;
import torvatra.model.database.ITrigger;
import torvatra.model.database.IView;
import torvatra.util.KeyValueHolder;
import torvatra.util.StringHelper;

/**
 * Helper class to create HTML elements.
 */
public final class HtmlHelper {

	// **********************************************************************
	// PRIVATE ATTRIBUTES
	// **********************************************************************

	/** The instance of the singleton. */
	private static HtmlHelper instance;

	// **********************************************************************
	// CONSTRUCTOR
	// **********************************************************************

	/**
	 * Default constructor.
	 */
	private HtmlHelper() {
		// NOP
	}

	/**
	 * Get a single instance of the singleton.
	 * @return The instance.
	 */
	public static HtmlHelper getInstance() {
		// Creates the instance on the first call only; every later call returns that same object.
		// The check and the assignment are not synchronized.
		if (instance == null) {
			instance = new HtmlHelper();
		}
		return instance;
	}

	// **********************************************************************
	// PUBLIC METHODS
	// **********************************************************************

	public String getFileHeader(String title,
			String cssFile,
			String nl,
			String mainPath,
			boolean redirect) {
		// Emits the doctype, the opening html tag and a complete head element; the caller writes
		// the body, and getFileFooter supplies the closing html tag. mainPath is prefixed directly
		// to the favicon and redirect targets, so it must end with a separator: "../" gives
		// "../favicon.ico". The title and cssFile values are inserted exactly as given, without
		// escaping.
		StringBuilder b = new StringBuilder();
		b.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">" + nl);
		b.append("<html>" + nl);
		b.append("    <head>" + nl);
		b.append("        <title>" + title + "</title>" + nl);
		b.append("        <link rel=\"shortcut icon\" href=\"" + mainPath + "favicon.ico\" />" + nl);
		// With redirect set, a refresh meta tag sends the browser to mainPath followed by
		// "index.html" after one second; for example, mainPath "../" yields url=../index.html.
		if (redirect == true) {
			b.append("        <meta http-equiv=\"Refresh\" content=\"1; url=" + mainPath + "index.html \" />" + nl);
		}
		// The stylesheet link is left out only for null. An empty string still emits a link with
		// an empty href, and that is the case when getRedirectIndex passes "".
		if (cssFile != null) {
			b.append("        <link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssFile + "\" />" + nl);
		}
		b.append("    </head>" + nl);
		return b.toString();
	}

	/**
	 * Closes only the html element, so the caller must already have closed the body it opened
	 * after getFileHeader.
	 */
	public String getFileFooter(String nl) {
		StringBuilder b = new StringBuilder();
		b.append("</html>" + nl);
		return b.toString();
	}

	public String getRedirectIndex(String mainPath,
			String nl) {
		StringBuilder b = new StringBuilder();

		// Uses an empty title and stylesheet with the redirect on, so the page refreshes to
		// mainPath's index and also shows a manual link.
		b.append(this.getFileHeader("",
				"",
				nl,
				mainPath,
				true));
		b.append("    <body>" + nl);
		// The link target is the fixed "../index.html" whatever mainPath is, and this line is
		// appended without a trailing nl.
		b.append("        <br><br><h3 align=\"center\"><a href=\"../index.html\" target=_top>Please start from the main entrypoint.</a></h3>");
		b.append("    </body>" + nl);
		b.append(this.getFileFooter(nl));
		return b.toString();
	}

	public String getProperties(IBaseDBObject dbObject,
			String nl) {
		// A null description leaves the single table cell empty. Otherwise prepareDescription
		// turns line breaks into <BR> tags. The table is emitted in both cases.
		String desc = "";
		if (dbObject.getDescription() != null) {
			desc = this.prepareDescription(dbObject.getDescription());
		}
		String result = "        <p class=\"page-sub-header\">" + nl + "          Description" + nl + "        </p>" + nl + "        <table class=\"contentInfoTable\" width=98%>" + nl
				+ "          <tr>" + nl + "            <td>" + nl + "              " + desc + nl + "            </td>" + nl + "          </tr>" + nl + "        </table>" + nl;
		return result;
	}

	public String getAttributes(IEntity entity,
			String nl) {
		// The Mapping and JDBC header cells sit inside an HTML comment that opens and closes
		// within this string, so browsers show only Name, Type, NULL, PK, FK, Default and
		// Description. getAttributeDetails wraps the matching row cells in the same way, which
		// keeps the rows aligned with the header.
		String result = "        <p class=\"page-sub-header\">" + nl + "          Columns" + nl + "        </p>" + nl + "        <table class=\"contentInfoTable\" width=98%>" + nl
				+ "          <tr class=\"tr_header\">" + nl + "            <td class=\"iconAttr\"></td>" + nl + "            <td class=\"nameAttr\">" + nl + "              Name" + nl + "            </td>" + nl
				+ "            <td width=90>" + nl + "              Type" + nl + "            </td>" + nl + "<!--            <td width=90>" + nl + "              Mapping" + nl + "            </td>" + nl
				+ "            <td width=10>" + nl + "              JDBC" + nl + "-->            </td>" + nl + "            <td width=10>" + nl + "              NULL" + nl + "            </td>" + nl
				+ "            <td width=10>" + nl + "              PK" + nl + "            </td>" + nl + "            <td width=10>" + nl + "              FK" + nl + "            </td>" + nl
				+ "            <td width=80>" + nl + "              Default" + nl + "            </td>" + nl + "            <td>" + nl + "              Description" + nl + "            </td>" + nl
				+ "          </tr>" + nl;
		// The total is the size of the attribute list, not a count of rows written. A null list
		// gives "Total: 0" and a table with only its header row.
		int num = 0;
		if (entity.getAttributes() != null) {
			num += entity.getAttributes().size();
			for (IDBAttribute attr : entity.getAttributes()) {
				result += "          <tr>" + nl + "            <td class=\"iconAttr\">" + nl;
				// Picks the icon from both key flags: primary and foreign gives column_key,
				// primary only gives column_pk, foreign only gives column_foreignkey, and neither
				// gives column.
				if (attr.isPrimaryKeyAttribute() == true) {
					if (attr.isForeignKeyAttribute() == true) {
						result += "              <img src=\"./../../_sitefiles/dbicons/column_key.ico\" alt=\"\" />" + nl;
					}
					else {
						result += "              <img src=\"./../../_sitefiles/dbicons/column_pk.ico\" alt=\"\" />" + nl;
					}
				}
				else if (attr.isForeignKeyAttribute() == true) {
					result += "              <img src=\"./../../_sitefiles/dbicons/column_foreignkey.ico\" alt=\"\" />" + nl;
				}
				else {
					result += "              <img src=\"./../../_sitefiles/dbicons/column.ico\" alt=\"\" />" + nl;
				}
				result += "            </td>" + nl;
				// The name, type, flag, default and description cells of the row, and the row's
				// closing tags, come from getAttributeDetails.
				result += this.getAttributeDetails(attr,
						nl);
			}
		}
		result += "        </table><span class=\"objects_number\">Total: " + num + " column(s)</span>" + nl;
		return result;
	}

	public String getAttributes(IIndex index,
			String nl) {
		// This overload lists the columns of an index rather than an entity: a two-column table of
		// name and sort order with no fixed width.
		String result = "        <p class=\"page-sub-header\">" + nl + "          Columns" + nl + "        </p>" + nl + "        <table class=\"contentInfoTable\" >" + nl
				+ "          <tr class=\"tr_header\">" + nl + "            <td class=\"nameAttr\">" + nl + "              Name" + nl + "            </td>" + nl + "            <td width=60>" + nl
				+ "              Sort oder" + nl + "            </td>" + nl + "          </tr>" + nl;
		int num = 0;
		if (index.getIndexColumns() != null) {
			num += index.getIndexColumns().size();
			for (IIndexColumn attr : index.getIndexColumns()) {
				String sortOrder = "";
				// A null sort order leaves the cell empty. Otherwise the value's string form is
				// shown, produced by concatenating it with "".
				if (attr.getColumnSortOrder() != null) {
					sortOrder = "" + attr.getColumnSortOrder();
				}
				result += "          <tr>" + nl + "            <td>" + nl + "              " + attr.getName() + nl + "            </td>" + nl + "            <td width=60 align=\"center\">" + nl
						+ "              " + sortOrder + nl + "            </td>" + nl + "          </tr>" + nl;
			}
		}
		result += "        </table><span class=\"objects_number\">Total: " + num + " column(s)</span>" + nl;
		return result;
	}

	private String getAttributeDetails(IDBAttribute attr,
			String nl) {
		String result;
		// Builds the displayed type from the type name plus precision and scale. For example, type
		// NUMBER with precision 10 and scale 2 gives "NUMBER(10,2)", and precision 10 with a null
		// scale gives "NUMBER(10)". A scale without a precision is not shown.
		String dbType = attr.getTypeName();
		if (attr.getPrecision() != null) {
			dbType += "(" + attr.getPrecision();
			if (attr.getScale() != null) {
				dbType += "," + attr.getScale();
			}
			dbType += ")";
		}

		String jdbc = "";
		// The JDBC type name is looked up only when a JDBC type code is set. It is written into
		// the commented-out cell, so it is in the page source but not displayed.
		if (attr.getJDBCType() != null) {
			jdbc = JDBCTypeMapping.getJDBCType(attr.getJDBCType());
		}
		String name = attr.getName();
		// An alias replaces the column name only when it contains a non-whitespace character. The
		// alias is then shown as stored, not trimmed.
		if ((attr.getAlias() != null) && (attr.getAlias().trim().length() > 0)) {
			name = attr.getAlias();
		}

		result = "            </td>" + nl + "            <td>" + nl + "              " + name + nl + "            </td>" + nl + "            <td width=90>" + nl + "              " + dbType + nl
				+ "            </td>" + nl + "<!--            <td width=90>" + nl + "              " + attr.getMappedObjectType() + nl + "            </td>" + nl + "            <td width=10>"
				+ nl + "              " + jdbc + nl + "            </td>" + nl + "-->            <td width=10 align=\"center\">" + nl;
		// The NULL column shows whether nulls are allowed, the inverse of isNotNull: a NOT NULL
		// column gets the false icon.
		if (attr.isNotNull() == true) {
			result += "              <img src=\"./../../_sitefiles/dbicons/false.ico\" width=16 height=16 alt=\"\" />" + nl;
		}
		else {
			result += "              <img src=\"./../../_sitefiles/dbicons/true.ico\" width=16 height=16 alt=\"\" />" + nl;
		}

		result += "            </td>" + nl;
		result += "            <td width=10 align=\"center\">" + nl;
		if (attr.isPrimaryKeyAttribute() == true) {
			result += "              <img src=\"./../../_sitefiles/dbicons/true.ico\" width=16 height=16 alt=\"\" />" + nl;
		}
		else {
			result += "              <img src=\"./../../_sitefiles/dbicons/false.ico\" width=16 height=16 alt=\"\" />" + nl;
		}

		result += "            </td>" + nl;
		result += "            <td width=10 align=\"center\">" + nl;
		if (attr.isForeignKeyAttribute() == true) {
			result += "              <img src=\"./../../_sitefiles/dbicons/true.ico\" width=16 height=16 alt=\"\" />" + nl;
		}
		else {
			result += "              <img src=\"./../../_sitefiles/dbicons/false.ico\" width=16 height=16 alt=\"\" />" + nl;
		}

		result += "            </td>" + nl;
		// A null default becomes an empty cell through prepareString. The description goes through
		// prepareDescription, so its line breaks render as <BR>.
		result += "            <td width=80>" + nl + "              " + this.prepareString(attr.getDefaultValue()) + nl + "            </td>" + nl + "            <td>" + nl + "              "
				+ this.prepareDescription(attr.getDescription()) + nl + "            </td>" + nl + "          </tr>" + nl + "          </tr>" + nl;
		return result;
	}

	public String getTriggers(ITable table,
			String nl) {
		// Triggers table with name, sequence, column dependency and description. Each trigger name
		// links to its own page under the triggers folder.
		String result = "        <p class=\"page-sub-header\">" + nl + "          <a name=\"_Toc115425917\">Triggers</a>" + nl + "        </p>" + nl
				+ "        <table class=\"contentInfoTable\" width=98%>" + nl + "          <tr class=\"tr_header\">" + nl + "            <td class=\"iconAttr\"></td>" + nl
				+ "            <td class=\"nameAttr\">" + nl + "              Name" + nl + "            </td>" + nl + "            <td width=90>" + nl + "              Sequence" + nl
				+ "            </td>" + nl + "            <td width=90>" + nl + "              Column dependency" + nl + "            </td>" + nl + "            <td>" + nl
				+ "              Description" + nl + "            </td>" + nl + "          </tr>" + nl;
		int num = 0;
		if (table.getTriggers() != null) {
			num = table.getTriggers().size();
			for (ITrigger trigger : table.getTriggers()) {
				String schemaName = "";
				// The schema folder used in the trigger link is taken from the trigger's parent
				// name. A trigger without a parent gets an empty segment, giving a path like
				// "triggers//NAME.html".
				if (trigger.getParent() != null) {
					schemaName = trigger.getParent().getName();
				}
				String columnDependency = "";
				if (trigger.getAttribute() != null) {
					// When the trigger's attribute belongs to an object whose name equals this
					// table's name, only the column name is shown. Any other attribute is shown as
					// returned by getParentDotAttributeName. The two tables are compared by name
					// alone, not by schema.
					if ((trigger.getAttribute().getParent() != null) && (trigger.getAttribute().getParent().getName().equals(table.getName()))) {
						columnDependency = trigger.getAttribute().getName();
					}
					else {
						columnDependency = trigger.getAttribute().getParentDotAttributeName();
					}
				}
				result += "          <tr>" + nl + "            <td class=\"iconAttr\">" + nl + "              <img src=\"./../../_sitefiles/dbicons/trigger.ico\" alt=\"\" />" + nl
						+ "            </td>" + nl + "            <td class=\"nameAttr\">" + nl + "              <a href=\"./../../triggers/" + schemaName + "/" + trigger.getName()
						+ ".html\">" + trigger.getName() + "</a>" + nl + "            </td>" + nl + "            <td width=90>" + nl + "              "
						+ this.prepareString(trigger.getSequenceName()) + nl + "            </td>" + nl + "            <td width=90>" + nl + "              "
						+ this.prepareString(columnDependency) + nl + "            </td>" + nl + "            <td>" + nl + "              "
						+ this.prepareDescription(trigger.getDescription()) + nl + "            </td>" + nl + "          </tr>" + nl;
			}
		}
		result += "        </table><span class=\"objects_number\">Total: " + num + " trigger(s)</span>" + nl;
		return result;
	}

	public String getIndexs(ITable table,
			String nl) {
		// Indexes table with name, type and description. Each index name links to
		// ./../../indexes/<schema>/<name>.html.
		String result = "        <p class=\"page-sub-header\">" + nl + "          Indexes" + nl + "        </p>" + nl + "        <table class=\"contentInfoTable\" width=98%>" + nl
				+ "          <tr class=\"tr_header\">" + nl + "            <td class=\"iconAttr\"></td>" + nl + "            <td class=\"nameAttr\">" + nl + "              Name" + nl + "            </td>" + nl
				+ "            <td width=90>" + nl + "              Type" + nl + "            </td>" + nl + "            <td>" + nl + "              Description" + nl + "            </td>" + nl
				+ "          </tr>" + nl;
		int num = 0;
		if (table.getIndex() != null) {
			num = table.getIndex().size();
			for (IIndex index : table.getIndex()) {
				String schemaName = "";
				// Unlike triggers, the folder for an index comes from getSchema. A null schema
				// leaves the segment empty.
				if (index.getSchema() != null) {
					schemaName = index.getSchema().getName();
				}
				// getIndexType supplies the type text, so a missing or BTREE type reads "B-TREE".
				result += "          <tr>" + nl + "            <td class=\"iconAttr\">" + nl + "              <img src=\"./../../_sitefiles/dbicons/index.ico\" alt=\"\" />" + nl + "            </td>" + nl
						+ "            <td class=\"nameAttr\">" + nl + "              <a href=\"./../../indexes/" + schemaName + "/" + index.getName() + ".html\">" + index.getName()
						+ "</a>" + nl + "            </td>" + nl + "            <td width=90>" + nl + "              " + HtmlHelper.getIndexType(index) + nl + "            </td>" + nl;
				result += "            <td>" + nl + "              " + this.prepareDescription(index.getDescription()) + nl + "            </td>" + nl + "          </tr>" + nl;
			}
		}
		result += "        </table><span class=\"objects_number\">Total: " + num + " index(s)</span>" + nl;

		return result;
	}

	public String getContraints(ITable table,
			String nl) {
		// Lists unique constraints first and then check constraints, both with the same constraint
		// icon.
		String result = "        <p class=\"page-sub-header\">" + nl + "          Constraints" + nl + "        </p>" + nl + "        <table class=\"contentInfoTable\" width=98%>" + nl
				+ "          <tr class=\"tr_header\">" + nl + "            <td class=\"iconAttr\"></td>" + nl + "            <td class=\"nameAttr\">" + nl + "              Name" + nl + "            </td>"
				+ nl + "            <td width=90>" + nl + "              Type" + nl + "            </td>" + nl + "            <td>" + nl + "              Description" + nl + "            </td>" + nl
				+ "          </tr>" + nl;
		// num is incremented once per row written, so the total is the combined size of both
		// lists. A null list simply contributes nothing.
		int num = 0;
		if (table.getUniqueConstraints() != null) {
			for (IEntityUniqueConstraint c : table.getUniqueConstraints()) {
				num++;
				// In each row, the second cell holds the fixed kind label and the third holds the
				// constraint name, passed through prepareString so a null name renders empty.
				result += "          <tr>" + nl + "            <td class=\"iconAttr\">" + nl + "              <img src=\"./../../_sitefiles/dbicons/constraint.ico\" alt=\"\" />" + nl + "            </td>"
						+ nl + "            <td>" + nl + "              UNIQUE CONSTRAINT" + nl + "            </td>" + nl + "            <td width=90>" + nl + "              "
						+ this.prepareString(c.getName()) + nl + "            </td>" + nl + "            <td>" + nl + "              " + this.prepareDescription(c.getDescription()) + nl
						+ "            </td>" + nl + "          </tr>" + nl;
			}
		}
		if (table.getCheckConstraints() != null) {
			for (IEntityCheckConstraint c : table.getCheckConstraints()) {
				num++;
				result += "          <tr>" + nl + "            <td class=\"iconAttr\">" + nl + "              <img src=\"./../../_sitefiles/dbicons/constraint.ico\" alt=\"\" />" + nl + "            </td>"
						+ nl + "            <td>" + nl + "              CHECK CONSTRAINT" + nl + "            </td>" + nl + "            <td width=90>" + nl + "              "
						+ this.prepareString(c.getName()) + nl + "            </td>" + nl + "            <td>" + nl + "              " + this.prepareDescription(c.getDescription()) + nl
						+ "            </td>" + nl + "          </tr>" + nl;
			}
		}
		result += "        </table><span class=\"objects_number\">Total: " + num + " constraint(s)</span>" + nl;
		return result;
	}

	public String getGrants(IEntity entity,
			String nl) {
		return "";
	}

	public String getDependencies(IDatabaseRepository inputModel,
			ITable table,
			String nl) {
		// Lists everything linked to the table in three groups, in this order: its triggers, then
		// related parent and child tables, then views that depend on it. num adds up the
		// contributions of all three groups.
		String dependencies = "        <p class=\"page-sub-header\">" + nl + "          Dependent objects" + nl + "        </p>" + nl
				+ "        <table class=\"contentInfoTable\" width=98%>" + nl + "          <tr class=\"tr_header\">" + nl + "            <td class=\"iconAttr\"></td>" + nl
				+ "            <td class=\"nameAttr\">" + nl + "              Name" + nl + "            </td>" + nl + "            <td>" + nl + "              Object type"
				+ nl + "            </td>" + nl + "          </tr>" + nl;
		int num = 0;
		if (table.getTriggers() != null) {
			for (ITrigger trigger : table.getTriggers()) {
				String schemaName = "";
				if (trigger.getParent() != null) {
					schemaName = trigger.getParent().getName();
				}
				num++;
				dependencies += "          <tr>" + nl + "            <td class=\"iconAttr\">" + nl + "              <img src=\"./../../_sitefiles/dbicons/trigger.ico\" alt=\"\" />" + nl
						+ "            </td>" + nl + "            <td class=\"nameAttr\">" + nl + "              <a href=\"./../../triggers/" + schemaName + "/" + trigger.getName()
						+ ".html\">" + trigger.getName() + "</a>" + nl + "            </td>" + nl + "            <td>" + nl + "              TRIGGER" + nl + "            </td>" + nl
						+ "          </tr>" + nl;
			}
		}
		// getDBRelationship returns both the row HTML and its own count, so the rows are appended
		// here and the count is added to the running total.
		KeyValueHolder<String, Integer> r = this.getDBRelationship(table,
				inputModel.getDatabaseRelationShips(table),
				nl);
		dependencies += r.getKey();
		num += r.getValue();

		// Output all dependent views
		Set<IView> views = inputModel.getEntityViewRelationShips(table);
		// When the repository returns null for the dependent views, no view rows are added. Each
		// view links by its schema folder and is labelled with its schema-qualified name.
		if (views != null) {
			for (IView view : views) {
				String schemaName = "";
				if (view.getSchema() != null) {
					schemaName = view.getSchema().getName();
				}
				num++;
				dependencies += "          <tr>" + nl + "            <td class=\"iconAttr\">" + nl + "              <img src=\"./../../_sitefiles/dbicons/view.ico\" alt=\"\" />" + nl
						+ "            </td>" + nl + "            <td class=\"nameAttr\">" + nl + "              <a href=\"./../../views/" + schemaName + "/" + view.getName() + ".html\">"
						+ view.getSchemaDotName() + "</a>" + nl + "            </td>" + nl + "            <td>" + nl + "              VIEW" + nl + "            </td>" + nl + "          </tr>" + nl;
			}
		}
		dependencies += "        </table><span class=\"objects_number\">Total: " + num + " dependent object(s)</span>" + nl;
		return dependencies;
	}

	public String getDependencies(IDatabaseRepository inputModel,
			IView view,
			String nl) {
		// For a view, the dependent objects listed are the tables it relies on, as reported by
		// getViewEntityRelationShips, each shown as a TABLE row.
		String dependencies = "        <p class=\"page-sub-header\">" + nl + "          Dependent objects" + nl + "        </p>" + nl
				+ "        <table class=\"contentInfoTable\" width=98%>" + nl + "          <tr class=\"tr_header\">" + nl + "            <td class=\"iconAttr\"></td>" + nl
				+ "            <td class=\"nameAttr\">" + nl + "              Name" + nl + "            </td>" + nl + "            <td>" + nl + "              Object type"
				+ nl + "            </td>" + nl + "          </tr>" + nl;
		int num = 0;
		Set<IEntity> entities = inputModel.getViewEntityRelationShips(view);
		if (entities != null) {
			for (IEntity entity : entities) {
				String schemaName = "";
				// The entity's schema name is used only when the view, the entity and both of
				// their schemas are non-null. Otherwise the link's schema segment is empty.
				if ((view != null) && (view.getSchema() != null) && (entity != null) && (entity.getSchema() != null)) {
					schemaName = entity.getSchema().getName();
				}
				num++;
				dependencies += "          <tr>" + nl + "            <td class=\"iconAttr\">" + nl + "              <img src=\"./../../_sitefiles/dbicons/table.ico\" alt=\"\" />" + nl
						+ "            </td>" + nl + "            <td class=\"nameAttr\">" + nl + "              <a href=\"./../../tables/" + schemaName + "/" + entity.getName() + ".html\">"
						+ entity.getSchemaDotName() + "</a>" + nl + "            </td>" + nl + "            <td>" + nl + "              TABLE" + nl + "            </td>" + nl + "          </tr>" + nl;
			}
		}
		dependencies += "        </table><span class=\"objects_number\">Total: " + num + " dependent object(s)</span>" + nl;
		return dependencies;
	}

	public KeyValueHolder<String, Integer> getDBRelationship(ITable table,
			Set<ILinkedDBAttributes> relationships,
			String nl) {
		// Turns the relationships that involve the table into rows naming the table on the other
		// side, and returns that HTML together with a count.
		String rel = "";
		int num = 0;
		List<String> addedTables = new ArrayList<String>();
		if (relationships != null) {
			for (ILinkedDBAttributes linkedAttributes : relationships) {
				// num is incremented for each relationship in the set, before it is known whether
				// a row will be written for it.
				num++;
				ITable t = null;
				String schemaName = "";
				String foreignType = "";
				// If this table owns the referenced parent-key attribute, the table owning the
				// foreign-key attribute is its CHILD. If this table owns the foreign-key
				// attribute, the table owning the parent key is its PARENT. For a self-reference
				// the first branch wins, so the table lists itself as CHILD. Matching uses
				// table.equals.
				if ((linkedAttributes.getParentKeyAttribute() != null) && (linkedAttributes.getParentKeyAttribute().getDBAttributeRef() != null)
						&& (table.equals(linkedAttributes.getParentKeyAttribute().getDBAttributeRef().getParent()))) {
					// The owner of the referenced attribute is cast to ITable, so a parent of any
					// other kind raises ClassCastException.
					t = (ITable) linkedAttributes.getForeignKeyAttribute().getDBAttributeRef().getParent();
					foreignType = "CHILD";
				}
				else if ((linkedAttributes.getForeignKeyAttribute() != null) && (linkedAttributes.getForeignKeyAttribute().getDBAttributeRef() != null)
						&& (table.equals(linkedAttributes.getForeignKeyAttribute().getDBAttributeRef().getParent()))) {
					t = (ITable) linkedAttributes.getParentKeyAttribute().getDBAttributeRef().getParent();
					foreignType = "PARENT";
				}
				// Rows are de-duplicated by schema-qualified name. For example, two foreign keys
				// from ORDERS to CUSTOMER produce one CUSTOMER row. A relationship that matches
				// neither side leaves t null and writes nothing.
				if ((t != null) && (!addedTables.contains(t.getSchemaDotName()))) {
					addedTables.add(t.getSchemaDotName());
					if (t.getSchema() != null) {
						schemaName = t.getSchema().getName();
					}
					rel += "          <tr>" + nl + "            <td class=\"iconAttr\">" + nl
							+ "              <img src=\"./../../_sitefiles/dbicons/table.ico\" alt=\"\" />" + nl + "            </td>" + nl + "            <td class=\"nameAttr\">" + nl
							+ "              <a href=\"./../../tables/" + schemaName + "/" + t.getName() + ".html\">" + t.getSchemaDotName() + "</a>" + nl + "            </td>" + nl
							+ "            <td>" + nl + "              " + foreignType + " TABLE" + nl + "            </td>" + nl + "          </tr>" + nl;
				}
			}
		}
		// The key carries the concatenated rows and the value carries num. getDependencies merges
		// both into its own table and total.
		return new KeyValueHolder<String, Integer>(rel,
				num);
	}

	public String getCSSContent(String nl) {
		// Returns the stylesheet as one string with nl after each rule. It defines the classes the
		// markup above relies on, such as contentInfoTable, page-sub-header, tr_header, iconAttr,
		// nameAttr and objects_number, along with the page layout and code-highlighting classes.
		return "/* Non scrolling header START */" + nl + "#header {left:0; top:0; width:100%; z-index:4; position:fixed; border-bottom: 1px solid #999999;}" + nl
				+ "#inhalt { position:static; margin-top:10px; }" + nl + "/* Non scrolling header END */" + nl + "" + nl + "/* Global Styles START */" + nl
				+ "body {margin: 0px 0px 0px 0px; font-family:Verdana,Arial,Helvetica; font-size: 10px;}" + nl + "img {border:none;}" + nl
				+ "table {caption-side:top; border-width:1px; border-color:#E1E1E1; border-style:solid; border-collapse:collapse; margin:0px 0px 0px 0px; font-size:10px;  }" + nl
				+ "div {margin:0px 0px 0px 0px; padding:0px 0px 0px 0px;}" + nl + "p {margin:0px 15px 0px 20px;}" + nl + "pre {margin:  0px 15px 0px 15px;}" + nl
				+ "td {border-width:1px; border-color:#E1E1E1; border-style:solid; padding:0px 2px 0x 2px;}" + nl + "/* Global Styles END */" + nl + "" + nl
				+ "/* Standard-Content Styles START */" + nl + ".iconAttr{width:16px;}" + nl + ".nameAttr{width:160px;}" + nl + ".contentInfoTable{};" + nl
				+ ".modelInfoTitle{margin:0px 0px 0px 0px;}" + nl + ".modelInfo{margin:0px 0px 0px 0px;font-size:9px;text-align:right;width:50px;}" + nl
				+ ".modelData{margin:0px 0px 0px 0px;font-size:9px;}" + nl + ".footerspacer{height:50px;}" + nl + ".bodyBGtopnav{background-color:#AFAFCF;}" + nl + ".bodyBGleftnav{background-color:#FFFFFF}" + nl
				+ ".bodyBGcentercontent{background-color:#FFFFFF}" + nl + ".LeftTableWidth{width:160px}" + nl + ".LeftTableRow1{margin:0px 0px 0px 0px;width:20px;}" + nl
				+ ".LeftTableRow2{margin:0px 0px 0px 0px;width:230px;}" + nl + ".MainTitle{font-size:14px}" + nl + ".MainTitleName{font-size:14px; font-style:italic}" + nl + ".SchemaDetailTitle{font-size:14px}" + nl
				+ ".SchemaDetailRowWidth{width:20%;}" + nl + ".Counter{font-weight:normal}" + nl + ".HeaderContentMargin{margin-top:10px;}" + nl + ".objects_number{margin:0px 15px 0px 20px;}" + nl
				+ ".page-sub-header{font-size:12px;font-weight:bold; margin:15px 0px 10px 0px; padding:0px 0px 0px 0px;}" + nl + ".tr_header{background-color: #808080; color:white; font-weight: bold; }" + nl
				+ "div#nstext {padding:0px 0px 0px 10px;} /* Content Div */" + nl + "/* Standard-Content Styles END */" + nl + "" + nl + "/* Code Formatierung START */" + nl
				+ "p.pre{margin:0px 15px 0px 20px; font-family:Courier New; font-size:10pt; font-weight:normal;}" + nl + ".keyword{color:blue;}" + nl + ".comment{color:green;}" + nl + ".pp{color:red;}" + nl
				+ ".charstring{color:red;}" + nl + ".string{color:red;}" + nl + ".specialstring{color:red;}" + nl + "/* Code Formatierung END */" + nl + "" + nl + "/* Header Formatierung START */" + nl
				+ ".page-header {bborder-top-width:2px; bborder-top-color:#000000; bborder-top-style:solid; bborder-bottom-width:2px; bborder-bottom-color:#000000; bborder-bottom-style:solid; background-color:#AFAFCF; font-size:10px; font-weight:bold; margin:0px 0px 0px 0px; padding:5px 5px 5px 5px;}" + nl
				+ "/* Header Formatierung END */" + nl + "" + nl;
	}

	// **********************************************************************
	// PRIVATE METHODS
	// **********************************************************************

	private String prepareString(String data) {
		// Maps null to an empty string so concatenation never prints "null". Any other value is
		// returned unchanged and unescaped.
		if (data == null) {
			return "";
		}
		return data;
	}

	private String prepareDescription(String description) {
		if (description == null) {
			return "";
		}
		// Carriage returns are stripped before newlines become <BR>, so a Windows line break
		// "\r\n" ends up as a single <BR> with no stray "\r". For example, "a\r\nb" becomes
		// "a<BR>b". Angle brackets in the text are not escaped.
		String result = StringHelper.replace(description,
				"\r",
				"");
		result = StringHelper.replace(result,
				"\n",
				"<BR>");
		return result;
	}

	public static String getIndexType(IIndex index) {
		// A null index yields "". A null type or BTREE yields "B-TREE". Any other type yields its
		// string form. The method is static, so callers can use it without getInstance.
		String indexType = "";
		if (index != null) {
			if ((index.getIndexType() != null) && (!IIndex.IndexType.BTREE.equals(index.getIndexType()))) {
				indexType = "" + index.getIndexType();
			}
			else {
				indexType = "B-TREE";
			}
		}
		return indexType;
	}

	public static String getIndexOptions(IIndex index) {
		// Returns the string form of the index options, or "" when either the index or its options
		// are null.
		String indexOptions = "";
		if (index != null) {
			if (index.getOptions() != null) {
				indexOptions += index.getOptions();
			}
		}
		indexOptions += "";
		return indexOptions;
	}

}
