/*
 * Tracks one detected region across frames. A scan starts it with newSeed, adds outline points
 * through newBorderPoint, and finishedSeed turns them into a bounding box and area. validate then
 * computes the midpoint, records it in a five-entry ring buffer of recent positions and
 * extrapolates a next expected position. annex merges another blob's box and points, and the next
 * getPolygon call reorders the merged outline with getOutsidePolygon. birthDate drives the
 * lifecycle: 0 means never validated, -1 (labelled "Scout") skips the history, and any other value
 * is the time of the first validation.
 */
package blobs;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeMap;

public abstract class Blob implements Growable,Cloneable { 
    /* the blob's rectangular area in the screen. */
    protected Rectangle myRect     = new Rectangle(-1,-1,0,0);
    /**
     * Border points in the order they were added; after annex they may be unordered until
     * getPolygon rebuilds them.
     */
    protected Polygon myPoly     = new Polygon();
    protected int      area;
    protected Point    midPoint    = new Point(-1, -1); //no valid point.
    protected int      validsInARow;
    protected String  type     = "defaultBlob";
    /**
     * Takes the previous timeStamp in validate, so it holds the time of the validation before the
     * latest one.
     */
    protected long lastValidTime;
    protected long birthDate;
    
    protected long timeStamp;

    /**
     * Index of the newest entry in the XRecent/YRecent ring buffer.
     */
    protected int    addPointInArray = 0;
    protected int    numberOfSamples = 5;
    protected int[]  XRecent;
    protected int[]  YRecent;
    
    protected Point nextExpectedPoint = new Point(0, 0);

    protected int    lastX           = -1;
    protected int    lastY           = -1;
    /**
     * Set by annex and setPolygonDisorder; tells getPolygon to rebuild myPoly before returning it.
     */
    boolean polyDisorder = false;

    protected  String debugText = "type"; //type, birth, or any other string
    
    /**
     * The midpoint and the expected position start at the centre of the scan area, so a 640x480
     * scan gives (320, 240).
     */
    Blob(int _scanWidth, int _scanHeight) {
        XRecent = new int[numberOfSamples];
        YRecent = new int[numberOfSamples];

        midPoint.x = _scanWidth/2;
        midPoint.y = _scanHeight/2;
        nextExpectedPoint = new Point(midPoint.x, midPoint.y);        
    }

    /**
     * Saves the current midpoint as the previous position before the new frame's validation moves
     * it.
     */
    public void newFrame(){ lastX = midPoint.x; lastY = midPoint.y;  }
    
    /**
     * Object.clone copies fields shallowly, so the clone shares the Rectangle, Polygon, Point and
     * sample arrays with this blob.
     */
    protected Object clone(){
        try 
	    { 
		    return super.clone(); 
	    }
	    catch (CloneNotSupportedException e) 
	    { 
	    	// This should never happen 
	    	throw new InternalError(e.toString()); 
	    }
    }
    
    /**
     * Resets the outline and gives the box zero size at the seed pixel; finishedSeed later
     * replaces the box with the polygon's bounds.
     */
    public void newSeed(int _column, int _row) {
        polyDisorder = false;
        area = 0;
        myPoly = new Polygon();
        myRect = new Rectangle(_column, _row, 0, 0);
    }

    public boolean newPoint(int column, int row){
        return true;
    }
    

    public boolean newBorderPoint(int _col, int _row){
        myPoly.addPoint(_col, _row);
        return true;
    }

    public int getLastX(){ return lastX; }
    public int getLastY(){ return lastY; }

    public boolean doesPixelQualify(int[] rgb) {
        return false;
    }
    
    /**
     * Area is the bounding box's width times height, so a 10x4 box gives 40 whatever the outline's
     * shape.
     */
    public void finishedSeed() {
        myRect = myPoly.getBounds();
        area = myRect.width * myRect.height;
    }
    
    protected void inValidate() {
        area = 0;
        validsInARow = 0;
        myRect = new Rectangle(-1,-1,0,0);
        lastX = -1;
        lastY = -1;
    }
    
    /**
     * Copies the other blob's rectangle but shares its polygon object, then runs the full
     * validation on that outline.
     */
    public void validate(Blob _g) {
        this.myRect = new Rectangle(_g.getRect());
        this.myPoly = _g.getPolygon();
        validate();
    }
    
    /**
     * The box grows to cover both blobs, while the points are only appended, which is why the
     * polygon is flagged for reordering.
     */
    protected void annex(Blob _otherBlob) {
        this.myRect.add(_otherBlob.getRect());
        
        Polygon op = _otherBlob.getPolygon();
        int[] xs = op.xpoints;
        int[] ys = op.ypoints;
        
        for (int i=0;i<op.npoints;i++) {
            this.myPoly.addPoint(xs[i],ys[i]);
        }
        polyDisorder = true;
    }
    
    
    public void validate() {
        lastX = midPoint.x;
        lastY = midPoint.y;
        
        //not very scientific... averages the border points rather than weighting by mass.
        int centroidx = 0;
        int centroidy = 0;
        int numPoints = 0; 
        
        // Needs at least one border point, because the sums are divided by the point count.
        numPoints = myPoly.npoints;
        for (int i=0;i<numPoints;i++) {
           centroidx += myPoly.xpoints[i];
           centroidy += myPoly.ypoints[i];
        } 
        
        midPoint.x=centroidx/numPoints;
        midPoint.y=centroidy/numPoints;

        // Blobs with birthDate -1 get a new midpoint but no count, timestamps, history or
        // prediction.
        if (birthDate != -1){
            validsInARow++;
            lastValidTime = timeStamp;
            timeStamp = System.currentTimeMillis();
            // On the first validation every history slot gets the same point, so the first
            // prediction is no movement.
            if (birthDate == 0){ 
                birthDate = timeStamp;
                for (int i = 0; i <XRecent.length; i++){
                    XRecent[i] = midPoint.x;
                    YRecent[i] = midPoint.y;
                }
            }else{
                // Advances the ring buffer, wrapping from 4 back to 0, and overwrites the oldest
                // entry.
                addPointInArray++;
                if (addPointInArray >= XRecent.length){
                   addPointInArray = 0; 
                }
                XRecent[addPointInArray] = midPoint.x;
                YRecent[addPointInArray] = midPoint.y;               
            }
            setExpectedPostion();
        }
        
    }
    
    public void setLast(int _lastX, int _lastY) {
        lastX = _lastX;
        lastY = _lastY;        
    }
    
    /**
     * The loop walks the ring from the newest entry, and its differences telescope to
     * second-newest minus newest. With x samples going 100 then 120, xdiffs is -20, divided by 4
     * gives -5, and the expected x becomes 120 + 5 = 125.
     */
    protected void setExpectedPostion() {
        
        int xdiffs = 0;
        int ydiffs = 0;
        
        int numSamples = XRecent.length-1;
        int i=addPointInArray;
        
        for (;i<numSamples+addPointInArray;i++) {
            int first = i % XRecent.length;
            int second = (i+1) % XRecent.length;
            xdiffs += XRecent[second] - XRecent[first];
            ydiffs += YRecent[second] - YRecent[first];
        }
        int averageXDiff = xdiffs/numSamples;
        int averageYDiff = ydiffs/numSamples;
        nextExpectedPoint = new Point(midPoint.x-averageXDiff,midPoint.y-averageYDiff);
            
    }
    
    public Point getNextExpectedPostion() {
        
        return nextExpectedPoint;
    }

    // trimmed mean of the recent positions: drops the lowest and highest third
    public Point getSmoothedPostion() {
        
        // Clones are sorted so the ring order is kept. With five samples, start is 1 and end is 4,
        // so x values 10,50,12,11,13 sort to 10,11,12,13,50 and give (11+12+13)/3 = 12; X and Y
        // are trimmed separately.
        int[] XSort = XRecent.clone();
        int[] YSort = YRecent.clone();
        Arrays.sort(XSort);
        Arrays.sort(YSort);
        int start = XSort.length/3;
        int end = XSort.length-start;
        int total = 0;
        int tallied = 0;
        for (int i = start; i < end; i++){
            tallied++;
            total+=XSort[i];
        }
        // The result is written into midPoint itself, so getMidPoint returns the smoothed point
        // afterwards.
        midPoint.x=total/tallied;
        total = 0;
        tallied = 0;
        for (int i = start; i < end; i++){
            tallied++;
            total+=YSort[i];
        }
        midPoint.y=total/tallied;
        return midPoint;
    }

    
    /**
     * Does nothing in this class, so addSamples has no effect unless a subclass overrides
     * addSample.
     */
    protected void addSample(int[] _sample, boolean _append) {

    }
    
    protected void addSamples(int[][] _samples, boolean _append) {
        for (int s=0;s<_samples.length;s++) {
            addSample(_samples[s],_append);
        }
    }
    
    protected int[] getPixel(int _x,int _y) {
            return new int[] {0,0,0,0};
    }
    
    
    /**
     * True when this blob's previous validation is older than the other blob's.
     */
    protected boolean trumps(Blob b) {
        if (lastValidTime<b.lastValidTime) {
            return true;
        }
        return false;
    }
    

    public Polygon getPolygon() {
        if (polyDisorder) {
            // The reordering uses the current midpoint, which annex does not update.
            myPoly = getOutsidePolygon(myPoly,getMidPoint());
            polyDisorder = false;
        }
        return myPoly;
    }
    protected void setPolygon(Polygon _p) {
        myPoly = _p;
    }
    
    public Rectangle getRect() {
        return myRect;
    }
    
    protected void setRect(int x, int y, int w, int h) {
        myRect = new Rectangle(x, y, w, h);
    }
    
    protected void setRect(Rectangle _r) {
        myRect = _r;
    }
    
    public long getBirthDate() {
        return birthDate;
    }
    
    public void setBirthDate(long age) {
        birthDate = age;
    }
    
    public String getDebugString() {
        if (debugText.equals("birth")){
            String birth = String.valueOf(birthDate);
            // Returns the last four digits of birthDate at most, so 1234567 gives "4567" and -1
            // gives "-1".
            return birth.substring(birth.length()-Math.min(4, birth.length()), birth.length());  
        }
        if (debugText.equals("type")){
            if (birthDate == -1){
                return new StringBuffer("Scout ").append(getType()).toString();
            }
            return getType();
        }
        return debugText;            
    }
    
    public void setDebugString(String s) {
        debugText = s;
    }
    
    public int getArea() {
        return area;
    }
    
    protected void setArea(int area) {
        this.area = area;
    }
    
    public Point getMidPoint() {
        return midPoint;
    }
    
    protected void setMidPoint(Point midPoint) {
        this.midPoint = midPoint;
    }
    
    public int getValidsInARow() {
        return validsInARow;
    }
    
    protected void setValidsInARow(int valids) {
        validsInARow = valids;
    }
    
    public long getLastValidTime() {
        return lastValidTime;
    }
    
    public void setLastValidTime(long lastValid) {
        this.lastValidTime = lastValid;
    }
    
    public String getType() {
        return type;
    }
    public void setType(String _type) {
        type = _type;
    }
    
    public long getTimeStamp(){
        return timeStamp;
    }

    public void setPolygonDisorder(boolean _dis){
        polyDisorder = _dis;
    }
    
    // keeps the points far from the center, ordered by angle, that are not local radius maxima-dominated
    public static Polygon getOutsidePolygon(Polygon _wholePoly, Point _center) {


    	int[] xs = _wholePoly.xpoints;
        int[] ys = _wholePoly.ypoints;
        
        // Keyed by whole-degree angle, so the values come out sorted by angle from -180 to 180.
        TreeMap orderedRadially = new TreeMap();
        Rectangle pr = _wholePoly.getBounds();
        int w = (int)pr.getWidth()/2;
        int h = (int)pr.getHeight()/2; 
        int min = Math.min(w,h);
        //min is now the greatest radius that will definately be in the inside polygon
        min = 3*min/4;//make the min such that the abs extremes remain on the outside

        for (int i=0;i<_wholePoly.npoints;i++) {
        	double xdist = xs[i]-_center.x;
        	double ydist = ys[i]-_center.y;
        	int radius = (int)Math.sqrt((xdist*xdist) + (ydist*ydist));
        	if (radius>min) {
	        	int[] info = new int[3];
	        	info[0]=xs[i];
	        	info[1]=ys[i];
	        	info[2]=radius;
	        	// A later point at the same whole degree replaces the earlier one, so each degree
	        	// keeps at most one point.
	        	int radialPosition = (int)Math.toDegrees(Math.atan2(ydist,xdist));
	        	orderedRadially.put(new Integer(radialPosition),info);
        	}
        }

        Polygon newPoly = new Polygon();
        Collection infosColl = orderedRadially.values();
        Object[] infos = infosColl.toArray();
        int numEntries = infos.length;
        // Each point is compared with its neighbours in angle order, wrapping at both ends, and
        // dropped only if its radius is strictly smaller than both of theirs. No entries gives an
        // empty polygon, and a single entry is kept because it is its own neighbour.
        for (int i=0;i<numEntries;i++) {
        	int[] pastInfo = (int[])infos[i];
        	int[] thisInfo = (int[])infos[(i+1)%numEntries];
        	int[] nextInfo = (int[])infos[(i+2)%numEntries];
        	if (!(thisInfo[2]<pastInfo[2] && thisInfo[2]<nextInfo[2])) {
            	newPoly.addPoint(thisInfo[0],thisInfo[1]);
        	}
        }

        return newPoly;
    }
}
