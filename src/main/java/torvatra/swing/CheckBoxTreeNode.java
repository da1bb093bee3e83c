package torvatra.swing;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node with a check box state, shown by a {@link JCheckboxTree}.
 */
public class CheckBoxTreeNode extends DefaultMutableTreeNode
{
  /** Default serial UID. */
  private static final long serialVersionUID = -2968914373311573841L;

  /** The check box state. */
  private boolean selected;

  /**
   * Constructor; the node starts unchecked.
   *
   * @param name the text of the node
   */
  public CheckBoxTreeNode(String name)
  {
    // The name becomes the user object, whose toString is the text the renderer shows.
    super(name);
    selected = false;
  }

  /**
   * Tells if the node is checked.
   *
   * @return true if the node is checked
   */
  public boolean isSelected()
  {
    return selected;
  }

  /**
   * Checks or unchecks the node (only this node, not its children).
   *
   * @param selected true to check the node
   */
  public void setSelected(boolean selected)
  {
    // Children keep their state; JCheckboxTree.selectAll sets a whole subtree.
    this.selected = selected;
  }
}
