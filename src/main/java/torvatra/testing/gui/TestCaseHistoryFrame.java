/*
 * Lets the user pick two stored performance profiles and lists the test cases that got faster or
 * slower between them. createContentPanel loads all profiles and fills both combo boxes with the
 * keys that start with "profile.". The compare button is enabled only when two different names are
 * chosen and no comparison is running. Compare starts a CompareProfiles thread, which hands both
 * maps to TestProfileConfig.compareProfiles with an EditorTestCaseProfileListener; that listener
 * advances the progress bar and appends lines to the bad and good performance panes. The volatile
 * compareRunning flag, read by the button, the combo listeners and the thread, keeps a second
 * comparison from starting while one runs.
 */
package torvatra.testing.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import torvatra.logger.Logger;
import torvatra.logger.SimpleLogInformation;
import torvatra.swing.ApplicationConfiguration;
import torvatra.swing.mdi.AbstractMDIApplication;
import torvatra.testing.TestCaseProfileListener;
import torvatra.testing.TestProfileConfig;
import torvatra.util.profile.ProfileResult;

/**
 * The TestCaseHistoryFrame shows the performance history of testcases.
 *
 * @see torvatra.testing.TestCaseProfileListener
 * @see torvatra.util.profile.ProfileResult
 */
public class TestCaseHistoryFrame extends AbstractMDIApplication
{
  // ============================================================
  // Field Summary
  // ============================================================
  /** Default serial UID. */
  private static final long serialVersionUID = 3258130245671793720L;

  /** The logger instance. */
  static Logger log = Logger.getLogger(TestCaseHistoryFrame.class);

  /** Log information of test resources. */
  static SimpleLogInformation LOGINFO = new SimpleLogInformation("TestCaseHistoryFrame");

  /** The application configuration. */
  ApplicationConfiguration config;

  /** The profile map. */
  Map<String, Map<String, ProfileResult>> profiles;

  /** The root panel. */
  JPanel rootPanel;

  /** comboBox for source selection. */
  JComboBox sourceComboBox;

  /** comboBox for destination selection. */
  JComboBox destinationComboBox;

  /** A editor pane for the good performance list. */
  JEditorPane betterPerfomanceEditor;

  /** A editor pane for the bad performance list. */
  JEditorPane badPerformanceEditor;

  /** A compare/update button. */
  JButton compareButton;

  /** The progress bar for the compare process. */
  JProgressBar progressBar;

  /** True while a compare thread is running. */
  volatile boolean compareRunning;

  // ============================================================
  // Constructor Summary
  // ============================================================
  /**
   * Default constructor.
   */
  public TestCaseHistoryFrame()
  {
    super("TestCaseHistoryFrame");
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
    // The configuration supplies the icon and the look and feel, and addHelpMenu takes its menu
    // texts from it too.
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
    // Profiles are loaded before the combo boxes are filled from their keys.
    profiles = TestProfileConfig.loadProfileConfiguration();

    sourceComboBox = new JComboBox();
    destinationComboBox = new JComboBox();
    progressBar = new JProgressBar();
    sourceComboBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        checkCompareButton(event);
      }
    });
    destinationComboBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        checkCompareButton(event);
      }
    });

    betterPerfomanceEditor = new JEditorPane();
    betterPerfomanceEditor.setEditable(false);
    betterPerfomanceEditor.setAutoscrolls(true);

    badPerformanceEditor = new JEditorPane();
    badPerformanceEditor.setEditable(false);
    badPerformanceEditor.setAutoscrolls(true);

    compareButton = new JButton("compare");
    compareButton.setEnabled(false);
    compareButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        // The flag is set before the thread starts, so repeated clicks and combo changes cannot
        // start or enable a second comparison.
        if (compareRunning)
        {
          return;
        }
        compareRunning = true;
        compareButton.setEnabled(false);
        new CompareProfiles().start();
      }
    });

    rootPanel = new JPanel();
    rootPanel.setLayout(new BorderLayout());

    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout());
    panel.add(sourceComboBox);
    panel.add(destinationComboBox);
    panel.add(compareButton);
    panel.add(progressBar);

    rootPanel.add(panel, BorderLayout.NORTH);

    JPanel scrollpanel = new JPanel();
    scrollpanel.setLayout(new FlowLayout());

    JTabbedPane pane = new JTabbedPane();
    pane.add("Bad performance", new JScrollPane(badPerformanceEditor));
    pane.add("Good performance", new JScrollPane(betterPerfomanceEditor));
    rootPanel.add(pane, BorderLayout.CENTER);

    int count = 0;
    Iterator it = profiles.keySet().iterator();
    while (it.hasNext())
    {
      String profile = (String) it.next();
      // Only keys with the "profile." prefix are offered; other entries in the loaded map are
      // skipped.
      if (profile != null && profile.startsWith("profile."))
      {
        sourceComboBox.addItem(profile);
        destinationComboBox.addItem(profile);
        count++;
      }
    }
    if (count > 1)
    {
      // Selecting the second entry fires the combo's action event, so checkCompareButton runs and
      // enables compare when the two names differ. With a single profile both boxes show it and
      // the button stays disabled.
      destinationComboBox.setSelectedIndex(1);
    }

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

  // ============================================================
  // Helper Methods
  // ============================================================
  void checkCompareButton(ActionEvent event)
  {
    // Only selection changes are handled; other combo commands leave the button as it is.
    if (event.getActionCommand().equalsIgnoreCase("comboBoxChanged"))
    {
      String dest = (String) destinationComboBox.getSelectedItem();
      String source = (String) sourceComboBox.getSelectedItem();
      // The button is disabled first and re-enabled only for two non-null names that differ
      // ignoring case, and only while no comparison runs.
      compareButton.setEnabled(false);
      if (!compareRunning && dest != null && source != null && !dest.equalsIgnoreCase(source))
      {
        compareButton.setEnabled(true);
      }
    }
  }

  // ============================================================
  // Inner Classes
  // ============================================================
  /**
   * The CompareProfiles starts the compare process of the profiles.
   */
  class CompareProfiles extends Thread
  {
    /**
     * @see java.lang.Thread#run()
     */
    public void run()
    {
      log.info(LOGINFO, "Compare start.");
      try
      {
        compareProfiles();
      }
      finally
      {
        // The flag is cleared even if the comparison throws, so later combo changes can enable the
        // button again.
        compareRunning = false;
      }
      log.info(LOGINFO, "Compare end.");
    }

    private void compareProfiles()
    {
      compareButton.setEnabled(false);

      String dest = (String) destinationComboBox.getSelectedItem();
      String source = (String) sourceComboBox.getSelectedItem();
      Map<String, ProfileResult> sourceMap = profiles.get(source);
      Map<String, ProfileResult> destMap = profiles.get(dest);
      progressBar.setValue(0);
      // When a name has no map or both names match, nothing is compared and the button stays
      // disabled until the next combo change.
      if (dest != null && source != null && sourceMap != null && destMap != null && !dest.equalsIgnoreCase(source))
      {
        // The listener adds one step per checked case, so the maximum is the number of source
        // entries.
        progressBar.setMaximum(sourceMap.size());
        betterPerfomanceEditor.setText("");
        badPerformanceEditor.setText("");
        TestProfileConfig.compareProfiles(new EditorTestCaseProfileListener(), sourceMap, destMap, false);

        compareRunning = false;
        compareButton.setEnabled(true);
      }
    }
  }

  /**
   * The EditorTestCaseProfileListener shows the results in a editor pane.
   */
  class EditorTestCaseProfileListener implements TestCaseProfileListener
  {
    /**
     * @see torvatra.testing.TestCaseProfileListener#notifyCheckTestcase(java.lang.String, torvatra.util.profile.ProfileResult)
     */
    public void notifyCheckTestcase(String key, ProfileResult result)
    {
      // One step for each test case that is checked.
      progressBar.setValue(progressBar.getValue() + 1);
    }

    /**
     * @see torvatra.testing.TestCaseProfileListener#notifyNewTestcase(java.lang.String, torvatra.util.profile.ProfileResult)
     */
    public void notifyNewTestcase(String key, ProfileResult result)
    {
      // do nothing
    }

    /**
     * @see torvatra.testing.TestCaseProfileListener#notifyBetterPerformance(java.lang.String, torvatra.util.profile.ProfileResult, torvatra.util.profile.ProfileResult)
     */
    public void notifyBetterPerformance(String key, ProfileResult repResult, ProfileResult result)
    {
      // A positive difference means the newer result is faster; a reference time of 120 against
      // 100 gives "[-20], testcase: key".
      long timeDiff = repResult.getTotalTime() - result.getTotalTime();
      String text = betterPerfomanceEditor.getText();
      text += "[-" + timeDiff + "], testcase: " + key + "\n";
      betterPerfomanceEditor.setText(text);
    }

    /**
     * @see torvatra.testing.TestCaseProfileListener#notiyBadPerformance(java.lang.String, torvatra.util.profile.ProfileResult, torvatra.util.profile.ProfileResult)
     */
    public void notiyBadPerformance(String key, ProfileResult repResult, ProfileResult result)
    {
      // The opposite difference: a result of 150 against a reference time of 100 gives "[+50],
      // testcase key".
      long timeDiff = result.getTotalTime() - repResult.getTotalTime();
      String text = badPerformanceEditor.getText();
      text += "[+" + timeDiff + "], testcase " + key + "\n";
      badPerformanceEditor.setText(text);
    }
  }

  /**
   * Add help menu.
   *
   * @param menuBar The menubar.
   */
  protected void addHelpMenu(JMenuBar menuBar)
  {
    // The menu and item texts are looked up in the configuration's translations, so init must have
    // created config before the menu bar is built.
    JMenu menuHlp = new JMenu(config.getTranslation("0-01-130"));
    menuHlp.setMnemonic(KeyEvent.VK_H);

    JMenuItem mnuItmHlpAbout = new JMenuItem(config.getTranslation("0-01-131"));
    mnuItmHlpAbout.setMnemonic(KeyEvent.VK_A);
    mnuItmHlpAbout.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JOptionPane.showMessageDialog(null,
          "TestCaseHistory" + "\n\n\n" + "Copyright 2004-2005 by Alex Sample", "About TestCaseHistory",
          JOptionPane.INFORMATION_MESSAGE);
      }
    });
    menuHlp.add(mnuItmHlpAbout);

    menuBar.add(menuHlp);
  }

}
