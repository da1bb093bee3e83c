package torvatra.logger.logtracer.view.logtreeconfig;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import torvatra.logger.LogMessage;
import torvatra.logger.Logger;
import torvatra.logger.logtracer.LogTracerConfig;
import torvatra.logger.logtracer.server.LogListener;
import torvatra.logger.logtracer.server.LogServer;

/**
 * The tree of the loggers that wrote the received messages: one node per package and class name part of the logger
 * name, each with the number of messages of the loggers below it.
 */
public class LogTree extends JPanel implements LogListener
{
    private static final long serialVersionUID = 2170329437593146834L;

    private static Logger log = Logger.getLogger(LogTree.class);

    /** The name of the root node. */
    private static final String ROOT_NAME = "Logger";

    /** The tracer configuration. */
    private final LogTracerConfig config;

    /** The tree model. */
    private final DefaultTreeModel model;

    /** The tree. */
    private final JTree tree;

    /**
     * Constructor.
     *
     * @param config the tracer configuration
     */
    public LogTree(LogTracerConfig config)
    {
        super(new BorderLayout());
        this.config = config;
        model = new DefaultTreeModel(new DefaultMutableTreeNode(new LoggerEntry(ROOT_NAME)));
        tree = new JTree(model);
        tree.setRootVisible(true);
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getListenerName()
    {
        return LogTree.class.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logStarted(LogServer logServer)
    {
        // the tree keeps what it shows
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logStopped(LogServer logServer)
    {
        // the tree keeps what it shows
    }

    /**
     * Counts the message at the node of its logger, which is added if it is new.
     */
    @Override
    public void logMessageAdded(LogServer logServer, final LogMessage logMessage, int cachePosition)
    {
        // Server calls may come from another thread. The tree model is changed only on the event
        // dispatch thread.
        SwingUtilities.invokeLater(() -> addLogger(logMessage.getContextName()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logMessageSelected(LogServer logServer, LogMessage logMessage, int cachePosition)
    {
        // nothing to show
    }

    /**
     * Empties the tree.
     */
    @Override
    public void logCleared(LogServer logServer)
    {
        // A new root drops all nodes and counts at once.
        SwingUtilities.invokeLater(() -> model.setRoot(new DefaultMutableTreeNode(new LoggerEntry(ROOT_NAME))));
    }

    /**
     * Counts a message of a logger (on the event dispatch thread).
     *
     * @param loggerName the name of the logger, e.g. <code>torvatra.resource.ResourceManager</code>
     */
    void addLogger(String loggerName)
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.getRoot();
        // The root counts every message, also those with no logger name.
        count(node);
        if (loggerName != null)
        {
            // For example, torvatra.resource.ResourceManager walks nodes torvatra, resource and
            // ResourceManager, adding one to each. A leading or double dot gives a node with an
            // empty name.
            for (String part : loggerName.split("\\."))
            {
                DefaultMutableTreeNode child = findChild(node, part);
                if (child == null)
                {
                    child = new DefaultMutableTreeNode(new LoggerEntry(part));
                    int index = 0;
                    // Keeps siblings sorted by String.compareTo, so upper-case names come before
                    // lower-case ones.
                    while (index < node.getChildCount() && ((LoggerEntry) ((DefaultMutableTreeNode) node.getChildAt(index)).getUserObject()).name.compareTo(part) < 0)
                    {
                        index++;
                    }
                    // insertNodeInto rather than node.add, so the model tells the JTree about the
                    // new node.
                    model.insertNodeInto(child, node, index);
                    if (log.isDebugEnabled())
                    {
                        log.debug(config.getLogInformation(), "New logger node: " + part);
                    }
                }
                node = child;
                count(node);
            }
        }
        // Only the root path is expanded, which shows its first level. Deeper nodes keep their
        // expanded state.
        tree.expandPath(new TreePath(((DefaultMutableTreeNode) model.getRoot()).getPath()));
    }

    /**
     * Counts a message at a node.
     *
     * @param node the node
     */
    private void count(DefaultMutableTreeNode node)
    {
        ((LoggerEntry) node.getUserObject()).messages++;
        // Without this the shown label, taken from LoggerEntry.toString, would keep the old count.
        model.nodeChanged(node);
    }

    /**
     * Finds the child of the given name.
     *
     * @param node the parent node
     * @param name the name
     * @return the child, or null
     */
    private static DefaultMutableTreeNode findChild(DefaultMutableTreeNode node, String name)
    {
        // Linear scan. The children are few per level and kept sorted by addLogger.
        Enumeration<?> children = node.children();
        while (children.hasMoreElements())
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
            if (((LoggerEntry) child.getUserObject()).name.equals(name))
            {
                return child;
            }
        }
        return null;
    }

    /**
     * A node of the tree: a name part and the number of messages below it.
     */
    static class LoggerEntry
    {
        /** The name part. */
        final String name;

        /** The number of messages. */
        int messages;

        /**
         * Constructor.
         *
         * @param name the name part
         */
        LoggerEntry(String name)
        {
            this.name = name;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            // For example, part resource with 12 messages shows as "resource (12)".
            return name + " (" + messages + ")";
        }
    }
}
