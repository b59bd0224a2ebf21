/*
 * Builds a form for the four spot-detection parameters, passes itself to the server interface
 * before the form is built, and sends edited values back. readTextField parses and range-checks
 * the text fields into the public ints, and updateTextField writes the ints back, so the form
 * shows the values that are kept. Ok sends the values and returns the main frame to its image
 * card; Defaults asks the server interface again and refreshes the form.
 */
package de.alvevik.inf.Carol.Detection;

import de.alvevik.inf.Carol.IO.ServerIO;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This is a panel to change Parameter of the detection.
 * Setting this parameters determines the results.
 */

public class ParameterPanel extends JPanel implements ActionListener{

    /**
     * reference to the DetectionFrame
     */
    DetectionFrame detectFrame;

    /**
     * reference to the server
     */
    ServerIO io;

    /**
     * textfields to read/change the parameter
     */
    JTextField tfsm,tfbg,tfnd,tfcd;

    /**
     * buttons
     */
    JButton okButton,defaultButton;

    /**
     * parameter
     */
    public int SMOOTHRAD, BACKGROUND, NEIGHBOURDIFF, CENTERDIFF;

    /**
     * Constructor
     *
     * @param detectFrame reference to DetectionFrame
     * @param io Serverreference
     */
    public ParameterPanel(DetectionFrame detectFrame,ServerIO io) {
	// set Parameter
	this.detectFrame=detectFrame;
	this.io=io;
	// Runs before the text fields are created, because each field is initialised from the four
	// public ints right after.
	io.getDetectionParameters(this);
	// add components
	setLayout(new BorderLayout());
	setFont(new Font("Courier", Font.PLAIN,12));
	// Six rows: the title, one block per parameter, and the button row.
	JPanel outerPanel=new JPanel(new GridLayout(6,1));
	// text
	JPanel pp1 =new JPanel();
	pp1.setFont(new Font("Courier", Font.BOLD,18));
	pp1.add("Center",new JLabel("Parameters of the spotdetection"));
        outerPanel.add(pp1);
	// smoothing
	JPanel pstdDev =new JPanel(new BorderLayout());
	JLabel lstdDev=new JLabel();
	lstdDev.setFont(new Font("Courier", Font.ITALIC,14));
	lstdDev.setText("Smoothing Parameter [0-10]"+" :");
	pstdDev.add("North",lstdDev);
	JPanel plstdDev=new JPanel(new FlowLayout(FlowLayout.LEFT));
	plstdDev.add(new JLabel("With this parameter, you can set "+
				"the radius of the smoothing matrix."));
	tfsm=new JTextField("",3);
	tfsm.setText(Integer.toString(SMOOTHRAD,10));
        plstdDev.add(tfsm);
	pstdDev.add("South",plstdDev);
	outerPanel.add(pstdDev);
	// Background
	JPanel pback1 =new JPanel(new BorderLayout());
	JLabel lback1=new JLabel();
	lback1.setFont(new Font("Courier", Font.ITALIC,14));
	lback1.setText("Background Parameter [0-100]"+" :");
	pback1.add("North",lback1);
	JPanel plback1=new JPanel(new FlowLayout(FlowLayout.LEFT));
	plback1.add(new JLabel("With this parameter, you can set "+
			       "the background in percent."));
	tfbg=new JTextField("",3);
	tfbg.setText(Integer.toString(BACKGROUND,10));
        plback1.add(tfbg);
	pback1.add("South",plback1);
	outerPanel.add(pback1);
	// neighbour
	JPanel pcompareMap =new JPanel(new BorderLayout());
	JLabel lcompareMap=new JLabel();
	lcompareMap.setFont(new Font("Courier", Font.ITALIC,14));
	lcompareMap.setText("Neighboor Parameter [0-100]:");
	pcompareMap.add("North",lcompareMap);
        JPanel plcompareMap=new JPanel(new FlowLayout(FlowLayout.LEFT));
        plcompareMap.add(new JLabel("The difference of a spot and his neigboors."));
	tfnd=new JTextField("",3);
	tfnd.setText(Integer.toString(NEIGHBOURDIFF,10));
	plcompareMap.add(tfnd);
	pcompareMap.add("South",plcompareMap);
	outerPanel.add(pcompareMap);
	// center
	JPanel pwS =new JPanel(new BorderLayout());
	JLabel lwS=new JLabel();
	lwS.setFont(new Font("Courier", Font.ITALIC,14));
	lwS.setText("Center Parameter [0-100]"+" :");
	pwS.add("North",lwS);
	JPanel plwS=new JPanel(new FlowLayout(FlowLayout.LEFT));
	plwS.add(new JLabel("The intensity of a center spotregion."));
	tfcd=new JTextField("",3);
	tfcd.setText(Integer.toString(CENTERDIFF,10));
        plwS.add(tfcd);
	pwS.add("South",plwS);
	outerPanel.add(pwS);
	// button
	JPanel pbutton =new JPanel(new FlowLayout());
	okButton = new JButton("Ok");
	defaultButton = new JButton("Defaults");
	okButton.addActionListener(this);
	defaultButton.addActionListener(this);
	pbutton.add(okButton);
	pbutton.add(defaultButton);
	outerPanel.add(pbutton);

	add("North",outerPanel);

    }

    public void updateTextField() {
	tfsm.setText(Integer.toString(SMOOTHRAD,10));
	tfsm.validate();
	tfbg.setText(Integer.toString(BACKGROUND,10));
	tfbg.validate();
	tfnd.setText(Integer.toString(NEIGHBOURDIFF,10));
	tfnd.validate();
	tfcd.setText(Integer.toString(CENTERDIFF,10));
	tfcd.validate();
    }

    /**
     * Values start as the kept ones, so a field that fails to parse leaves itself and all later
     * fields unchanged, while earlier fields keep their parsed value; for "5", "x", "20", "30"
     * only the smoothing radius changes. Out-of-range values are dropped the same way, e.g.
     * background 150, and updateTextField then rewrites every field with the kept values.
     */
    public void readTextField() {
	int smooth=SMOOTHRAD;
	int background=BACKGROUND;
	int neighbour=NEIGHBOURDIFF;
	int center=CENTERDIFF;
	tfsm.validate();
	tfbg.validate();
	tfnd.validate();
	tfcd.validate();
	try {
	    smooth=Integer.valueOf(tfsm.getText()).intValue();
	    background=Integer.valueOf(tfbg.getText()).intValue();
	    neighbour=Integer.valueOf(tfnd.getText()).intValue();
	    center=Integer.valueOf(tfcd.getText()).intValue();
	} catch (NumberFormatException ev) {
	}
	if(0<=smooth && smooth<=10) SMOOTHRAD=smooth;
	if(0<=background && background<=100) BACKGROUND=background;
	if(0<=neighbour && neighbour<=100) NEIGHBOURDIFF=neighbour;
	if(0<=center && center<=100) CENTERDIFF=center;
	updateTextField();
    }

    public void actionPerformed(ActionEvent e) {
	String action = e.getActionCommand();
	if (action.equals("Ok")) {
	    // Parsing first means the server is sent only range-checked values.
	    readTextField();
	    io.sendDetectionParameters(SMOOTHRAD,BACKGROUND,NEIGHBOURDIFF,CENTERDIFF);
	    detectFrame.wait=0;
	    detectFrame.parameter=0;
	    detectFrame.status.newText("Ready.");
	    detectFrame.changeCard("Image");
	    detectFrame.menuUpdate();
	} else if (action.equals("Defaults")) {
	    // This branch calls no send; values reach the server through sendDetectionParameters only
	    // when Ok is pressed.
	    io.getDetectionDefaultParameters(this);
	    updateTextField();
	}
    }
}
