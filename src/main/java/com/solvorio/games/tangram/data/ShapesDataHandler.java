/*
 * Builds a list of Shape objects from an XML document as a SAX parser streams it. startElement
 * creates a fresh Shape, Component or Point from the element's attributes and holds it in a field.
 * endElement then adds the finished point to the current component, the component to the current
 * shape, and the shape to the list. Because these fields carry over between callbacks, points must
 * sit inside a component and components inside a shape; elements with other names are ignored.
 */
package com.solvorio.games.tangram.data;

import com.solvorio.games.tangram.geometry.Point;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ShapesDataHandler extends DefaultHandler{
	private static final String SHAPE = "shape";
	private static final String COMPONENT = "component";
	private static final String POINT = "point";
	
	private static final String ATTR_ID = "id";
	private static final String ATTR_COMPONENT_NUM = "componentNum";
	private static final String ATTR_TOP = "top";
	private static final String ATTR_LEFT = "left";
	private static final String ATTR_RIGHT = "right";
	private static final String ATTR_BOTTOM = "bottom";
	private static final String ATTR_POINT_NUM = "pointNum";
	private static final String ATTR_X = "x";
	private static final String ATTR_Y = "y";
	
	private Shape shape;
	private Component component;
	private Point point;
	
	/**
	 * Collects shapes in the order their closing tags arrive; it stays empty until a parse has
	 * run.
	 */
	private ArrayList<Shape> shapes = new ArrayList<Shape>();
	
	public ArrayList<Shape> getShapes(){
		return shapes;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Matching is on localName, which SAX parsers fill in only when namespace processing is
		// on; otherwise it is empty and nothing is collected.
		if (localName.equals(POINT)){
            component.addPoint(point);
        } else if (localName.equals(COMPONENT)){
        	shape.addComponents(component);
        } else if (localName.equals(SHAPE)){
        	shapes.add(shape);
        }
	}
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attrs) throws SAXException {
		if (localName.equals(SHAPE)){
			shape = new Shape();
			// Each attribute is looked up by name and parsed, so a missing or non-numeric value
			// throws and stops the parse.
			shape.setId(Integer.valueOf(attrs.getValue(attrs.getIndex(ATTR_ID))));
			shape.setComponentNum(Integer.valueOf(attrs.getValue(attrs.getIndex(ATTR_COMPONENT_NUM))));
			float left = Float.valueOf(attrs.getValue(attrs.getIndex(ATTR_LEFT)));
			float top = Float.valueOf(attrs.getValue(attrs.getIndex(ATTR_TOP)));
			float right = Float.valueOf(attrs.getValue(attrs.getIndex(ATTR_RIGHT)));
			float bottom = Float.valueOf(attrs.getValue(attrs.getIndex(ATTR_BOTTOM)));
			shape.setBounds(left, top, right, bottom);
		} else if (localName.equals(COMPONENT)){
			component = new Component();
			int pointNum = Integer.valueOf(attrs.getValue(attrs.getIndex(ATTR_POINT_NUM)));
			component.setPointNum(pointNum);
		} else if (localName.equals(POINT)){
			float x = Float.valueOf(attrs.getValue(attrs.getIndex(ATTR_X)));
			float y = Float.valueOf(attrs.getValue(attrs.getIndex(ATTR_Y)));
			point = new Point(x, y);
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}
	
}
