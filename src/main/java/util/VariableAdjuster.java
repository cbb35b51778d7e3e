/*
 * Lets a user tune public, non-final int and float fields of registered objects at run time, by
 * keys or text commands. It draws the current field and value into a translucent overlay image and
 * saves every value to a ".prefs" file. addObject registers fields in a TreeMap keyed
 * "instance|field" and loads saved values for that instance. LEFT and RIGHT cycle through the
 * fields in key order, and UP and DOWN step the current value. Each change notifies an optional
 * listener and rewrites the file.
 */
package util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TreeMap;

public class  VariableAdjuster implements KeyListener {
	int width = 320;
	int height = 54;
	/**
	 * ARGB so the cleared background, alpha 128, stays half transparent over whatever the image is
	 * drawn on.
	 */
	BufferedImage overlay = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
	Graphics2D overlayGraphics = overlay.createGraphics();
	/**
	 * Maps "instance|field" to the list {Field, owning object, instance name, field name}; the
	 * sorted key order sets the order fields are cycled in.
	 */
	TreeMap listOfFields = new TreeMap();
	/**
	 * Instance name to object, used to find where a saved value belongs when loading.
	 */
	TreeMap listOfInstances= new TreeMap();
	/**
	 * Instance names found in the prefs file but not registered, each recorded once.
	 */
	ArrayList listOfOrphanedInstances = new ArrayList();
	Field currentField;
	Object currentObject;
	String currentInstanceName;
	/**
	 * Position among listOfFields values in key order; it is not reset when more objects are
	 * added.
	 */
	int currentFieldIndex;
	AdjustableVariables objectToNotify;
	String paramFileName;
	/**
	 * True means the overlay is shown (getImage returns it) and the per-change console prints are
	 * skipped.
	 */
	boolean debug=true;
	boolean listenToKeys=true;
	public VariableAdjuster (Object _objectWithFields, Component _objectWithKeys, String _paramFileName) {
		paramFileName=_paramFileName;
		// Without a separate key source, the field object itself must be a Component, or the cast
		// throws ClassCastException.
		if (_objectWithKeys==null) _objectWithKeys=(Component) _objectWithFields;
		// The file stem defaults to the key component's class name, and ".prefs" is appended on
		// every read and write.
		if (_paramFileName==null) paramFileName=_objectWithKeys.getClass().getName();
		_objectWithKeys.addKeyListener(this);
		addObject(_objectWithFields, "default");
		debug=true;
		// clearRect fills with this background colour, giving half-transparent white.
		overlayGraphics.setBackground(new Color(255,255,255,128));
	}
	/**
	 * Only keyPressed checks this flag; commands still works when called directly.
	 */
	public void doNotListenToKeys() {
		listenToKeys=false;
		
	}
	public void listenToKeys(Component _objectWithKeys) {
		listenToKeys=true;
		// Removing first means repeated calls leave a single registration on the component.
		_objectWithKeys.removeKeyListener(this);
		_objectWithKeys.addKeyListener(this);
	}
	
	
	public void addListener(AdjustableVariables _objectToNotify) {
		objectToNotify = _objectToNotify;
	}
	public void addObject(Object _objectWithFields, String _instanceName) {
		if (_instanceName != null) listOfInstances.put(_instanceName, _objectWithFields);		
		// getFields returns only public fields, inherited ones included.
		Field[] fieldsForThisObject = _objectWithFields.getClass().getFields();
		int validFields = 0;
		for (int i = 0; i < fieldsForThisObject.length;i++) {
			String name = _instanceName+"|"+fieldsForThisObject[i].getName();
			// Final fields are filtered out by the text of Field.toString, which lists the
			// modifiers.
			if ((fieldsForThisObject[i].getType().getName().equals("int") || 
					fieldsForThisObject[i].getType().getName().equals("float")) && 
					(fieldsForThisObject[i].toString().indexOf("final") == -1)) {
				ArrayList allInfo = new ArrayList();
				allInfo.add(fieldsForThisObject[i]);
				allInfo.add(_objectWithFields);
				allInfo.add(_instanceName);
				allInfo.add(fieldsForThisObject[i].getName());
				listOfFields.put(name, allInfo);
				validFields++;
			}
		}
		// The first call sets the current field, prefs are loaded for this instance only, and the
		// second call redraws the overlay with the loaded value.
		if (validFields > 0) {
			changeCurrField(0);
			getPrefFile(_instanceName);
			changeCurrField(0);
		}
	}
	/**
	 * Steps the index by direction with wrap-around: 1 from the last field goes to 0, -1 from 0
	 * goes to the last.
	 */
	void changeCurrField(int direction) {
		if (listOfFields.size() == 0) return;
		int proposedPlace = currentFieldIndex+direction;
		if (proposedPlace >= listOfFields.size())
			currentFieldIndex = 0;
		else if (proposedPlace < 0)
			currentFieldIndex = listOfFields.size()-1;
		else currentFieldIndex = proposedPlace;
		// values() follows key order, matching the index used by commands.
		ArrayList allInfo = (ArrayList)listOfFields.values().toArray()[currentFieldIndex];
		currentField = (Field) allInfo.get(0);
		currentObject = allInfo.get(1);
		currentInstanceName = (String) allInfo.get(2);
		// A zero step only redraws the overlay; it neither notifies nor saves.
		changeFieldValue(0);
		if (!debug) System.out.println("New Field "+currentField);
	}
	public void changeFieldValue(int direction)  {
		if (currentField == null) return;
		try {
			// Floats step by 0.001 per press and ints by 1; e.g. 0.5 stepped UP becomes 0.501.
			if (currentField.getType().getName().equals("float")) {
				currentField.setAccessible(true);
				float value = currentField.getFloat(currentObject) + (.001f)*direction;

				currentField.setFloat(currentObject,value);
				drawFieldInfo(currentField.getName(),String.valueOf(value),currentInstanceName);
				if (!debug) System.out.println("New Value "+currentField+":"+value);
			} else {
				currentField.setAccessible(true);
				int value = currentField.getInt(currentObject)+direction;
				currentField.setInt(currentObject,value);
				drawFieldInfo(currentField.getName(),String.valueOf(value),currentInstanceName);
				if (!debug) System.out.println("New Value"+currentField+":"+value);
			}
		} catch (IllegalArgumentException e) { e.printStackTrace();
		} catch (IllegalAccessException e) {System.out.println("illegal baby");}
		// Only real changes reach the listener and rewrite the prefs file.
		if (direction != 0) {
			if (objectToNotify != null) objectToNotify.someThingChanged(currentField.getName());
			setPrefFile();
		}
	}
	
	public void keyPressed(KeyEvent e) {
		if (listenToKeys) 
			commands(KeyEvent.getKeyText(e.getKeyCode()), System.out);
	}
	public void commands(String _incoming, PrintStream _replyTo) {
		_incoming = _incoming.toUpperCase();
		
		// Only the second character picks the field, clamped to the field count; e.g. "F3" with 2
		// fields sets index 2, which changeCurrField wraps to 0.
		if (_incoming.charAt(0) == 'F'  && _incoming.length() > 1) {
			String stMode = _incoming.charAt(1)+"";
			int whichKey = Math.min(listOfFields.size(),Integer.parseInt(stMode));
			currentFieldIndex = whichKey;
			changeCurrField(0);
		} else if (_incoming.equals("D")) {
			debug=!debug;
			System.out.println("Overlay variables "+debug);
		} else if (_incoming.equals("RIGHT")) changeCurrField(1);
		else if (_incoming.equals("LEFT")) changeCurrField(-1);
		else if (_incoming.equals("UP")) changeFieldValue(1);
		else if (_incoming.equals("DOWN")) changeFieldValue(-1);


	}
	public void keyReleased(KeyEvent e) {	}
	public void keyTyped(KeyEvent e) {}
	public BufferedImage getImage() {
		if (!debug) return null;
		else return overlay;
	}
	
	public void println(String _s) {
		if (debug) {
			// Clears the top third (18 pixels) and draws on a baseline at y 16, leaving the
			// field-info lines at 34 and 50 in place.
			overlayGraphics.clearRect(0,0,width,height/3);
			overlayGraphics.setColor(Color.black);
			overlayGraphics.drawString(_s,10,16);
		}
	}
	void drawFieldInfo(String _name, String _value, String _instanceName) {
		// Clears the whole overlay, so any println text is removed as well.
		overlayGraphics.clearRect(0,0,width,height);
		overlayGraphics.setColor(Color.black);
		overlayGraphics.drawString(_instanceName,10,34);
		overlayGraphics.drawString(_value+":"+_name,10,50);
		
	}


	/**
	 * Reads one serialized String written by setPrefFile, with lines "instance:field:type:value",
	 * and applies only lines whose instance equals _filter. Read failures are printed and leave
	 * fields unchanged.
	 */
	public void getPrefFile(String _filter) {
		String varString=null;
		try {
			FileInputStream fileIn = new FileInputStream(paramFileName+".prefs");
			ObjectInputStream in = new ObjectInputStream(fileIn);
			
			varString = (String) in.readObject();
			in.close();
		} catch (FileNotFoundException e) {
			System.out.println("Couldn't find file "+paramFileName+".prefs");
		} catch (IOException e) {
			System.out.println("Trouble reading "+paramFileName+".prefs");
		} catch (ClassNotFoundException e) {
			System.out.println("Couldn't make string object in file "+paramFileName+".prefs");
		}
		if (varString != null) {
			String[] lines = varString.split("\n");
			l1:
			for (int i = 0; i < lines.length; i++) {
				String thisLine = lines[i];
				// A line shorter than two characters ends parsing of all remaining lines.
				if (thisLine.length() < 2) return;
				String parts[]=thisLine.split(":");
				if (parts[0].equals(_filter)) {
					Object rightObject = listOfInstances.get(parts[0]);
					// An unregistered instance is noted once in the orphan list and its line is
					// skipped.
					if (rightObject == null) {
						boolean notEntered = true;
						for (int m = 0; m < listOfOrphanedInstances.size(); m++) {
							String s = (String)listOfOrphanedInstances.get(m);
							if (s.equals(parts[0])) {
								notEntered = false;
							}
						}
						if (notEntered) {
							listOfOrphanedInstances.add(parts[0]);
							System.out.println(parts[0]+"object in pref file and no longer in class");
						}
						continue l1;
					}
					Field rightField = null;
					try {
						// getField finds a public field by name on the object's runtime class.
						rightField = rightObject.getClass().getField(parts[1]);
					} catch (SecurityException e1) {
						System.out.println("Trouble with securtity on this field "+parts[1]);
					} catch (NoSuchFieldException e1) {
						System.out.println("Trouble no such field "+parts[1]);
					}
					if (rightField == null) System.out.println(parts[1]+"variable in pref file and no longer in class");
					else {
						try {
							// The type tag picks the setter; lines with any other tag are ignored.
							if (parts[2].equals("int")) {
								int value = Integer.parseInt(parts[3]);
								rightField.setInt(rightObject, value);
							} else if (parts[2].equals("float")) {
								float value = Float.parseFloat(parts[3]);
								// A NaN float is skipped, so the field keeps its current value.
								if (!Float.isNaN(value))	rightField.setFloat(rightObject, value);
							}
						} catch (NumberFormatException e) {
							System.out.println("Trouble reading in number."+parts[3]+" "+parts[1]);
						} catch (IllegalArgumentException e) {
							System.out.println("Trouble setting variable with this argument "+parts[3]+ " " +parts[1]);
						} catch (IllegalAccessException e) {
							System.out.println("Trouble with access to variable "+parts[1]);
						}	
					}
				}
			}
		}
	}
	public ArrayList getOrphanedPrefs() {
		return listOfOrphanedInstances;
	}
	
	
	/**
	 * Matches objects by identity, walking a key snapshot from the end so removals from the map do
	 * not disturb the loop.
	 */
	public void removeObject (Object _whichObject){
		Object[] keyArray = listOfFields.keySet().toArray();
		for (int i = keyArray.length-1; i > -1; i--) {
			String variableName = (String)keyArray[i];
			ArrayList allInfo = (ArrayList) listOfFields.get(variableName);
			if (_whichObject == allInfo.get(1)) listOfFields.remove(variableName);
		
		}
	}
	/**
	 * Rewrites the whole file from every registered field of every instance, so lines for
	 * instances that are not registered now are dropped.
	 */
	public void setPrefFile() {
		String varString="";
		if (listOfFields.size() > 0) {
			Object[] keyArray = listOfFields.keySet().toArray();
			for (int i = 0; i < keyArray.length; i++) {
				String variableName = (String)keyArray[i];
				ArrayList allInfo = (ArrayList) listOfFields.get(variableName);
				Field thisField = (Field) allInfo.get(0);
				Object thisObject = allInfo.get(1);
				String instanceName = (String) allInfo.get(2);
				String shortVariableName = (String) allInfo.get(3);
				try {
					String num = "";
					if (thisField.getType().getName().equals("float"))
						num = String.valueOf(thisField.getFloat(thisObject));
					else num = String.valueOf(thisField.getInt(thisObject));
					varString += instanceName+":"+shortVariableName+":"+thisField.getType().getName()+":"+num+"\n";
				} catch (SecurityException e1) {				e1.printStackTrace();
				} catch (IllegalArgumentException e1) {			e1.printStackTrace();
				} catch (IllegalAccessException e1) {			e1.printStackTrace();
				}
			}
		}

		try {
			// FileOutputStream replaces any existing file contents.
			FileOutputStream fileOut = new FileOutputStream(paramFileName+".prefs");
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(varString);
			out.close();
		} catch (Exception e) {
			System.out.println("couldn't write "+paramFileName+".prefs");

			
		}
	}
}
