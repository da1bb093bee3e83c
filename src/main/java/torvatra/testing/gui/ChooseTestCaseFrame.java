/*
 * Shows a JUnit suite as a checkbox tree so the user can pick which tests to run, and blocks the
 * caller until a choice is made. startGUI builds and shows the frame, then waits on a shared lock
 * object. The Run and Stop buttons, the Enter and Escape keys and the window listener all notify
 * that lock. The stop flag, set by whichever action ended the wait, decides whether getSuite walks
 * the tree to build a new suite from the checked leaves or null is returned. Counts of suites,
 * tests and selected tests live in fields and are shown in a label that the checkbox listener
 * keeps up to date.
 */
package torvatra.testing.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import torvatra.logger.Logger;
import torvatra.logger.SimpleLogInformation;
import torvatra.swing.ApplicationConfiguration;
import torvatra.swing.CheckBoxTreeNode;
import torvatra.swing.JCheckboxTree;
import torvatra.swing.mdi.AbstractMDIApplication;
import torvatra.testing.MethodTestSuite;
import torvatra.testing.TestCaseLogger;
import torvatra.testing.TestFramework;
import torvatra.testing.TestSuite;

import junit.framework.Test;

/**
 * This class allows to choose single test cases out of a JUnit {@link TestSuite}.
 *
 * @see TestSuite
 */
public class ChooseTestCaseFrame extends AbstractMDIApplication
{
  // ============================================================
  // Field Summary
  // ============================================================
  /** Default serial UID. */
  private static final long serialVersionUID = 3258130245671793720L;

  /** The title of the window. */
  private static final String TITLE = "torvaTra TestCase chooser";

  /** The logger instance. */
  static Logger log = Logger.getLogger(ChooseTestCaseFrame.class);

  /** Log information of test resources. */
  static SimpleLogInformation LOGINFO = new SimpleLogInformation("ChooseTestCaseFrame");

  /** The number of testsuites. */
  int numberOfTestSuites;

  /** The number of tests. */
  int numberOfTests;

  /** The number of selected tests. */
  int numberOfSelectedTests;

  /** true if all testcases should be stopped, false otherwise. */
  boolean stop;

  /** The application configuration. */
  ApplicationConfiguration config;

  /** The profile map. */
  Map profiles;

  /** The root panel. */
  JPanel rootPanel;

  /** The root testsuite. */
  TestSuite suite;

  /** The testcase lable. */
  JLabel numberOfTestLabel;

  /** A tree presenting the testcases. */
  JTree tree;

  /** testcase name with testsuite class. */
  Map<String, MethodTestSuite> methodTestcases;

  /** the default list of selected testcases. */
  List defaultSelectedTestCases;

  /** The object notified when the user has finished choosing. */
  Object lock;

  // ============================================================
  // Constructor Summary
  // ============================================================
  /**
   * Default constructor.
   *
   * @param s The testsuite with al testcases.
   * @param selectedTestCases The names of the selected testcases (e.g. "testAdd(pkg.MathTest)"), null for all.
   * @param lock The locking object.
   */
  public ChooseTestCaseFrame(TestSuite s, List selectedTestCases, Object lock)
  {
    // rootPanel, used further down for the scroll pane and the buttons, is only assigned in
    // createContentPanel, so that method has to have run by the time this constructor reaches
    // those steps.
    super("ChooseTestCaseFrame");
    this.suite = s;
    this.defaultSelectedTestCases = selectedTestCases;
    this.lock = lock;

    // init
    methodTestcases = new HashMap<String, MethodTestSuite>();
    numberOfTestSuites = 0;
    numberOfTests = 0;
    numberOfSelectedTests = 0;
    numberOfTestLabel = new JLabel();

    setTitle(TITLE);

    String name = suite.getName();
    if (name == null)
    {
      name = "TestSuite";
    }
    // The root node carries only a name and no suite; nested suites get their own nodes in
    // addTest.
    TestSuiteTreeNode root = new TestSuiteTreeNode("" + name);
    DefaultTreeModel treeModel = new DefaultTreeModel(root);
    this.tree = new JTree(treeModel);
    tree.setEditable(false);

    // The checkbox listener is attached before the tree is filled, so later toggles go through
    // checkNode and keep numberOfSelectedTests in step.
    convertToCheckboxTree(tree);
    // Stop is the default, so a dialog that ends without Run or Enter makes startGUI return null.
    stop = true;

    if (this.suite != null)
    {
      // addTest counts every test as selected, which matches the selectAll branch below for a null
      // list.
      addTest(suite, root);
    }

    updateNumberOfTestLabel();

    rootPanel.add(new JScrollPane(tree), BorderLayout.CENTER);

    addButtons(tree);
    addKeyStrokes(tree);

    tree.expandPath(new TreePath(tree.getModel().getRoot()));
    // A null list selects every test. Otherwise only the tests whose names are in the list are
    // selected, and the counter follows them.
    if (defaultSelectedTestCases == null)
    {
      JCheckboxTree.selectAll(tree);
    }
    else
    {
      JCheckboxTree.deSelectAll(tree);
      // The counter is reset because addTest already counted every test; it is then rebuilt from
      // the listed names, so 5 tests with 2 matching names give 2.
      numberOfSelectedTests = 0;
      for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();)
      {
        Object node = e.nextElement();
        // Names are matched against the node text, which is the test's toString, for example
        // "testAdd(pkg.MathTest)"; suite nodes never match.
        if ((node instanceof TestTreeNode) && defaultSelectedTestCases.contains(node.toString()))
        {
          ((TestTreeNode) node).setSelected(true);
          numberOfSelectedTests++;
        }
      }
      updateNumberOfTestLabel();
    }

  }

  // ============================================================
  // Method Summary
  // ============================================================
  /**
   * Return true if all tests should be stopped.
   *
   * @return Return true if all tests should be stopped
   */
  public boolean isStopped()
  {
    // False only after Run or Enter; the default and the Stop and Escape paths leave it true.
    return stop;
  }

  /**
   * Return the selected testsuite.
   *
   * @return the selected testsuite
   */
  public TestSuite getSuite()
  {
    // Falls back to the suite's class name when the suite has no name of its own.
    String suiteName = "" + suite.getClass().getName();
    if (suite.getName() != null)
    {
      suiteName = suite.getName();
    }
    TestSuite s = new TestSuite(suiteName, suite);

    Map<String, List<String>> testCaseMap = new TreeMap<String, List<String>>();
    // The walk starts at the root and appends only checked test leaves to s; the map is local, so
    // it serves appendTestCase during this walk only.
    buildTestSuite(testCaseMap, s, tree, new TreePath(tree.getModel().getRoot()));
    TestCaseLogger.getInstance().logToConsole("\n");

    return s;
  }

  /**
   * Start the choose testcase GUI.
   *
   * @param s The testsuite with all available testcases.
   * @param selectedTestCases The names of the selected testcases (e.g. "testAdd(pkg.MathTest)"), null for all.
   * @return The selected testsuite
   */
  public static TestSuite startGUI(TestSuite s, List selectedTestCases)
  {
    // The same object is handed to the frame so its buttons and keys can wake the wait below.
    final Object lock = new Object();
    ChooseTestCaseFrame frame = new ChooseTestCaseFrame(s, selectedTestCases, lock);
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    frame.pack();
    frame.setBounds(10, 10, 600, 400);
    frame.setVisible(true);
    TestSuite resultSuite = null;
    // Closing or having closed the window also wakes the waiting caller, leaving stop at its
    // default true.
    frame.addWindowListener(new WindowListener()
    {
      @Override
      public void windowActivated(WindowEvent e)
      {
        // do nothing
      }

      @Override
      public void windowClosed(WindowEvent e)
      {
        synchronized (lock)
        {
          lock.notifyAll();
        }
      }

      @Override
      public void windowClosing(WindowEvent e)
      {
        synchronized (lock)
        {
          lock.notifyAll();
        }
      }

      @Override
      public void windowDeactivated(WindowEvent e)
      {
        // do nothing
      }

      @Override
      public void windowDeiconified(WindowEvent e)
      {
        // do nothing
      }

      @Override
      public void windowIconified(WindowEvent e)
      {
        // do nothing
      }

      @Override
      public void windowOpened(WindowEvent e)
      {
        // do nothing
      }

    });

    TestCaseLogger logger = TestCaseLogger.getInstance();
    logger.logToConsole(TestFramework.LINE + "\n");
    logger.logToConsole(" Choose test cases from gui\n");
    logger.logToConsole(TestFramework.LINE + "\n");

    synchronized (lock)
    {
      try
      {
        // Only a notifyAll on the lock or an interrupt ends this wait; an interrupt falls through
        // with whatever stop holds.
        lock.wait();
      }
      catch (InterruptedException e1)
      {
        // do nothing
      }
    }
    // A suite is only built when Run or Enter cleared the stop flag; otherwise null is returned.
    if (!frame.isStopped())
    {
      resultSuite = frame.getSuite();
    }
    // The hidden frame is released, so the JVM can end after the run.
    frame.dispose();

    return resultSuite;
  }

  // ============================================================
  // Methods of AbstractMDIApplication
  // ============================================================
  /**
   * @see torvatra.swing.mdi.AbstractMDIApplication#init()
   */
  @Override
  protected void init()
  {
    // The configuration supplies the window icon and the look and feel; a missing icon is only
    // logged as a warning.
    config = new ApplicationConfiguration();

    maximizeFrameSize(10);

    super.init();

    ImageIcon icon = config.getIcon("icon.application");
    if (icon == null)
    {
      log.warn(LOGINFO, "Icon is null!");
    }
    else
    {
      setIconImage(icon.getImage());
    }

    // "plastic3d" is used when the configuration has no lookAndFeel property.
    setLookAndFeel(LOGINFO, config.getProperty("lookAndFeel", "plastic3d"));
  }

  /**
   * @see torvatra.swing.mdi.AbstractMDIApplication#languageChanged(java.util.Locale)
   */
  @Override
  public void languageChanged(Locale locale)
  {
    // do nothing
  }

  /**
   * @see torvatra.swing.mdi.AbstractMDIApplication#createContentPanel()
   */
  @Override
  protected JPanel createContentPanel()
  {
    // The empty panel placed in the north is replaced later by the counter panel in addButtons,
    // since a BorderLayout region holds one component.
    rootPanel = new JPanel();
    rootPanel.setLayout(new BorderLayout());

    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout());

    rootPanel.add(panel, BorderLayout.NORTH);
    return rootPanel;
  }

  /**
   * @see torvatra.swing.mdi.AbstractMDIApplication#createMenuBar()
   */
  @Override
  protected JMenuBar createMenuBar()
  {
    JMenuBar menuBar = new JMenuBar();

    // Help menu
    addHelpMenu(menuBar);

    return menuBar;
  }

  /**
   * @see torvatra.swing.mdi.AbstractMDIApplication#getLogger()
   */
  @Override
  protected Logger getLogger()
  {
    return log;
  }

  /**
   * @see torvatra.swing.mdi.AbstractMDIApplication#selected(java.lang.String, java.lang.String)
   */
  @Override
  public void selected(String id, String data)
  {
    // do nothing
  }

  /**
   * Add help menu.
   *
   * @param menuBar The menubar.
   */
  protected void addHelpMenu(JMenuBar menuBar)
  {
    JMenu menuHlp = new JMenu("Help");
    menuHlp.setMnemonic(KeyEvent.VK_H);

    JMenuItem mnuItmHlpAbout = new JMenuItem("About");
    mnuItmHlpAbout.setMnemonic(KeyEvent.VK_A);
    mnuItmHlpAbout.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JOptionPane.showMessageDialog(null, TITLE + "\n\n\nCopyright 2006 by Alex Sample", "About " + TITLE,
          JOptionPane.INFORMATION_MESSAGE);
      }
    });
    menuHlp.add(mnuItmHlpAbout);

    menuBar.add(menuHlp);
  }

  // ============================================================
  // Private Methods
  // ============================================================
  private void convertToCheckboxTree(JTree t)
  {
    // Each checkbox change recounts the selected tests through checkNode and then rewrites the
    // label.
    JCheckboxTree.addCheckBox(t, new JCheckboxTree.NodeSelectionListener(t)
    {
      @Override
      public void selectionChanged(CheckBoxTreeNode node)
      {
        checkNode(node);
        updateNumberOfTestLabel();
      }

      void checkNode(CheckBoxTreeNode node)
      {
        // Only leaves change the counter, each by one according to its state after the toggle.
        if (node.isLeaf())
        {
          if (node.isSelected())
          {
            numberOfSelectedTests++;
          }
          else
          {
            numberOfSelectedTests--;
          }
          return;
        }

        // For an inner node every leaf below is visited, so toggling a suite whose three tests end
        // up checked adds 3.
        Enumeration e = node.children();
        while (e.hasMoreElements())
        {
          CheckBoxTreeNode n = (CheckBoxTreeNode) e.nextElement();
          checkNode(n);
        }
      }
    });
  }

  /**
   * Both keys act only while the tree has focus: Escape ends the dialog with stop set, Enter ends
   * it with stop cleared. The frame is hidden here, and startGUI disposes of it after waking.
   */
  private void addKeyStrokes(JTree t)
  {
    t.registerKeyboardAction(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {

        stop = true;
        pack();
        setVisible(false);
        synchronized (lock)
        {
          lock.notifyAll();
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
    t.registerKeyboardAction(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {

        stop = false;
        pack();
        setVisible(false);
        synchronized (lock)
        {
          lock.notifyAll();
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);

  }

  /**
   * Run and Stop repeat the Enter and Escape actions. The two select buttons set the counter
   * themselves and repaint the tree.
   */
  private void addButtons(final JTree t)
  {
    JPanel panel = new JPanel();
    rootPanel.add(panel, BorderLayout.SOUTH);

    JPanel top = new JPanel();
    // This panel takes the north region, so the counter label sits above the tree.
    rootPanel.add(top, BorderLayout.NORTH);
    top.add(numberOfTestLabel);

    JButton startButton = new JButton("Run");
    startButton.setMnemonic(KeyEvent.VK_R);
    startButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        stop = false;
        pack();
        setVisible(false);
        synchronized (lock)
        {
          lock.notifyAll();
        }
      }
    });

    JButton stopButton = new JButton("Stop");
    stopButton.setMnemonic(KeyEvent.VK_S);
    stopButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        stop = true;
        pack();
        setVisible(false);
        synchronized (lock)
        {
          lock.notifyAll();
        }
      }
    });

    JButton selectAllButton = new JButton("Select all");
    selectAllButton.setMnemonic(KeyEvent.VK_S);
    selectAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        // The counter is set to the full test count directly rather than being recounted from the
        // tree.
        numberOfSelectedTests = numberOfTests;
        JCheckboxTree.selectAll(t);
        t.updateUI();
      }
    });

    JButton deSelectAllButton = new JButton("Deselect all");
    deSelectAllButton.setMnemonic(KeyEvent.VK_D);
    deSelectAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        numberOfSelectedTests = 0;
        JCheckboxTree.deSelectAll(t);
        t.updateUI();
      }
    });

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(startButton);
    buttonPanel.add(stopButton);

    JPanel selectButtonPanel = new JPanel();
    selectButtonPanel.add(selectAllButton);
    selectButtonPanel.add(deSelectAllButton);

    panel.add(buttonPanel, BorderLayout.EAST);
    panel.add(selectButtonPanel, BorderLayout.WEST);
  }

  /**
   * Walks the suite depth first: nested suites become suite nodes filled by recursion, and every
   * other test becomes a leaf that adds one to both the test count and the selected count.
   */
  private void addTest(TestSuite s, TestSuiteTreeNode root)
  {
    Enumeration e = s.tests();
    while (e.hasMoreElements())
    {
      Object node = e.nextElement();
      if (node instanceof TestSuite)
      {
        numberOfTestSuites++;
        TestSuiteTreeNode n = new TestSuiteTreeNode((TestSuite) node);
        root.add(n);
        addTest((TestSuite) node, n);
      }
      else
      {
        numberOfTests++;
        numberOfSelectedTests++;
        root.add(new TestTreeNode(s, (Test) node));
      }
    }
  }

  /**
   * Walks the tree model recursively from the given path. Only checked leaves that are
   * TestTreeNodes are appended; a leaf that is an empty suite node is skipped.
   */
  private void buildTestSuite(Map<String, List<String>> testCaseMap, TestSuite s, JTree t, TreePath path)
  {
    Object node = path.getLastPathComponent();
    TreeModel model = t.getModel();
    if (model.isLeaf(node))
    {
      CheckBoxTreeNode n = (CheckBoxTreeNode) node;
      if (n.isSelected())
      {
        try
        {
          if (node instanceof TestTreeNode)
          {
            TestTreeNode testNode = (TestTreeNode) n;
            // The class name is passed twice along with the method name, and the suite's time
            // profile tolerance is passed along; a ClassNotFoundException leaves that test out of
            // the result.
            TestFramework.appendTestCase(testCaseMap, s, methodTestcases, testNode.getClassName(), testNode
              .getClassName(), testNode.getTestMethod(), s.getTimeProfileTolerance());
          }
        }
        catch (ClassNotFoundException e)
        {
        }
      }
    }
    else
    {
      int num = model.getChildCount(node);
      for (int i = 0; i < num; i++)
      {
        buildTestSuite(testCaseMap, s, t, path.pathByAddingChild(model.getChild(node, i)));
      }
    }
  }

  void updateNumberOfTestLabel()
  {
    // For example 2 suites, 7 tests and 3 checked give "TestSuites: 2 / Tests: 7 / selected Tests:
    // 3".
    numberOfTestLabel.setText("TestSuites: " + numberOfTestSuites + " / Tests: " + numberOfTests
      + " / selected Tests: " + numberOfSelectedTests);
  }

  // ============================================================
  // Inner classes
  // ============================================================
  class TestSuiteTreeNode extends CheckBoxTreeNode
  {
    private static final long serialVersionUID = 4573782071546730860L;
    TestSuite s;

    /**
     * Used for the root, which has no suite, so getTestClass returns null for it.
     */
    TestSuiteTreeNode(String name)
    {
      super(name);
      this.s = null;
    }

    TestSuiteTreeNode(TestSuite s)
    {
      super(s.getName());
      this.s = s;
    }

    String getTestClass()
    {
      if (s == null)
      {
        return null;
      }
      return s.getName();
    }
  }

  class TestTreeNode extends CheckBoxTreeNode
  {
    private static final long serialVersionUID = -8465993076707251207L;
    TestSuite testSuite;
    Test test;
    String className;
    String methodName;

    TestTreeNode(TestSuite testSuite, Test test)
    {
      // The text "testAdd(pkg.MathTest)" gives method "testAdd" and class "pkg.MathTest", with the
      // closing bracket dropped. Without a '(' after the first character both stay null.
      super(test.toString());
      this.testSuite = testSuite;
      this.test = test;

      // a test's name has the form "method(class)"
      String n = test.toString();
      int idx = n.indexOf('(');
      if (idx > 0)
      {
        methodName = n.substring(0, idx);
        className = n.substring(idx + 1, n.length() - 1);
      }
    }

    String getTestMethod()
    {
      return methodName;
    }

    String getClassName()
    {
      return className;
    }

    Test getTest()
    {
      return test;
    }

    TestSuite getTestSuite()
    {
      return testSuite;
    }
  }

}
