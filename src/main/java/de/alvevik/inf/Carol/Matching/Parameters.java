/*
 * Shows an editor for eleven matching parameters and commits the values the user enters. Each
 * parameter is a pair of public static fields: a live value and a default ending in _DEF. addAll
 * builds three pages in a CardLayout, holding parameters 0 to 3, 4 to 7 and 8 to 10, above a row
 * of buttons. actionPerformed range-checks text-field input and commits it one field at a time on
 * Enter, or all fields together on finished. After committing, it calls
 * mainPanel.carolP.io.setCarolParameters() and, when the pattern size has changed, asks
 * queryElements to compute a new pattern. addAll must run before any event arrives, because the
 * component arrays stay null until then.
 */
package de.alvevik.inf.Carol.Matching;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Both the panel and the action listener for its own buttons and text fields. Every handled event
 * therefore passes through actionPerformed, which identifies its source by reference.
 */
public class Parameters extends JPanel implements ActionListener {
  /**
   * The only link to the rest of the program. Through carolP it reaches io for sending parameters,
   * canvasP[0].queryElements for recomputing the pattern, status for the FILES_LOADED check, and
   * menu and the layout for leaving the editor.
   */
  MainPanel mainPanel;
  /**
   * The three pages shown in centerPanel: card[0] holds parameters 0 to 3, card[1] holds 4 to 7
   * and card[2] holds 8 to 10.
   */
  JPanel card[] = new JPanel[3];

  /**
   * Each line pairs a live value with its default. They are public static, so one set is shared by
   * every instance and by any code that reads them. Within this class, only actionPerformed writes
   * the live values, and it never assigns the _DEF values.
   */
  public static int STANDARD_PATTERN_SIZE = 12, STANDARD_PATTERN_SIZE_DEF = 12;
  public static double SCALE_FACTOR = 1.2, SCALE_FACTOR_DEF = 1.2;
  public static int SCALE_STEPS = 2, SCALE_STEPS_DEF = 2;
  public static double LENGTH_TOLERANCE = 1.11, LENGTH_TOLERANCE_DEF = 1.11;
  public static double SLOPE_TOLERANCE = 0.2, SLOPE_TOLERANCE_DEF = 0.2;
  public static int NUMBER_OF_LOCAL_MATCHES = 5, NUMBER_OF_LOCAL_MATCHES_DEF = 5;
  public static int NEIGHBOR_PREFERENCE = 2, NEIGHBOR_PREFERENCE_DEF = 2;
  public static int SKEW_DEGREE = 3, SKEW_DEGREE_DEF = 3;
  public static int CANDIDATE_WINDOW_SIZE = 5, CANDIDATE_WINDOW_SIZE_DEF = 5;
  public static double FORCE_NEIGHBOR_FACTOR = 0.4, FORCE_NEIGHBOR_FACTOR_DEF = 0.4;
  public static int CANDIDATE_EDGE_SIMILARITY = 25, CANDIDATE_EDGE_SIMILARITY_DEF = 25;

  JPanel northPanel, centerPanel, southPanel;
  JLabel header, emptyheader, misc1;
  JButton next, finished, defaultAll;

  /**
   * Parallel arrays indexed by parameter number from 0 to 10. The same index names the same
   * parameter in every array, and input[i] feeds the live static checked under that index in
   * actionPerformed.
   */
  JPanel setPanel[] = new JPanel[11];
  JLabel name[] = new JLabel[11];
  JButton defaultB[] = new JButton[11];
  /**
   * label2 and label3 hold extra description lines. They stay null for parameters with shorter
   * text, which the layout loops skip.
   */
  JLabel label1[] = new JLabel[11], label2[] = new JLabel[11], label3[] = new JLabel[11];
  JLabel range[] = new JLabel[11];
  TextField input[] = new TextField[11];
  JLabel empty[] = new JLabel[11];

  /**
   * The last pattern size for which a recompute was decided. A new pattern is requested only when
   * the committed STANDARD_PATTERN_SIZE differs from it.
   */
  int oldPatSize;

  /**
   * Only stores the reference; no components exist until addAll is called.
   */
  public Parameters(MainPanel mainPanel) {
    this.mainPanel = mainPanel;
  }

  /**
   * Creates every label, field and button, wires this panel as their listener and assembles the
   * three pages, the header and the button row. It must run once before the panel is shown.
   */
  public void addAll() {
    name[0] = new JLabel("STANDARD_PATTERN_SIZE: ");
    // Fields start from the current live values, not from the defaults, so reopening after a
    // commit shows what is in effect.
    input[0] = new TextField(Integer.toString(STANDARD_PATTERN_SIZE), 2);
    input[0].addActionListener(this);
    label1[0] = new JLabel("Number of spots that are chosen to represent a window.");
    range[0] = new JLabel("Natural number at least 5 and at most 12; default is " + STANDARD_PATTERN_SIZE_DEF + ".");
    // Starts from the default size. The first commit of 12 therefore requests no recompute, while
    // committing 8 does.
    oldPatSize = STANDARD_PATTERN_SIZE_DEF;

    name[1] = new JLabel("SCALE_FACTOR: ");
    input[1] = new TextField(Double.toString(SCALE_FACTOR), 4);
    input[1].addActionListener(this);
    label1[1] = new JLabel("The scaling factor.");
    range[1] = new JLabel("Real number greater than 1 and smaller than 1.3; default is " + SCALE_FACTOR_DEF + ".");

    name[2] = new JLabel("SCALE_STEPS: ");
    input[2] = new TextField(Integer.toString(SCALE_STEPS), 1);
    input[2].addActionListener(this);
    label1[2] = new JLabel("The programme performs (2n+1)^2 searches for the scaled pattern, each scaling is determined by a pair");
    label2[2] = new JLabel("(SCALE_FACTOR^i, SCALE_FACTOR^j) for 0<= i,j <= n.");
    range[2] = new JLabel("Natural number 0<= n <= 3; default is " + SCALE_STEPS_DEF + ".");

    name[3] = new JLabel("LENGTH_TOLERANCE: ");
    input[3] = new TextField(Double.toString(LENGTH_TOLERANCE), 4);
    input[3].addActionListener(this);
    label1[3] = new JLabel("Relative length deviation allowed between a line segment connecting pattern spots and a potential matching ");
    label2[3] = new JLabel("edge in the search range.");
    range[3] = new JLabel("Real positive number; default is " + LENGTH_TOLERANCE_DEF + ".");

    name[4] = new JLabel("SLOPE_TOLERANCE: ");
    input[4] = new TextField(Double.toString(SLOPE_TOLERANCE), 4);
    input[4].addActionListener(this);
    label1[4] = new JLabel("Absolute slope deviation allowed between a line segment connecting pattern spots and a potential matching edge");
    label2[4] = new JLabel("in the search range.");
    range[4] = new JLabel("Real positive number; default is " + SLOPE_TOLERANCE_DEF + ".");

    name[5] = new JLabel("NUMBER_OF_LOCAL_MATCHES: ");
    input[5] = new TextField(Integer.toString(NUMBER_OF_LOCAL_MATCHES), 2);
    input[5].addActionListener(this);
    label1[5] = new JLabel("Number of the best ranking local matches computed for a given pattern.");
    range[5] = new JLabel("Natural number at least 1 and at most 10; default is " + NUMBER_OF_LOCAL_MATCHES_DEF + ".");

    name[6] = new JLabel("NEIGHBOR_PREFERENCE: ");
    input[6] = new TextField(Integer.toString(NEIGHBOR_PREFERENCE), 2);
    input[6].addActionListener(this);
    label1[6] = new JLabel("Describes the influence of the spot intensity difference on choosing the nearest similar neighbor to a spot.");
    label2[6] = new JLabel("Value 0 means that only distance plays a role, value 4 says that spots with the similar intensity are preferred");
    label3[6] = new JLabel("to those closer but with significantly different intensity.");
    range[6] = new JLabel("Natural number between 0 and 4 (inclusively); default is " + NEIGHBOR_PREFERENCE_DEF + ".");

    name[7] = new JLabel("SKEW_DEGREE: ");
    input[7] = new TextField(Integer.toString(SKEW_DEGREE), 2);
    input[7].addActionListener(this);
    label1[7] = new JLabel("Tells, if the query region should be mapped on parallelograms. Value 1 means that it should not,");
    label2[7] = new JLabel("value 3 takes additionally two parallelograms into account, where the vertical edges are not perpendicular. ");
    label3[7] = new JLabel("Value 5 takes four parallelograms into account.");
    range[7] = new JLabel("1, 3 or 5; default is " + SKEW_DEGREE_DEF + ".");

    name[8] = new JLabel("CANDIDATE_WINDOW_SIZE: ");
    input[8] = new TextField(Integer.toString(CANDIDATE_WINDOW_SIZE), 2);
    input[8].addActionListener(this);
    label1[8] = new JLabel("Extend Matching Parameter:");
    label2[8] = new JLabel("This parameter represents the size (in percent of the entire image) of the window in which new matching");
    label3[8] = new JLabel("candidates will be searched.");
    range[8] = new JLabel("1 .. 10; default is " + CANDIDATE_WINDOW_SIZE_DEF + ".");

    name[9] = new JLabel("FORCE_NEIGHBOR_FACTOR: ");
    input[9] = new TextField(Double.toString(FORCE_NEIGHBOR_FACTOR), 2);
    input[9].addActionListener(this);
    label1[9] = new JLabel("Extend Matching Parameter (if speculative extend is set)");
    label2[9] = new JLabel("If no more matches are found the match could be extended speculatively. That means single candidates");
    label3[9] = new JLabel("with a 'good' neighborhood will be added. This parameter represents a 'good' neighborhood.");
    range[9] = new JLabel("0.1 .. 0.9; default is " + FORCE_NEIGHBOR_FACTOR_DEF + ".");

    name[10] = new JLabel("CANDIDATE_EDGE_SIMILARITY: ");
    input[10] = new TextField(Integer.toString(CANDIDATE_EDGE_SIMILARITY), 2);
    input[10].addActionListener(this);
    label1[10] = new JLabel("Extend Matching Parameter (if speculative extend is set)");
    label2[10] = new JLabel("All best candidates will be check if they agree with the existing matches.");
    label3[10] = new JLabel("This parameter defines the similarity value (15=weak, 25=strong).");
    range[10] = new JLabel("10 .. 35; default is " + CANDIDATE_EDGE_SIMILARITY_DEF + ".");

    // Each card gets its own layout and constraints object. gridwidth REMAINDER ends the row after
    // every component, so each block stacks vertically, and WEST left-aligns it.
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    card[0] = new JPanel();
    card[0].setLayout(layout);
    constraints.fill = GridBagConstraints.NONE;
    // Adds parameters 0 to 3 to card[0]. Each block is a row with name, field and default button,
    // then the range, one to three description lines and a blank spacer.
    for (int i = 0; i < 4; i++) {
      setPanel[i] = new JPanel();
      setPanel[i].add(name[i]);
      setPanel[i].add(input[i]);
      defaultB[i] = new JButton("default");
      defaultB[i].addActionListener(this);
      setPanel[i].add(defaultB[i]);

      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.anchor = GridBagConstraints.WEST;
      // GridBagLayout copies the constraints when they are set, so the same constraints object can
      // be reused for every component.
      layout.setConstraints(setPanel[i], constraints);
      card[0].add(setPanel[i]);
      layout.setConstraints(range[i], constraints);
      card[0].add(range[i]);
      layout.setConstraints(label1[i], constraints);
      card[0].add(label1[i]);
      // Parameters 0 and 1 have no label2 and none of 0 to 3 has label3, so these rows are added
      // only where text was set in addAll.
      if (label2[i] != null) {
        layout.setConstraints(label2[i], constraints);
        card[0].add(label2[i]);
      }
      if (label3[i] != null) {
        layout.setConstraints(label3[i], constraints);
        card[0].add(label3[i]);
      }

      // A one-space label that separates one parameter block from the next.
      empty[i] = new JLabel(" ");
      layout.setConstraints(empty[i], constraints);
      card[0].add(empty[i]);
    }

    // Same block structure as card[0], built on a separate layout for card[1].
    GridBagLayout layout1 = new GridBagLayout();
    GridBagConstraints constraints1 = new GridBagConstraints();
    
    card[1] = new JPanel();
    card[1].setLayout(layout1);
    constraints1.fill = GridBagConstraints.NONE;
    constraints1.anchor = GridBagConstraints.WEST;
    constraints1.gridwidth = GridBagConstraints.REMAINDER;
    // Parameters 4 to 7; for example, 6 and 7 get all three description lines.
    for (int i = 4; i < 8; i++) {
      setPanel[i] = new JPanel();
      setPanel[i].add(name[i]);
      setPanel[i].add(input[i]);
      defaultB[i] = new JButton("default");
      defaultB[i].addActionListener(this);
      setPanel[i].add(defaultB[i]);

      constraints1.gridwidth = GridBagConstraints.REMAINDER;
      constraints1.anchor = GridBagConstraints.WEST;
      layout1.setConstraints(setPanel[i], constraints1);
      card[1].add(setPanel[i]);
      layout1.setConstraints(range[i], constraints1);
      card[1].add(range[i]);
      layout1.setConstraints(label1[i], constraints1);
      card[1].add(label1[i]);
      if (label2[i] != null) {
        layout1.setConstraints(label2[i], constraints1);
        card[1].add(label2[i]);
      }
      if (label3[i] != null) {
        layout1.setConstraints(label3[i], constraints1);
        card[1].add(label3[i]);
      }

      empty[i] = new JLabel(" ");
      layout1.setConstraints(empty[i], constraints1);
      card[1].add(empty[i]);
    }

    // Third page, with a separate layout, for the three parameters 8 to 10.
    GridBagLayout layout2 = new GridBagLayout();
    GridBagConstraints constraints2 = new GridBagConstraints();
    
    card[2] = new JPanel();
    card[2].setLayout(layout2);
    constraints2.fill = GridBagConstraints.NONE;
    constraints2.anchor = GridBagConstraints.WEST;
    constraints2.gridwidth = GridBagConstraints.REMAINDER;
    // The bound 11 matches the array length, so every parameter ends up on exactly one card.
    for (int i = 8; i < 11; i++) {
      setPanel[i] = new JPanel();
      setPanel[i].add(name[i]);
      setPanel[i].add(input[i]);
      defaultB[i] = new JButton("default");
      defaultB[i].addActionListener(this);
      setPanel[i].add(defaultB[i]);

      constraints2.gridwidth = GridBagConstraints.REMAINDER;
      constraints2.anchor = GridBagConstraints.WEST;
      layout2.setConstraints(setPanel[i], constraints2);
      card[2].add(setPanel[i]);
      layout2.setConstraints(range[i], constraints2);
      card[2].add(range[i]);
      layout2.setConstraints(label1[i], constraints2);
      card[2].add(label1[i]);
      if (label2[i] != null) {
        layout2.setConstraints(label2[i], constraints2);
        card[2].add(label2[i]);
      }
      if (label3[i] != null) {
        layout2.setConstraints(label3[i], constraints2);
        card[2].add(label3[i]);
      }

      empty[i] = new JLabel(" ");
      layout2.setConstraints(empty[i], constraints2);
      card[2].add(empty[i]);
    }
    
    // Header area: title, explanatory line and a blank spacer, each on its own row.
    GridBagLayout layout3 = new GridBagLayout();
    GridBagConstraints constraints3 = new GridBagConstraints();
    constraints3.gridwidth = GridBagConstraints.REMAINDER;
    constraints3.anchor = GridBagConstraints.WEST;
    northPanel = new JPanel();
    northPanel.setLayout(layout3);
    header = new JLabel("Algorithm Parameters");
    header.setFont(new Font("Helvetica", Font.PLAIN, 18));
    misc1 = new JLabel("Subsequently we describe those constants used in the programme that can be set by the user.");
    emptyheader = new JLabel(" ");

    layout3.setConstraints(header, constraints3);
    northPanel.add(header);
    layout3.setConstraints(misc1, constraints3);
    northPanel.add(misc1);
    layout3.setConstraints(emptyheader, constraints3);
    northPanel.add(emptyheader);

    centerPanel = new JPanel();
    // Cards are registered under the names 0, 1 and 2. The first one added, card[0], is the page
    // visible at start.
    centerPanel.setLayout(new CardLayout());
    centerPanel.add("0", card[0]);
    centerPanel.add("1", card[1]);
    centerPanel.add("2", card[2]);

    // Button row: reset all fields, flip to the next page, and commit everything and leave.
    southPanel = new JPanel();
    defaultAll = new JButton("all defaults");
    defaultAll.addActionListener(this);
    southPanel.add(defaultAll);
    next = new JButton("more parameters");
    next.addActionListener(this);
    southPanel.add(next);
    finished = new JButton("finished");
    finished.addActionListener(this);
    southPanel.add(finished);

    // Header on top, the switching pages in the middle and the buttons at the bottom.
    setLayout(new BorderLayout());
    add("North", northPanel);
    add("Center", centerPanel);
    add("South", southPanel);
  }

  /**
   * The default buttons change only the text fields, except that a pattern recompute commits and
   * sends the default pattern size first. The static values change when Enter is pressed in a
   * field or when finished is pressed.
   */
  public void actionPerformed(ActionEvent event) {
    // Buttons and text fields are told apart by runtime type, then matched to a specific component
    // by reference comparison.
    if (event.getSource() instanceof JButton) {
      JButton source = (JButton) event.getSource();
      // Pattern size is the only default button that can change a live value and trigger server
      // work; the other ten only rewrite their field.
      if (source == defaultB[0]) {
        // Requests a new pattern when the default differs from the last checked size. The server
        // computes it with the size it was last sent, so the default is committed and sent first.
        if (oldPatSize != STANDARD_PATTERN_SIZE_DEF) {
          STANDARD_PATTERN_SIZE = STANDARD_PATTERN_SIZE_DEF;
          mainPanel.carolP.io.setCarolParameters();
          mainPanel.carolP.canvasP[0].queryElements.computeNewPattern(true);
        }
        // Set whether or not the branch ran, so a later Enter or finished compares against the
        // default.
        oldPatSize = STANDARD_PATTERN_SIZE_DEF;
        input[0].setText(Integer.toString(STANDARD_PATTERN_SIZE_DEF));
        input[0].validate();
      } else if (source == defaultB[1]) {
        // Only the text changes here. SCALE_FACTOR keeps its old value until Enter is pressed in
        // the field or finished is pressed.
        input[1].setText(Double.toString(SCALE_FACTOR_DEF));
        input[1].validate();
      } else if (source == defaultB[2]) {
        input[2].setText(Integer.toString(SCALE_STEPS_DEF));
        input[2].validate();
      } else if (source == defaultB[3]) {
        input[3].setText(Double.toString(LENGTH_TOLERANCE_DEF));
        input[3].validate();
      } else if (source == defaultB[4]) {
        input[4].setText(Double.toString(SLOPE_TOLERANCE_DEF));
        input[4].validate();
      } else if (source == defaultB[5]) {
        input[5].setText(Integer.toString(NUMBER_OF_LOCAL_MATCHES_DEF));
        input[5].validate();
      } else if (source == defaultB[6]) {
        input[6].setText(Integer.toString(NEIGHBOR_PREFERENCE_DEF));
        input[6].validate();
      } else if (source == defaultB[7]) {
        input[7].setText(Integer.toString(SKEW_DEGREE_DEF));
        input[7].validate();
      } else if (source == defaultB[8]) {
        input[8].setText(Integer.toString(CANDIDATE_WINDOW_SIZE_DEF));
        input[8].validate();
      } else if (source == defaultB[9]) {
        input[9].setText(Double.toString(FORCE_NEIGHBOR_FACTOR_DEF));
        input[9].validate();
      } else if (source == defaultB[10]) {
        input[10].setText(Integer.toString(CANDIDATE_EDGE_SIMILARITY_DEF));
        input[10].validate();
      } else if (source == defaultAll) {
        if (oldPatSize != STANDARD_PATTERN_SIZE_DEF) {
          STANDARD_PATTERN_SIZE = STANDARD_PATTERN_SIZE_DEF;
          mainPanel.carolP.io.setCarolParameters();
          mainPanel.carolP.canvasP[0].queryElements.computeNewPattern(true);
        }
        oldPatSize = STANDARD_PATTERN_SIZE_DEF;
        input[0].setText(Integer.toString(STANDARD_PATTERN_SIZE_DEF));
        input[0].validate();
        // Parameters 1 to 10 are reset in their fields only; their statics are still set by
        // finished or Enter.
        input[1].setText(Double.toString(SCALE_FACTOR_DEF));
        input[1].validate();
        input[2].setText(Integer.toString(SCALE_STEPS_DEF));
        input[2].validate();
        input[3].setText(Double.toString(LENGTH_TOLERANCE_DEF));
        input[3].validate();
        input[4].setText(Double.toString(SLOPE_TOLERANCE_DEF));
        input[4].validate();
        input[5].setText(Integer.toString(NUMBER_OF_LOCAL_MATCHES_DEF));
        input[5].validate();
        input[6].setText(Integer.toString(NEIGHBOR_PREFERENCE_DEF));
        input[6].validate();
        input[7].setText(Integer.toString(SKEW_DEGREE_DEF));
        input[7].validate();
        input[8].setText(Integer.toString(CANDIDATE_WINDOW_SIZE_DEF));
        input[8].validate();
        input[9].setText(Double.toString(FORCE_NEIGHBOR_FACTOR_DEF));
        input[9].validate();
        input[10].setText(Integer.toString(CANDIDATE_EDGE_SIMILARITY_DEF));
        input[10].validate();
        // Re-lays out the whole panel after eleven text changes.
        validate();
      } else if (source == next) {
        ((CardLayout) centerPanel.getLayout()).next(centerPanel);
        // CardLayout.next, called just above, wraps from the last page back to the first, so the
        // button cycles through pages 0, 1, 2, 0.
        validate();
      } else if (source == finished) {
        // Each field is parsed and range checked in turn. An out-of-range or non-numeric value
        // leaves its static unchanged and writes the current value back into the field.
        int intValue = intOf(input[0]);
        if (5 <= intValue && intValue <= 12) {
          STANDARD_PATTERN_SIZE = intValue;
        } else {
          input[0].setText(Integer.toString(STANDARD_PATTERN_SIZE));
          input[0].validate();
        }

        // doubleOf returns NaN for unparsable text. Every comparison with NaN is false, so each
        // double check below rejects it.
        double doubleValue = doubleOf(input[1]);
        // Both bounds are exclusive: 1.25 is accepted, while 1.3 and 1.0 are rejected.
        if ((1.0 < doubleValue) && (doubleValue < 1.3)) {
          SCALE_FACTOR = doubleValue;
        } else {
          input[1].setText(Double.toString(SCALE_FACTOR));
          input[1].validate();
        }

        // With n = 3, the description's formula gives (2*3+1)^2 = 49 searches; 4 is rejected.
        intValue = intOf(input[2]);
        if (0 <= intValue && intValue <= 3) {
          SCALE_STEPS = intValue;
        } else {
          input[2].setText(Integer.toString(SCALE_STEPS));
          input[2].validate();
        }

        // Zero and negative values are rejected; any positive value, however large, is accepted.
        doubleValue = doubleOf(input[3]);
        if (0.0 < doubleValue) {
          LENGTH_TOLERANCE = doubleValue;
        } else {
          input[3].setText(Double.toString(LENGTH_TOLERANCE));
          input[3].validate();
        }

        doubleValue = doubleOf(input[4]);
        if (0.0 < doubleValue) {
          SLOPE_TOLERANCE = doubleValue;
        } else {
          input[4].setText(Double.toString(SLOPE_TOLERANCE));
          input[4].validate();
        }

        intValue = intOf(input[5]);
        // Inclusive range: 1 and 10 are accepted, 0 and 11 are not.
        if (1 <= intValue && intValue <= 10) {
          NUMBER_OF_LOCAL_MATCHES = intValue;
        } else {
          input[5].setText(Integer.toString(NUMBER_OF_LOCAL_MATCHES));
          input[5].validate();
        }

        intValue = intOf(input[6]);
        if (0 <= intValue && intValue <= 4) {
          NEIGHBOR_PREFERENCE = intValue;
        } else {
          input[6].setText(Integer.toString(NEIGHBOR_PREFERENCE));
          input[6].validate();
        }

        intValue = intOf(input[7]);
        // Only the listed odd values pass; 2 or 4 restores the current SKEW_DEGREE.
        if (intValue == 1 || intValue == 3 || intValue == 5) {
          SKEW_DEGREE = intValue;
        } else {
          input[7].setText(Integer.toString(SKEW_DEGREE));
          input[7].validate();
        }


        intValue = intOf(input[8]);
        // Inclusive range of 1 to 10 percent.
        if (intValue >= 1 && intValue <= 10) {
          CANDIDATE_WINDOW_SIZE = intValue;
        } else {
          input[8].setText(Integer.toString(CANDIDATE_WINDOW_SIZE));
          input[8].validate();
        }

        doubleValue = doubleOf(input[9]);
        // Inclusive bounds: 0.1 and 0.9 are accepted, 0.05 and 0.95 are not.
        if (doubleValue >= 0.1 && doubleValue <= 0.9) {
          FORCE_NEIGHBOR_FACTOR = doubleValue;
        } else {
          input[9].setText(Double.toString(FORCE_NEIGHBOR_FACTOR));
          input[9].validate();
        }

        intValue = intOf(input[10]);
        // Inclusive range: 10 and 35 are accepted, 9 and 36 are rejected.
        if (intValue >= 10 && intValue <= 35) {
          CANDIDATE_EDGE_SIMILARITY = intValue;
        } else {
          input[10].setText(Integer.toString(CANDIDATE_EDGE_SIMILARITY));
          input[10].validate();
        }

        // Called on every finish, after all eleven checks, even if no value changed. Any recompute
        // below comes after this send.
        mainPanel.carolP.io.setCarolParameters();

        // A recompute needs both a status of at least FILES_LOADED and a changed size. oldPatSize
        // is updated either way, so a size committed while status is below FILES_LOADED does not
        // trigger a recompute on a later finish.
        if (mainPanel.carolP.status >= CarolP.FILES_LOADED &&
                oldPatSize != STANDARD_PATTERN_SIZE) {
          mainPanel.carolP.canvasP[0].queryElements.computeNewPattern(true);
        }
        // Ensures the next Enter in the size field, or the next default press, compares against
        // the size just committed.
        oldPatSize = STANDARD_PATTERN_SIZE;

        // Enables the menu, then shows the card named carolP in mainPanel. The cast on the
        // following line requires mainPanel's layout to be a CardLayout.
        mainPanel.menu.enableMenu();
        ((CardLayout) mainPanel.getLayout()).show(mainPanel, "carolP");
        validate();
      }
    } else if (event.getSource() instanceof TextField) {
      // An AWT TextField fires an action event when Return is pressed. Only the field that fired
      // is committed here, so other fields keep any edits until their own Enter or finished.
      TextField source = (TextField) event.getSource();
      int intValue;
      double doubleValue;

      if (source == input[0]) {
        try {
          // Integer.valueOf does not trim, so text such as "8 " or "8.0" throws. The catch below
          // then restores the current size.
          intValue = (Integer.valueOf(input[0].getText())).intValue();
          if (5 <= intValue && intValue <= 12) {
            STANDARD_PATTERN_SIZE = intValue;
            // Only a real change of the committed size requests a new pattern, after the size is
            // sent to the server. oldPatSize then follows the new size.
            if (oldPatSize != STANDARD_PATTERN_SIZE) {
              mainPanel.carolP.io.setCarolParameters();
              mainPanel.carolP.canvasP[0].queryElements.computeNewPattern(true);
            }
            oldPatSize = STANDARD_PATTERN_SIZE;
          } else {
            input[0].setText(Integer.toString(STANDARD_PATTERN_SIZE));
            input[0].validate();
          }
        } catch (NumberFormatException e) {
          input[0].setText(Integer.toString(STANDARD_PATTERN_SIZE));
          input[0].validate();
        }
      } else if (source == input[1]) {
        try {
          // Unlike the integer fields, Double.valueOf ignores surrounding whitespace, so "1.15 "
          // is accepted as 1.15.
          doubleValue = (Double.valueOf(input[1].getText())).doubleValue();
          if ((1.0 < doubleValue) && (doubleValue < 1.3)) {
            SCALE_FACTOR = doubleValue;
          } else {
            input[1].setText(Double.toString(SCALE_FACTOR));
            input[1].validate();
          }
        } catch (NumberFormatException e) {
          input[1].setText(Double.toString(SCALE_FACTOR));
          input[1].validate();
        }
      } else if (source == input[2]) {
        try {
          intValue = (Integer.valueOf(input[2].getText())).intValue();
          if (0 <= intValue && intValue <= 3) {
            SCALE_STEPS = intValue;
          } else {
            input[2].setText(Integer.toString(SCALE_STEPS));
            input[2].validate();
          }
        } catch (NumberFormatException e) {
          input[2].setText(Integer.toString(SCALE_STEPS));
          input[2].validate();
        }
      } else if (source == input[3]) {
        try {
          doubleValue = (Double.valueOf(input[3].getText())).doubleValue();
          // Same positive-only rule as on finish; "0" or "-1" restores the current tolerance.
          if (0.0 < doubleValue) {
            LENGTH_TOLERANCE = doubleValue;
          } else {
            input[3].setText(Double.toString(LENGTH_TOLERANCE));
            input[3].validate();
          }
        } catch (NumberFormatException e) {
          input[3].setText(Double.toString(LENGTH_TOLERANCE));
          input[3].validate();
        }
      } else if (source == input[4]) {
        try {
          doubleValue = (Double.valueOf(input[4].getText())).doubleValue();
          if (0.0 < doubleValue) {
            SLOPE_TOLERANCE = doubleValue;
          } else {
            input[4].setText(Double.toString(SLOPE_TOLERANCE));
            input[4].validate();
          }
        } catch (NumberFormatException e) {
          input[4].setText(Double.toString(SLOPE_TOLERANCE));
          input[4].validate();
        }
      } else if (source == input[5]) {
        try {
          intValue = (Integer.valueOf(input[5].getText())).intValue();
          // Range matches the finish check: 1 to 10 inclusive.
          if (1 <= intValue && intValue <= 10) {
            NUMBER_OF_LOCAL_MATCHES = intValue;
          } else {
            input[5].setText(Integer.toString(NUMBER_OF_LOCAL_MATCHES));
            input[5].validate();
          }
        } catch (NumberFormatException e) {
          input[5].setText(Integer.toString(NUMBER_OF_LOCAL_MATCHES));
          input[5].validate();
        }
      } else if (source == input[6]) {
        try {
          intValue = (Integer.valueOf(input[6].getText())).intValue();
          if (0 <= intValue && intValue <= 4) {
            NEIGHBOR_PREFERENCE = intValue;
          } else {
            input[6].setText(Integer.toString(NEIGHBOR_PREFERENCE));
            input[6].validate();
          }
        } catch (NumberFormatException e) {
          input[6].setText(Integer.toString(NEIGHBOR_PREFERENCE));
          input[6].validate();
        }
      } else if (source == input[7]) {
        try {
          intValue = (Integer.valueOf(input[7].getText())).intValue();
          // Only 1, 3 or 5 commit; any other integer puts the current value back.
          if (intValue == 1 || intValue == 3 || intValue == 5) {
            SKEW_DEGREE = intValue;
          } else {
            input[7].setText(Integer.toString(SKEW_DEGREE));
            input[7].validate();
          }
        } catch (NumberFormatException e) {
          input[7].setText(Integer.toString(SKEW_DEGREE));
          input[7].validate();
        }
      } else if (source == input[8]) {
        try {
          intValue = (Integer.valueOf(input[8].getText())).intValue();
          // Inclusive range of 1 to 10, the same as on finish.
          if (intValue >= 1 && intValue <= 10) {
            CANDIDATE_WINDOW_SIZE = intValue;
          } else {
            input[8].setText(Integer.toString(CANDIDATE_WINDOW_SIZE));
            input[8].validate();
          }
        } catch (NumberFormatException e) {
          input[8].setText(Integer.toString(CANDIDATE_WINDOW_SIZE));
          input[8].validate();
        }
      } else if (source == input[9]) {
        try {
          doubleValue = (Double.valueOf(input[9].getText())).doubleValue();
          // Inclusive bounds as on finish; for example, 0.4 commits and 1.0 is restored.
          if (doubleValue >= 0.1 && doubleValue <= 0.9) {
            FORCE_NEIGHBOR_FACTOR = doubleValue;
          } else {
            input[9].setText(Double.toString(FORCE_NEIGHBOR_FACTOR));
            input[9].validate();
          }
        } catch (NumberFormatException e) {
          input[9].setText(Double.toString(FORCE_NEIGHBOR_FACTOR));
          input[9].validate();
        }
      } else if (source == input[10]) {
        try {
          intValue = (Integer.valueOf(input[10].getText())).intValue();
          // Inclusive range of 10 to 35, the same as on finish.
          if (intValue >= 10 && intValue <= 35) {
            CANDIDATE_EDGE_SIMILARITY = intValue;
          } else {
            input[10].setText(Integer.toString(CANDIDATE_EDGE_SIMILARITY));
            input[10].validate();
          }
        } catch (NumberFormatException e) {
          input[10].setText(Integer.toString(CANDIDATE_EDGE_SIMILARITY));
          input[10].validate();
        }
      }
    }
  }

  /**
   * The field's integer, or Integer.MIN_VALUE when it holds none, which every range check in
   * finished rejects.
   */
  int intOf(TextField field) {
    try {
      // Text such as "-2147483648" also yields Integer.MIN_VALUE, and every caller's range rejects
      // it like unparsable text.
      return (Integer.valueOf(field.getText())).intValue();
    } catch (NumberFormatException e) {
      return Integer.MIN_VALUE;
    }
  }

  /**
   * The field's number, or NaN when it holds none.
   */
  double doubleOf(TextField field) {
    try {
      // Double.valueOf also accepts the text "NaN", which produces the same rejected value as a
      // parse failure.
      return (Double.valueOf(field.getText())).doubleValue();
    } catch (NumberFormatException e) {
      return Double.NaN;
    }
  }
}
