/*
 * Fits a separate straight line per axis that maps raw input coordinates to scene coordinates.
 * startCalibrationRoutine lays out a grid of target scene points and begins the first one. The
 * caller then polls doCalibrationRoutine with each sample; it records valid samples and moves to
 * the next target on a timer. When a point finishes, the per-axis median of its samples is paired
 * with the target, and slopes and intercepts are refit by least squares over every pair so far.
 * translate applies the current fit, which is the identity until a fit succeeds.
 */
package util;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;

public class CoordinatesTranslator {  
	boolean calibrationDotBlinkState;
	/**
	 * Slope and intercept per axis; the starting values 1 and 0 make translate return its input
	 * unchanged.
	 */
	float xSlope = 1;
	float ySlope = 1;
	float xIntercept = 0;
	float yIntercept = 0;
	
	/**
	 * Each entry is an int[4] of {median raw x, median raw y, scene x, scene y}, which both
	 * regressions read.
	 */
	public ArrayList calibrationPoints = new ArrayList();
	
	int sceneX = 0;
	int sceneY = 0;
	
	ArrayList recordedXPoints = new ArrayList();
	ArrayList recordedYPoints = new ArrayList();
	int calibrationOps = 0;
	boolean calibrate = false;
	/**
	 * Sample count after which a point finishes itself; -1 means only the timer or an explicit
	 * call finishes it.
	 */
	int numberOfSamples;
	//milliseconds spent on each calibration point
	long milliSecondsPerPoint = 10000;	
	Point[] allScenePoints;
	long lastPositionStart;
	/**
	 * Index into allScenePoints of the target being sampled.
	 */
	int whichPoint=0;
	public boolean currentlyCalibrating() {return calibrate;}
	public int[] translate(int _x, int _y) {
		// Applies the fitted line and truncates toward zero; e.g. with xSlope 2 and xIntercept 10,
		// raw x 50 gives 110.
		int[] out = {(int)(_x*xSlope+xIntercept), (int)(_y*ySlope+yIntercept)};
		return out;
	}
	public void startCalibrationRoutine(int _numberAcross, int _pixelsAcross, int _numberDown, int _pixelsDown, int _secondsPerPoint) {
		// Drops earlier fits so the new routine starts from identity values.
		clearCalibrations();

		milliSecondsPerPoint=_secondsPerPoint*1000;	
		// Spaces points evenly with a one-step margin on each side: 3 across over 900 pixels gives
		// xInc 225 and x positions 225, 450 and 675.
		int xInc = _pixelsAcross / (_numberAcross+1);
		int yInc = _pixelsDown / (_numberDown+1);
		// Stored row by row, so index r*_numberAcross+c holds row r, column c.
		allScenePoints = new Point[_numberDown*_numberAcross];
		
		for (int r = 0; r < _numberDown; r++) {
			for (int c = 0; c < _numberAcross; c++) {
				allScenePoints[r*_numberAcross+c] = new Point(c*xInc+xInc, r*yInc+yInc);
				System.out.println("cal point"+allScenePoints[r*_numberAcross+c]);
			}
		}
		whichPoint=0;
		lastPositionStart = System.currentTimeMillis();

		Point currPoint = allScenePoints[whichPoint];
		// A count of -1 means the timer in doCalibrationRoutine, not a sample count, ends each
		// point.
		startCalibratingNewPoint(currPoint.x, currPoint.y, -1);
		calibrate = true;

	}
	
	//returns the current scene point, or null once every point has been calibrated
	public int[] doCalibrationRoutine (boolean _valid, int _x, int _y) {
		if (calibrate) {
			long now = System.currentTimeMillis();
			// Once a point has been shown longer than its time, its samples are folded into the
			// fit and the next point starts; past the last point calibrate goes false and null is
			// returned.
			if (now-lastPositionStart > milliSecondsPerPoint) {
				System.out.println("New Calibration"+whichPoint);
				if (whichPoint != -1)
					finishCalibrationForNewPoint();

				whichPoint++;
				if (whichPoint >= allScenePoints.length) {
					calibrate=false;
					return null;
				}
				lastPositionStart = now;
				Point currPoint = allScenePoints[whichPoint];
				// Sets calibrate back to true, since finishCalibrationForNewPoint cleared it.
				startCalibratingNewPoint(currPoint.x, currPoint.y, -1);
			}	
		} 	
		// Valid samples are recorded even outside calibration, into whichever lists were last
		// started, and the blink flag flips once per valid sample.
		if (_valid) {
			calibrationDotBlinkState = !calibrationDotBlinkState;
			addToCalibrationForThisPoint(_x,_y);
		}
		int[] r = {sceneX,sceneY};
		return r;
	}
	public Point getScenePoint() {
		if (calibrate) 
			return new Point(sceneX, sceneY);
		return null;
	}
	public void startCalibratingNewPoint(int _sceneX, int _sceneY, int _numberOfSamples) {
		numberOfSamples = _numberOfSamples;
		calibrationOps  = 0;
		sceneX = _sceneX;
		sceneY = _sceneY;
		System.out.println("startNewCalibrationPoint");
		// Fresh lists keep samples of one point out of the next point's median.
		recordedXPoints = new ArrayList();
		recordedYPoints = new ArrayList();
		calibrate = true;
	}
	public void addToCalibrationForThisPoint(int x, int y) {
		calibrationOps++;
		recordedXPoints.add(new Integer(x));
		recordedYPoints.add(new Integer(y));
		// Only a count-limited point finishes itself here.
		if (numberOfSamples != -1)
			if (calibrationOps >= numberOfSamples) {
				finishCalibrationForNewPoint();
			}
	}
	public void finishCalibrationForNewPoint() {
		System.out.println("finishNewCalibrationPoint");

		// Cleared here, so a count-limited point finishing on its own also ends calibration.
		calibrate = false;
			// Samples and calibrationOps grow together, so this fails only when no sample arrived
			// (0 > 0).
			if (recordedXPoints.size()> calibrationOps/2) {
				//median filter
				Object[] rxp = recordedXPoints.toArray();
				java.util.Arrays.sort(rxp);
				Object[] ryp = recordedYPoints.toArray();
				java.util.Arrays.sort(ryp);
				// The median is taken per axis independently from sorted Integer objects; with an
				// even count the upper middle is used, e.g. sorted 3, 5, 8, 9 gives 8.
				int eyeX = ((Integer)rxp[rxp.length/2]).intValue();
				int eyeY = ((Integer)ryp[ryp.length/2]).intValue();
				System.out.println("calibs "+recordedXPoints.toString()+" "+eyeX+" scene "+sceneX);
				System.out.println("calibs "+recordedYPoints.toString()+" "+eyeY+" scene "+sceneY);
				int[] newPoints = {eyeX, eyeY, sceneX,sceneY};
				calibrationPoints.add(newPoints);
				// Refits over every pair collected so far, not just the new one.
				linearRegressionCalibration();
			} else {
				System.out.println("calibraion aborted, no calibration points");
			}
		
	}
	public void clearCalibrations() {
		calibrate = false;
		xSlope = 1;
		ySlope = 1;
		xIntercept = 0;
		yIntercept = 0;
		// A new list keeps old pairs out of the next fit.
		calibrationPoints = new ArrayList();
		System.out.println("clear calibrations");
		
		
	}

	/**
	 * Ordinary least squares per axis: slope = (n·Σxy − Σx·Σy) / (n·Σx² − (Σx)²), intercept = (Σy
	 * − slope·Σx) / n, with x the raw value and y the scene value. Example: pairs 100→200 and
	 * 200→400 give n 2, Σxy 100000, Σx 300, Σy 600, Σx² 50000, denominator 10000, slope 2,
	 * intercept 0.
	 */
	public void linearRegressionCalibration() {
		System.out.println("Linear Regression");
		float Exy = 0;
		float Ex = 0;
		float Ey= 0;
		float Ex2= 0;
		for (int i = 0; i < calibrationPoints.size(); i++) {
			int[] target = (int[])	calibrationPoints.get(i);			
			System.out.println("samples "+i+" "+target[0]+" "+target[1]+" "+target[2]+" "+target[3]);
			// Products are formed in int before being added to the float sums.
			Exy += target[0] * target[2];
			Ex += target[0];
			Ey += target[2];
			Ex2 += target[0] * target[0];
		}
 		float n = calibrationPoints.size();
 		System.out.println("n"+n);
 		float denom = (n*Ex2 - Ex*Ex);
 		// A zero denominator, as with a single pair or with all raw x equal, returns before either
 		// axis changes, keeping the previous fit.
 		if (denom == 0) return;
 		xSlope = ((n*Exy - Ex*Ey)) / denom;
        xIntercept = (Ey - (xSlope * Ex)) / n;

        Exy = 0;
		Ex = 0;
		Ey= 0;
		Ex2= 0;
        // The same sums for the y axis, read from indices 1 and 3.
        for (int i = 0; i < calibrationPoints.size(); i++) {
			int[] target = (int[])	calibrationPoints.get(i);
			Exy += target[1] * target[3];
			Ex += target[1];
			Ey += target[3];
			Ex2 += target[1] * target[1];
		}
        n = calibrationPoints.size();
 		ySlope = ((n*Exy - Ex*Ey)) / (n*Ex2 - Ex*Ex);
        yIntercept = (Ey - (ySlope * Ex)) / n;



 		System.out.println("xslope "+xSlope+" intercept"+xIntercept);
 		System.out.println("yslope "+ySlope+" intercept"+yIntercept);
	}
	/**
	 * Flipped once per valid sample, so a display can blink the target dot while data arrives.
	 */
	public boolean getCalibrationDotBlinkState() {
		return calibrationDotBlinkState;
	}
	public void setCalibrationDotBlinkState(boolean _b) {
		calibrationDotBlinkState=_b;
	}
}
