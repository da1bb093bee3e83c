/*
 * Builds a frame-based HTML documentation site for one database model and stores every page as a
 * byte entry in a file model repository. initialize sets the line break and the SQL formatter, and
 * startTraverseModel must run next, because it sets the output repository, the input model and the
 * output folder name that createContent and every page writer need. startTraverseModel also writes
 * the shared files: images, icons, stylesheet, the frameset index, the title pages and the schema
 * list. The visit callbacks then write one list page per schema and one detail page per view,
 * table, index and trigger. visitSchema stores the schema name in currentSchema, which the later
 * visit methods put into file names and links, so it has to be called before them for each schema.
 */
package torvatra.model.database.impl.transformation.plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReference;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelVersion;
import torvatra.model.ModelRepositoryFactory;
import torvatra.model.ModelType;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IIndex;
import torvatra.model.database.ISchema;
import torvatra.model.database.ITable;
import torvatra.model.database.ITrigger;
import torvatra.model.database.IView;
import torvatra.model.database.impl.EntityComparator;
import torvatra.model.database.impl.transformation.plugin.html.HtmlHelper;
import torvatra.model.impl.FileModelRepository;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.model.util.ModelInformationHelper;
import torvatra.parser.ParseException;
import torvatra.parser.language.sql.SQLParser;
import torvatra.parser.language.sql.SQLSymbolTable;
import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.parser.language.sql.statements.SQLViewStatement;
import torvatra.resource.FileCacheManager;
import torvatra.resource.FileManager;
import torvatra.util.ByteArray;
import torvatra.util.EnvironmentHelper;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;
import torvatra.util.formatter.SQLHtmlFileFormatter;

/**
 * Generates HTML documentation for a database model.
 */
public class HTMLExportDatabaseTransformationPlugin extends AbstractDatabaseTransformationModelPlugin
{
    /** The model type. */
    public final static ModelType DBMODEL_DOC = new ModelType(ModelType.CONF_MODEL, "DBModel-Doc", ".html");

    /** The name of the default workspace for database model elements without any name. */
    private static final String DEFAULT_WORKSPACE = "_default_";

    /** List of ico-files to load.*/
    private static final String[] ICO_FILES = new String[]
    {
        "schema.ico",
        "view.ico",
        "view_gray.ico",
        "table.ico",
        "table_gray.ico",
        "column_key.ico",
        "column_pk.ico",
        "column_foreignkey.ico",
        "column.ico",
        "false.ico",
        "true.ico",
        "trigger.ico",
        "index.ico",
        "constraint.ico"
    };

    /** CSS file in output for site styling.*/
    private static final String SITEFILES_STYLE_CSS = "_sitefiles/style.css";

    /** Logger */
    private static final Logger log = Logger.getLogger(HTMLExportDatabaseTransformationPlugin.class);

    /** The output file.*/
    private File outputFile;

    /** The new line character.*/
    private String nl;

    /** The current processing schema.*/
    private String currentSchema;

    /** The input model.*/
    private IDatabaseRepository inputModel;

    /** The symbol table.*/
    private SQLSymbolTable sqlSymbolTable;

    /** The SQL parser. */
    private SQLParser sqlParser = new SQLParser();

    /** The formatter. */
    private SQLHtmlFileFormatter formatter;

    /** The output repository.*/
    private FileModelRepository<ByteArray> outputRep;

    /**
     * Constructor.
     */
    public HTMLExportDatabaseTransformationPlugin()
    {
        // The symbol table is created once per instance and shared by every createViewStatement
        // call, which clears it before each parse.
        sqlSymbolTable = new SQLSymbolTable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration, boolean verbose, LogInformation logInformation)
    {
        // The base class result is returned unchanged, and the fields below are set even when it
        // is false. currentSchema starts empty until visitSchema sets it, and nl is the line break
        // used in all generated HTML.
        boolean initialized = super.initialize(modelConfiguration, pluginConfiguration, verbose, logInformation);
        currentSchema = "";
        formatter = new SQLHtmlFileFormatter();
        nl = "\n";
        return initialized;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, ModelTransformationResult modelTransformationResult)
    {
        // create model representations
        outputRep = ModelRepositoryFactory.getInstance().getFileModelRepository("DBModel-Doc",
                                                                                null,
                                                                                outputModels,
                                                                                DBMODEL_DOC,
                                                                                null);
        // Kept for visitView and visitTable, which pass it to HtmlHelper.getDependencies.
        inputModel = currentInputModel;

        // get output file
        if(outputFile == null)
        {
            // use output model path + configured output path or input model name with suffix -doc
            String name = new File(currentInputModel.getModelInformation().getFileName()).getName();
            // Strips the extension only when a dot follows the first character: "shop.dbm" becomes
            // "shop", while ".model" keeps its full name because its dot is at index 0.
            int idx = name.lastIndexOf('.');
            if(idx > 0)
            {
                name = name.substring(0, idx);
            }
            // Without an outputPath property the folder is the stripped name plus "-doc", for
            // example "shop-doc". The whole block runs only while outputFile is null, so a later
            // traversal with the same instance keeps the first name.
            String outputPath = getPluginConfiguration().getOutputModelPath() + "/" + getPluginConfiguration().getProperty("outputPath", name + "-doc");
            outputFile = new File(outputPath);
        }
        log.debug(modelTransformationResult, "Generating database documentation " + outputFile + ".");

        // read image files
        FileManager fileManager = new FileCacheManager();
        // Stays null when the model has no non-empty "images" meta data reference, and
        // createSchemaList then writes no Images block.
        List<String> imageFiles = null;
        IMetaDataReference imageReference = currentInputModel.getModelInformation().getMetaDataReferences().getMetaDataReference("images");
        if((imageReference != null) && (!imageReference.isEmpty()))
        {
            imageFiles = new ArrayList<String>();
            Map<String, List<String>> imageMap = imageReference.getParameters();
            for(Map.Entry<String, List<String>> e : imageMap.entrySet())
            {
                // Each parameter key is a source path, and only its last segment is kept under
                // images/, so "diagrams/er/main.png" becomes "images/main.png". Keys ending in the
                // same file name therefore get the same output name.
                String name = e.getKey();
                int idx = name.lastIndexOf('/');
                if(idx > 0)
                {
                    name = name.substring(idx + 1);
                }
                name = "images/" + name;
                imageFiles.add(name);

                // copy images
                try
                {
                    // The try is per image, so a file that cannot be read or is not a ByteArray
                    // only adds a warning, and the loop goes on with the next key.
                    outputRep.add(outputFile.getName() + "/" + name, (ByteArray)fileManager.getFile(e.getKey()));
                }
                catch(Throwable t)
                {
                    modelTransformationResult.addWarn("Could not prepare image file: " + e.getKey() + "!", t);
                    log.warn(getLogInformation(), "Could not prepare image file: " + e.getKey() + "!", t);
                }
            }
        }

        // copy ico-files
        try
        {
            // Icons are read from the classpath under /dbicons/ and stored below _sitefiles, while
            // the generated pages link them as _sitefiles/dbicons/<name>.
            for(int i = 0; i < ICO_FILES.length; i++)
            {
                String fileName = "/dbicons/" + ICO_FILES[i];
                // readClasspathFile returns null when the resource is missing; that icon is then
                // skipped with a warning and the rest are still copied. An IOException instead
                // jumps to the outer catch and stops all later output of this method.
                ByteArray buf = readClasspathFile(fileName);
                if(buf == null)
                {
                    modelTransformationResult.addWarn("Could not read icon file " + fileName + "!");
                }
                else
                {
                    // Keys start with the output folder name, as in createContent, so icons land
                    // in the same folder as the pages.
                    outputRep.add(outputFile.getName() + "/_sitefiles/" + fileName, buf);
                }
            }

            // create or copy stylesheet
            String cssFile = EnvironmentHelper.getInstance().replaceEnvironmentNames(getPluginConfiguration().getProperty("css", null));
            // A configured css value is copied as the site stylesheet; when it is null, HtmlHelper
            // generates one. Both end up at _sitefiles/style.css, the path every top-level page
            // header references.
            if(cssFile != null)
            {
                // copy
                outputRep.add(outputFile.getName() + "/" + SITEFILES_STYLE_CSS, (ByteArray)fileManager.getFile(cssFile));
            }
            else
            {
                // create
                createContent(SITEFILES_STYLE_CSS, HtmlHelper.getInstance().getCSSContent(nl));
            }

            IModelVersion v = currentInputModel.getModelInformation().getVersion();
            // The title goes into the header of index.html; for model name "Shop" with version
            // number 3 it reads "Database model Shop, V3". index.html is a frameset: title.html
            // and firmInfo.html in a 70-pixel top row, schema_list.html above frmViewTable (first
            // loaded with details_start.html) on the left, and frmView, empty at first, on the
            // right.
            String title = "Database model " + currentInputModel.getModelInformation().getModelName();
            if(v != null)
            {
                title += ", V" + v.getVersionNumber();
            }

            // create index
            createContent("index.html", HtmlHelper.getInstance().getFileHeader(title, SITEFILES_STYLE_CSS, nl, "", false) +
                    "<frameset rows=\"70,*\">" + nl +
                    "  <frameset cols=\"*,200\" border=\"0\" frameborder=\"0\" framespacing=\"0\" noresize=\"noresize\">" + nl +
                    "    <frame name=\"frmTop\" border=\"0\" src=\"title.html\" scrolling='no' noresize=\"noresize\">" + nl +
                    "    <frame name=\"frmTop\" border=\"0\" src=\"firmInfo.html\" scrolling='no' noresize=\"noresize\">" + nl +
                    "    </frameset>" + nl +
                    "  <frameset cols=\"250,*\" border=\"0\" frameborder=\"0\" framespacing=\"0\" noresize=\"noresize\">" + nl +
                    "    <frameset rows=\"20%,80%\" border=\"0\" frameborder=\"0\" framespacing=\"0\" noresize=\"noresize\">" + nl +
                    "      <frame name=\"frmViewTop\" border=\"0\" src=\"schema_list.html\" scrolling='auto' noresize=\"noresize\">" + nl +
                    "      <frame name=\"frmViewTable\" border=\"0\" src=\"details_start.html\" scrolling='auto' noresize=\"noresize\">" + nl +
                    "    </frameset>" + nl +
                    "      <frame name=\"frmView\" border=\"0\" src=\"\" scrolling='auto' noresize=\"noresize\">" + nl +
                    "  </frameset>" + nl +
                    "  <noframes>" + nl +
                    "  </noframes>" + nl +
                    "</frameset>" + nl +
                    HtmlHelper.getInstance().getFileFooter(nl));

            // create default detail page
            createContent("details_start.html", HtmlHelper.getInstance().getFileHeader("Views", SITEFILES_STYLE_CSS, nl, "", false) +
                    "  <body id=\"bodyID\" class=\"bodyBGleftnav\">" + nl +
                    "    <div id=\"inhalt\">" + nl +
                    "      <!--[if !IE]><!-->" + nl +
                    "      <div id=\"inhalt\" style=\"margin-top:50px;\">" + nl +
                    "      <!--<![endif]-->" + nl +
                    "      <!--[if IE]><!-->" + nl +
                    "      <div id=\"inhalt\">" + nl +
                    "      <!--<![endif]-->" + nl +
                    "      <!--[if !IE]><!-->" + nl +
                    "        <div id=\"nstext\" style=\"margin-top:50px;\">" + nl +
                    "      <!--<![endif]-->" + nl +
                    "          <div id=\"nstext\" style=\"margin-top:25px;\"></div>" + nl +
                    "      </div>" + nl +
                    "    </div>" + nl +
                    "  </body>" + nl +
                    HtmlHelper.getInstance().getFileFooter(nl));

            // create top
            createContent("title.html", HtmlHelper.getInstance().getFileHeader("Database model", SITEFILES_STYLE_CSS, nl, "", false) +
                    "  <body id=\"bodyID\" class=\"bodyBGtopnav\">" + nl +
                    "      <p class=\"page-header\">" + nl +
                    "        <span class=\"MainTitle\">Database model </span><span class=\"MainTitleName\">" + currentInputModel.getModelInformation().getModelName() + "</span>" + nl +
                    "      </p>" + nl +
                    "      <p class=\"inhalt\">" + nl +
                    ModelInformationHelper.getInstance().formatModelInformationAsHtmlText(currentInputModel.getModelInformation(), false, false, true) +
                    "      </p>" + nl +
                    "  </body>" + nl +
                    HtmlHelper.getInstance().getFileFooter(nl));

            // create firmInfo
            createContent("firmInfo.html", HtmlHelper.getInstance().getFileHeader("Database model", SITEFILES_STYLE_CSS, nl, "", false) +
                    "  <body id=\"bodyID\" class=\"bodyBGtopnav\">" + nl +
                    "      <p class=\"inhalt\">" + nl +
                    "      </p>" + nl +
                    "  </body>" + nl +
                    HtmlHelper.getInstance().getFileFooter(nl));

            // create schema list
            createSchemaList(currentInputModel, imageFiles, SITEFILES_STYLE_CSS);
        }
        catch(Throwable e)
        {
            // Any failure from the icons onward ends up here: pages after the failing step are not
            // written, a warning is recorded and logged, and the traversal goes on without an
            // exception.
            modelTransformationResult.addWarn("Could not prepare output: " + outputFile + "!", e);
            log.warn(getLogInformation(), "Could not prepare output: " + outputFile + "!", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, ModelTransformationResult modelTransformationResult)
    {
        // Only delegates to the base class; no page is written at the end of the traversal.
        super.endTraverseModel(inputFilter, outputFilter, inputModels, outputModels, currentInputModel, modelTransformationResult);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitSchema(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, ISchema schema, ModelTransformationResult modelTransformationResult)
    {
        // A null or blank schema name is replaced by _default_, the same file name
        // createSchemaList uses for such schemas. A schema named "  " is therefore listed as
        // "<default>" with links to tables__default_.html and views__default_.html, which are the
        // pages visitTables and visitViews write for it.
        IModelInformation modelInfo = currentInputModel.getModelInformation();
        currentSchema = schema.getName();
        if((currentSchema == null) || (currentSchema.trim().length() == 0))
        {
            currentSchema = DEFAULT_WORKSPACE;
        }

        // prepare schema information
        String version = "";
        IModelVersion modelVersion = modelInfo.getVersion();
        if(modelVersion != null)
        {
            if(modelVersion.getVersionNumber() != null)
            {
                version += modelVersion.getVersionNumber().toString();
            }
            if(modelVersion.getVersionLabel() != null)
            {
                if(version.length() > 0)
                {
                    version += " / ";
                }
                version += modelVersion.getVersionLabel().toString();
            }
        }
        // currentSchema is set before delegating, so any view or table visit made after this point
        // writes into this schema's files.
        return super.visitSchema(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, schema, modelTransformationResult);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitViews(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, Set<IView> views, ModelTransformationResult modelTransformationResult)
    {
        // prepare view list for current schema
        try
        {
            // Rows are appended in the order getTraverseSet returns; an empty set gives a table
            // with no rows.
            String viewContent = "";
            if(views != null)
            {
                for(IView view : getTraverseSet(views))
                {
                    // Each link targets the frmView frame and points at the file visitView writes:
                    // view V1 in schema SALES links to views/SALES/V1.html, with the names used as
                    // they are in the path.
                    viewContent += "            <tr>" + nl +
                                   "              <td class=\"LeftTableRow1\">" + nl +
                                   "                <img src=\"_sitefiles/dbicons/view.ico\" alt=\"\">" + nl +
                                   "              </td>" + nl +
                                   "              <td class=\"LeftTableRow2\">" + nl +
                                   "                <a target=\"frmView\" href=\"views/" + currentSchema + "/" + view.getName() + ".html\">" + view.getName() + "</a>" + nl +
                                   "              </td>" + nl +
                                   "            </tr>" + nl;
                }
            }

            // Written as views_<schema>.html, the name createSchemaList links from its view icon.
            // This page opens in frmViewTable, and its onload handler reloads frmView with
            // details_start.html, so a detail page from the previously chosen schema does not stay
            // visible.
            createContent("views_" + currentSchema + ".html", HtmlHelper.getInstance().getFileHeader("List of Views", SITEFILES_STYLE_CSS, nl, "", false) +
                    "  <script type=\"text/javascript\">" + nl +
                    "      function resetDetail() {" + nl +
                    "          parent.frmView.location.href=\"details_start.html\"" + nl +
                    "      }" + nl +
                    "  </script>" + nl +
                    "  <body id=\"bodyID\" class=\"bodyBGleftnav\" onload=\"resetDetail()\">" + nl +
                    "    <div id=\"header\">" + nl +
                    "      <p class=\"page-header\">" + nl +
                    "        <span class=\"SchemaDetailTitle\">VIEWS</span> - " + currentSchema.toUpperCase() + " <span class=\"Counter\"><BR>(Total: " + views.size() + ")</span>" + nl +
                    "      </p>" + nl +
                    "    </div>" + nl +
                    "      <!--[if !IE]><!-->" + nl +
                    "      <div id=\"inhalt\" style=\"margin-top:50px;\">" + nl +
                    "      <!--<![endif]-->" + nl +
                    "      <!--[if IE]><!-->" + nl +
                    "      <div id=\"inhalt\">" + nl +
                    "      <!--<![endif]-->" + nl +
                    "        <div id=\"nstext\" class=\"HeaderContentMargin\">" + nl +
                    "          <table class=\"LeftTableWidth\">" + nl +
                    viewContent +
                    "          </table>" + nl +
                    "        </div>" + nl +
                    "      </div>" + nl +
                    "    </div>" + nl +
                    "  </body>" + nl +
                    HtmlHelper.getInstance().getFileFooter(nl));
        }
        catch(Throwable t)
        {
            // A failure only skips this list page; the sorting and the base class traversal below
            // still run.
            modelTransformationResult.addWarn("Could not prepare output: " + outputFile + "!", t);
            log.warn(getLogInformation(), "Could not prepare output: " + outputFile + "!", t);
        }
        // sort views
        SortedSet<IView> sortedViews = new TreeSet<IView>(new EntityComparator());
        // The views are copied into a TreeSet ordered by EntityComparator before the base class
        // visits them; a TreeSet keeps only one element of any pair the comparator ranks equal.
        sortedViews.addAll(views);
        return super.visitViews(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, sortedViews, modelTransformationResult);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitView(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, IView view, ModelTransformationResult modelTransformationResult)
    {
        // prepare view detail page
        try
        {
            // Detail pages lie two folders deep, at views/<schema>/<name>.html, so the stylesheet
            // path gets the ../../ prefix. The HtmlHelper fragments are concatenated in a fixed
            // order: properties, attributes, grants and dependencies, then the formatted DDL from
            // createViewStatement.
            createContent("views/" + currentSchema + "/" + view.getName() + ".html",
                          HtmlHelper.getInstance().getFileHeader("View " + view.getName(), "../../" + SITEFILES_STYLE_CSS, nl, "", false) +
                          "  <body id=\"bodyID\" class=\"bodyBGcentercontent\">" + nl +
                          "    <div id=\"inhalt\">" + nl +
                          "      <p class=\"page-sub-header\">" +
                          "        <span class=\"SchemaDetailTitle\">View " + view.getSchemaDotName() + "</span>" +
                          "      </p>" +
                          "      <div id=\"nstext\" class=\"HeaderContentMargin\">" + nl +
                          HtmlHelper.getInstance().getProperties(view, nl) +
                          HtmlHelper.getInstance().getAttributes(view, nl) +
                          HtmlHelper.getInstance().getGrants(view, nl) +
                          HtmlHelper.getInstance().getDependencies(inputModel, view, nl) +
                          createViewStatement(view) +
                          "        <div class=\"footerspacer\"></div>" + nl +
                          "      </div>" + nl +
                          "    </div>" + nl +
                          "  </body>" + nl +
                          HtmlHelper.getInstance().getFileFooter(nl));
        }
        catch(Throwable t)
        {
            modelTransformationResult.addWarn("Could not prepare output: " + outputFile + "!", t);
            log.warn(getLogInformation(), "Could not prepare output: " + outputFile + "!", t);
        }
        // Returns false after writing, whether or not the page could be built; errors are only
        // reported through the result and the log.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitTables(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, Set<ITable> tables, ModelTransformationResult modelTransformationResult)
    {
        // prepare table list for current schema
        try
        {
            String tableContent = "";
            if(tables != null)
            {
                // Same row scheme as visitViews, with table icons and links to
                // tables/<schema>/<name>.html, the path visitTable writes.
                for(ITable table : getTraverseSet(tables))
                {
                    tableContent += "            <tr>" + nl +
                                    "              <td class=\"LeftTableRow1\">" + nl +
                                    "                <img src=\"_sitefiles/dbicons/table.ico\" alt=\"\">" + nl +
                                    "              </td>" + nl +
                                    "              <td class=\"LeftTableRow2\">" + nl +
                                    "                <a target=\"frmView\" href=\"tables/" + currentSchema + "/" + table.getName() + ".html\">" + table.getName() + "</a>" + nl +
                                    "              </td>" + nl +
                                    "            </tr>" + nl;
                }
            }

            // Written as tables_<schema>.html for the table icon link in schema_list.html, and its
            // onload handler also resets frmView to details_start.html.
            createContent("tables_" + currentSchema + ".html", HtmlHelper.getInstance().getFileHeader("List of Tables", SITEFILES_STYLE_CSS, nl, "", false) +
                    "  <script type=\"text/javascript\">" + nl +
                    "      function resetDetail() {" + nl +
                    "          parent.frmView.location.href=\"details_start.html\"" + nl +
                    "      }" + nl +
                    "  </script>" + nl +
                    "  <body id=\"bodyID\" class=\"bodyBGleftnav\" onload=\"resetDetail()\">" + nl +
                    "    <div id=\"header\">" + nl +
                    "      <p class=\"page-header\">" + nl +
                    "        <span class=\"SchemaDetailTitle\">TABLES</span> - " + currentSchema.toUpperCase() + " <span class=\"Counter\"><BR>(Total: " + tables.size() + ")</span>" + nl +
                    "      </p>" + nl +
                    "    </div>" + nl +
                    "      <!--[if !IE]><!-->" + nl +
                    "      <div id=\"inhalt\" style=\"margin-top:50px;\">" + nl +
                    "      <!--<![endif]-->" + nl +
                    "      <!--[if IE]><!-->" + nl +
                    "      <div id=\"inhalt\">" + nl +
                    "      <!--<![endif]-->" + nl +
                    "        <div id=\"nstext\" class=\"HeaderContentMargin\">" + nl +
                    "          <table class=\"LeftTableWidth\">" + nl +
                    tableContent +
                    "          </table>" + nl +
                    "        </div>" + nl +
                    "      </div>" + nl +
                    "    </div>" + nl +
                    "  </body>" + nl +
                    HtmlHelper.getInstance().getFileFooter(nl));
        }
        catch(Throwable t)
        {
            // Only this list page is lost on failure; the sorted set is still handed to the base
            // class.
            modelTransformationResult.addWarn("Could not prepare output: " + outputFile + "!", t);
            log.warn(getLogInformation(), "Could not prepare output: " + outputFile + "!", t);
        }
        // sort tables
        SortedSet<ITable> sortedTables = new TreeSet<ITable>(new EntityComparator());
        // Sorted the same way as the views, with the same TreeSet rule for elements the comparator
        // ranks equal.
        sortedTables.addAll(tables);
        return super.visitTables(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, sortedTables, modelTransformationResult);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitTable(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, ITable table, ModelTransformationResult modelTransformationResult)
    {
        // prepare table detail page
        try
        {
            // The table page, the index page and every trigger page share one try block, so an
            // exception in any of them skips the pages after it for this table. Compared with
            // views, the table fragments add indexes, triggers and constraints between attributes
            // and grants, and no DDL block.
            createContent("tables/" + currentSchema + "/" + table.getName() + ".html",
                          HtmlHelper.getInstance().getFileHeader("Table " + table.getName(), "../../" + SITEFILES_STYLE_CSS, nl, "", false) +
                          "  <body id=\"bodyID\" class=\"bodyBGcentercontent\">" + nl +
                          "    <div id=\"inhalt\">" + nl +
                          "      <p class=\"page-sub-header\">" +
                          "        <span class=\"SchemaDetailTitle\">Table " + table.getSchemaDotName() + "</span>" +
                          "      </p>" +
                          "      <div id=\"nstext\" class=\"HeaderContentMargin\">" + nl +
                          HtmlHelper.getInstance().getProperties(table, nl) +
                          HtmlHelper.getInstance().getAttributes(table, nl) +
                          HtmlHelper.getInstance().getIndexs(table, nl) +
                          HtmlHelper.getInstance().getTriggers(table, nl) +
                          HtmlHelper.getInstance().getContraints(table, nl) +
                          HtmlHelper.getInstance().getGrants(table, nl) +
                          HtmlHelper.getInstance().getDependencies(inputModel, table, nl) +
                          "        <div class=\"footerspacer\"></div>" + nl +
                          "      </div>" + nl +
                          "    </div>" + nl +
                          "  </body>" + nl +
                          HtmlHelper.getInstance().getFileFooter(nl));

            // prepare index page
            visitIndex(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, table.getIndex(), modelTransformationResult);

            // prepare triggers
            if(table.getTriggers() != null)
            {
                for(ITrigger trigger : table.getTriggers())
                {
                    // Trigger pages are filed under the name of the trigger's parent, not under
                    // currentSchema; with no parent the folder name is the empty string.
                    String schemaName = "";
                    if(trigger.getParent() != null)
                    {
                        schemaName = trigger.getParent().getName();
                    }
                    // The body holds the trigger properties and the raw statement from
                    // createTriggerStatement, and the page uses the same ../../ stylesheet prefix
                    // as the other detail pages.
                    createContent("triggers/" + schemaName + "/" + trigger.getName() + ".html",
                                  HtmlHelper.getInstance().getFileHeader("Trigger " + trigger.getName(), "../../" + SITEFILES_STYLE_CSS, nl, "", false) +
                                  "  <body id=\"bodyID\" class=\"bodyBGcentercontent\">" + nl +
                                  "    <div id=\"inhalt\">" + nl +
                                  "      <p class=\"page-sub-header\">" +
                                  "        <span class=\"SchemaDetailTitle\">Trigger " + trigger.getSchemaDotName() + "</span>" +
                                  "      </p>" +
                                  "      <div id=\"nstext\" class=\"HeaderContentMargin\">" + nl +
                                  HtmlHelper.getInstance().getProperties(trigger, nl) +
                                  createTriggerStatement(trigger) +
                                  "        <div class=\"footerspacer\"></div>" + nl +
                                  "      </div>" + nl +
                                  "    </div>" + nl +
                                  "  </body>" + nl +
                                  HtmlHelper.getInstance().getFileFooter(nl));
                }
            }
        }
        catch(Throwable t)
        {
            // Reported like the other visit failures; the return value stays false.
            modelTransformationResult.addWarn("Could not prepare output: " + outputFile + "!", t);
            log.warn(getLogInformation(), "Could not prepare output: " + outputFile + "!", t);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitIndex(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, IIndex index, ModelTransformationResult modelTransformationResult)
    {
        // prepare index detail page
        if(index == null)
        {
            // visitTable passes table.getIndex() directly, so a table without an index reaches
            // this method with null, and no page is written.
            return false;
        }
        try
        {
            // The index page path uses currentSchema, so an index is filed under the schema being
            // visited, for example indexes/SALES/IX1.html. Index type and options come from static
            // HtmlHelper methods and are placed in a two-column table.
            createContent("indexes/" + currentSchema + "/" + index.getName() + ".html",
                          HtmlHelper.getInstance().getFileHeader("Index " + index.getName(), "../../" + SITEFILES_STYLE_CSS, nl, "", false) +
                          "  <body id=\"bodyID\" class=\"bodyBGcentercontent\">" + nl +
                          "    <div id=\"inhalt\">" + nl +
                          "      <p class=\"page-sub-header\">" +
                          "        <span class=\"SchemaDetailTitle\">Index " + index.getSchemaDotName() + "</span>" +
                          "      </p>" +
                          "      <div id=\"nstext\" class=\"HeaderContentMargin\">" + nl +
                          HtmlHelper.getInstance().getProperties(index, nl) +
                          "        <p class=\"page-sub-header\">" + nl +
                          "          Properties" + nl +
                          "        </p>" + nl +
                          "        <table class=\"contentInfoTable\" width=98%>" + nl +
                          "          <tr class=\"tr_header\">" + nl +
                          "            <td class=\"nameAttr\">" + nl +
                          "              Type" + nl +
                          "            </td>" + nl +
                          "            <td>" + nl +
                          "              Value" + nl +
                          "            </td>" + nl +
                          "          </tr>" + nl +
                          "          <tr>" + nl +
                          "            <td>" + nl +
                          "              Type" + nl +
                          "            </td>" + nl +
                          "            <td>" + nl +
                          "              " + HtmlHelper.getIndexType(index) + nl +
                          "            </td>" + nl +
                          "          </tr>" + nl +
                          "            <td>" + nl +
                          "              Options" + nl +
                          "            </td>" + nl +
                          "            <td>" + nl +
                          "              " + HtmlHelper.getIndexOptions(index) + nl +
                          "            </td>" + nl +
                          "          </tr>" + nl +
                          "        </table>" + nl +
                          HtmlHelper.getInstance().getAttributes(index, nl) +
                          "        <div class=\"footerspacer\"></div>" + nl +
                          "      </div>" + nl +
                          "    </div>" + nl +
                          "  </body>" + nl +
                          HtmlHelper.getInstance().getFileFooter(nl));
        }
        catch(Throwable t)
        {
            modelTransformationResult.addWarn("Could not prepare output: " + outputFile + "!", t);
            log.warn(getLogInformation(), "Could not prepare output: " + outputFile + "!", t);
        }
        // Returns false whether or not the page was written, as visitView and visitTable do.
        return false;
    }

    /**
     * Overrides the base class hook with a constant true.
     */
    @Override
    protected boolean traverseAlphabetical()
    {
        return true;
    }

    /** Read a file from the classpath. */
    protected ByteArray readClasspathFile(String fileName) throws IOException
    {
        // The name is resolved by Class.getResourceAsStream; a leading slash, as in
        // /dbicons/table.ico, makes it absolute on the classpath instead of relative to this
        // class's package.
        InputStream inputStream = getClass().getResourceAsStream(fileName);
        if(inputStream != null)
        {
            ByteArray buf = new ByteArray();
            // The stream is read in chunks of up to 64000 bytes, and only the b bytes actually
            // read are appended, so a 100000-byte file takes at least two reads, for example 64000
            // and then 36000.
            byte[] tempBuffer = new byte[64000];
            int b = -1;
            while((b = inputStream.read(tempBuffer)) != -1)
            {
                buf.append(tempBuffer, 0, b);
            }

            return buf;
        }
        // A missing resource gives null rather than an exception, and startTraverseModel turns
        // that into a warning.
        return null;
    }

    /** This generates the schema list as frame result file (schema_list.html)
     * @throws IOException */
    protected Map<String, String> createSchemaList(IDatabaseRepository databaseRepository, List<String> imagesFiles, String cssFile) throws FileNotFoundException, IOException
    {
        // Collects display name to file name pairs for every listed schema, for example
        // "<default>" to "_default_", and returns them to the caller.
        Map<String, String> schemaFileMap = new NaturalOrderMap<String, String>();

        // The header uses the cssFile argument as given; schema_list.html sits at the top of the
        // output folder, so no ../../ prefix is needed.
        String content = HtmlHelper.getInstance().getFileHeader("List of schemas", cssFile, nl, "", false) +
                         "  <body id=\"bodyID\" class=\"bodyBGleftnav\">" + nl +
                         "      <!--[if !IE]><!-->" + nl +
                         "      <div id=\"inhalt\" style=\"margin-top:10px;\">" + nl +
                         "      <!--<![endif]-->" + nl +
                         "      <!--[if IE]><!-->" + nl +
                         "      <div id=\"inhalt\">" + nl +
                         "      <!--<![endif]-->" + nl +
                         "        <div id=\"nstext\" class=\"HeaderContentMargin\">" + nl +
                         "          <table class=\"LeftTableWidth\">" + nl;
        // Schema names are copied into a new list before sorting, so the repository's collection
        // keeps its own order. The list is sorted by String natural order, so "B" comes before
        // "a".
        List<String> schemaNames = new ArrayList<String>();
        schemaNames.addAll(databaseRepository.getSchemaNames());
        Collections.sort(schemaNames);
        for(String schemaName : schemaNames)
        {
            String orgName = "<default>";
            String fileName = DEFAULT_WORKSPACE;
            // A nameless schema is shown as "<default>" and linked to DEFAULT_WORKSPACE. Any other
            // name is used as written for its file links, for example "SALES" links to
            // "tables_SALES.html".
            if((schemaName != null) && (schemaName.trim().length() > 0))
            {
                orgName = schemaName;
                fileName = schemaName;
            }

            // check elements
            boolean viewsAvailable = false;
            boolean tablesAvailable = false;
            // Looked up with the original name, which may be blank, not with the _default_ file
            // name.
            ISchema schema = databaseRepository.getSchema(schemaName);
            if(schema != null)
            {
                if((schema.getViews() != null) && (schema.getViews().size() > 0))
                {
                    viewsAvailable = true;
                }
                if((schema.getTables() != null) && (schema.getTables().size() > 0))
                {
                    tablesAvailable = true;
                }
            }
            // A schema with neither views nor tables, or one the repository does not return, gets
            // no row and no map entry.
            if(viewsAvailable || tablesAvailable)
            {
                schemaFileMap.put(orgName, fileName);
                content += "          <tr>" + nl +
                           "            <td class=\"LeftTableRow1\">" + nl +
                           "              <img src=\"_sitefiles/dbicons/schema.ico\" alt=\"\">" + nl +
                           "            </td>" + nl +
                           "            <td class=\"LeftTableRow2\">" + nl +
                           "              " + orgName + nl +
                           "            </td>" + nl +
                           "            <td class=\"LeftTableRow1\">" + nl;


                if(tablesAvailable)
                {
                    content += "              <a target=\"frmViewTable\" href=\"tables_" + fileName + ".html\"><img src=\"_sitefiles/dbicons/table.ico\" alt=\"" + orgName + " table(s)\"></a>" + nl;
                }
                else
                {
                    content += "              <img src=\"_sitefiles/dbicons/table_gray.ico\">" + nl;
                }
                content += "            </td>" + nl +
                           "            <td class=\"LeftTableRow1\">" + nl;

                if(viewsAvailable)
                {
                    content += "              <a target=\"frmViewTable\" href=\"views_" + fileName + ".html\"><img src=\"_sitefiles/dbicons/view.ico\" alt=\"" + orgName + " views(s)\"></a>" + nl;
                }
                else
                {
                    content += "              <img src=\"_sitefiles/dbicons/view_gray.ico\">" + nl;
                }
                content += "            </td>" + nl +
                           "          </tr>" + nl;

            }
        }
        content += "        </table>" + nl;

        // Image links are numbered from 1; with three images the text reads "1, 2, 3", because the
        // comma is skipped only when i equals the list size. The links target frmView and use the
        // images/ path under which startTraverseModel stored the files.
        if(imagesFiles != null && (!imagesFiles.isEmpty()))
        {
            content += "        <br />" + nl;
            content += "        <div>Images: " + nl;
            int i = 1;
            for(String imgFile : imagesFiles)
            {
                content += "            <a href=\"" + imgFile + "\" target=\"frmView\" >" + i + "</a>";
                if(i != imagesFiles.size())
                {
                    content += ", ";
                }
                content += nl;
                i++;
            }
            content += "        </div>" + nl;
        }

        content += "     </div>" + nl +
                   "     </div>" + nl +
                   "  </body>" + nl +
                   HtmlHelper.getInstance().getFileFooter(nl);

        //
        // write content
        //
        createContent("schema_list.html", content);

        return schemaFileMap;
    }

    /**
     * Prepare the content to write.
     */
    protected void createContent(String file, String content)
    {
        // Every page is stored under the last segment of outputFile followed by the relative path,
        // so for an output path ending in shop-doc, views_SALES.html becomes
        // shop-doc/views_SALES.html. Needs outputRep and outputFile, both set in
        // startTraverseModel.
        outputRep.add(outputFile.getName() + "/" + file, new ByteArray(content));
    }

    /** Creates a view statement. */
    protected String createViewStatement(IView view)
    {
        // The symbol table and formatter are fields shared by all views, so they are emptied
        // first; otherwise they could still hold statements and output from an earlier view.
        sqlSymbolTable.clear();
        formatter.clearContent();
        try
        {
            // The parse fills sqlSymbolTable, which the lookup below then searches by the view
            // name passed here.
            sqlParser.parse(view.getName(), view.getStatement(), null, sqlSymbolTable, false, false);
        }
        catch(ParseException e)
        {
            // A parse error is logged only at debug level and does not stop the page; the lookup
            // below still runs on whatever the parser left in the table.
            String msg = "(DB-MODEL) Could not parse SQL statement: " + view.getStatement() + ": " + e.getMessage();
            log.debug(getLogInformation(), msg, e);
        }

        // The first VIEW statement registered under the view's name is cast to SQLViewStatement
        // and handed to the formatter, which fills its content from it.
        formatter.createViewStatement((SQLViewStatement)sqlSymbolTable.searchFirstStatement(view.getName(), SQLSymbolToken.VIEW));

        // Appending "" turns the formatter content into a String, and carriage returns are dropped
        // so only line feeds break lines inside the pre block.
        String sql = StringHelper.replace(formatter.getContent() + "", "\r", "");

        // The DDL is wrapped in the same heading and pre block that createTriggerStatement uses,
        // so view and trigger pages show their statements alike.
        String result = "        <p class=\"page-sub-header\">" + nl +
                        "          DDL" + nl +
                        "        </p>" + nl +
                        "        <p class=\"pre\">" + nl +
                        "          <pre>" + nl +
                        sql +
                        "          </pre>" + nl +
                        "        </p>" + nl;
        return result;
    }

    /** Creates a trigger statement. */
    protected String createTriggerStatement(ITrigger trigger)
    {
        // Trigger SQL is shown as stored, without parsing or formatting. Carriage returns are
        // removed and HTML special characters are escaped.
        String sql = StringHelper.replace(trigger.getStatement(), "\r", "");
        // The ampersand is escaped first, because escaping it later would turn the &lt; and &gt;
        // already produced into &amp;lt; and &amp;gt;. For example, "a<b&c" becomes "a<b&amp;c"
        // and then "a&lt;b&amp;c".
        sql = StringHelper.replace(StringHelper.replace(StringHelper.replace(sql, "&", "&amp;"), "<", "&lt;"), ">", "&gt;");

        String result = "        <p class=\"page-sub-header\">" + nl +
                        "          DDL" + nl +
                        "        </p>" + nl +
                        "        <p class=\"pre\">" + nl +
                        "          <pre>" + nl +
                        sql +
                        "          </pre>" + nl +
                        "        </p>" + nl;
        return result;
    }
}
