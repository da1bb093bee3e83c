package torvatra.swing;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Turns a {@link JTree} of {@link CheckBoxTreeNode}s into a tree of check boxes: each node is drawn as a check box, and
 * a click on a node checks or unchecks it together with all nodes below it.
 */
public final class JCheckboxTree
{
  /**
   * Hidden constructor.
   */
  private JCheckboxTree()
  {
  }

  /**
   * Draws the nodes of the tree as check boxes and lets the listener toggle them by mouse click.
   *
   * @param tree the tree, whose nodes are {@link CheckBoxTreeNode}s
   * @param listener the listener told about each toggled node
   */
  public static void addCheckBox(JTree tree, NodeSelectionListener listener)
  {
    // The listener must be built for this same tree, since it resolves click positions on the tree
    // it holds.
    tree.setCellRenderer(new CheckBoxRenderer());
    tree.addMouseListener(listener);
  }

  /**
   * Checks all nodes of the tree.
   *
   * @param tree the tree
   */
  public static void selectAll(JTree tree)
  {
    selectAll(tree, new TreePath(tree.getModel().getRoot()), true);
  }

  /**
   * Unchecks all nodes of the tree.
   *
   * @param tree the tree
   */
  public static void deSelectAll(JTree tree)
  {
    selectAll(tree, new TreePath(tree.getModel().getRoot()), false);
  }

  /**
   * Checks or unchecks the node of the path and all nodes below it.
   *
   * @param tree the tree
   * @param path the path of the node
   * @param selected true to check, false to uncheck
   */
  public static void selectAll(JTree tree, TreePath path, boolean selected)
  {
    // Nodes that are not CheckBoxTreeNodes hold no state, but their children are still visited.
    Object node = path.getLastPathComponent();
    if (node instanceof CheckBoxTreeNode)
    {
      ((CheckBoxTreeNode) node).setSelected(selected);
    }
    // Walks the tree model, so every node the model reports below path is reached, whether it is
    // expanded or not.
    TreeModel model = tree.getModel();
    int count = model.getChildCount(node);
    for (int i = 0; i < count; i++)
    {
      selectAll(tree, path.pathByAddingChild(model.getChild(node, i)), selected);
    }
    // The state lives in the nodes, not in the model, so no model event fires; only the repaint
    // shows the change.
    tree.repaint();
  }

  /**
   * Toggles the node a mouse click hits, together with the nodes below it, and reports it.
   */
  public abstract static class NodeSelectionListener extends MouseAdapter
  {
    /** The tree. */
    private final JTree tree;

    /**
     * Constructor.
     *
     * @param tree the tree whose clicks are handled
     */
    public NodeSelectionListener(JTree tree)
    {
      this.tree = tree;
    }

    /**
     * Toggles the clicked node and the nodes below it, then calls {@link #selectionChanged(CheckBoxTreeNode)}.
     *
     * @param e the mouse event
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
      // Null for a click outside every row. A click anywhere within a row's bounds counts, not
      // only on the box.
      TreePath path = tree.getPathForLocation(e.getX(), e.getY());
      if (path == null || !(path.getLastPathComponent() instanceof CheckBoxTreeNode))
      {
        return;
      }
      CheckBoxTreeNode node = (CheckBoxTreeNode) path.getLastPathComponent();
      // The whole subtree takes the inverse of the clicked node's state, whatever the children
      // held before.
      selectAll(tree, path, !node.isSelected());
      // Called after the toggle, so the listener sees the new state.
      selectionChanged(node);
    }

    /**
     * Called after a node (and the nodes below it) was toggled.
     *
     * @param node the toggled node
     */
    public abstract void selectionChanged(CheckBoxTreeNode node);
  }

  /**
   * Draws a node as a check box with the node text.
   */
  static class CheckBoxRenderer implements TreeCellRenderer
  {
    /** The check box used to draw. */
    private final JCheckBox checkBox = new JCheckBox();

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      // One check box draws every cell, so each property must be set on every call or the previous
      // cell's value shows through.
      checkBox.setText(String.valueOf(value));
      checkBox.setSelected(value instanceof CheckBoxTreeNode && ((CheckBoxTreeNode) value).isSelected());
      // Opaque only for a selected row, so unselected rows let the tree background show.
      checkBox.setOpaque(selected);
      checkBox.setBackground(selected ? UIManager.getColor("Tree.selectionBackground") : tree.getBackground());
      checkBox.setForeground(selected ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
      checkBox.setFont(tree.getFont());
      return checkBox;
    }
  }
}
