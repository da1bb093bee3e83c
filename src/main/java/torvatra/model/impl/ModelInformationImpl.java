package torvatra.model.impl;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelInformation;
import torvatra.model.IModelVersion;
import torvatra.model.ModelType;
import torvatra.util.StringHelper;
import torvatra.util.version.Version;

/**
 * Implements a class for handling the meta data for a model. <br>
 * This includes:
 * <ul>
 * <li>The model name (e.g. Alias name)</li>
 * <li>The model type (e.g. BLOX)</li>
 * <li>The model version (e.g. 1.0.0)</li>
 * <li>The model author (e.g. user name)</li>
 * <li>The model file name (e.g. mySystemVersModel.bdl)</li>
 * <li>The product name (e.g. myproduct)</li>
 * <li>The company copyright (e.g. (c) by Some Person or Company)</li>
 * <li>The create date</li>
 * <li>The last modified date</li>
 * </ul>
 * The model implements the {@link IModelInformation} interface.
 * 
 * <br>
 * <br>
 * A example describe a model file information:
 * 
 * <pre>
 *    &lt;model name=&quot;domain.org-test&quot; type=&quot;blox&quot;&gt;
 *     &lt;metadata&gt;
 *       &lt;filename&gt;/tmp/model_xx.data&lt;/filename&gt;
 *       &lt;productname&gt;myproduct&lt;/productname&gt;
 *       &lt;author&gt;username&lt;/author&gt;
 *       &lt;copyright&gt;(c) Some Company&lt;/copyright&gt;
 *       &lt;createdate&gt;01.04.2005 00:00:01&lt;/createdate&gt;
 *       &lt;modifydate&gt;01.04.2005 00:00:01&lt;/modifydate&gt;
 *       &lt;version&gt;
 *         &lt;versionnumber&gt;1.1.1&lt;/versionnumber&gt;
 *         &lt;comment&gt;a very bad model and version information&lt;/comment&gt;
 *         &lt;versiondate&gt;01.04.2005 00:00:01&lt;/versiondate&gt;
 *         &lt;description&gt;a very bad model and version information&lt;/description&gt;
 *         &lt;label&gt;a very bad model and version information&lt;/label&gt;
 *       &lt;/version&gt;
 *     &lt;/metadata&gt;
 *      ...
 *   &lt;/model&gt;
 * </pre>
 */
public class ModelInformationImpl implements IModelInformation, Serializable {

    /** The time stamp format used by the string representation of dates. */
    private static final String TIMESTAMP_FORMAT = "dd.MM.yyyy HH:mm:ss";

    /** For serialization. */
    private static final long serialVersionUID = -1501834897286441412L;

    /** The model author */
    private String author = null;

    /** The model/alias name */
    private String modelName = null;

    /** The file name for this model */
    private String fileName = null;

    /** The product name */
    private String productName = null;

    /** The copyright */
    private String copyright = null;

    /** The date of creation */
    private Date createDate = null;

    /** The date of the last modification */
    private Date modifiedDate = null;

    /** The model type */
    private ModelType modelType = null;

    /** The version information */
    private IModelVersion version = null;

    /** Any additional meta data */
    private IMetaDataReferences metaData;

    /**
     * Prepare an empty model meta data. The following default values were set:
     * <ul>
     * <li><code>model name</code>: class name of the model information object</li>
     * <li><code>model filename</code>: the given model name</li>
     * <li><code>product name</code>: -</li>
     * <li><code>author</code>: user name from current system</li>
     * <li><code>copyright</code>: -</li>
     * <li><code>create date</code>: now</li>
     * <li><code>version information</code>: version 1.0.0; date=now; label=created; comment=-;
     * description=-</li>
     * </ul>
     * @param modelName the alias name of the model
     * @param modelType the model type (e.g. BLOX)
     */
    public ModelInformationImpl(final String modelName, final ModelType modelType) {
        // Delegates with every field null except the model type, then overwrites the fields with
        // defaults below.
        this(null, null, null, null, null, null, null, modelType, null);

        Date now = new Date();
        Properties prop = System.getProperties();
        // The author comes from the "user.name" system property and is null if that property is
        // unset.
        author = prop.getProperty("user.name");
        // The model name becomes the runtime class name, which is a subclass's name when
        // subclassed. The modelName argument is stored as the file name.
        this.modelName = getClass().getName();
        this.fileName = modelName;
        this.productName = null;
        this.copyright = null;
        // Both dates refer to the same mutable Date instance, so changing one through its getter
        // also changes the other.
        this.createDate = now;
        this.modifiedDate = now;
        // The default is version 1.0.0 dated now, with "created" and two empty texts. Empty texts
        // are skipped when the header is formatted.
        this.version = new ModelVersionImpl(new Version(1, 0, 0), "created", now, "", "");
    }

    /**
     * Prepare a model meta data with the given values.
     * @param modelName the model name
     * @param fileName the model filename
     * @param productName the product name
     * @param author the model author
     * @param copyright the model copyright
     * @param createDate the model create date
     * @param modifiedDate the model modified date
     * @param modelType the model type
     * @param version the model version
     */
    public ModelInformationImpl(final String modelName,
                                final String fileName,
                                final String productName,
                                final String author,
                                final String copyright,
                                final Date createDate,
                                final Date modifiedDate,
                                final ModelType modelType,
                                final IModelVersion version) {
        // All values are stored as given, without null checks. The Date objects are kept by
        // reference, not copied.
        this.author = author;
        this.modelName = modelName;
        this.fileName = fileName;
        this.productName = productName;
        this.copyright = copyright;
        this.createDate = createDate;
        this.modifiedDate = modifiedDate;
        this.modelType = modelType;
        this.version = version;
    }

    /**
     * Returns the meta data model type (e.g. 'blox', 'smc4j', ...).
     * @return the meta data model type
     */
    @Override
    public ModelType getModelType() {
        return modelType;
    }

    /**
     * Returns the model author.
     * @return the model author
     */
    @Override
    public String getAuthor() {
        return author;
    }

    /**
     * Returns the model name.
     * @return the model name
     */
    @Override
    public String getModelName() {
        return modelName;
    }

    /**
     * Sets the new model name.
     * @param modelName the new model name
     */
    protected void setModelName(final String modelName) {
        this.modelName = modelName;
    }

    /**
     * Returns the filename of this model.
     * @return the filename of this model
     */
    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the new filename for this model.
     * @param fileName the filename of this model
     */
    protected void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the the product name.
     * @return the product name
     */
    @Override
    public String getProductName() {
        return productName;
    }

    /** 
     * Sets the new product name.
     * @param productName the new product name 
     */
    protected void setProductName(final String productName) {
        this.productName = productName;
    }

    /**
     * Returns the copyright (c) string.
     * @return the copyright (c) string
     */
    @Override
    public String getCopyright() {
        return copyright;
    }

    /**
     * Returns the created time stamp of this file.
     * @return the created time stamp of this file
     */
    @Override
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Set the created time stamp of this file.
     * @param createDate the created time stamp of this file
     */
    public void setCreateDate(final Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Returns the modified time stamp of this file.
     * @return the modified time stamp of this file
     */
    @Override
    public Date getModifiedDate() {
        return modifiedDate;
    }

    /** 
     * Sets the modified time stamp of this file. 
     * @param modifiedDate the modified time stamp of this file 
     */
    public void setModifiedDate(final Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * Returns the version information of this file.
     * @return the version information of this file
     */
    @Override
    public IModelVersion getVersion() {
        return version;
    }

    /**
     * Prepare a formated string. A example with
     * <code>lineIndent="    "</code>, <code>lineLen=80</code> and <code>isComment=false</code>:
     * 
     * <pre>
     *     ****************************************************************************
     *     * Name          : mymodel
     *     * Filename      : /dir/model_xx.data
     *     * Product name  : myproduct
     *     * Model type    : BLOX
     *     * Author        : username
     *     * Copyright     : (c) Some Company
     *     * Created       : 01.04.2005 00:00:01
     *     * Modified      : 01.04.2005 00:00:01
     *     * Version       : 0.0.0
     *     * Date          : 04.01.2007 00:00:01
     *     * Label         : test model
     *     * Description   : sample model for test
     *     * Comment       : a comment
     *     ****************************************************************************
     * </pre>
     * 
     * @param lineIndent the indent for all lines
     * @param lineLen the line length (this means the line will end after lineLen characters)
     * @param isComment true, if the string should be used as comment
     * @return the created string for writing a file
     */
    @Override
    public String prepareFormatedString(final String lineIndent,
                                        final int lineLen,
                                        final boolean isComment) {
        // Width of the label column passed to every header line, so all values start in the same
        // column.
        final int headerWidth = 14;
        String commentIndent = "* ";
        // Lines are joined with "\n", and every "\n" is swapped for the platform line separator at
        // the end. This includes any "\n" inside field values.
        final String nl = "\n";
        int width = lineLen;

        int lineIndentLen = 0;
        String indent = "";
        // A null indent is treated as no indent.
        if(lineIndent != null) {
            indent = lineIndent;
        }

        // start with a line of '*'
        lineIndentLen = indent.length();
        String msg = indent;
        if(isComment) {
            // In comment mode the body lines get one extra space, so their '*' sits under the
            // first '*' after the opening '/'.
            commentIndent = indent + " " + commentIndent;
            // The opening line is indent + "/" + (width - 1 - indent length) stars, so it totals
            // exactly width characters. Example: indent 4, width 80 gives 4 + 1 + 75 = 80.
            msg += "/" + StringHelper.getFormatedStringWidth("", width - 1 - lineIndentLen, '*', false);
        }
        else {
            commentIndent = indent + commentIndent;
            // Without comment mode the line is indent + (width - indent length) stars. Example: 4
            // + 76 = 80.
            msg += StringHelper.getFormatedStringWidth("", width - lineIndentLen, '*', false);
        }
        // and add a new line
        msg += nl;

        // add header data
        msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                  "Name",
                                                  headerWidth,
                                                  modelName,
                                                  width,
                                                  true,
                                                  false,
                                                  true);
        msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                  "Filename",
                                                  headerWidth,
                                                  fileName,
                                                  width,
                                                  true,
                                                  false,
                                                  true);
        if((productName != null) && !productName.isEmpty()) {
            msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                      "Product name",
                                                      headerWidth,
                                                      productName,
                                                      width,
                                                      true,
                                                      false,
                                                      true);
        }
        // String concatenation prints "null" for a missing model type instead of failing.
        msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                  "Model type",
                                                  headerWidth,
                                                  "" + modelType,
                                                  width,
                                                  true,
                                                  false,
                                                  true);
        msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                  "Author",
                                                  headerWidth,
                                                  author,
                                                  width,
                                                  true,
                                                  false,
                                                  true);
        if(copyright != null) {
            msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                      "Copyright",
                                                      headerWidth,
                                                      copyright,
                                                      width,
                                                      true,
                                                      false,
                                                      true);
        }
        // One formatter is created per call and used for all dates, so every date uses the same
        // pattern and the default time zone.
        SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
        if(createDate != null) {
            msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                      "Created",
                                                      headerWidth,
                                                      format.format(createDate),
                                                      width,
                                                      true,
                                                      false,
                                                      true);
        }
        if(modifiedDate != null) {
            msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                      "Modified",
                                                      headerWidth,
                                                      format.format(modifiedDate),
                                                      width,
                                                      true,
                                                      false,
                                                      true);
        }
        // Each version line is skipped when its value is null or blank. The version date line is
        // skipped only when it is null.
        if(version != null) {
            if((version.getVersionNumber() != null) && (version.getVersionNumber().toString().trim().length() > 0)) {
                msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                          "Version",
                                                          headerWidth,
                                                          "" + version.getVersionNumber(),
                                                          width,
                                                          true,
                                                          false,
                                                          true);
            }
            if(version.getDate() != null) {
                msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                          "Date",
                                                          headerWidth,
                                                          "" + format.format(version.getDate()),
                                                          width,
                                                          true,
                                                          false,
                                                          true);
            }
            if((version.getVersionLabel() != null) && (version.getVersionLabel().trim().length() > 0)) {
                msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                          "Label",
                                                          headerWidth,
                                                          version.getVersionLabel(),
                                                          width,
                                                          true,
                                                          false,
                                                          true);
            }
            if((version.getDescription() != null) && (version.getDescription().trim().length() > 0)) {
                msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                          "Description",
                                                          headerWidth,
                                                          version.getDescription(),
                                                          width,
                                                          true,
                                                          false,
                                                          true);
            }
            if((version.getComment() != null) && (version.getComment().trim().length() > 0)) {
                msg += StringHelper.getFormatedHeaderData(commentIndent,
                                                          "Comment",
                                                          headerWidth,
                                                          version.getComment(),
                                                          width,
                                                          true,
                                                          false,
                                                          true);
            }
        }

        // finish with a line of '*'
        msg += indent;
        if(isComment) {
            msg += " " + StringHelper.getFormatedStringWidth("", width - 2 - lineIndentLen, '*', false) + "/";
        }
        else {
            msg += StringHelper.getFormatedStringWidth("", width - lineIndentLen, '*', false);
        }
        msg += nl;

        // and replace the marker for the system line separator with the real one.
        msg = StringHelper.replace(msg, nl, System.getProperty("line.separator"));

        return msg;
    }

    /**
     * Returns the set of any additional meta data references.
     * 
     * @return the set of meta data references or null, if no references are available.
     */
    @Override
    public IMetaDataReferences getMetaDataReferences() {
        return this.metaData;
    }
    
    /**
     * Sets the set of meta data references. This are all additional references which are not part of this direct
     * model information, but are relevant to the model for other features. This may be given sorting informations,
     * aliases mapping or other features. The supported data/informations have to read from this model based on its 
     * type.
     * 
     * <b>See also:</b> {@link torvatra.model.IMetaDataReferences} describes special additional meta data information
     * which can be add to a model to support additional features. But it is up to the model itself to reads/write
     * these special information.
     * 
     * @param metaData the meta data references
     */
    @Override
    public void setMetaDataReferences(final IMetaDataReferences metaData) {
        this.metaData = metaData;
    }

    // CHECKSTYLE:OFF
    @Override
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        }
        if(o == null) {
            return false;
        }
        if(o.getClass() != this.getClass()) {
            return false;
        }
        ModelInformationImpl castedObj = (ModelInformationImpl)o;
        // metaData is not compared. Only the nine descriptive fields decide equality, and
        // getClass() keeps subclasses from equalling this class.
        return (this.modelName==null? castedObj.modelName==null    :this.modelName.equals(castedObj.modelName)) &&
               (this.fileName==null? castedObj.fileName==null    :this.fileName.equals(castedObj.fileName)) &&
               (this.productName==null? castedObj.productName==null    :this.productName.equals(castedObj.productName)) &&
               (this.author==null? castedObj.author==null    :this.author.equals(castedObj.author)) &&
               (this.modelType==null? castedObj.modelType==null    :this.modelType.equals(castedObj.modelType)) &&
               (this.copyright==null? castedObj.copyright==null    :this.copyright.equals(castedObj.copyright)) &&
               (this.createDate==null? castedObj.createDate==null    :this.createDate.equals(castedObj.createDate)) &&
               (this.modifiedDate==null? castedObj.modifiedDate==null    :this.modifiedDate.equals(castedObj.modifiedDate)) &&
               (this.version==null? castedObj.version==null    :this.version.equals(castedObj.version));
    }
    
    @Override
    public int hashCode() {
        // Uses the same fields as equals, also leaving out metaData, so equal objects hash
        // equally.
        int hashCode = 1;
        hashCode = 31*hashCode + (this.modelName==null?0   :this.modelName.hashCode());
        hashCode = 31*hashCode + (this.fileName==null?0   :this.fileName.hashCode());
        hashCode = 31*hashCode + (this.productName==null?0   :this.productName.hashCode());
        hashCode = 31*hashCode + (this.author==null?0   :this.author.hashCode());
        hashCode = 31*hashCode + (this.modelType==null?0   :this.modelType.hashCode());
        hashCode = 31*hashCode + (this.copyright==null?0   :this.copyright.hashCode());
        hashCode = 31*hashCode + (this.createDate==null?0   :this.createDate.hashCode());
        hashCode = 31*hashCode + (this.modifiedDate==null?0   :this.modifiedDate.hashCode());
        hashCode = 31*hashCode + (this.version==null?0   :this.version.hashCode());
        
        return hashCode;
    }
    
    /**
     * The representation of this object as string.
     * 
     * @return object as string
     */
    @Override
    public String toString() {
        // Returns the full multi-line header with a four-space indent and 80 columns, using the
        // platform line separator.
        return this.prepareFormatedString("    ", 80, false);
    }
    // CHECKSTYLE:ON

}
