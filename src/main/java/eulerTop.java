/*
 * Shows a symmetric top, a cone or a cylinder, spinning over a table in a textured room with Java
 * 3D, either force free about its centre of mass ("cm") or standing on its tip under gravity
 * ("tip"). The host's first init call builds the canvas, universe, lights, appearances and the AWT
 * control rows; the Start button's initiateTop reads the fields and calls init again to build the
 * top, axes and room and make them live. One java.util.Timer plays the intro move through the door
 * in runStarterTimer, then schedules a second Timer that calls timerCalled once per step of 1/rate
 * simulated seconds to advance theta, phi and psi, set the transform groups and refresh the status
 * labels or the monitor table. Button handlers and timer steps share plain fields: pass counts
 * steps under stepLock, and flags such as resetTheta and topRowLabelsUpdated carry requests from
 * the handlers to the next step.
 */
import org.jogamp.java3d.utils.applet.MainFrame;
import org.jogamp.java3d.utils.behaviors.mouse.MouseRotate;
import org.jogamp.java3d.utils.behaviors.mouse.MouseTranslate;
import org.jogamp.java3d.utils.behaviors.mouse.MouseZoom;
import org.jogamp.java3d.utils.behaviors.vp.OrbitBehavior;
import org.jogamp.java3d.utils.geometry.Box;
import org.jogamp.java3d.utils.geometry.Cone;
import org.jogamp.java3d.utils.geometry.Cylinder;
import org.jogamp.java3d.utils.geometry.Text2D;
import org.jogamp.java3d.utils.image.TextureLoader;
import org.jogamp.java3d.utils.universe.SimpleUniverse;
import org.jogamp.java3d.utils.universe.ViewingPlatform;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Background;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

/**
 * The applet keeps both the widgets and the simulation state in fields; handlers run on the AWT
 * event thread while runStarterTimer and timerCalled run on the java.util.Timer threads, so the
 * same fields are read and written from both sides.
 */
public class eulerTop extends Applet  {

	private static final long serialVersionUID = 1L;
	/**
	 * initiateTop creates timeTimer and starterTimer with a delay of 1000/rate milliseconds;
	 * dispOrientationPanel creates orientationPanelTimer as a 10 s one-shot. All three report to
	 * timerListener, which tells them apart by event source.
	 */
	private javax.swing.Timer timeTimer, orientationPanelTimer, starterTimer;
	/**
	 * 0 until the first accepted Start press, then 1; init, createMenu and several handlers branch
	 * on it to tell setup apart from a running top.
	 */
	private int start = 0;
	/**
	 * phiEnabled 0 freezes cumulativePhi for Pause Phi; displayDialog 1 or 2 drops toContinue to 0
	 * so initiateTop and reInitiateTop skip applying the input and then set it back to 1;
	 * displayMore is 1 while the extra rows show; perturbing is 1 from a Perturb press until the
	 * next applied change.
	 */
	private int phiEnabled = 1, toContinue = 1, displayMore = 0, perturbing = 0;
	private int smoothnessObject3D = 20, showAxes = 1;
	/**
	 * pass counts physics steps, passStarter counts intro ticks, passLocation keeps pass at the
	 * moment Pause Phi was pressed and passLocPerturb keeps pass at the Perturb press, so pass -
	 * passLocPerturb measures perturbation time.
	 */
	int pass = 0, passStarter = 0, passLocation=0, passLocPerturb;
	private int numChoicesOrientationPanel = 7;
	/**
	 * Set in the second init call from ratioHeightToRadius; calcCmRatio, calcTheta, the status
	 * text and the tip contact test read them afterwards.
	 */
	float radiusObject3D, heightObject3D;
	/**
	 * rate is the number of physics steps per simulated second; initiateTop derives it from the dt
	 * box and copies it to rate2, which the intro uses as its tick rate and slow motion
	 * multiplies. targetFPS caps redraws and is clamped to rate; numValuesMonitor is the monitor's
	 * row count.
	 */
	int rate = 100, rate2 = 1000, targetFPS = 1000, numValuesMonitor = 100;
	/**
	 * alpha is kept in radians; in cm mode it is the angle the dialogs describe between omega and
	 * omega3, in tip mode the starting theta. twoOverCubeRootOfTwo is about 1.5874 and is read
	 * only by calcCmRatio for the cone.
	 */
	double alpha = Math.PI/100.0, deltaTMonitor=0.01, twoOverCubeRootOfTwo = 2.0/(Math.pow(2.0,(1.0/3.0)));
	/**
	 * Start-up value only: with rate 100 it is -100*pi/(25*0.72*0.11) = -100*pi/1.98, about
	 * -158.67; initiateTop replaces it before any step runs. From then on omega3 is stored with
	 * its sign flipped, as -2*pi times the entered Hz.
	 */
	double omega3 = -rate*Math.PI/((rate/4.0)*0.72*(0.11));
	/**
	 * Angles in radians summed over all steps by timerCalled; the apply handlers and resetVars set
	 * them back to 0.
	 */
	double cumulativePhi = 0.0, cumulativePsi = 0.0;
	double cumulativeTheta = 0.0;
	/**
	 * Derived as omega3/cos(alpha) here and in initiateTop when omega3 is the given quantity, so
	 * it carries the sign of omega3.
	 */
	double omega = omega3/Math.cos(alpha);
	/**
	 * The phiDot and psiDot fields are set by resetVars; timerCalled declares locals of the same
	 * names, and its gyroscopic term reaches these fields through this.
	 */
	double thetaDot = 0.0, phiDot = 0.0, psiDot = 0.0;
	/**
	 * i1, i3, g, h and m are the gravity-mode moments, gravity, lever arm and mass copied from the
	 * load fields by resetVars; pPhi and pPsi are the momenta it computes, which timerCalled then
	 * holds fixed while theta changes.
	 */
	double i1 = 0.0, i3 = 0.0, g = 9.8, h = 0.0, pPhi = 0.0, pPsi = 0.0;
	/**
	 * correctionTheta is an angle in degrees under which timerCalled may fold the spin into phi;
	 * slowMotion is 1.0 or the reciprocal of the chosen factor, so "0.5" gives 2.0 and "0.1" gives
	 * 10.0.
	 */
	double m = 0.0, correctionTheta = 1.0, ratioHeightToRadius=0.0, slowMotion = 0.0;
	/**
	 * The Perturb sizes, read as fractions of omega3.
	 */
	double ratioLambda = 0.0, ratioMu = 0.0;
	Container pane;
	BorderLayout borderLayout;
	/**
	 * Raw values read from the text fields by loadExtraVars; they reach the physics fields only
	 * when resetVars runs on a tip step with resetTheta set. thetaDotZero is already in rad/s.
	 */
	double thetaDotZero, phiDotZero, loadG, loadM, loadI1, loadI3, loadH;
    TextField textThetaDotZero, 
    textPhiDotZero, textLoadG, textLoadH, textLoadM, textLoadI1, textLoadI3, textDeltaTMonitor, numValuesMonitorText;
    TextField textCorrectionTheta;
    private Button buttonStart;
    private Button buttonPausePhi;
    private Button buttonMore;
    private Button buttonMonitor;
    private Button buttonPerturb;
    private Button buttonOrientationPanel; 
    private Button buttonOrientation[]= new Button[numChoicesOrientationPanel];
    private JCheckBox isCm, doneMonitorBox;
    private JComboBox omegaBox, smoothnessBox, axesBox, object3DBox, appBox
    , fpsBox, dtBox, presetsBox, slowMotionBox;
    /**
     * alphaSet and omegaSet make a perturbation write the new alpha and omega to the text fields
     * once; topRowLabelsUpdated forces a label refresh on the next step; resetTheta asks the next
     * step to restart theta; isMonitoring is true while rows are collected and isGraphShowing
     * while the spreadsheet window is open.
     */
    private boolean alphaSet = false, omegaSet = false, dispAxes = true, 
    		topRowLabelsUpdated = false, resetTheta = false, useHighres = false, appearancesSet = false
    		, isMonitoring = false, isGraphShowing = false, utilTimerMainIsScheduled = false;
    Color3f bgColorf;
    Color3f white = new Color3f(1.0f,1.0f,1.0f);
    Color3f black = new Color3f(0.0f,0.0f,0.0f);
    Color bgColor;
    Color labelColor = new Color(0.85f,0.8f,0.8f);
    /**
     * mode "app" makes texture URLs plain base + file name; any other mode prefixes the applet
     * code base. The constructors set base.
     */
    String mode = "plugin", base = "";
    TextField textAlpha = new TextField(), textOmega = new TextField();
    TextField textObject3D = new TextField(), textLambda = new TextField(), textMu = new TextField();
    String omega3LabelString = "omega3 (Hz):";
    String omegaLabelString = "omega (Hz):";
    /**
     * object3DInt 0 is the cone and 1 the cylinder, following the item order of object3DBox.
     */
    String omegaStatusString, object3DString = "cone";
    int object3DInt = 0, runs;
    Label labelTheta,
    	labelOmega, labelPhiPsiDot,
    	smoothnessLabel, alphaLabel;
    Panel topRow, row, row2, row3, extraRow, headingPanel, bottomPanel, topPanel, topRow1, 
    orientationPanel, monitorPanel;
    /**
     * Either "tip" or "cm"; it is compared with == and != against literals, which matches because
     * each assignment here also uses a literal of the same text.
     */
    String object3DOrigin = "tip";
    // Held for each physics step with its pass++, so that a switch of origin or the Resume Phi
    // rewind of pass never lands in the middle of one.
    final Object stepLock = new Object();
    /**
     * tex holds the last loaded texture; app is the top's appearance and the others belong to the
     * table, walls, floor and the two door faces, all made writable in init so textures can be
     * swapped after the scene is live.
     */
    TextureLoader tex;
    Appearance app, appTable, appWalls, appFloor, appDoor1, appDoor2;
/*
 * Variables for Clock Listener, Speed/timer control
 */
    long delay = 0, period=0, passUtil=0;
    /**
     * utilTimer drives the intro and keeps ticking afterwards; utilTimerMain drives the physics
     * once runStarterTimer schedules it. destroy cancels both.
     */
    Timer utilTimer = new Timer();
    Timer utilTimerMain = new Timer();
    
    /**
     * Called on utilTimer's thread every period ms; after the intro ends runStarterTimer returns
     * at once, so later ticks only count.
     */
    TimerTask utilListener = new TimerTask(){
    	public void run(){
    		runStarterTimer();
    		passUtil++;
    		if (passUtil % 10000 == 0) {
    			System.out.println("calling Util timer!!! time="+passUtil/1000+" s.");
    		}
       	}
    };
    
    /**
     * Runs on utilTimerMain's thread at the period fixed when it was scheduled; a later change of
     * rate, as slow motion makes, changes how far each step moves but not how often it runs. With
     * rate 100, pass 500 prints seconds elapsed 5.
     */
    TimerTask utilListenerMain = new TimerTask(){
    	public void run(){
    		synchronized (stepLock) {
    			pass++;
    			if (pass % rate == 0) {
    				System.out.println("Calling java.util.Timer! seconds elapsed "+pass/rate);
    			}
    			timerCalled();
    		}
    	}
    };
    
    ActionListener messageListener=
	    new ActionListener(){
	      public void actionPerformed(ActionEvent evt){
		    displayDialog(3);
		  }
		};
	/**
	 * The three Swing timers share this listener and are told apart by source.
	 * orientationPanelTimer is the one-shot that closes the location panel.
	 */
	ActionListener timerListener=
		new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				if (evt.getSource()==timeTimer) {
					pass=pass+1;
					if (pass % 100 ==0) {
						  System.out.println("Calling Timer! seconds elapsed "+pass/100);
					}
					timerCalled();
				}
				else if (evt.getSource()==orientationPanelTimer) {
					destroyOrientationPanel();
				}
				else if (evt.getSource() == starterTimer) {	
					runStarterTimer();
				}
			}
		};
	/**
	 * Switches topPanel to two rows to show the location buttons under topRow1 and disables Move
	 * to so the panel cannot be added twice. A new one-shot of 10000 ms then calls
	 * destroyOrientationPanel through timerListener unless setOrientation stops it first.
	 */
	void dispOrientationPanel(){
		topPanel.setLayout(new GridLayout(2,1,0,1));
		topPanel.add(orientationPanel);
		buttonOrientationPanel.setEnabled(false);
		validate();
		orientationPanelTimer=new javax.swing.Timer(10000,timerListener);
		orientationPanelTimer.setRepeats(false);
		orientationPanelTimer.start();
	}
	/**
	 * Reverses dispOrientationPanel: Move to is enabled again, the panel removed and topPanel
	 * returned to one row; validate makes the AWT layout take the change.
	 */
	void destroyOrientationPanel(){
		buttonOrientationPanel.setEnabled(true);
		topPanel.remove(orientationPanel);
		topPanel.setLayout(new GridLayout(1,1,0,1));
		validate();
	}
	/**
	 * Fills the panel with a title and seven buttons. The buttons are created out of order, but
	 * the add loop runs by index, so they appear as Main, Room Corner #1 to #4, Table Corner #4
	 * and Start Scene, and the index k handed to setOrientation is the button's place in that
	 * order.
	 */
	void createOrientationPanel(){
		orientationPanel.setLayout(new GridLayout(2,(1+numChoicesOrientationPanel),0,1));
		Label orientationTitle = new Label("Choose a location");
		orientationTitle.setBackground(new Color(1.0f,0.0f,0.0f));
		orientationPanel.add(orientationTitle);
		buttonOrientation[0] = new Button("Main");
		for (int k=1;k<5;k++) {
			buttonOrientation[k] = new Button("Room Corner #"+k);
		}
		buttonOrientation[6] = new Button("Start Scene");
		buttonOrientation[5] = new Button("Table Corner #4");
		for (int k=0;k<numChoicesOrientationPanel;k++) {
			buttonOrientation[k].addActionListener(moreListeners);
			orientationPanel.add(buttonOrientation[k]);
		}
	}
	/**
	 * Places the room for the picked location by setting objSceneLocation; choice 0 (Main) and 6
	 * (Start Scene) leave it at identity. Every choice also clears the three mouse transform
	 * groups and closes the location panel.
	 */
	void setOrientation(int choice) {
		Transform3D finalOrientationT = new Transform3D();
		Transform3D firstOrientation = new Transform3D();
		Transform3D secondOrientation = new Transform3D();
		Matrix3d firstOrientationEuler = new Matrix3d();
		Matrix3d secondOrientationEuler = new Matrix3d();
		switch(choice) {
			case 1:
			case 2:
			case 3:
			case 4:
				if (choice == 1 || choice == 2) {
					// Choices 1 and 2 turn by pi/4 about Z and then by pi/3 or 2*pi/3 about Y;
					// choices 3 and 4 use the opposite signs, with choice 4 taking pi/3 and choice
					// 3 taking 2*pi/3.
					firstOrientation.setRotation(new AxisAngle4d(new Vector3d(0.0,0.0,1.0),
							(Math.PI/4.0)));
					secondOrientation.setRotation(new AxisAngle4d(new Vector3d(0.0,1.0,0.0)
							,(choice == 1 ? Math.PI/3.0: 2.0*Math.PI/3.0)));
				}
				else if (choice == 3 || choice == 4) {
					firstOrientation.setRotation(new AxisAngle4d(new Vector3d(0.0,0.0,1.0),
							-1.0*(Math.PI/4.0)));
					secondOrientation.setRotation(new AxisAngle4d(new Vector3d(0.0,1.0,0.0)
							,(-1.0*(choice == 4 ? Math.PI/3.0 : 2.0*Math.PI/3.0))));
				}
				// Matrix3d.mul leaves secondOrientationEuler = second * first, so a point of the
				// room is turned about Z first and about Y after; the translation of -6 along z
				// then moves the room away from the viewer.
				firstOrientation.get(firstOrientationEuler);
				secondOrientation.get(secondOrientationEuler);
				secondOrientationEuler.mul(firstOrientationEuler);
				finalOrientationT.setRotation(secondOrientationEuler);
				finalOrientationT.setTranslation(new Vector3d(0.0,0.0,-6.0));
				break;
			case 5:
				firstOrientation.setRotation(new AxisAngle4d(new Vector3d(0.0,0.0,1.0),
						(0.02*Math.PI)));
				secondOrientation.setRotation(new AxisAngle4d(new Vector3d(0.0,1.0,0.0)
						,(-1.0*0.3125*Math.PI)));
				firstOrientation.get(firstOrientationEuler);
				secondOrientation.get(secondOrientationEuler);
				secondOrientationEuler.mul(firstOrientationEuler);
				finalOrientationT.setRotation(secondOrientationEuler);
				finalOrientationT.setTranslation(new Vector3d(0.0,-0.35,-5.0));
				break;
			// Start Scene replays the intro: with passStarter back at 0 the utilTimer ticks run
			// runStarterTimer's camera move again. utilTimerMainIsScheduled is already true, so
			// the physics Timer is not scheduled a second time.
			case 6:
				passStarter = 0;
				delay = 0;
				period = (long)(1000.f/rate2);
				break;
			default:
				break;
		}
		objSceneLocation.setTransform(finalOrientationT);
		// A fresh identity transform, used to reset the three mouse-driven groups below.
		finalOrientationT = new Transform3D();
		destroyOrientationPanel();
		// orientationPanelTimer exists here because this panel is only reachable through
		// dispOrientationPanel, which creates it.
		orientationPanelTimer.stop();
			// Identity on each mouse group drops the rotation, shift and zoom left there by the
			// mouse behaviours.
			objSceneOrientationMouseRotate.setTransform(finalOrientationT);
			objSceneOrientationMouseTranslate.setTransform(finalOrientationT);
			objSceneOrientationMouseZoom.setTransform(finalOrientationT);
	}
	/**
	 * Sender 1 reports an alpha where cos(alpha) is 0 with omega3 given, sender 2 a
	 * height-to-radius ratio outside 0.05 to 15; both set toContinue to 0 so the caller abandons
	 * the update. Sender 3 is the credits message of the ? button.
	 */
	void displayDialog(int sender){
		if (sender==1 || sender==2) {
			toContinue=0;
			}
		if (sender==1) {
		JOptionPane.showMessageDialog(this,
			"omega is undefined if cos(Alpha)=0 and omega3 is finite"+
			"\nAlpha is the angle between omega and omega3 "+
			"\n(omega3 lies along symmmetry axis)",
				"Euler Top",
				JOptionPane.INFORMATION_MESSAGE);
		}
		if (sender==2) {
		JOptionPane.showMessageDialog(this,
				"Please enter [0.05,15.0] for the\n"+
				"Ratio of Height of cone to Radius of cone",	
				"Euler Top",
				JOptionPane.INFORMATION_MESSAGE);
			}
		if (sender==3){
			JOptionPane.showMessageDialog(this,
					"Euler force-free top created by John Doe "+
					"\nGravity equations developed by Prof. Richard Roe"+
					"\nCreated for Classical Dynamics at Northfield Institute",
					"Euler Top",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	/**
	 * Attached by initiateTop to the start-time inputs, so editing any of them enables Apply
	 * Changes, which reInitiateTop requires before reading anything.
	 */
	TextListener textListener=
			new TextListener(){
				public void textValueChanged(TextEvent evt){
					buttonStart.setEnabled(true);
				}
			};
	/**
	 * Handles the combo boxes, the Move to and Monitor buttons, the monitor's close box and the
	 * location buttons; each branch tests the event source.
	 */
	ActionListener moreListeners= 
		    new ActionListener() {
		      public void actionPerformed(ActionEvent evt) {
		        if(evt.getSource()==omegaBox) {
		        	if (start==1) {
		        		buttonStart.setEnabled(true);
		        	}
		        	// The items of omegaBox are the fields omega3LabelString and omegaLabelString,
		        	// and toString of a String returns that same object, so the later == tests
		        	// against these fields match.
		        	Object omegaStatus = omegaBox.getSelectedItem();
			        String omegaStatusStringTemp = omegaStatus.toString();
		        	System.out.println("OMEGA STATUS:"+omegaStatusStringTemp);
			        // Only in cm mode may omega be the given quantity; in tip mode the choice
			        // snaps back to omega3 at index 0.
			        if (object3DOrigin != "cm") {
		        		omegaBox.setSelectedIndex(0);
		        	}
		        }
		        else if(evt.getSource()==fpsBox){
		        	// The cap keeps at least one physics step per frame: with rate 100, picking
		        	// 1000 gives targetFPS 100, and timerCalled then draws every pass.
		        	targetFPS=Integer.parseInt(fpsBox.getSelectedItem().toString());
		        	if (targetFPS > rate) {
		        		targetFPS = rate;
		        	}
		        }
		        else if(evt.getSource()==axesBox) {
		        	// Index 0 is "Axes"; timerCalled reads dispAxes on each drawn step.
		        	dispAxes = axesBox.getSelectedIndex()==0;
		        }
		        else if(evt.getSource()==object3DBox) {
		        	// Choosing either shape checks cm; the cylinder also disables the box, so it
		        	// cannot be switched to tip while the cylinder is chosen.
		        	object3DInt = object3DBox.getSelectedIndex();
		        	switch (object3DInt){
			        	case 0:
			        		object3DString="cone";
			        		isCm.setSelected(true);
			        		object3DOrigin="cm";
			        		isCm.setEnabled(true);
			        		break;
			        	case 1:
			        		object3DString="cylinder";
			        		isCm.setSelected(true);
			        		object3DOrigin="cm";
			        		isCm.setEnabled(false);
			        		break;
			        	default:
			        		object3DString="UNKNOWN CHOICE";
			        		System.out.println(object3DString);
		        	}
		        }
		        else if(evt.getSource()==appBox) {
		        	// Index 4 is "Highres Scene", which retextures the room; indices 5 to 7 leave
		        	// choice as "none", and chooseTexture returns without a change.
		        	String choice = "none";
		        	switch (appBox.getSelectedIndex()) {
		        		case 0:
		        			choice = "Blank_Texture";
		        			break;
		        		case 1:
		        			choice = "campic2.jpg";
		        			break;
		        		case 2:
		        			choice = "mess.jpg";
		        			break;
		        		case 3:
		        			choice = "clear_spirals.jpg";
		        			break;
		        		case 4:
		        			choice = "highres";
		        			break;
		        	}
		        	chooseTexture(choice);
		        }
		        else if(evt.getSource()==buttonOrientationPanel){
		        	dispOrientationPanel();
		        }
		        else if(evt.getSource()==buttonMonitor) {
		        	runMonitor();
		        }
		        else if(evt.getSource()==doneMonitorBox) {
		        	if (isGraphShowing && doneMonitorBox.isSelected()) {
		        		clearMonitor();
		        	}
		        }
		        else if(evt.getSource()==presetsBox){
		        	loadPreset(presetsBox.getSelectedIndex());
		        }
		        else if(evt.getSource()==slowMotionBox){
		        	// Slow motion is ignored before the first start; afterwards a choice also
		        	// enables Apply Changes.
		        	if (start==0) {
		        		return;
		        	}
		        	buttonStart.setEnabled(true);
		        	// The items are literals and toString returns the same String, so the != test
		        	// tells "Slow Motion off" apart from the numeric items. "0.5" gives slowMotion
		        	// 2.0 and "0.1" gives 10.0.
		        	if (slowMotionBox.getSelectedItem().toString() != "Slow Motion off") {
		        		slowMotion = 1.0/Double.parseDouble(slowMotionBox.getSelectedItem().toString());
		        	}
		        	else {
		        		slowMotion = 1.0;
		        	}
		        	// With rate2 100 and "0.1", rate becomes 1000 while the physics Timer keeps
		        	// its 10 ms period, so each step advances 1/1000 s and the motion runs ten
		        	// times slower. resetVars repeats this assignment for tip mode.
		        	rate = rate2*(int) slowMotion;
		        }
		        // Runs after every other branch too; only the location buttons match here, and
		        // their index is the location choice.
		        for (int k=0;k<numChoicesOrientationPanel;k++){
		        	if (evt.getSource()==buttonOrientation[k]){
		        		setOrientation(k);
		        	}
		        }
		     }
		    };
	/*
	 * ActionListener for Buttons and Checkbox in User Interface
	 */
    ActionListener buttonListener= 
    	    new ActionListener() {
    	      // Routes Start, Pause Phi, the cm box, More, Enter in the alpha or omega field, and
    	      // Perturb.
    	      public void actionPerformed(ActionEvent evt) {
    	        if(evt.getSource()==buttonStart){
    	        	// The first press builds the scene through initiateTop; later presses,
    	        	// labelled Apply Changes, only reapply the inputs.
    	        	if (start==0) {
    	        		initiateTop();
    	        	}
    	        	else {
    	        		boolean isLoadingPresets = false;
    	        		reInitiateTop(isLoadingPresets);
    	        	}
    	        }
    	        else if(evt.getSource()==buttonPausePhi){
    	        	// Resuming rewinds pass to where Pause Phi was pressed and shifts
    	        	// passLocPerturb by the same amount, so pass - passLocPerturb is kept: paused
    	        	// at 500, resumed at 800 with passLocPerturb 300 gives pass 500 and
    	        	// passLocPerturb 0, a difference of 500 both times.
    	        	if (phiEnabled==0){
    	        		phiEnabled = 1;
    			        synchronized (stepLock) {
    			        	passLocPerturb -= (pass - passLocation);
    			        	pass = passLocation;
    			        }
    			        buttonPausePhi.setLabel("Pause Phi");
    			        buttonPausePhi.setBackground(new Color(30,255,30));
    	        	}
    	        	else {
    	        		phiEnabled = 0;
    	        		// pass keeps counting while phi is paused; only cumulativePhi stops
    	        		// growing in timerCalled.
    	        		passLocation = pass;
    	        		buttonPausePhi.setLabel("Resume Phi");
    	        		buttonPausePhi.setBackground(new Color(255,30,30));
    		        }
    	        }
    	        else if(evt.getSource()==isCm){
    	        	// cm mode relabels the first field as Alpha and disables the presets, which
    	        	// hold tip-mode values.
    	        	if (isCm.isSelected()){
    	        		alphaLabel.setText("Alpha (deg)");
    	        		omegaBox.setEnabled(true);
    	        		presetsBox.setEnabled(false);
    	        		row.validate();
    	        		object3DOrigin = "cm";
    	        	}
    	        	else{
    	        		// Tip mode reads the gravity inputs first, so the step that sees
    	        		// resetTheta can copy them with resetVars.
    	        		alphaLabel.setText("Theta (t0;d)");
    	        		omegaBox.setSelectedIndex(0);
    	        		omegaBox.setEnabled(true);
    	        		presetsBox.setEnabled(true);
    	        		loadExtraVars();
    	        		// Taken between two physics steps, so that the first tip step always
    	        		// finds the flag and rebuilds the gravity state with resetVars.
    	        		synchronized (stepLock) {
    	        			object3DOrigin = "tip";
    	        			resetTheta = true;
    	        		}
    	        	}
    	        	// A running top shows the new mode at once: labels are redrawn, the other
    	        	// title is shown and phi and psi restart from 0.
    	        	if (start==1){
    		        	setTopRowLabels(1,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0);
    		        	setTitle();
		        		topRowLabelsUpdated = true;
		        		resetTheta=true;
    		        	cumulativePsi = 0.0;
    		        	cumulativePhi = 0.0;
    	        	}
    	        }
    	         else if(evt.getSource()==buttonMore) {
    	        	// Toggles between the two-row and the five-row bottom panel.
    	        	if (displayMore==0) {
    	        		addMoreMenus();
    	        		validate();
    	        	}
    	        	else {
    	        		minimumMenus();
    	        		validate();
    	        	}
    	        	bottomPanel.validate();
    	        }
    	        else if(evt.getSource()==textOmega||
    						evt.getSource()==textAlpha) {
    	        	buttonStart.setEnabled(true);
    	        }
    	        else if (evt.getSource()==buttonPerturb) {
    		        // The ratios are fractions of omega3; passLocPerturb starts the perturbation
    		        // clock, and clearing alphaSet and omegaSet lets the next step write the new
    		        // alpha and omega into the fields once. A non-number in either field throws
    		        // NumberFormatException here, before perturbing is set.
    		        ratioLambda = Double.parseDouble(textLambda.getText());
    		        ratioMu = Double.parseDouble(textMu.getText());
    		        passLocPerturb = pass;
    		        alphaSet = false;
    		        omegaSet = false;
    		        perturbing = 1;
    	        }
    	      }
    	    };
    	    private SimpleUniverse simpleU;
    	    private OrbitBehavior mouseOrbit;
    	    Transform3D originalTransform;
    		Transform3D currentTransform;
    	    Cone cone;
    	    Canvas3D canvas;
    	    Frame monitorFrame;
			/**
			 * The room chain built in init is objRoom inside objSceneShift, objSceneLocation and
			 * the three mouse groups, then objScene and objSceneRoot; objSceneTop, inside
			 * objTable, holds objFixedAxes, objRotate and objRotateAxes, which timerCalled moves.
			 */
			private TransformGroup objRotate, objRotateAxes, objFixedAxes
							, objSceneTop, objTable, objRoom, objScene, objSceneShift, objSceneLocation
							, objSceneOrientationMouseRotate, objSceneOrientationMouseTranslate
							, objSceneOrientationMouseZoom
							, objSceneRoot, boxDoorRotator;
			private TransformGroup objObject3D;
	    	private TransformGroup transformGroup;
			private TransformGroup transformGroupAxes;
			private TransformGroup  titleForceFreeTranslation, titleGravityTranslation;
	    	private BranchGroup objRoot;
	    ViewingPlatform viewPlatform;
/*
 * make menu displays of rows of buttons and populates them
 */
	    public void addMoreMenus(){
			bottomPanel.removeAll();
			bottomPanel.setLayout(new GridLayout(5,1,0,1));
        	bottomPanel.add(topRow);
        	bottomPanel.add(row);
        	bottomPanel.add(row2);
        	bottomPanel.add(row3);
        	bottomPanel.add(extraRow);
        	displayMore = 1;
        	buttonMore.setLabel("Less");
        	bottomPanel.getSize();
        }
	    /**
	     * Back to the status row and the main controls only.
	     */
	    public void minimumMenus(){
			bottomPanel.removeAll();
			bottomPanel.setLayout(new GridLayout(2,1,0,1));
        	bottomPanel.add(topRow);
        	bottomPanel.add(row);
        	displayMore = 0;
        	buttonMore.setLabel("More");
	    }
    	/**
    	 * After compile and addBranchGraph the graph is live, so later changes are limited to
    	 * those whose capabilities init set beforehand.
    	 */
    	public BranchGroup CreateScene(){
		       objRoot.compile();
		       return objRoot;}
    	            
    	/**
    	 * Perturbation is offered only for a cone with sin(alpha) at 0, so initiateTop and
    	 * reInitiateTop switch these controls on and off.
    	 */
    	public void enablePerturbation(){
	        	textMu.setEnabled(true);
	        	textLambda.setEnabled(true);
	        	buttonPerturb.setEnabled(true);
    	}
    	public void disablePerturbation(){
	        	textMu.setEnabled(false);
	        	textLambda.setEnabled(false);
	        	buttonPerturb.setEnabled(false); 
    	}
    	/**
    	 * Loads a texture into the top's appearance app. "none" changes nothing, and "highres"
    	 * instead retextures all five room surfaces with their high resolution files and sets
    	 * useHighres so later builds use them too.
    	 */
    	public void chooseTexture(String choice){
    		if (choice == "none") {
    			return;
    		}
    		else if (choice == "highres") {
    			useHighres = true;
    			setTex("floor","highres");
    			setTex("walls","highres");
    			setTex("table","highres");
    			setTex("door1","highres");
    			setTex("door2","highres");
    			return;
    		}
    		URL url=null;
    		try{
    			// Plugin mode resolves the file against the code base plus base; app mode uses
    			// base alone, which the constructor set to a full URL.
    			if (mode != "app"){
    				url=new URL((getCodeBase().toString()+ base + choice));
    			}
    			else{
    				url=new URL(base + choice);
    			}
    			}
    			catch (MalformedURLException ex){
    				System.out.println(ex.getMessage());
    				System.exit(1);
    			}
    		tex=new TextureLoader(url,this);
    		app.setTexture(tex.getTexture());
    		TextureAttributes texAttr = new TextureAttributes();
    		texAttr.setTextureMode(TextureAttributes.MODULATE);
    		// Ambient, emissive, diffuse and specular colours with shininess 90; lighting is
    		// enabled on this material.
    		Material mm=new Material(white,black,white,white,90.0f);
    		mm.setLightingEnable(true);
    		app.setMaterial(mm);
    	}
   	/**
   	 * Sets texture and material for one room surface: objString picks the appearance ("table",
   	 * "floor", "walls", "door1" or "door2") and quality picks the lowres or highres file. The
   	 * strings are compared with ==, which matches the literals that init and chooseTexture pass.
   	 */
   	public void setTex(String objString,String quality){
	    	Color3f objColor = new Color3f(0.44f,0.5f,0.98f);
			if (objString == "table") {
    			String textureFile = "none";
    			if (quality=="lowres"){
    				textureFile = "zapotec.jpg";
    			}
    			else if (quality=="highres"){
    				textureFile = "table_highres.jpg";
    			}
    	    	// With lighting disabled on this material, the scene's lights do not shade the
    	    	// surface.
    	    	Material mmTab=new Material(new Color3f(0.2f,0.2f,0.2f),black,objColor,white,40.f);
    	    	
    			mmTab.setLightingEnable(false);
    			URL url=null;
    			try{
    				if (mode != "app"){
    					url=new URL((getCodeBase().toString()+ base +textureFile));
    				}
    				else{
    					url=new URL(base + textureFile);
    				}
    				}
    				catch (MalformedURLException ex){
    					System.out.println(ex.getMessage());
    					System.exit(1);
    				}
    			tex=new TextureLoader(url,this);
    			TextureAttributes texAttr = new TextureAttributes();
    			texAttr.setTextureMode(TextureAttributes.MODULATE);
    			appTable.setTextureAttributes(texAttr);
				appTable.setTexture(tex.getTexture());
				appTable.setMaterial(mmTab);
			}
			if (objString == "floor") {
				String textureFile = "none";
    			if (quality=="lowres"){
    				textureFile = "RiverSumida.jpg";
    			}
    			else if (quality=="highres"){
    				textureFile = "floor_square_highres.jpg";
    			}
	    		
	        	Material mmFloor=new Material(new Color3f(0.2f,0.2f,0.2f),black,objColor,white,40.f);
				mmFloor.setLightingEnable(false);
    			URL url=null;
    			try{
    				if (mode != "app"){
    					url=new URL((getCodeBase().toString()+ base+textureFile));
    				}
    				else{
    					url=new URL(base+textureFile);
    				}
    				}
    				catch (MalformedURLException ex){
    					System.out.println(ex.getMessage());
    					System.exit(1);
    				}
    			tex=new TextureLoader(url,this);
    			TextureAttributes texAttr = new TextureAttributes();
    			texAttr.setTextureMode(TextureAttributes.MODULATE);
    			appFloor.setTexture(tex.getTexture());
    			appFloor.setMaterial(mmFloor);
 	    	}
			if (objString == "walls") {
				String textureFile = "none";
    			if (quality == "lowres"){
    				textureFile = "CoffeeBean.jpg";
    			}
    			else if (quality=="highres"){
    				textureFile = "wood_wall_dark_highres.jpg";
    			}
	    		
    	    	Material mmWalls=new Material(new Color3f(0.2f,0.2f,0.2f),black,objColor,white,40.f);
				mmWalls.setLightingEnable(false);
    			URL url=null;
    			try{
    				if (mode != "app"){
    					url=new URL((getCodeBase().toString()+ base +textureFile));
    				}
    				else{
    					url=new URL(base +textureFile);
    				}
    				}
    				catch (MalformedURLException ex){
    					System.out.println(ex.getMessage());
    					System.exit(1);
    				}
    			tex=new TextureLoader(url,this);
    			TextureAttributes texAttr = new TextureAttributes();
    			texAttr.setTextureMode(TextureAttributes.MODULATE);
    			appWalls.setTextureAttributes(texAttr);
				appWalls.setTexture(tex.getTexture());
				appWalls.setMaterial(mmWalls);
 	    	}
    		
			// Both door faces share the lowres file; in highres each face gets its own file, one
			// with the handle on the left and one on the right.
			if (objString == "door1" || objString == "door2") {
				String textureFile = "none";
    			if (objString == "door1") {
    				if (quality=="lowres"){
	    				textureFile = "CoffeeBean.jpg";
	    			}
	    			else if (quality=="highres"){
	    				textureFile = "door_handleonleft.jpg";
	    			}
    			}
    			else {
    				if (quality=="lowres"){
	    				textureFile = "CoffeeBean.jpg";
	    			}
	    			else if (quality=="highres"){
	    				textureFile = "door_handleonright.jpg";
	    			}
    			}
	    		
    	    	Material mmDoor=new Material(new Color3f(0.2f,0.2f,0.2f),black,objColor,white,40.f);
				mmDoor.setLightingEnable(false);
    			URL url=null;
    			try{
    				if (mode != "app"){
    					url=new URL((getCodeBase().toString()+ base +textureFile));
    				}
    				else{
    					url=new URL(base +textureFile);
    				}
    				}
    				catch (MalformedURLException ex){
    					System.out.println(ex.getMessage());
    					System.exit(1);
    				}
    			tex=new TextureLoader(url,this);
    			TextureAttributes texAttr = new TextureAttributes();
    			texAttr.setTextureMode(TextureAttributes.MODULATE);
    			if (objString == "door1"){
	    			appDoor1.setTextureAttributes(texAttr);
					appDoor1.setTexture(tex.getTexture());
					appDoor1.setMaterial(mmDoor);
    			}
    			else {
	    			appDoor2.setTextureAttributes(texAttr);
					appDoor2.setTexture(tex.getTexture());
					appDoor2.setMaterial(mmDoor);
    			}
	    	}
    	}	    	
    /**
     * Runs twice: the host calls it with start 0 to build the canvas, universe, appearances,
     * lights and menus, and initiateTop calls it again with start 1 to build the top, axes, table
     * and room under objRoot and make them live.
     */
    public void init(){//Scene builds by working on Scene Root object, objSceneRoot being transformed and put into objRoot
    	        System.out.println( "Mode:"+(mode)+
                " Delay(ms): To be determined by user");
	if (start==0){
    	        borderLayout=new BorderLayout();
    	    	borderLayout.getHgap();
    	    	borderLayout.getVgap();
    	    	setLayout(borderLayout);
			    canvas=new Canvas3D(SimpleUniverse.getPreferredConfiguration()){
			    	// The mouse behaviours tell a right drag by isMetaDown and a middle drag by
			    	// isAltDown, which Java 9 and later no longer set for the buttons themselves.
			    	protected void processMouseMotionEvent(MouseEvent e){
			    		int mods = e.getModifiersEx();
			    		if ((mods & InputEvent.BUTTON3_DOWN_MASK) != 0) mods |= InputEvent.META_DOWN_MASK;
			    		if ((mods & InputEvent.BUTTON2_DOWN_MASK) != 0) mods |= InputEvent.ALT_DOWN_MASK;
			    		super.processMouseMotionEvent(new MouseEvent(this, e.getID(), e.getWhen(), mods,
			    				e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
			    	}
			    };
			    // Main Layout using BorderLayout
			    add("Center",canvas);
			    // SimpleUniverse supplies the view branch; setNominalViewingTransform backs the
			    // view off along +z so the region around the origin is in sight.
			    simpleU=new SimpleUniverse(canvas);
			    viewPlatform=simpleU.getViewingPlatform();
			    viewPlatform.setNominalViewingTransform();
			    mouseOrbit=
			       new OrbitBehavior(canvas, OrbitBehavior.REVERSE_ALL | OrbitBehavior.STOP_ZOOM);
			    mouseOrbit.setSchedulingBounds(new
			       BoundingSphere(new Point3d(0, 0, 0), 100));
			    // These groups are created once here; the start 1 pass fills them, and those whose
			    // transforms change after the graph is live get ALLOW_TRANSFORM_WRITE below.
			    objRoot=new BranchGroup();
			    objObject3D=new TransformGroup();
			    objRotate=new TransformGroup();
			    objRotateAxes=new TransformGroup();
			    objSceneTop=new TransformGroup();
			    objFixedAxes=new TransformGroup();
			    objRoom=new TransformGroup();
			    objTable=new TransformGroup();
			    objScene=new TransformGroup();
			    objSceneShift = new TransformGroup();
			    objSceneLocation = new TransformGroup();
			    objSceneOrientationMouseRotate = new TransformGroup();
			    objSceneOrientationMouseTranslate = new TransformGroup();
			    objSceneOrientationMouseZoom = new TransformGroup();
			    boxDoorRotator=new TransformGroup();
			    objSceneRoot=new TransformGroup();
			    transformGroup=new TransformGroup();
			    // Without the write capability, setTransform on a live group throws
			    // CapabilityNotSetException; the read capability is set where a behaviour or the
			    // code reads the transform back.
			    objRoot.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objRoot.setCapability(BranchGroup.ALLOW_DETACH);
			    objRotate.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objRotate.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			    objRotateAxes.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objRotateAxes.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			    objObject3D.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objObject3D.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			    transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			    objSceneTop.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objSceneTop.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			    objFixedAxes.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objFixedAxes.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			    objRoom.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objTable.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objScene.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objSceneRoot.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objSceneShift.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objSceneLocation.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objSceneOrientationMouseRotate.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objSceneOrientationMouseRotate.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			    objSceneOrientationMouseTranslate.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objSceneOrientationMouseTranslate.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			    objSceneOrientationMouseZoom.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    objSceneOrientationMouseZoom.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			    boxDoorRotator.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			    boxDoorRotator.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			        
			    	   // A sphere of radius 1000 around the origin keeps the mouse behaviours
			    	   // active wherever the view is.
			    	   BoundingSphere mouseBounds = new BoundingSphere(new Point3d(),
			    			   1000.0);

			    // Each behaviour drives its own group; the groups nest zoom over translate over
			    // rotate over objSceneLocation, so the location applies first, then the drag
			    // rotation, the shift and the zoom.
			    MouseRotate myMouseRotate = new MouseRotate();
			    myMouseRotate.setTransformGroup(objSceneOrientationMouseRotate);
			    myMouseRotate.setSchedulingBounds(mouseBounds);
			    objRoot.addChild(myMouseRotate);

			    MouseTranslate myMouseTranslate =
			        new MouseTranslate(
			           MouseTranslate.INVERT_INPUT);
			        myMouseTranslate.setTransformGroup(objSceneOrientationMouseTranslate);
			        myMouseTranslate.setSchedulingBounds(mouseBounds);
			        objRoot.addChild(myMouseTranslate);

			    	MouseZoom myMouseZoom = new MouseZoom(
			           MouseZoom.INVERT_INPUT);
			        myMouseZoom.setTransformGroup(objSceneOrientationMouseZoom);
			        myMouseZoom.setSchedulingBounds(mouseBounds);
			        objRoot.addChild(myMouseZoom);
			        
        	// Each appearance allows texture, texture attribute and material writes so setTex and
        	// chooseTexture can replace them once the scene is live.
        	app=new Appearance();
    		app.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        	app.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
        	app.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        	appTable=new Appearance();
        	appTable.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        	appTable.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
        	appTable.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        	appWalls=new Appearance();
        	appWalls.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        	appWalls.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
        	appWalls.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        	appFloor=new Appearance();
        	appFloor.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        	appFloor.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
        	appFloor.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        	appDoor1=new Appearance();
        	appDoor1.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        	appDoor1.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
        	appDoor1.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        	appDoor2=new Appearance();
        	appDoor2.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        	appDoor2.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
        	appDoor2.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        	// The room textures are set before the room geometry exists; appearancesSet then makes
        	// the start 1 pass skip its own setTex calls.
        	setTex("table",(useHighres)?"highres":"lowres");
        	setTex("walls",(useHighres)?"highres":"lowres");
        	setTex("floor",(useHighres)?"highres":"lowres");
        	setTex("door1",(useHighres)?"highres":"lowres");
        	setTex("door2",(useHighres)?"highres":"lowres");
        	appearancesSet = true;
		
		BoundingSphere bounds = new BoundingSphere(new Point3d(0.0, 0.0, 0.0),
		    100.0);
		// bgColor is reused as the AWT background of the status row; bgColorf is the same colour
		// for Java 3D.
		bgColor = new Color(.05f, .05f, .15f);
	    bgColorf =  new Color3f(bgColor.getRGBColorComponents(null));
		
	    Background bg = new Background(bgColorf);
		bg.setApplicationBounds(bounds);
	        	objRoot.addChild(bg);
	
	            // Light Sources
	            Color3f alColor = new Color3f(0.19f, 0.19f, 0.19f);
	            Color3f lColor1 = new Color3f(.20f, 0.2f, 0.83f);
	            Color3f lColor2 = new Color3f(0.0f, 0.0f, 0.85f);
	            Color3f lColor3 = new Color3f(0f, 0.2f, 0.895f);
	            Vector3f lDir1 = new Vector3f(.25f,-.8f,-.3f);
	            Vector3f lDir2 = new Vector3f(-.5f,0.f,1.0f);
	            Vector3f lDir3 = new Vector3f(.5f,2.0f,.5f);
	            AmbientLight aLgt = new AmbientLight(alColor);
	            aLgt.setInfluencingBounds(bounds);
	            DirectionalLight lgt1 = new DirectionalLight(lColor1,lDir1);
	            DirectionalLight lgt2 = new DirectionalLight(lColor2,lDir2);
	            DirectionalLight lgt3 = new DirectionalLight(lColor3,lDir3);
	            lgt1.setInfluencingBounds(bounds);
	            lgt2.setInfluencingBounds(bounds);
	            lgt3.setInfluencingBounds(bounds);
	            objRoot.addChild(aLgt);
	            objRoot.addChild(lgt1);
	            objRoot.addChild(lgt2);
	            objRoot.addChild(lgt3);
			}


            // Second pass, reached from initiateTop after start is set: builds the shape, axes,
            // titles, table, floor, walls and door under objRoot and makes the graph live.
            if (start==1) {
            	Appearance axesApp = new Appearance();
            	Color3f axesColor = new Color3f(0f,1f,0.35f);
            	axesApp.setMaterial(new Material(axesColor,black,axesColor
            			,white,80f));
            	Appearance axesAppBody = new Appearance();
            	Color3f axesColorBody = new Color3f(0.5f,0.7f,0.05f);
            	axesAppBody.setMaterial(new Material(axesColorBody,black,axesColorBody
            			,white,80f));
    	    	Color3f objColor = new Color3f(0.44f,0.5f,0.98f);
    	    	Material mm=new Material(new Color3f(0.2f,0.2f,0.2f),black,objColor,white,90.f);
    	    	mm.setLightingEnable(true);
    	    	app.setMaterial(mm);

    	    	// radius = sqrt(0.75/ratio) and height = ratio*radius keep radius*height at 0.75:
    	    	// the default ratio 1.5 gives radius 0.7071 and height 1.0607. Outside 0.05 to 15,
    	    	// which initiateTop turns away, fixed sizes 0.5 and 1.4 are used.
    	    	if (ratioHeightToRadius >= 0.05 && ratioHeightToRadius <= 15.0) {
	    	    	radiusObject3D = (float) Math.pow((0.75/ratioHeightToRadius),0.5);
			        heightObject3D =(float) ratioHeightToRadius*radiusObject3D;
    	    	}
		        else {
	    	    	radiusObject3D = 0.5f;
			        heightObject3D = 1.4f;
		        }
		        // The shape is built once, so its vertex count is locked after start.
		        smoothnessObject3D = Integer.parseInt(smoothnessBox.
	            		getSelectedItem().toString());
		        smoothnessLabel.setEnabled(false);
		        smoothnessBox.setEnabled(false);
		        // Scale 0.5, then for the cone a half turn about Z, then a lift of height/4: the
		        // apex at +h/2 scales to +h/4, flips to -h/4 and lifts to 0, so the tip sits at
		        // the group's origin. For the cylinder the same lift puts the centre of its lower
		        // face there.
		        currentTransform = new Transform3D();
		        currentTransform.setScale(0.5f);
		        switch (object3DInt) {
			        case 0:
			        	// Flags 3 ask the primitive for normals and texture coordinates, which the
			        	// lit, textured appearance needs.
			        	cone = new Cone(radiusObject3D,heightObject3D,3, smoothnessObject3D
			        			,smoothnessObject3D, app);
		        		objObject3D.addChild(cone);
        	    		currentTransform.setTranslation(new Vector3d(0.f,heightObject3D/4.f,0.0f));
       	    			currentTransform.setRotation(new AxisAngle4d(new Vector3d(0.0f,0.f,1.f)
			        			,Math.PI));
			        	break;
			        case 1:
			        	Cylinder topCylinder = new Cylinder(radiusObject3D,heightObject3D,3, smoothnessObject3D
				        			,smoothnessObject3D, app);
			        	objObject3D.addChild(topCylinder);
        	    		currentTransform.setTranslation(new Vector3d(0.f,heightObject3D/4.f,0.0f));
			        	break;
			        default:
			        	System.out.println("Unknown Object Selected!");
		        }
		        transformGroup = new TransformGroup( currentTransform);
		        transformGroup.addChild(objObject3D);
		        currentTransform=new Transform3D();
		        Matrix3d 
		        eulerPhi = new Matrix3d(),
		        eulerTheta = new Matrix3d(),
		        eulerPsi = new Matrix3d();
		        double 
		        psi = -4.0*Math.PI/12.0,
		        phi = 4.0*Math.PI/12.0,
		        theta = 6.0*Math.PI/6.0;
		        eulerPhi.m00 = Math.cos(phi);
		        eulerPhi.m01 = Math.sin(phi);
		        eulerPhi.m02 = 0.0;
		        eulerPhi.m10 = -Math.sin(phi);
		        eulerPhi.m11 = Math.cos(phi);
		        eulerPhi.m12 = 0.0;
		        eulerPhi.m20 = 0.0;
		        eulerPhi.m21 = 0.0;
		        eulerPhi.m22 = 1.0;
		        eulerTheta.m00 = 1;
		        eulerTheta.m01 = 0;
		        eulerTheta.m02 = 0;
		        eulerTheta.m10 = 0;
		        eulerTheta.m11 = Math.cos(theta);
		        eulerTheta.m12 = Math.sin(theta);
		        eulerTheta.m20 = 0;
		        eulerTheta.m21 = -Math.sin(theta);
		        eulerTheta.m22 = Math.cos(theta);
		        eulerPsi.m00 = Math.cos(psi);
		        eulerPsi.m01 = Math.sin(psi);
		        eulerPsi.m02 = 0.0;
		        eulerPsi.m10 = -Math.sin(phi);
		        eulerPsi.m11 = Math.cos(psi);
		        eulerPsi.m12 = 0.0;
		        eulerPsi.m20 = 0.0;
		        eulerPsi.m21 = 0.0;
		        eulerPsi.m22 = 1.0;
       			
				TransformGroup transformGroupText=new TransformGroup();
				TransformGroup 
				transformGroupText2=new TransformGroup(),
					transformXAxisText = new TransformGroup(),
					transformYAxisText = new TransformGroup(),
					transformZAxisText = new TransformGroup(),
					transformXAxisMirrorText = new TransformGroup(),
					transformYAxisMirrorText = new TransformGroup(),
					transformZAxisMirrorText = new TransformGroup(),
					transformXAxis= new TransformGroup(),
					transformYAxis= new TransformGroup(),
					transformZAxis= new TransformGroup(),
					transformGroupAxes= new TransformGroup();
				TransformGroup 
				transformGroupTextBody=new TransformGroup(),
					transformXAxisTextBody = new TransformGroup(),
					transformYAxisTextBody = new TransformGroup(),
					transformZAxisTextBody = new TransformGroup(),
					transformXAxisMirrorTextBody = new TransformGroup(),
					transformYAxisMirrorTextBody = new TransformGroup(),
					transformZAxisMirrorTextBody = new TransformGroup(),
					transformXAxisBody= new TransformGroup(),
					transformYAxisBody= new TransformGroup(),
					transformZAxisBody= new TransformGroup(),
					transformGroupAxesBody= new TransformGroup();
       			// Both titles are built and kept; setTitle shows the one for the current mode by
       			// moving the other aside.
       			titleForceFreeTranslation = new TransformGroup();
       			titleGravityTranslation = new TransformGroup();
       			titleForceFreeTranslation.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
       			titleGravityTranslation.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        		currentTransform.setScale(0.5f);
				Transform3D transform3D=new Transform3D(),
					  textTransform=new Transform3D();
				// The x offset -length/60 roughly centres the text: 33 characters give -0.55 for
				// this title and 22 give about -0.367 for the gravity one.
				Text2D text2D=new Text2D("Force Free Top Using Euler Angles",
			                new Color3f(.79f,1.f,.8f),"Helvetica",36,Font.BOLD);
				int length = text2D.getString().length();
				currentTransform.setTranslation(new Vector3d(-length/60.f,0.77,0.05));
				transformGroupText.addChild(text2D);
				transformGroupText.setTransform(currentTransform);
				titleForceFreeTranslation.addChild(transformGroupText);
				Text2D text2D2=new Text2D("Euler Top with Gravity",
		                new Color3f(.79f,1.f,.8f),"Helvetica",36,Font.BOLD);
				length = text2D2.getString().length();
				currentTransform.setTranslation(new Vector3d(-length/60.f,0.77,0.05));
				transformGroupText2.addChild(text2D2);
				transformGroupText2.setTransform(currentTransform);
				titleGravityTranslation.addChild(transformGroupText2);
				setTitle();

				// Distance by which each label's back-facing copy is offset from the front one.
				double mirrorShift = 0.086;
				// Each axis is a thin cylinder of length 2 along Y, so it spans -1 to 1; the X and
				// Z axes are turned into place below.
				Cylinder 
				xAxis = new Cylinder(0.004f,2f,axesApp),
				yAxis = new Cylinder(0.004f,2f,axesApp),
				zAxis = new Cylinder(0.004f,2f,axesApp);
				// The X axis is labelled X2', Y is X3' and Z is X1'.
				Text2D 
					textX = new Text2D("X2' ",axesColor,"Helvetica",36,Font.BOLD),
					textXMirror = new Text2D("X2' ",axesColor,"Helvetica",36,Font.BOLD);
				transformXAxisText.addChild(textX);
				transformXAxisMirrorText.addChild(textXMirror);
				Text2D 
					textY = new Text2D("X3' ",axesColor,"Helvetica",36,Font.BOLD),
					textYMirror = new Text2D("X3' ",axesColor,"Helvetica",36,Font.BOLD);
				transformYAxisText.addChild(textY);
				transformYAxisMirrorText.addChild(textYMirror);
				Text2D 
					textZ = new Text2D("X1' ",axesColor,"Helvetica",36,Font.BOLD),
					textZMirror = new Text2D("X1' ",axesColor,"Helvetica",36,Font.BOLD);
				transformZAxisText.addChild(textZ);
				transformZAxisMirrorText.addChild(textZMirror);
				transformXAxis.addChild(xAxis);
				transformYAxis.addChild(yAxis);
				transformZAxis.addChild(zAxis);
				transformGroupAxes.addChild(transformXAxis);
				transformGroupAxes.addChild(transformYAxis);
				transformGroupAxes.addChild(transformZAxis);
				transformGroupAxes.addChild(transformXAxisText);
				transformGroupAxes.addChild(transformYAxisText);
				transformGroupAxes.addChild(transformZAxisText);
				transformGroupAxes.addChild(transformXAxisMirrorText);
				transformGroupAxes.addChild(transformYAxisMirrorText);
				transformGroupAxes.addChild(transformZAxisMirrorText);
				textTransform.setScale(0.5f);
				textTransform.setRotation(new AxisAngle4d(new Vector3d(0,0,0),0));
				textTransform.setTranslation(new Vector3d(0.8,0,-0.05));
				transformXAxisText.setTransform(textTransform);
				// The copy is turned by pi about Y so it reads correctly from behind, and shifted
				// by mirrorShift along the axis.
				textTransform.setRotation(new AxisAngle4d(new Vector3d(0,-1,0),Math.PI));
				textTransform.setTranslation(new Vector3d(0.8+mirrorShift,0,-0.05));
				transformXAxisMirrorText.setTransform(textTransform);
				textTransform.setRotation(new AxisAngle4d(new Vector3d(0,0,0),0));
				textTransform.setTranslation(new Vector3d(0.0,0.7,0.05));
				transformYAxisText.setTransform(textTransform);
				textTransform.setTranslation(new Vector3d(0.0+mirrorShift,0.7,0.05));
				textTransform.setRotation(new AxisAngle4d(new Vector3d(0,-1,0),Math.PI));
				transformYAxisMirrorText.setTransform(textTransform);
				textTransform.setRotation(new AxisAngle4d(new Vector3d(0,-1,0),Math.PI/2.0));
				textTransform.setTranslation(new Vector3d(0.05,0.0,0.85));
				transformZAxisText.setTransform(textTransform);
				textTransform.setTranslation(new Vector3d(0.05,0.0,0.85+mirrorShift));
				textTransform.setRotation(new AxisAngle4d(new Vector3d(0,-1,0),-Math.PI/2.0));
				transformZAxisMirrorText.setTransform(textTransform);
				// A quarter turn about Z lays a cylinder along X and a quarter turn about X lays
				// one along Z; the Y axis keeps its default direction.
				transform3D.setTranslation(new Vector3d(0,0,0));
				transform3D.setRotation(new AxisAngle4d(new Vector3d(0,0,1),Math.PI/2.0));
				transformXAxis.setTransform(transform3D);
				transform3D.setRotation(new AxisAngle4d(new Vector3d(1,0,0),Math.PI/2.0));
				transformZAxis.setTransform(transform3D);
				// objFixedAxes holds both titles and the fixed axes, so hiding the axes in
				// timerCalled moves the titles away too.
				objFixedAxes.addChild(titleForceFreeTranslation);
				objFixedAxes.addChild(titleGravityTranslation);
				objFixedAxes.addChild(transformGroupAxes);

				// The body axes use a second colour and unprimed labels; they go into
				// objRotateAxes, which timerCalled turns with the top.
				Cylinder 
				xAxisBody = new Cylinder(0.004f,2f,axesAppBody),
				yAxisBody = new Cylinder(0.004f,2f,axesAppBody),
				zAxisBody = new Cylinder(0.004f,2f,axesAppBody);
				Text2D 
					textXBody = new Text2D("X2 ",axesColorBody,"Helvetica",36,Font.BOLD),
					textXMirrorBody = new Text2D("X2 ",axesColorBody,"Helvetica",36,Font.BOLD);
				transformXAxisTextBody.addChild(textXBody);
				transformXAxisMirrorTextBody.addChild(textXMirrorBody);
				Text2D 
					textYBody = new Text2D("X3 ",axesColorBody,"Helvetica",36,Font.BOLD),
					textYMirrorBody = new Text2D("X3 ",axesColorBody,"Helvetica",36,Font.BOLD);
				transformYAxisTextBody.addChild(textYBody);
				transformYAxisMirrorTextBody.addChild(textYMirrorBody);
				Text2D 
					textZBody = new Text2D("X1 ",axesColorBody,"Helvetica",36,Font.BOLD),
					textZMirrorBody = new Text2D("X1 ",axesColorBody,"Helvetica",36,Font.BOLD);
				transformZAxisTextBody.addChild(textZBody);
				transformZAxisMirrorTextBody.addChild(textZMirrorBody);
				transformXAxisBody.addChild(xAxisBody);
				transformYAxisBody.addChild(yAxisBody);
				transformZAxisBody.addChild(zAxisBody);
				transformGroupAxesBody.addChild(transformXAxisBody);
				transformGroupAxesBody.addChild(transformYAxisBody);
				transformGroupAxesBody.addChild(transformZAxisBody);
				transformGroupAxesBody.addChild(transformXAxisTextBody);
				transformGroupAxesBody.addChild(transformYAxisTextBody);
				transformGroupAxesBody.addChild(transformZAxisTextBody);
				transformGroupAxesBody.addChild(transformXAxisMirrorTextBody);
				transformGroupAxesBody.addChild(transformYAxisMirrorTextBody);
				transformGroupAxesBody.addChild(transformZAxisMirrorTextBody);
				textTransform = new Transform3D();
				textTransform.setScale(0.5f);
				textTransform.setRotation(new AxisAngle4d(new Vector3d(0,0,0),0));
				textTransform.setTranslation(new Vector3d(0.8,0,-0.05));
				transformXAxisTextBody.setTransform(textTransform);
				textTransform.setTranslation(new Vector3d(0.8+mirrorShift,0,-0.05));
				textTransform.setRotation(new AxisAngle4d(new Vector3d(0,-1,0),Math.PI));
				transformXAxisMirrorTextBody.setTransform(textTransform);
				textTransform.setRotation(new AxisAngle4d(new Vector3d(0,0,0),0));
				textTransform.setTranslation(new Vector3d(0.0,0.7,0.05));
				transformYAxisTextBody.setTransform(textTransform);
				textTransform.setTranslation(new Vector3d(mirrorShift,0.7,0.05));
				textTransform.setRotation(new AxisAngle4d(new Vector3d(0,-1,0),Math.PI));
				transformYAxisMirrorTextBody.setTransform(textTransform);
				textTransform.setRotation(new AxisAngle4d(new Vector3d(0,-1,0),Math.PI/2.0));
				textTransform.setTranslation(new Vector3d(0.05,0.0,0.85));
				transformZAxisTextBody.setTransform(textTransform);
				textTransform.setRotation(new AxisAngle4d(new Vector3d(0,-1,0),-Math.PI/2.0));
				textTransform.setTranslation(new Vector3d(0.05,0.0,0.85+mirrorShift));
				transformZAxisMirrorTextBody.setTransform(textTransform);
				transform3D.setTranslation(new Vector3d(0,0,0));
				transform3D.setRotation(new AxisAngle4d(new Vector3d(0,0,1),Math.PI/2.0));
				transformXAxisBody.setTransform(transform3D);
				transform3D.setRotation(new AxisAngle4d(new Vector3d(1,0,0),Math.PI/2.0));
				transformZAxisBody.setTransform(transform3D);

				// objSceneTop gathers the fixed axes, objRotate with the shape and objRotateAxes
				// with the body axes; timerCalled gives objRotate and objRotateAxes the same
				// rotation.
				objSceneTop.addChild(objFixedAxes);
				objRotate.addChild(transformGroup);
				objSceneTop.addChild(objRotate);
				currentTransform = new Transform3D();
				// The local transformGroupAxes is reused here as the holder of the body axes,
				// after the first group was attached to objFixedAxes.
				transformGroupAxes = new TransformGroup(currentTransform);	
				transformGroupAxes.addChild(transformGroupTextBody);
				transformGroupAxes.addChild(transformGroupAxesBody);
				objRotateAxes.addChild(transformGroupAxes);
				objSceneTop.addChild(objRotateAxes);
				objTable.addChild(objSceneTop);
		    	objColor = new Color3f(0.84f,0.5f,0.68f);
    			if (!appearancesSet) {setTex("table",(useHighres)?"highres":"lowres");}
    	    	
				// Box takes half sizes, so the table top measures 8.2 by 0.28 by 6.6.
				float 	heightTable = 0.14f,
						widthTable = 4.1f,
						depthTable = 3.3f,
		    			legsHeight = 3.1f,
		    			legsDiameter = 0.4f;
    	    	Box boxTableTop=new Box 
		    		(widthTable,heightTable,depthTable,3,appTable,2);

    			int smoothnessLegs = 10;
    			TransformGroup 
	    			tableTop = new TransformGroup(),
	    			leg1Transform = new TransformGroup(),
	    			leg2Transform = new TransformGroup(),
	    			leg3Transform = new TransformGroup(),
	    			leg4Transform = new TransformGroup();
    	    	transform3D = new Transform3D();
    			// Lowering the table top by its own half height puts its upper face at y = 0, the
    			// origin level of objSceneTop.
    			transform3D.setTranslation(new Vector3d(0.0,-heightTable,0.0));
    			tableTop.setTransform(transform3D);
		    	tableTop.addChild(boxTableTop);
                    objTable.addChild(tableTop);
        		Cylinder leg1 = new Cylinder(legsDiameter/2.0f,legsHeight,3,smoothnessLegs, smoothnessLegs, appTable);
		    	Cylinder leg2 = new Cylinder(legsDiameter/2.0f,legsHeight,3,smoothnessLegs, smoothnessLegs, appTable);
		    	Cylinder leg3 = new Cylinder(legsDiameter/2.0f,legsHeight,3,smoothnessLegs, smoothnessLegs, appTable);
		    	Cylinder leg4 = new Cylinder(legsDiameter/2.0f,legsHeight,3,smoothnessLegs, smoothnessLegs, appTable);
		    	transform3D = new Transform3D();
		    		leg1Transform.addChild(leg1);
		        	// Legs stand at 80 percent of the half width and half depth. Each 3.1 long leg
		        	// is centred 1.55 + 0.14 below 0, so it runs from -0.14 down to -3.24.
		        	transform3D.setTranslation(new Vector3d(-0.8*widthTable
		        			,-(legsHeight/2.0f+heightTable),-0.8*depthTable));
		        	leg1Transform.setTransform(transform3D);
		    		leg2Transform.addChild(leg2);
		        	transform3D.setTranslation(new Vector3d( 0.8*widthTable
		        			,-(legsHeight/2.0f+heightTable),-0.8*depthTable));
		        	leg2Transform.setTransform(transform3D);
		    		leg3Transform.addChild(leg3);
		        	transform3D.setTranslation(new Vector3d( 0.8*widthTable
		        			,-(legsHeight/2.0f+heightTable),0.8*depthTable));
		        	leg3Transform.setTransform(transform3D);
		    		leg4Transform.addChild(leg4);
		        	transform3D.setTranslation(new Vector3d(-0.8*widthTable
		        			,-(legsHeight/2.0f+heightTable),0.8*depthTable));
		        	leg4Transform.setTransform(transform3D);
		        	objTable.addChild(leg1Transform);
		        	objTable.addChild(leg2Transform);
		        	objTable.addChild(leg3Transform);
		        	objTable.addChild(leg4Transform);

		        	transform3D.setTranslation(new Vector3d(0.0,0,0.0));
		        	objTable.setTransform(transform3D);
		    	objColor = new Color3f(0.84f,0.5f,0.68f);
    			if (!appearancesSet) {setTex("walls",(useHighres)?"highres":"lowres");}
				objColor = new Color3f(0.84f,0.5f,0.68f);
    			if (!appearancesSet) {setTex("floor",(useHighres)?"highres":"lowres");}
    			float 	widthFloor = widthTable*2.5f,
    					heightFloor = 0.2f,
		    			depthFloor = widthTable*2.0f;
    	    	// The floor, 0.2 half thick, is centred at -(3.1 + 0.14 + 0.2) = -3.44, so its
    	    	// upper face at -3.24 meets the leg ends.
    	    	Box boxFloor = new Box 
			    		(widthFloor,heightFloor,depthFloor, 3,appFloor,2);
    			TransformGroup boxFloorTransform = new TransformGroup();
    			transform3D = new Transform3D();
    			transform3D.setTranslation
    					(new Vector3d(0.0,-(legsHeight+heightTable+heightFloor),0.0));
    			boxFloorTransform.setTransform(transform3D);
    			boxFloorTransform.addChild(boxFloor);
		        	objRoom.addChild(boxFloorTransform);

    			// Wall 1 is turned a quarter about Y and set just past the floor's -x edge at x =
    			// -10.33. Its centre height 5.625 - 3.64 = 1.985 puts its base at -3.64, the
    			// underside of the floor.
    			float 	heightWall1 = 5.625f,
		    			widthWall1 = depthFloor,
		    			depthWall1 = 0.07f;
    	    	Box boxWall1 = new Box 
			    		(widthWall1,heightWall1,depthWall1, 3,appWalls,2);
    			TransformGroup boxWall1Transform = new TransformGroup();
    			transform3D.setRotation(new AxisAngle4d(new Vector3d(0.f,1.f,0.f),Math.PI/2.0));
    			transform3D.setTranslation
    					(new Vector3d(-(widthFloor + depthWall1 + 0.01),heightWall1-(heightFloor*2.0f+heightTable+legsHeight)
    							,0.0));
    			boxWall1Transform.setTransform(transform3D);
    			boxWall1Transform.addChild(boxWall1);
		        	objRoom.addChild(boxWall1Transform);

    			// Wall 2 closes the far -z side and is wide enough to cover the floor plus both
    			// wall thicknesses.
    			float 	heightWall2 = 5.625f,
		    			widthWall2 = widthFloor+depthWall1*2.0f,
		    			depthWall2 = 0.07f;
    	    	Box boxWall2 = new Box 
			    		(widthWall2,heightWall2,depthWall2, 3,appWalls,2);
    			TransformGroup boxWall2Transform = new TransformGroup();
    			transform3D.setTranslation
    					(new Vector3d(0,heightWall2-(heightFloor*2.0f+heightTable+legsHeight),-(depthFloor + depthWall2 + 0.01)));
    			transform3D.setRotation(new AxisAngle4d(new Vector3d(),0));
    			boxWall2Transform.setTransform(transform3D);
    			boxWall2Transform.addChild(boxWall2);
		        	objRoom.addChild(boxWall2Transform);

    			// The near wall is split around a door: two side panels, each 40 percent of the
    			// span (propWall01 is 0.4 when scaleDoor is 0.2), and a lintel 20 percent wide.
    			// With a span of 10.39 the panels have half width 4.156 centred at x = 6.234 and
    			// -6.234, leaving an opening from -2.078 to 2.078.
    			final float scaleDoor = 0.2f;
    			final float propWall01 = (1.f-(scaleDoor))/2.f;
    			float 	heightWall01 = heightWall2,
		    			widthWall01 = propWall01*(widthFloor+2.0f*depthWall1),
		    			depthWall01 = 0.07f;
    	    	Box boxWall01 = new Box 
			    		(widthWall01,heightWall01,depthWall01, 3,appWalls,2);
    			TransformGroup boxWall01Transform = new TransformGroup();
    			transform3D.setTranslation
    					(new Vector3d(-(widthFloor-widthWall01+2.0f*depthWall1),heightWall2-(heightFloor*2.0f+heightTable+legsHeight)
    							, depthFloor+depthWall01+0.01));
    			transform3D.setRotation(new AxisAngle4d(new Vector3d(),0));
    			boxWall01Transform.setTransform(transform3D);
    			boxWall01Transform.addChild(boxWall01);
		        	objRoom.addChild(boxWall01Transform);

    			// The lintel's half height is a quarter of the wall's; centred at 2*(5.625 -
    			// 1.40625) + 1.40625 - 3.64 = 6.204, it spans 4.798 to 7.61, level with the wall
    			// tops.
    			float 	heightWall02 = 0.25f*heightWall2,
		    			widthWall02 = scaleDoor*(widthFloor+2.0f*depthWall1),
		    			depthWall02 = 0.07f;
    	    	Box boxWall02 = new Box 
			    		(widthWall02,heightWall02,depthWall02, 3,appWalls,2);
    			TransformGroup boxWall02Transform = new TransformGroup();
    			transform3D.setTranslation
    					(new Vector3d(0.0,2.0f*(heightWall01-heightWall02)+heightWall02
    							-(heightFloor*2.0f+heightTable+legsHeight)
    							, depthFloor+depthWall02+0.01));
    			transform3D.setRotation(new AxisAngle4d(new Vector3d(),0));
    			boxWall02Transform.setTransform(transform3D);
    			boxWall02Transform.addChild(boxWall02);
		        	objRoom.addChild(boxWall02Transform);

    			float 	heightWall03 = heightWall01,
		    			widthWall03 = widthWall01,
		    			depthWall03 = depthWall01;
    	    	Box boxWall03 = new Box 
			    		(widthWall03,heightWall03,depthWall03, 3,appWalls,2);
    			TransformGroup boxWall03Transform = new TransformGroup();
		    			transform3D.setTranslation
    					(new Vector3d(widthFloor-widthWall01+2.0f*depthWall1,heightWall2-(heightFloor*2.0f+heightTable+legsHeight)
    							, depthFloor+depthWall01+0.01));
    			transform3D.setRotation(new AxisAngle4d(new Vector3d(),0));
    			boxWall03Transform.setTransform(transform3D);
    			boxWall03Transform.addChild(boxWall03);
		        	objRoom.addChild(boxWall03Transform);
		        	objColor = new Color3f(0.84f,0.5f,0.68f);
        			if (!appearancesSet) {setTex("door1",(useHighres)?"highres":"lowres");}
        			if (!appearancesSet) {setTex("door2",(useHighres)?"highres":"lowres");}
    			// The door's half height is three times the lintel's, 4.21875, so from the floor
    			// underside at -3.64 it reaches 4.798, the lintel's lower edge.
    			float 	heightDoor01 = heightWall02*0.75f/0.25f,
		    			widthDoor01 = widthWall02,
		    			depthDoor01 = depthWall02/2.0f;
    	    	Box boxDoor01 = new Box 
			    		(widthDoor01,heightDoor01,depthDoor01, 3,appDoor1,2);
    			// The two faces are the same size, placed half a door thickness to either side in
    			// z with their own appearances; both are shifted +widthDoor01 in x so their left
    			// edge sits on the rotator's axis.
    			TransformGroup boxDoor01Transform = new TransformGroup();
    			transform3D.setTranslation
    					(new Vector3d(widthDoor01,0, -depthDoor01));
    			transform3D.setRotation(new AxisAngle4d(new Vector3d(),0));
    			boxDoor01Transform.setTransform(transform3D);
    			boxDoor01Transform.addChild(boxDoor01);
    	    	Box boxDoor02 = new Box 
			    		(widthDoor01,heightDoor01,depthDoor01, 3,appDoor2,2);
    			TransformGroup boxDoor02Transform = new TransformGroup();
    			transform3D.setTranslation
    					(new Vector3d(widthDoor01,0, depthDoor01));
    			transform3D.setRotation(new AxisAngle4d(new Vector3d(0,1,0),0));
    			boxDoor02Transform.setTransform(transform3D);
    			boxDoor02Transform.addChild(boxDoor02);
    			transform3D = new Transform3D();
    			boxDoorRotator.setTransform(transform3D);
    			boxDoorRotator.addChild(boxDoor01Transform);
    			boxDoorRotator.addChild(boxDoor02Transform);
    			// the door pair is rotated by the starter animation through boxDoorRotator
    			TransformGroup boxDoorTranslate = new TransformGroup();
    			transform3D.setTranslation
    					(new Vector3d(-widthDoor01,heightDoor01-(heightFloor*2.0f+heightTable+legsHeight)
    							, depthFloor + depthWall02 + 0.01));
    			transform3D.setRotation(new AxisAngle4d(new Vector3d(),0));
    			boxDoorTranslate.setTransform(transform3D);
    			boxDoorTranslate.addChild(boxDoorRotator);
		        	objRoom.addChild(boxDoorTranslate);
		        	objRoom.addChild(objTable);
        		// The room then sits under objSceneShift, objSceneLocation and the three mouse
        		// groups, so timerCalled's shifts, setOrientation's locations and the mouse drags
        		// stack in that order.
        		objSceneShift.addChild(objRoom);
		        objSceneLocation.addChild(objSceneShift);
		        objSceneOrientationMouseRotate.addChild(objSceneLocation);
		        objSceneOrientationMouseTranslate.addChild(objSceneOrientationMouseRotate);
		        objSceneOrientationMouseZoom.addChild(objSceneOrientationMouseTranslate);
		        objScene.addChild(objSceneOrientationMouseZoom);
		        objSceneRoot.addChild(objScene);
		        // objSceneRoot scales the whole room and top by 0.75.
		        transform3D=new Transform3D();
		        transform3D.setScale(0.75);
		        objSceneRoot.setTransform(transform3D);
             // Compile objRoot and make live
		        objRoot.addChild(objSceneRoot);
		        // addBranchGraph makes objRoot live; from here on changes go only through
		        // capability-enabled groups and appearances.
		        simpleU.addBranchGraph(CreateScene());
			}
            // The menus are built once, on the first pass.
            if(start==0){
			  createMenu();
			}
    }
    /**
     * Shows the title for the current mode at the origin of its group and moves the other 100
     * units along x, out of view, so neither has to be detached.
     */
    private void setTitle(){
    		Transform3D transform3d = new Transform3D();
    		Transform3D transform3d2 = new Transform3D();
    		transform3d2.setTranslation(new Vector3d(100.0,0.0,0.0));
    		if (object3DOrigin == "cm"){
    			titleForceFreeTranslation.setTransform(transform3d);
    			titleGravityTranslation.setTransform(transform3d2);
			}
    		else {
    			titleForceFreeTranslation.setTransform(transform3d2);
    			titleGravityTranslation.setTransform(transform3d);
    			}
    }
    /**
     * Reads the start inputs, validates them, converts omega or omega3 from Hz to signed rad/s,
     * builds the scene through init and arms the timers. A rejected alpha or ratio shows a dialog
     * and returns with start still 0, so the next press tries again.
     */
    private void initiateTop(){
    		alpha=Double.parseDouble(textAlpha.getText())*Math.PI/180.0;
    		omega3=Double.parseDouble(textOmega.getText());
    		ratioHeightToRadius=Double.parseDouble(textObject3D.getText());
    		Object omegaStatus = omegaBox.getSelectedItem();
	        String omegaStatusStringTemp = omegaStatus.toString();
    		targetFPS=Integer.parseInt(fpsBox.getSelectedItem().toString());
    		// dt gives the step rate: 0.01 gives rate 100, and the default fps of 1000 is then cut
    		// to 100.
    		double deltaT = Double.parseDouble(dtBox.getSelectedItem().toString());
    		rate = (int) (1.0/deltaT);
    		if (targetFPS > rate) {
    			targetFPS = rate;
    		}
            thetaDot=1.0;
            // alpha/(pi/2) being whole and odd means cos(alpha) is 0, where omega =
            // omega3/cos(alpha) cannot be formed; this is refused only when omega3 is the entered
            // value.
            if (Math.floor(alpha/(Math.PI/2.0)) == alpha/(Math.PI/2.0)
            		&& Math.abs(Math.round(alpha/(Math.PI/2.0)))%2 ==1
            		&& omegaStatusStringTemp==omega3LabelString) {
            	displayDialog(1);
            }
            else if (ratioHeightToRadius < 0.05 
            		|| ratioHeightToRadius > 15.0) {
                displayDialog(2);
            }
            if (toContinue == 0) {
            	toContinue = 1;
            }
            else {
		        omegaStatusString=omegaStatusStringTemp;
		        // Entered Hz become negative rad/s: 1.57 Hz as omega3 gives omega3 = -9.8646, and
		        // with alpha 2.2 degrees omega = -9.8646/0.99926 = -9.8719. When omega is given,
		        // omega3 = omega*cos(alpha).
		        if (omegaStatusString==omega3LabelString){
		        	omega3=(-1.0)*omega3*2.0*Math.PI;
		        	omega = omega3/Math.cos(alpha);//NOT DEFINED for alpha = (Pi/2, 3/2Pi, 5/2Pi,...)
		        }
		        else{
		        	omega=(-1.0)*omega3*2.0*Math.PI;
		        	omega3 = omega*Math.cos(alpha);
		        }
		        if (isCm.isSelected()) {
		        	object3DOrigin = "cm";
		        }
		        else {
			        object3DOrigin = "tip";
		        }
		        if (object3DOrigin != "cm"){
			        loadExtraVars();
		        }
		        // Setting start before init selects init's second pass, which builds the scene.
		        start=1;
		        init();
		        topRow.setBackground(bgColor);
	        	// Mode 0 draws the first labels and adds the Pause Phi button; resetTheta makes
	        	// the first step restart theta.
	        	setTopRowLabels(0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0);
        		resetTheta=true;
        		topRowLabelsUpdated = true;
		        
		        // Shape, ratio and dt are fixed for the life of the scene, so their controls are
		        // disabled.
		        textObject3D.setEnabled(false);
		        object3DBox.setEnabled(false);
		        dtBox.setEnabled(false);
		        buttonOrientationPanel.setEnabled(true);
		        buttonStart.setLabel("Apply Changes");
		        buttonStart.setEnabled(false);
		        // sin(alpha) within 1e-13 of 0 means omega lies along omega3; only a cone at such
		        // an alpha offers Perturb.
		        if (Math.abs(Math.sin(alpha)) <= Math.pow(10.0,-13f) && object3DInt==0) {
		        	enablePerturbation();
		        }
		        // From now on any edit of these inputs re-enables Apply Changes.
		        textAlpha.addTextListener(textListener);
		        textOmega.addTextListener(textListener);
		        textAlpha.addActionListener(buttonListener);
		        textOmega.addActionListener(buttonListener);
		        fpsBox.addActionListener(moreListeners);
		        slowMotionBox.addActionListener(moreListeners);
		        textThetaDotZero.addTextListener(textListener);
		        textPhiDotZero.addTextListener(textListener);
		        textLoadG.addTextListener(textListener);
		        textLoadM.addTextListener(textListener);
		        textLoadH.addTextListener(textListener);
		        textLoadI1.addTextListener(textListener);
		        textLoadI3.addTextListener(textListener);
		        textCorrectionTheta.addTextListener(textListener);
		        row.validate();
		        // rate2 keeps the base rate so slow motion can scale rate from it.
		        rate2 = rate;
		        // Both Swing timers get a delay of 1000/rate ms, 10 ms at rate 100.
		        timeTimer = new javax.swing.Timer((int) (1000.f/rate), timerListener);//1./rate : seconds between Timer calls
		        starterTimer = new javax.swing.Timer((int) (1000.f/rate2), timerListener);//1./rate2 : seconds between Timer calls
		        delay = 0;
		        period = (long) (1000.f/rate2);
                // The intro runs from utilTimer, starting at once with a period of 1000/rate2 ms;
                // runStarterTimer schedules the physics Timer when the intro ends.
                utilTimer.scheduleAtFixedRate(utilListener, delay, period);
                System.out.println("Main Delay:"+timeTimer.getDelay()+
	        			" Starter Delay:"+starterTimer.getDelay());
		        timeTimer.setCoalesce(false);
		
            }
    }
    /**
     * Fills the gravity inputs with one of three sets, shows a note and applies them at once,
     * starting the top if it has not started. Index 0 changes no field but still applies the
     * current values.
     */
    public void loadPreset(int index){
    	switch(index){
	    	case 0:
	    		break;
	    	case 1:
		        textAlpha.setText("5.0");
		        textOmega.setText("0.847");
		        textThetaDotZero.setText(".000");
		        textPhiDotZero.setText("1");
		        textLoadG.setText("9.8");
		        textLoadM.setText("0.15");
		        textLoadH.setText("0.8");
		        textLoadI1.setText(".05");
		        textLoadI3.setText(".1");
		        JOptionPane.showMessageDialog(this,
						"Not quite enough Energy","Euler Gravity Top",
						JOptionPane.INFORMATION_MESSAGE);
		        break;
	    	case 2:
		        textAlpha.setText("2.0");
		        textOmega.setText("0.4");
		        textThetaDotZero.setText("0.1");
		        textPhiDotZero.setText("1");
		        textLoadG.setText("1.0");
		        textLoadM.setText("0.15");
		        textLoadH.setText("0.8");
		        textLoadI1.setText(".05");
		        textLoadI3.setText(".1");
		        String recommendation = "";
		        // Reads the ratio field directly, so a non-number there throws
		        // NumberFormatException.
		        if (Double.parseDouble(textObject3D.getText()) < 1.5) {
		        	recommendation = "Recommendation: set h/r >= 1.5 to prevent impact w/ table";
		        }
		        JOptionPane.showMessageDialog(this,
						"This is a model of a slow top with low gravity\n"
		        		+recommendation,"Euler Gravity top",
						JOptionPane.INFORMATION_MESSAGE);
		        break;
	    	case 3:
		        textAlpha.setText("30.0");
		        textOmega.setText(".8241646331001337");
		        textThetaDotZero.setText("0");
		        textPhiDotZero.setText("1");
		        textLoadG.setText("9.8");
		        textLoadM.setText("0.15");
		        textLoadH.setText("0.8");
		        textLoadI1.setText(".05");
		        textLoadI3.setText(".1");
		        recommendation = "";
		        JOptionPane.showMessageDialog(this,
						"This is a model of a top with uniform precession\n"
		        		+"omega3 is carried out to 17 decimal places"
		        		+recommendation,"Euler Gravity top",
						JOptionPane.INFORMATION_MESSAGE);
		        break;
	    	default:
	    		System.out.println("Unknown selection!!!!");
	    		return;
    	}
    	// A running top gets the values through reInitiateTop; otherwise initiateTop starts it.
    	if (start==1) {
    		boolean isLoadingPresets = true;
    		reInitiateTop(isLoadingPresets);
    	}
	    else {
	    	initiateTop();
    	}
    }
    /**
     * Reapplies alpha, omega and the gravity inputs to a running top, but only when an edit has
     * enabled the Start button; shape, ratio and dt are not re-read. The gravity inputs reach the
     * physics through resetTheta and resetVars on the next tip step.
     */
    public void reInitiateTop(boolean isLoadingPreset){
            if (buttonStart.isEnabled()) {
        		Object omegaStatus = omegaBox.getSelectedItem();
    	        String omegaStatusStringTemp = omegaStatus.toString();
    	        double alphaTemp = Double.parseDouble(textAlpha.getText())*Math.PI/180.0;
    	        double omega3Temp = Double.parseDouble(textOmega.getText());
    			targetFPS=Integer.parseInt(fpsBox.getSelectedItem().toString());
            	if (targetFPS > rate) {
            		targetFPS = rate;
            	}
                // Same cos(alpha) = 0 test as in initiateTop.
                if (Math.floor(alphaTemp/(Math.PI/2.0)) == alphaTemp/(Math.PI/2.0)
                		&& Math.abs(Math.round(alphaTemp/(Math.PI/2.0)))%2 ==1
                		&& omegaStatusStringTemp==omega3LabelString) {
                	displayDialog(1);
                }
            // loadExtraVars runs even if the dialog then abandons the change; the values wait in
            // the load fields until resetVars next runs.
            if (object3DOrigin != "cm"){
		        loadExtraVars();
		    }
            if (toContinue == 0) {
            	toContinue = 1;
            }
            else {
		        // omega3Temp holds Hz, so the conversion matches initiateTop's.
		        alpha=alphaTemp;
		        omegaStatusString=omegaStatusStringTemp;
		        if (omegaStatusString==omega3LabelString){
		        	omega3=(-1.0)*omega3Temp*2.0*Math.PI;
		        	omega = omega3/Math.cos(alpha);//NOT DEFINED for alpha = (Pi/2, 3/2Pi, 5/2Pi,...)
		        }
		        else{
		        	omega=(-1.0)*omega3Temp*2.0*Math.PI;
		        	omega3 = omega*Math.cos(alpha);
		        }
		        // A new apply ends any perturbation; Perturb stays available only while sin(alpha)
		        // is 0 for a cone.
		        perturbing = 0;
		        if (Math.abs(Math.sin(alpha)) <= Math.pow(10.0,-13f) && object3DInt==0) {
		        	enablePerturbation();
		        }
		        else {
		        	disablePerturbation();
		        }
	        	setTopRowLabels(1,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0);
        		topRowLabelsUpdated = true;
        		resetTheta=true;
		        cumulativePsi = 0.0;
		        cumulativePhi = 0.0;
		        buttonStart.setEnabled(false);
		    }
        }
    }
    /**
     * Plays the intro camera move on utilTimer's ticks. time = passStarter/rate2 seconds; with
     * timeTotal 4, t1 is 0.8 and t2 is 2.0. Phase 1 swings and lowers the room, phase 2 opens the
     * door, phase 3 brings the room from z = -20 up to the viewer; after 4 s the location resets
     * and the physics Timer is scheduled.
     */
    private void runStarterTimer(){
		passStarter++;
		Transform3D transform3D= new Transform3D();
		float
			time = (float) passStarter/rate2,
			t1Temp = 2.f, t2Temp = 5.f, tFinal = 10.f , timeTotal = 4.f;
		float timeScale = timeTotal/10.f;
		float 	t1 = t1Temp*timeScale, 
				t2 = t2Temp*timeScale;
		// Ticks from 4.0 to 4.08 s (passStarter 400 to 408 at rate2 100) reset the location; later
		// ticks return at once, though utilTimer keeps calling.
		if (time >= timeTotal) {
			if (time > (1.02*timeTotal)) {
				return;
			}
			objSceneLocation.setTransform(transform3D);//outside table
	        period = (long)(1000.f/rate);
			// Schedules the physics Timer once: pass <= 0 means no step has run, and the flag
			// stops a repeat when Start Scene replays the intro.
			if (pass <= 0 && !utilTimerMainIsScheduled) {
	            utilTimerMain.scheduleAtFixedRate(utilListenerMain, delay, period);
	            utilTimerMainIsScheduled = true;
			}
		}
		else {
			// Only every (rate2/targetFPS)-th tick is drawn. With rate2 100 and targetFPS 20,
			// every 5th tick is drawn; with targetFPS above rate2, every tick.
			if (rate2/targetFPS != 0 && passStarter % (rate2/targetFPS) != 0) {
				return;
			}
			// Phase 1: the turn about Y falls from 2*pi/3 at time 0 to 0 at 0.8 s while y drops
			// from 0 to -5, at z = -20.
			if (time >= 0 && time <= t1) {
					transform3D.setRotation(new AxisAngle4d(new Vector3d(0.f,1.f,0.f)
				        	,Math.PI*2.0/3.0*(t1-time)/t1));
					transform3D.setTranslation
							(new Vector3d(0,-5.0f*(time)/(t1),-20.0));
					objSceneLocation.setTransform(transform3D);
			}
			else if (time > t1 && time < t2) {
					// Phase 2 measures time from t1; over 1.2 s the door turns from 0 to -1.428
					// rad and y runs from -5 to +2.5.
					time = time - t1;
					// opens the door while moving towards the room
					transform3D.setRotation(new AxisAngle4d(new Vector3d(0.f,1.f,0.f)
				        	,-1.42799662977164*time/(t2-t1)));
					boxDoorRotator.setTransform(transform3D);
					transform3D.setRotation(new AxisAngle4d());
					transform3D.setTranslation
							(new Vector3d(0,-5.0f*(t1-time)/(t1),-20.0));
					objSceneLocation.setTransform(transform3D);
			}
			else if (time >= t2 && time <= timeTotal) {
					// Phase 3 measures time from t2; over 2 s the room moves from (0, 0, -20) to
					// (0, -0.75, 0).
					time = time - t2;
					transform3D.setTranslation
							(new Vector3d(0,-0.75*time/(timeTotal-t2),
									-20.0f*(timeTotal-t2-time)/(timeTotal-t2)));
					objSceneLocation.setTransform(transform3D);
					}
		}
    }
    
    /**
     * Builds all controls once: topPanel in the north with Move to and the monitor inputs,
     * bottomPanel in the south with the status row and the main row, and row2, row3 and extraRow
     * kept aside until More adds them.
     */
    private void createMenu(){
      if(start==0){
        bottomPanel=new Panel();
        topPanel=new Panel();
        topRow1=new Panel();
        row=new Panel();
        topRow=new Panel();
        extraRow=new Panel();
        row2=new Panel();
        row3=new Panel();
        row.setBackground(labelColor);
        row2.setBackground(labelColor);
        row3.setBackground(labelColor);
        topPanel.setLayout(new GridLayout(1,1,0,1));
        topPanel.add(topRow1);
        topPanel.setBackground(labelColor);
        // The monitor window's close box, created here so printMonitor can put it into the frame
        // and moreListeners can react to it.
        doneMonitorBox = new JCheckBox("Close Window");
        doneMonitorBox.setSelected(false);
        doneMonitorBox.addActionListener(moreListeners);
        buttonOrientationPanel = new Button("Move to");
        topRow1.add(buttonOrientationPanel);
        buttonMonitor = new Button("Monitor");
        topRow1.add(buttonMonitor);
        Label dtMonitorLabel = new Label("deltaT(Monitor)");
        dtMonitorLabel.setAlignment(Label.RIGHT);
        topRow1.add(dtMonitorLabel);
        textDeltaTMonitor = new TextField("0.01");
        topRow1.add(textDeltaTMonitor);
        Label numValuesMonitorLabel = new Label("# Values");
        numValuesMonitorLabel.setAlignment(Label.RIGHT);
        topRow1.add(numValuesMonitorLabel);
        numValuesMonitorText = new TextField("100");
        topRow1.add(numValuesMonitorText);
        buttonMonitor.addActionListener(moreListeners);
        buttonOrientationPanel.setEnabled(false);
        buttonOrientationPanel.addActionListener(moreListeners);
        orientationPanel = new Panel();
        createOrientationPanel();
        extraRow.setBackground(labelColor);
        axesBox = new JComboBox();
        axesBox.addItem("Axes");
        axesBox.addItem("No Axes");
        axesBox.addActionListener(moreListeners);
        appBox = new JComboBox();
        appBox.addItem("No Top Texture");
        // Items are "No Top Texture", "Choice 1" to "Choice 3", "Highres Scene" and "Choice 5" to
        // "Choice 7", matching the indices moreListeners maps.
        for (int n=1;n<=7;n++) {
        	if (n!=4){
        		appBox.addItem("Choice "+n);
        	}
        	else {
        		appBox.addItem("Highres Scene");
        	}
        }
        appBox.addActionListener(moreListeners);
        smoothnessLabel = new Label("Vertices");
        smoothnessBox = new JComboBox();
        for (int k=5;k<=50;k+=5) {
            smoothnessBox.addItem(""+k);
        }
        // Index 4 selects 25 vertices.
        smoothnessBox.setSelectedIndex(4);
    	buttonPerturb = new Button("Perturb");
    	Label labelLambda = new Label("Lambda (*omega3):");
    	labelLambda.setAlignment(Label.RIGHT);
    	Label labelMu = new Label("Mu (*omega3):");
    	labelMu.setAlignment(Label.RIGHT);
		textLambda = new TextField(".01");
        textMu = new TextField(".01");
        Label labelTargetFPS = new Label("Maximum FPS:");
    	fpsBox = new JComboBox();
        for (int k=10;k<=100;k+=10) {
            fpsBox.addItem(""+k);
        }
        fpsBox.addItem("1000");
        // Index 10 is "1000", the item after 10 to 100; initiateTop clamps it to rate.
        fpsBox.setSelectedIndex(10);
        Label dtLabel = new Label("dt:");
    	// With no selection set, the first item, 0.001, is chosen, which gives rate 1000.
    	dtBox = new JComboBox();
    	dtBox.addItem("0.001");
    	dtBox.addItem("0.005");
    	dtBox.addItem("0.01");
    	dtBox.addItem("0.02");
    	dtBox.addItem("0.05");
    	dtBox.addItem("0.1");
        extraRow.add(appBox);
        extraRow.add(axesBox);
        extraRow.add(smoothnessLabel);
        extraRow.add(smoothnessBox);
        extraRow.add(labelTargetFPS);
        extraRow.add(fpsBox);
        extraRow.add(dtLabel);
        extraRow.add(dtBox);
        extraRow.add(labelLambda);
        extraRow.add(textLambda);
        extraRow.add(labelMu);
        extraRow.add(textMu);
        extraRow.add(buttonPerturb);
    	textMu.setEnabled(false);
    	textLambda.setEnabled(false);
    	buttonPerturb.setEnabled(false);
        buttonPerturb.addActionListener(buttonListener);
        Font defItalicBold = new Font( null, Font.ITALIC | Font.BOLD, 12 );
        Font defBold = new Font( null, Font.BOLD, 12 );
        bottomPanel.setFont( defItalicBold );
        topRow.setFont( defBold );
        row2.setFont( defBold );
        row3.setFont( defBold );
        bottomPanel.setLayout(new GridLayout(2,1,0,1));
        // The label follows the origin: Alpha for cm, Theta for tip, where the field holds the
        // start angle.
        alphaLabel = new Label(object3DOrigin == "cm"?"Alpha (deg)":"Theta (t0;d)");
        alphaLabel.setAlignment(Label.RIGHT);
        textAlpha=new TextField("2.2000");
        row.add(alphaLabel);
        row.add(textAlpha);
        Label labelThetaDotZero = new Label("Theta Dot (t0; Hz):");
        labelThetaDotZero.setAlignment(Label.RIGHT);
        textThetaDotZero = new TextField("0.1");
        Label labelPhiDotZero = new Label("Phi Dot (t0; *mgh/(w3*I3)):");
        labelPhiDotZero.setAlignment(Label.RIGHT);
        textPhiDotZero = new TextField("1.0");
        Label labelLoadG = new Label("g (m/s):");
        labelLoadG.setAlignment(Label.RIGHT);
        textLoadG = new TextField("9.8");
        Label labelLoadM = new Label("M (kg):");
        labelLoadM.setAlignment(Label.RIGHT);
        textLoadM = new TextField("0.15");
        Label labelLoadI1 = new Label("I1:");
        labelLoadI1.setAlignment(Label.RIGHT);
        textLoadI1 = new TextField(".05");
        Label labelLoadI3 = new Label("I3:");
        labelLoadI3.setAlignment(Label.RIGHT);
        textLoadI3 = new TextField(".1");
        Label labelLoadH = new Label("H:");
        labelLoadH.setAlignment(Label.RIGHT);
        textLoadH = new TextField(".8");
        slowMotionBox = new JComboBox();
        slowMotionBox.addItem("Slow Motion off");
        slowMotionBox.addItem("0.5");
        slowMotionBox.addItem("0.1");
        Label labelPresets = new Label("Presets:");
        labelPresets.setAlignment(Label.RIGHT);
        presetsBox = new JComboBox();
		presetsBox.addItem("None");
        presetsBox.addItem("Not quite enough energy");
        presetsBox.addItem("Slow/low g top");
        presetsBox.addItem("Uniform Precession top");
        // Presets carry gravity inputs, so they are enabled only in tip mode.
        presetsBox.setEnabled(object3DOrigin != "cm");
        presetsBox.addActionListener(moreListeners);
        Label labelCorrectionTheta = new Label("Correction: |TH|<");
        labelCorrectionTheta.setAlignment(Label.RIGHT);
        textCorrectionTheta = new TextField("1.0");
        row2.add(labelThetaDotZero);
        row2.add(textThetaDotZero);
        row2.add(labelPhiDotZero);
        row2.add(textPhiDotZero);
        row2.add(labelLoadG);
        row2.add(textLoadG);
        row2.add(labelLoadM);
        row2.add(textLoadM);
        row2.add(labelLoadH);
        row2.add(textLoadH);
        row3.add(labelLoadI1);
        row3.add(textLoadI1);
        row3.add(labelLoadI3);
        row3.add(textLoadI3);
        row3.add(labelPresets);
        row3.add(presetsBox);
        row3.add(labelCorrectionTheta);
        row3.add(textCorrectionTheta);
        row3.add(slowMotionBox);
        // The items are the two label fields themselves, which the == tests in initiateTop and
        // elsewhere rely on.
        omegaBox = new JComboBox();
        omegaBox.addItem(omega3LabelString);
        omegaBox.addItem(omegaLabelString);
        omegaBox.addActionListener(moreListeners);
        if (object3DOrigin =="tip") {
        	omegaBox.setEnabled(true);
        }
        textOmega=new TextField("1.57");
        row.add(omegaBox);
        row.add(textOmega);
        object3DBox=new JComboBox();
        object3DBox.addItem("Cone h/r:");
        object3DBox.addItem("Cylinder h/r:");
        object3DBox.addActionListener(moreListeners);
        row.add(object3DBox);
        textObject3D=new TextField("1.5000");
        row.add(textObject3D);
        textAlpha.setFont( defBold );
        textOmega.setFont( defBold );
        textObject3D.setFont( defBold );
        buttonStart=new Button("Start Top");
        buttonStart.addActionListener(buttonListener);
        // The box starts checked only if object3DOrigin is "cm"; with the "tip" default it starts
        // clear.
        isCm = new JCheckBox("cm",object3DOrigin == "cm");
        isCm.setEnabled(true);
        isCm.addActionListener(buttonListener);
        isCm.setForeground(new Color(255,0,0));
        buttonMore=new Button("More");
        buttonMore.addActionListener(buttonListener);
        row.add(isCm);
        row.add(buttonStart);
        row.add(buttonMore);
    	Button buttonInfo = new Button("?");
    	buttonInfo.setForeground(new Color(1f,1f,1f));
    	buttonInfo.setBackground(new Color(0f,0f,1f));
    	buttonInfo.addActionListener(messageListener);
        row.add(buttonInfo);
        // The spaces give the labels width in topRow's FlowLayout until real text arrives.
        labelTheta = new Label(".                                  ");
        labelTheta.setSize(250,25);
        topRow.add(labelTheta);
        topRow.setBackground(new Color(0,0,0));
        labelOmega = new Label("");
        topRow.add(labelOmega);
        labelPhiPsiDot = new Label("                                                                         ");
        labelPhiPsiDot.setSize(500,25);
        topRow.add(labelPhiPsiDot);
        bottomPanel.add(topRow);
        bottomPanel.add(row);
        // The applet's BorderLayout puts the canvas in the centre, the controls below and the Move
        // to row above.
        add(bottomPanel,BorderLayout.SOUTH); // Main Layout using BorderLayout
        add(topPanel,BorderLayout.NORTH);
        textAlpha.selectAll();
        buttonMore.requestFocus();
	  }
    }
    /**
     * Starts collecting monitor rows unless rows are already being collected or a window is open.
     * The grid has one row per value plus the header; timerCalled then adds rows through
     * setTopRowLabels mode 2 until printMonitor opens the window.
     */
    private void runMonitor(){
    	if (isMonitoring || isGraphShowing) {
    		return;
    	}
    	deltaTMonitor = Double.parseDouble(textDeltaTMonitor.getText());
    	// With rate 100 an entry of 0.001 becomes 0.01, so timerCalled's modulus
    	// (int)(rate*deltaTMonitor) is at least 1.
    	if (deltaTMonitor < (1.0/rate)) {
    		deltaTMonitor = (1.0/rate);
    	}
    	System.out.println("Running monitor...");
    	monitorPanel = new Panel();
        numValuesMonitor = Integer.parseInt(numValuesMonitorText.getText());
    	monitorPanel.setLayout(new GridLayout
    			(numValuesMonitor+1,1,0,1));
    	Font fminMax = new Font(null, Font.PLAIN, 11);
    	monitorPanel.setFont(fminMax);
    	monitorPanel.setBackground(labelColor);
    	Panel tempPanel = new Panel();
        fminMax = new Font(null, Font.BOLD, 11);
    	tempPanel.setFont(fminMax);
    	tempPanel.setLayout(new GridLayout
    			(1,9,0,0));
    	TextField[] temp = new TextField[9];
    	int k=0;
    	for (k=0;k<9;k++) {
    		temp[k] = new TextField();
    		// Header colours cycle by column: dark red, dark green, blue.
    		temp[k].setForeground(new Color(k%3==0?.6f:0f, k%3==1?.6f:0f
    				, k%3==2?1f:0f));
    	}
    	k=0;
    	temp[k].setText("Time (s)");
    	temp[k].setFont(fminMax);
    	tempPanel.add(temp[k++]);
    	temp[k].setText("Theta (deg)");
    	tempPanel.add(temp[k++]);
    	temp[k].setText("Theta Dot (Hz)");
    	tempPanel.add(temp[k++]);
    	temp[k].setText("omega (Hz)");
    	tempPanel.add(temp[k++]);
    	temp[k].setText("Phi Dot (Hz)");
    	tempPanel.add(temp[k++]);
    	temp[k].setText("Psi Dot (Hz)");
    	tempPanel.add(temp[k++]);
    	temp[k].setText("pPsi");
    	tempPanel.add(temp[k++]);
    	temp[k].setText("pPhi");
    	tempPanel.add(temp[k++]);
    	temp[k].setText("Energy");
    	tempPanel.add(temp[k++]);
        headingPanel = new Panel();
    	monitorPanel.add(tempPanel);
    	runs = 0;
    	isMonitoring = true;
    }
    /**
     * Moves the collected monitorPanel into a new scrolling frame with the close box and empties
     * topPanel while the window is open; clearMonitor restores it.
     */
    private void printMonitor(){
         bottomPanel.validate();
    	 topPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
         topPanel.removeAll();
         monitorFrame = new Frame("Euler Top Spreadsheet");
    	 FlowLayout fl = new FlowLayout(FlowLayout.CENTER);
    	 fl.setHgap(0);
    	 fl.setVgap(0);
         monitorFrame.removeAll();
         monitorFrame.setLayout(fl);
         ScrollPane scrollPane = new ScrollPane (ScrollPane.SCROLLBARS_ALWAYS);
         scrollPane.setSize(785,515);
         scrollPane.removeAll();
         monitorFrame.add(doneMonitorBox);
         monitorFrame.add(scrollPane);
    	 Panel tempPanel1 = new Panel();
    	 tempPanel1.setLayout(new FlowLayout(FlowLayout.CENTER));
         scrollPane.add(tempPanel1);
         monitorFrame.setBackground(labelColor);
    	 Panel tempPanelVars = new Panel();
    	 tempPanelVars.setLayout(new GridLayout
     			(1,9,0,0));
         tempPanel1.add(tempPanelVars);
         doneMonitorBox.setSelected(false);
         isGraphShowing = true;
         tempPanel1.add(monitorPanel);
         topPanel.validate();
         monitorFrame.setSize(800,600);
         monitorFrame.show();
         monitorFrame.validate();
        
    }
    /**
     * Undoes printMonitor: topRow1 returns to topPanel and the frame is disposed, which allows a
     * new monitor run.
     */
    private void clearMonitor(){
    	topPanel.removeAll();
    	topPanel.setLayout(new GridLayout(1,1,0,1));
    	topPanel.add(topRow1);
    	topPanel.validate();
    	isGraphShowing = false;
    	validate();
    	monitorFrame.dispose();
    }
    /**
     * Formats one set of state values. initialized 0 and 1 write the status labels, 0 also adding
     * Pause Phi; 2 appends a row of text fields to monitorPanel instead. Angles arrive in radians
     * and rates in rad/s and are shown in degrees and Hz.
     */
    private void setTopRowLabels(int initialized, double Th, double ThDot
    		, double Phi, double phiDot, double Psi, double psiDot, double pPhiCheck, double pPsiCheck
    		, double energyCheck){
    	// In mode 2 each call counts a row; the call after numValuesMonitor rows opens the window
    	// instead of adding one.
    	boolean runningMonitor = (initialized==2);
    	Panel tempPanel = new Panel();
        
    	// after the requested number of monitor rows, show the spreadsheet
    	if (runningMonitor && ++runs > numValuesMonitor) {
    		isMonitoring = false;
    		printMonitor();
    		return;
    	}

    	double Thtemp = Th*180.0/Math.PI;
    	double ThDotTemp = ThDot/(2.0*Math.PI);
    	// Tiny angles print as 0, and when sin(alpha) is 0 the shown theta is alpha itself.
    	if (Math.abs(Th) < Math.pow(10.0,-13)) {
    		Thtemp=0.0;
    	}
    	if (Math.abs(Math.sin(alpha)) <= Math.pow(10.0,-13f)) {
    		Thtemp=alpha*180.0/Math.PI;
        }
    	String description;
    	// Tip mode always reads Gravity. In cm mode theta above alpha reads Prolate and below
    	// Oblate; when they are equal, sin(theta) not 0 reads Spherical, otherwise h/r above 2 is
    	// Prolate, below 2 Oblate.
    	if (object3DOrigin != "cm"){
    		description = "Gravity";
    	}
    	else if (Th==alpha){
    		if (Math.sin(Th)!=0) {
    			description = "Spherical";
    		}
    		else if ((heightObject3D/radiusObject3D) > 2.0) {
                description = "Prolate";
            }
    		else if ((heightObject3D/radiusObject3D) < 2.0) {
	    		description = "Oblate";
			}
	        else {
	        	description = "Spherical";
	        }
    	}
    	else if (Th > alpha) {
    		description = "Prolate";
    	}
    	else {
    		description = "Oblate";
    	}

         // f prints up to six decimals and fr the same in scientific form; fr is used for nonzero
         // values between -0.001 and 0.001, so 0.0004 prints as 4E-4 and 12.5 as 12.5.
         NumberFormat f= NumberFormat.getInstance();
         if (f instanceof DecimalFormat) {
         	  ((DecimalFormat)f).applyPattern("0.######");
         }
         NumberFormat fr= NumberFormat.getInstance();
         if (fr instanceof DecimalFormat) {
           	  ((DecimalFormat)fr).applyPattern("0.######E0");
         }
        String thTempString, thDotTempString;
    	if (Thtemp > 0.001 || Thtemp == 0 || Thtemp < -0.001) {
    		thTempString =f.format(Thtemp);
    	}
		else {
			thTempString =fr.format(Thtemp);
		}
      	if (ThDotTemp > 0.001 || ThDotTemp == 0 || ThDotTemp < -0.001) {
           	thDotTempString =f.format(ThDotTemp);
        }
   		else {
   			thDotTempString =fr.format(ThDotTemp);
   		}
      	if (runningMonitor) {
        	tempPanel.setLayout(new GridLayout
        			(1,9,0,0));
        	TextField tLabel = new TextField();
    		TextField thLabel = new TextField();
    		TextField thDotLabel = new TextField();
    		
    		// Monitor time is pass/rate seconds: pass 250 at rate 100 gives 2.5.
    		double t = (double) pass/rate;
    		tLabel.setText(t+"");
    		thLabel.setText(thTempString);
    		thDotLabel.setText(thDotTempString);

    		tempPanel.add(tLabel);
    		tempPanel.add(thLabel);
    		tempPanel.add(thDotLabel);
        }
      	else {
        	labelTheta.setText(description+" Top, Theta="+thTempString+" deg. Theta dot="+
        			thDotTempString+" Hz.");
        }
        
    	// Rates in rad/s become Hz; omega3 and omega are negated back, since they are stored as
    	// -2*pi times the entered Hz.
    	double phiDotHz = phiDot/(2.0*Math.PI),
        		psiDotHz = psiDot/(2.0*Math.PI),
        		omega3Temp=-omega3/(2.0*Math.PI),//Hz
        		omegaTemp=-omega/(2.0*Math.PI);
    	// In tip mode omega is rebuilt from its parts, sqrt(omega3^2 + (phiDot sin theta)^2 +
    	// thetaDot^2), and converted to Hz.
    	if (object3DOrigin != "cm"){
    		omegaTemp = Math.pow(
    				Math.pow(omega3,2.0)+
    				Math.pow(phiDot,2.0)*Math.pow(Math.sin(Th),2.0)+
    				Math.pow(ThDot,2.0)
    				,0.5);
	        omegaTemp=omegaTemp/(2.0*Math.PI);
    	}
        if (Math.abs(psiDotHz) < Math.pow(10.0,-13f)) {
        	psiDotHz=0.0;
        }
        // The label shows the quantity that was not entered: omega3 when omega was given, omega
        // otherwise.
        if (omegaStatusString==omegaLabelString) {//for labeling omega or omega3
        	if (Math.abs(omega3Temp) < Math.pow(10.0,-13f)) {
	        	omega3Temp=0.0;
	        }
        }
        else if (Math.abs(omegaTemp) < Math.pow(10.0,-13f)) {
        	omegaTemp=0.0;
        }
        String phiDotString, psiDotString;
      	if (phiDotHz > 0.001 || phiDotHz == 0 || phiDotHz < -0.001) {
           	phiDotString =f.format(phiDotHz);
        }
   		else {
   			phiDotString =fr.format(phiDotHz);
   		}
      	if (psiDotHz > 0.001 || psiDotHz == 0 || psiDotHz < -0.001) {
           	psiDotString =f.format(psiDotHz);
        }
   		else {
   			psiDotString =fr.format(psiDotHz);
   		}
        String omegaTempString;
        if (omegaStatusString==omegaLabelString) {
        	if (omega3Temp > 0.001 || omega3Temp == 0 || omega3Temp < -0.001) {
        		omegaTempString =f.format(omega3Temp);
            }
       		else {
       			omegaTempString =fr.format(omega3Temp);
       		}
        	if (!runningMonitor) {
        		labelOmega.setText("omega3="+omegaTempString+" Hz");
        	}
        }
        else{
        	if (omegaTemp > 0.001 || omegaTemp == 0 || omegaTemp < -0.001) {
        		omegaTempString =f.format(omegaTemp);
            }
       		else {
       			omegaTempString =fr.format(omegaTemp);
       		}
        	if (!runningMonitor) {
        		labelOmega.setText("omega="+omegaTempString+" Hz");
        	}
        }
        // In mode 2 the row is finished with omega, phi dot, psi dot and the three check values
        // and added to monitorPanel; the status labels are left as they were.
        if (runningMonitor) {
        	tempPanel.add(new TextField(omegaTempString));
        	tempPanel.add(new TextField(phiDotString));
        	tempPanel.add(new TextField(psiDotString));
        	tempPanel.add(new TextField(pPhiCheck+""));
        	tempPanel.add(new TextField(pPsiCheck+""));
        	tempPanel.add(new TextField(energyCheck+""));
        	if (pass % 10 == 0) {
        		System.out.println("pPhi:"+pPhi+" pPsi:"+pPsi);
        	}
        	monitorPanel.add(tempPanel);
        	return;
        }
        labelPhiPsiDot.setText
    		("Phi dot="+phiDotString+" Hz; "+" Psi dot="+psiDotString+" Hz");
        labelTheta.setBackground(labelColor);
        labelPhiPsiDot.setBackground(labelColor);
        labelOmega.setBackground(labelColor);
        topRow.validate();
        // Mode 0 comes only from initiateTop, so the Pause Phi button is added once.
        if (initialized==0) {
        	buttonPausePhi=new Button("Pause Phi");
        	buttonPausePhi.addActionListener(buttonListener);
        	row.add(buttonPausePhi);
        	row.validate();
        }
  }
    /**
     * Returns the angle cm mode uses for theta. In cm mode it recomputes atan(k*tan(alpha)) on
     * each call with k = 0.5(1 + 0.25(h/r)^2), the cone's I1/I3 about its centre of mass; both
     * shapes use this k. Otherwise it sets theta to alpha when resetTheta is set and else returns
     * cumulativeTheta unchanged.
     */
    private double calcTheta(double alpha, double thetaDot) {
    	switch (object3DInt) {
		    case 0://cone
		    case 1://cylinder
				if (resetTheta || object3DOrigin == "cm") {
			        if (object3DOrigin == "cm") {
			        	resetTheta = false; 
						// With h/r 1.5, k = 0.78125; alpha 2.2 degrees has tan 0.03842, times k
						// 0.03001, so theta is about 1.719 degrees, below alpha, which later reads
						// as oblate. atan returns only -pi/2 to pi/2, which timerCalled corrects
						// with n.
						cumulativeTheta = Math.atan(0.5*
								(1.0+0.25*Math.pow((heightObject3D/radiusObject3D),2))
								*Math.tan(alpha));//for cm
			        }
					else { // for tip
			        	resetTheta = false;
			        	cumulativeTheta = alpha;
					}
				}
    			break;
    		default:
    				System.out.println("UNKNOWN OBJECT!");
	    	}
    	return cumulativeTheta;
	}
    /**
     * Copies the gravity inputs and the slow motion factor from the widgets into the load fields;
     * resetVars later moves them into the physics. A non-number in any field throws
     * NumberFormatException here. correctionTheta keeps only its magnitude.
     */
    private void loadExtraVars(){
	        correctionTheta = Math.abs(Double.parseDouble(textCorrectionTheta.getText()));
	        // Theta dot is entered in Hz and stored in rad/s: 0.1 becomes 0.6283.
	        thetaDotZero=2.0*Math.PI*Double.parseDouble(textThetaDotZero.getText());
	        phiDotZero=Double.parseDouble(textPhiDotZero.getText());
	        loadG=Double.parseDouble(textLoadG.getText());
	        loadM=Double.parseDouble(textLoadM.getText());
	        loadH=Double.parseDouble(textLoadH.getText());
	        loadI1=Double.parseDouble(textLoadI1.getText());
	        loadI3=Double.parseDouble(textLoadI3.getText());
	        if (slowMotionBox.getSelectedItem().toString() != "Slow Motion off") {
	    		slowMotion = 1.0/Double.parseDouble(slowMotionBox.getSelectedItem().toString());
	    	}
	        else {
	    		slowMotion = 1.0;
	    	}
    } 
   /**
    * Starts a tip-mode run: theta restarts at alpha, phi and psi at 0, rate is rescaled for slow
    * motion and the inputs become the constants. omega3 is negated for the computation and
    * restored at the end, so the momenta use the positive spin.
    */
   private void resetVars(){
		 cumulativeTheta = alpha;
		 rate = rate2*(int)slowMotion;
		 m=loadM;
         g=loadG;
	     cumulativePhi = 0.0;
         cumulativePsi = 0.0;
	     omega3 = -omega3;
         i1 = loadI1;
         i3 =loadI3;
		 h=loadH;
		 // pPsi = I3*omega3 and pPhi = I1 sin^2(theta) phiDot + pPsi cos(theta) stay fixed for the
		 // run; timerCalled recovers phiDot and psiDot from them as theta changes.
		 pPsi=i3*omega3;
		 thetaDot = thetaDotZero;
		 // Phi dot is entered as a multiple of mgh/(I3*omega3): with the defaults m 0.15, g 9.8, h
		 // 0.8, I3 0.1 and 1.57 Hz, omega3 is 9.8646 after the flip and phiDot = 11.76/9.8646 =
		 // 1.192 rad/s.
		 phiDot = m*g*h/i3*phiDotZero/omega3;
		 pPhi = i1*Math.pow(Math.sin(cumulativeTheta),2)*phiDot+pPsi*Math.cos(cumulativeTheta);
	     // With theta 2.2 degrees this gives psiDot = 9.8646 - 1.192*0.99926 = 8.673 rad/s.
	     psiDot = omega3-phiDot*Math.cos(cumulativeTheta);
         omega3 = -omega3;
	     // These checks are only computed and logged, for comparison with the monitor's later
	     // values.
	     double pPhiCheck=
			i1*(Math.pow(Math.sin(cumulativeTheta),2))*(phiDot)+pPsi*Math.cos(cumulativeTheta),
		pPsiCheck = i3*(psiDot+phiDot*Math.cos(cumulativeTheta));
	     double energyCheck = .5*(i1*(Math.pow((phiDot*Math.sin(cumulativeTheta)),2)+Math.pow(thetaDot,2))
			+i3*(Math.pow(omega3,2)))+(m*g*h*Math.cos(cumulativeTheta));
	     System.out.println("pPhiCheck="+pPhiCheck+" pPsiCheck="+pPsiCheck+" Energy="+energyCheck);
    }
   /**
    * Returns how far along the symmetry axis timerCalled shifts the shape in cm mode; tip mode
    * returns 0. For the default cone of height 1.0607 it is 1.5874*1.0607/4 = 0.4209, and for a
    * cylinder height/4.
    */
   private double calcCmRatio() {
	   double cmRatio = 0.0;
	   switch (object3DInt) {
		   case 0://cone
			   if (object3DOrigin=="cm") {
				   cmRatio = (twoOverCubeRootOfTwo)*heightObject3D/4.0;
			   }
			   else {
				   cmRatio = 0.0;
			   }
		   		break;
		   case 1://cylinder
			   if (object3DOrigin=="cm") {
				   cmRatio = heightObject3D/4.0;
			   }
			   else {
				   cmRatio = 0.0;
			   }
		   		break;
		   	default: 	cmRatio=1;
		   		System.out.println("UNKNOWN OBJECT!");	   
	   }
	   return cmRatio;
   }
    /**
     * One physics step, run under stepLock by utilListenerMain. A pending perturbation first
     * recomputes omega and alpha; tip mode then advances thetaDot and theta from the gravity
     * torque and recovers phiDot and psiDot from the fixed momenta, while cm mode takes theta from
     * calcTheta and the rates from omega or omega3. Phi and psi are integrated, labels and monitor
     * rows written, and on drawn steps the Euler rotation and the offsets are set on the transform
     * groups.
     */
    private void timerCalled(){
    	Transform3D 
	    	firstTheta=new Transform3D(),
	    	firstPhi=new Transform3D(),
	    	secondTheta=new Transform3D(),
	    	secondOmega=new Transform3D(),
	    	finalT=new Transform3D(),
	    	finalTranslate = new Transform3D(),
	    	shiftOffScene = new Transform3D();
    	int prolate=1,n=0;
    	boolean phiDotTooHigh = false;
    	double 
    		phiDotIfTooHigh = 0.0,
    		psiDotIfTooHigh = 0.0;

		if (perturbing==1) {
			// time counts from the step after Perturb; the -1 makes that first step read 0.
			double 
				sign=1.0,
				time = (double)(pass-passLocPerturb-1)/rate;
			double 
			I3OverI1=0.0;
	        if (object3DOrigin=="cm") {
	        	// I3OverI1 is the reciprocal of the cone's I1/I3: 0.5(1 + 0.25(h/r)^2) about the
	        	// centre of mass, 0.5(1 + 4(h/r)^2) about the tip.
	        	I3OverI1=1.0/(0.5*(1.0+0.25*Math.pow((heightObject3D/radiusObject3D),2))) ; 
	        }
			else {
				I3OverI1=1.0/(0.5*(1.0+4.0*Math.pow((heightObject3D/radiusObject3D),2)));
				}
			double lambdaT =
				(1-I3OverI1)*Math.pow(omega3,2.0)*ratioMu*time
				+ratioLambda*omega3;
			if (omega3 < 0.0) {
				sign*=-1.0;
			}
			// omega keeps the sign of omega3 and grows to |omega3|*sqrt(1 + mu^2 + lambda^2);
			// alpha follows as acos(|omega3/omega|). With mu and lambda 0.01, omega is 1.0001
			// times omega3 and alpha about 0.0141 rad, 0.81 degrees.
			omega =
				sign*Math.pow((Math.pow(omega3,2)+Math.pow((ratioMu*omega3),2)+Math.pow((ratioLambda*omega3),2)),0.5);
			alpha=Math.acos(Math.abs(omega3/omega));//get new alpha from new omega
			if (!alphaSet) {
				textAlpha.setText(Double.toString(alpha*180.0/Math.PI));
				alphaSet = true;
			}
			if (!omegaSet && omegaStatusString==omegaLabelString) {
				omegaSet = true;
				textOmega.setText(Double.toString(-omega/(2.0*Math.PI)));
				}
			// Within 11^-3 s (about 0.00075 s) of a whole second the step logs and forces a label
			// refresh.
			if (Math.abs(time-Math.floor(time))<=Math.pow(11,-3)) {
				topRowLabelsUpdated = false;
				System.out.println("Perturbing Time: "+time+"s.");
			}
		}
    	double theta =0.0;
    	// n counts the half turns alpha lies outside the -90 to 90 degree band: 200 degrees
    	// becomes 20 after one subtraction, n = 1, and a non-negative alpha flips it to -1, so cm
    	// mode later adds pi to the atan result and lands back near 200 degrees.
    	double alphaTemp=Math.abs(alpha*180.0/Math.PI);
    	double thetaDotDot = 0.0;
		while (Math.abs(alphaTemp) > 90.0){
			alphaTemp-=180.0;
			n++;
		}
		if (Math.abs(alpha) == alpha){
			n=-n;
		}
    	double 
		phiDot = 0.0, psiDot = 0.0;// ASSIGNED depending on object3DOrigin
    	double
    		pPhiCheck = 0.0,
    		pPsiCheck = 0.0,
			energyCheck = 0.0;
    	if (object3DOrigin != "cm"){
    		double gyroscopicTerm = 0.0;
		    if (resetTheta){
		    	resetVars();
		    }
	        // this.psiDot and this.phiDot are the fields set by resetVars; the locals declared
	        // above are what this step computes further down.
	        gyroscopicTerm = ((i3-i1)*this.psiDot*Math.cos(cumulativeTheta)+i3*this.phiDot)
	        		*this.psiDot*Math.sin(cumulativeTheta);
		     // thetaDot takes the new acceleration before theta moves with it further down, so
		     // theta is integrated with the updated rate: a semi-implicit Euler step of 1/rate s.
		     thetaDotDot=(m*g*h*Math.sin(cumulativeTheta)-gyroscopicTerm)/i1;
		     thetaDot = thetaDot+(1.0/rate)*thetaDotDot;
	         // Logs at a reset and once per simulated second.
	         if (resetTheta || pass%rate==0){	
	        	 System.out.println
		        		("dum="+gyroscopicTerm+" tdotdot="+thetaDotDot+" tdot="+thetaDot);
	         }
	         if (resetTheta){
	        	 resetTheta=false;
		     }
		}
    	else {
    		// In cm mode theta does not nutate, so thetaDot is 0.
    		thetaDot=0.0;
    	}
        // When cos(alpha) or sin(alpha) is within 1e-13 of 0, theta is alpha itself rather than
        // calcTheta's result.
        if ((Math.abs(Math.cos(alpha)) <= Math.pow(10.0,-13f) && object3DOrigin == "cm")) {
        	theta = alpha;
        }
        else if (Math.abs(Math.sin(alpha)) <= Math.pow(10.0,-13f) && object3DOrigin == "cm") {
        	theta = alpha;
        }
        else { 
        	if (object3DOrigin == "cm") {
	        	theta = calcTheta(alpha,thetaDot);
	        }
	    }
        if (object3DOrigin == "cm") {
	    	// Only a theta that differs from alpha is moved by -n*pi into alpha's half turn; the
	    	// equal cases above need no shift.
	    	if (Math.abs(theta-alpha)>1e-7) {
	        	theta+=	-n*Math.PI;
	        }
	        // prolate is 0 when |theta| is below |alpha|, 2 when theta equals alpha and 1
	        // otherwise; it only feeds the log.
	        if (Math.abs(theta) < Math.abs(alpha)) {
	        	prolate = 0;
	        }
	        else if (theta == alpha) {
	        	prolate = 2;
	        }
        }
    	
	    double 
			phiDotTemp = 0.0,
			psiDotTemp = 0.0;
	    if (object3DOrigin == "cm") {
		    // With omega3 given, phiDot = -omega3 sin(alpha)/(cos(alpha) sin(theta)), positive for
		    // a positive entry since omega3 is stored negated. The defaults, alpha 2.2 and theta
		    // 1.719 degrees, give about 12.6 rad/s, and psiDot = -omega3(1 - tan(alpha)
		    // cot(theta)) about -2.76 rad/s.
		    if (omegaStatusString==omega3LabelString){
		    	if (Math.cos(alpha) != 0.0 && Math.sin(theta) != 0.0) {
			    	phiDotTemp =
			    		-1.0*omega3*Math.sin(alpha)/(Math.cos(alpha)*Math.sin(theta));
			    	psiDotTemp =
		    			-omega3*(1-Math.tan(alpha)*Math.cos(theta)/Math.sin(theta));
			    	phiDot = phiDotTemp;
			    	psiDot = psiDotTemp;
		    	}
		    	else if (Math.sin(theta) == 0.0){
		    		phiDotTemp = -1.0*omega3;
		    		phiDot = phiDotTemp;
		    	}
	    	}
		    else {
		    	// With omega given, the same rates come from omega*sin(alpha), which equals
		    	// omega3*tan(alpha) since omega3 = omega*cos(alpha).
		    	psiDotTemp = 0.0;
		    	if (Math.sin(theta) == 0.0) {
		    		phiDotTemp = -1.0*omega;
		    		phiDot = phiDotTemp;
		    	}
		    	else if (Math.cos(alpha) == 0.0) {
		    		phiDotTemp = -1.0*omega;
		    		phiDot = phiDotTemp;
		    	}
		    	else {
		    		phiDotTemp = -1.0*omega*Math.sin(alpha)/Math.sin(theta);
			    	psiDotTemp =
		    			-omega3*(1-Math.tan(alpha)*Math.cos(theta)/Math.sin(theta));
		    		phiDot = phiDotTemp;
		    		psiDot = psiDotTemp;
		    	}
		    	if (pass%1000 ==1) {	
		    		System.out.println("assigning phiDot by omega");
		    	}
		    }
    	}
    	else {
    		// Tip mode recovers the rates from the fixed momenta: phiDot = (pPhi - pPsi cos
    		// theta)/(I1 sin^2 theta) and psiDot = pPsi/I3 - phiDot cos theta; a theta of 0 makes
    		// the sin^2 divisor 0.
    		phiDot = (pPhi-pPsi*Math.cos(cumulativeTheta))/(i1*(Math.pow(Math.sin(cumulativeTheta),2)));
    		psiDot = pPsi/i3-(pPhi-pPsi*Math.cos(cumulativeTheta))*Math.cos(cumulativeTheta)
    				/(i1*(Math.pow(Math.sin(cumulativeTheta),2)));
	    	// The checks rebuild pPhi, pPsi and the energy from this step's values so the monitor
	    	// can compare them with the starting ones.
	    	pPhiCheck = i1*(Math.pow(Math.sin(cumulativeTheta),2.0))*(phiDot)
	    			+pPsi*Math.cos(cumulativeTheta);
    		pPsiCheck = i3*(psiDot+phiDot*Math.cos(cumulativeTheta));
    		energyCheck = .5*(i1*(Math.pow((phiDot*Math.sin(cumulativeTheta)),2)+Math.pow(thetaDot,2))
    				+i3*(Math.pow(omega3,2)))
    				+(m*g*h*Math.cos(cumulativeTheta));
	    	// near the vertical the spin is folded into phi to avoid runaway psiDot
	    	if (Math.abs(cumulativeTheta) < correctionTheta*Math.PI/180
	    			&& Math.abs(psiDot) >= 2.5*Math.abs(omega3) && Math.abs(psiDot) >= 8*Math.PI) {
	    		phiDotTooHigh = true;
	    		// psiDot + phiDot cos(theta) equals pPsiCheck/I3; dividing it by cos(theta) gives
	    		// a phi rate that carries that spin alone, and psi stands still for this step.
	    		phiDotIfTooHigh=(psiDot+phiDot*Math.cos(cumulativeTheta))/Math.cos(cumulativeTheta);
	    		psiDotIfTooHigh=0.0;
	    	}
		    // theta advances with the thetaDot updated above.
		    cumulativeTheta=cumulativeTheta+(1.0/rate)*thetaDot;
		    theta=cumulativeTheta;
    	}
    	
    	// Phi is integrated with -phiDot, and only while not paused; psi always advances. At rate
    	// 100 a phiDot of 12.6 rad/s moves cumulativePhi by -0.126 rad per step.
    	if (!phiDotTooHigh) {
    		double negPhiDot = -1.0*phiDot;
    		if (phiEnabled != 0) {
    	   		cumulativePhi = cumulativePhi + negPhiDot/rate;
    		}
    		cumulativePsi = cumulativePsi + psiDot/rate;
    	}
    	else {
    		if (phiEnabled != 0) {
    	   		cumulativePhi = cumulativePhi + (-phiDotIfTooHigh)/rate;
    		}
    		cumulativePsi = cumulativePsi + psiDotIfTooHigh/rate;
    	}
    	// Monitor rows come every (int)(rate*deltaTMonitor) steps: with rate 100 and 0.05, every
    	// 5th pass.
    	if (isMonitoring && pass%(int)((rate*(deltaTMonitor))) == 0) {
        	setTopRowLabels(2,theta,thetaDot,cumulativePhi,phiDot,cumulativePsi,psiDot,pPhiCheck,pPsiCheck,energyCheck);
        }
	    // && binds before ||, so labels refresh when forced or three times per simulated second:
	    // with rate 100, (int)(100/3) is 33 and pass%100 of 0, 33 or 66 qualifies, while 99 is
	    // above 95.
	    if ((topRowLabelsUpdated) || (pass%rate)%(int) (rate/3.0) ==0 && ((pass%rate) <= 0.95*rate)) {
	        setTopRowLabels(1,theta,thetaDot,cumulativePhi,phiDot,cumulativePsi,psiDot,0.0,0.0,0.0);
	        topRowLabelsUpdated = false;
	    }
    	// Logs every ten simulated seconds, one step after the boundary.
    	if (pass % (rate*10) ==1){
		    System.out.println(
		     "Object3D="+object3DString+
			 " alpha(bodyTheta)="+alpha*180.0/(Math.PI)+" deg."); 
		    System.out.println("Omega3="+omega3+"; omega="+omega);
		    System.out.println("PhiDot="+phiDot+" use="+omegaStatusString);
		    System.out.println
		     ("Theta = "+(alpha != 0.0 ? theta/alpha : 0.0)+ "alpha; "+"Cone is "+((prolate==1)?"prolate":((prolate==0)?"oblate":"neither oblate nor prolate")));
		    System.out.println("RadCone="+radiusObject3D+" height="+heightObject3D + " Origin="+object3DOrigin);
    	}
		// only redraw at the target frame rate
		if (rate/targetFPS != 0 && pass % (rate/targetFPS) != 0) {
			return;
		}

	    // Drawing starts here. firstTheta turns about -Z, which carries the Y axis, the shape's
	    // symmetry axis, to (sin theta, cos theta, 0); firstPhi turns about -Y, the vertical.
	    firstTheta.setRotation(new AxisAngle4d(new Vector3d(0.0f,0.f,-1.f)
	    	    	    	,cumulativeTheta));
	    firstPhi.setRotation(new AxisAngle4d(new Vector3d(0.0f,-1.f,0.f)
	        	    	    	,cumulativePhi));
	    // (x2, y2, 0) is where the theta tilt carries the Y axis, the axis psi spins about; (x1,
	    // y1, z1) is that direction after the phi turn about -Y, and the cm offset follows it.
	    double 
	    	x1=Math.cos(cumulativePhi)*Math.sin(theta),
	    	y1=Math.cos(theta),
		    z1=Math.sin(cumulativePhi)*Math.sin(theta),
	    	x2=Math.sin(theta),
	        y2=Math.cos(theta);
	    secondOmega.setRotation(new AxisAngle4d
	    		(
	    			new Vector3d
		        	(x2,y2,0.0)
	        		,cumulativePsi));
	    // final rotation is R(phi) * R(psi about the symmetry axis) * R(theta)
	    Matrix3d Lambda = new Matrix3d(),Lambda2 = new Matrix3d(),Lambda3Omega = new Matrix3d();
	    firstTheta.get(Lambda);
	    firstPhi.get(Lambda2);
	    secondOmega.get(Lambda3Omega);
	    // Applied to a vertex, the right-most factor acts first: the tilt, then the spin about the
	    // tilted axis, then the turn about the vertical.
	    Lambda2.mul(Lambda3Omega);
	    Lambda2.mul(Lambda);
	    
	    finalT.setRotation(Lambda2);
	    // 0 in tip mode, where the tip stays at the origin.
	    double cmRatio = calcCmRatio();

	    // Hidden axes are moved 10 units along x instead of being detached, so they come back as
	    // soon as finalT is set again.
	    shiftOffScene.setTranslation(new Vector3d(10.0,0.0,0.0));
        Vector3d shiftUp = new Vector3d(0.0,+1.0,0.0);
        Vector3d shiftDown = new Vector3d(0.0,-1.0,0.0);
		if (dispAxes) {
		    objRotateAxes.setTransform(finalT);
		    objFixedAxes.setTransform(finalTranslate);
		}
		else {
		    objRotateAxes.setTransform(shiftOffScene);
		    objFixedAxes.setTransform(shiftOffScene);
		}
        // cm mode moves the shape back along its symmetry axis by cmRatio. objSceneTop goes up 1
        // and objSceneShift down 1: the top keeps its place in view while the room under it drops
        // 1, leaving the top in the air above the table.
        if (object3DOrigin == "cm") {
		    Vector3d translation =
		    		new Vector3d(
		    			-(cmRatio*x1)
		    			,-(cmRatio*y1)
		    			,-(cmRatio*z1));
		    finalT.setTranslation(translation);
		    objRotate.setTransform(finalT);
        	finalTranslate.setTranslation(shiftUp);
	        objSceneTop.setTransform(finalTranslate);
        	finalTranslate.setTranslation(shiftDown);
            objSceneShift.setTransform(finalTranslate);
        }
        else {
        	// shiftHigher is set when theta plus the cone's half angle atan(r/h) reaches pi/2,
        	// where the rim would reach the tip's level. It lowers objSceneShift one more unit and
        	// raises objSceneTop by one, so the room drops away from the top, and resetTheta
        	// restarts the motion from alpha on the next step.
        	int shiftHigher = 0;
        	if (Math.abs(theta) + Math.abs(Math.atan(radiusObject3D/heightObject3D))
        			>= Math.PI/2.0) {
        		shiftHigher = 1;
        		resetTheta = true;
        	}
        	objRotate.setTransform(finalT);
		    Vector3d translation = null;
        	// Without perturbation the room sits cos(pi/4)*h/2 lower: 0.375 for the default height
        	// 1.0607. While perturbing, the shift is h/4 down or up by the sign of cos(theta).
        	if (perturbing == 0) {
    		    translation = new Vector3d(0,
    		    		-Math.cos(Math.PI/4.0)*heightObject3D/2.0
    		    		-shiftHigher
    		    		,0);
    		}
    	    else {
    	    	if (Math.cos(theta) > 0.0) {
    			    translation = new Vector3d(0,
    		    		-Math.cos(0.0)*heightObject3D/4.0
    		    		,0);
    	    	}
    	    	else {
    			    translation = new Vector3d(0,
    		    		Math.cos(0.0)*heightObject3D/4.0
    		    		,0);
    	    	}
    		}
	        finalTranslate.setTranslation(translation);
	        objSceneShift.setTransform(finalTranslate);
	        finalTranslate.setTranslation(new Vector3d(0.0,shiftHigher,0.0));
	        objSceneTop.setTransform(finalTranslate);
        }
    }
    /**
     * The default mode "plugin" loads textures relative to the applet code base. main uses "app",
     * with a complete URL prefix: the textures/ folder on the class path.
     */
    public eulerTop(){
          if (mode != "app"){
		    base = "textures/";
		  }
		  else{
		    base = eulerTop.class.getResource("/textures/").toString();		    
		  }
    }
    /**
     * Called by the host when the page or MainFrame window closes; the two java.util.Timers
     * would otherwise keep running.
     */
    public void destroy(){
    	utilTimer.cancel();
    	utilTimerMain.cancel();
    }
    /**
     * Only the literal "app", compared by reference, selects app mode and a base taken from the
     * class path.
     */
    public eulerTop(String modeTemp){
      if (modeTemp =="app") mode = "app";
      if (mode != "app"){
	    base = "textures/";
	  }
	  else{
	    base = eulerTop.class.getResource("/textures/").toString();
      }
    }
    /**
     * MainFrame hosts the applet in a 1280 by 1024 window and calls its init, so app mode runs
     * without a browser.
     */
    public static void main(String[] args){
      new MainFrame
	    (new eulerTop("app"),1280,1024);
    }
  }
