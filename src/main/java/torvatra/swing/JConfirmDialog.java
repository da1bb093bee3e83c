package torvatra.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A dialog that asks the user to confirm an action (OK / Cancel). Its title, question and confirm button text are set
 * by {@link #setTitle(String)}, {@link #setMessage(String)} and {@link #setConfirmText(String)}, usually through the
 * {@link JLanguageComponentRegistry}.
 */
public class JConfirmDialog extends JDialog
{
  /** Default serial UID. */
  private static final long serialVersionUID = -5150463848917553566L;

  /** The component the dialog is shown over. */
  private final Component parent;

  /** The question. */
  private final JLabel messageLabel;

  /** The confirm button. */
  private final JButton confirmButton;

  /** The answer of the last {@link #confirm()}. */
  private boolean confirmed;

  /**
   * Constructor.
   *
   * @param parent the component the dialog is shown over (its window becomes the owner), may be null
   * @param modal true if the dialog blocks until it is answered
   */
  public JConfirmDialog(Component parent, boolean modal)
  {
    // getWindowAncestor gives null for a parent not yet in a window; the dialog then has no owner.
    super(parent == null ? null : SwingUtilities.getWindowAncestor(parent), modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    this.parent = parent;
    messageLabel = new JLabel();
    messageLabel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
    confirmButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
    // The buttons store the answer before hiding the dialog, so confirm() can read it once
    // setVisible returns.
    confirmButton.addActionListener(e -> close(true));
    JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    cancelButton.addActionListener(e -> close(false));

    JPanel buttons = new JPanel(new FlowLayout());
    buttons.add(confirmButton);
    buttons.add(cancelButton);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(messageLabel, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Enter confirms.
    getRootPane().setDefaultButton(confirmButton);
    // Closing through the window frame leaves confirmed false, which confirm() reports as cancel.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  /**
   * Sets the question.
   *
   * @param message the question
   */
  public void setMessage(String message)
  {
    messageLabel.setText(message);
  }

  /**
   * Sets the text of the confirm button.
   *
   * @param text the text
   */
  public void setConfirmText(String text)
  {
    confirmButton.setText(text);
  }

  /**
   * Shows the dialog and returns the answer. A modal dialog returns once the user has answered; closing the dialog
   * counts as cancel.
   *
   * @return true if the user confirmed
   */
  public boolean confirm()
  {
    // Reset so an earlier answer is not returned again. A modeless dialog does not block, so
    // confirm() then returns false right away.
    confirmed = false;
    pack();
    Window owner = (parent == null) ? null : SwingUtilities.getWindowAncestor(parent);
    // Centres over the owner window, else over parent; with neither, the dialog is centred on the
    // screen.
    setLocationRelativeTo(owner == null ? parent : owner);
    // For a modal dialog this blocks until close() or the window frame hides it.
    setVisible(true);
    return confirmed;
  }

  /**
   * Closes the dialog with the given answer.
   *
   * @param answer true if confirmed
   */
  private void close(boolean answer)
  {
    confirmed = answer;
    setVisible(false);
    dispose();
  }
}
