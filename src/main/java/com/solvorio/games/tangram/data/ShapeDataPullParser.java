/*
 * Reads a compiled XML resource with Android's pull parser and builds the list of shapes from it.
 * A start tag creates the object for its level and reads its attributes. The matching end tag
 * attaches that object to its parent: a point joins the current component, a component and a hint
 * join the current shape, and a shape joins the list. The current object of each level is held in
 * a field, so the markup must nest points inside components inside shapes. Missing attributes read
 * as 0, or as false for the flipped flag.
 */
package com.solvorio.games.tangram.data;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.solvorio.games.tangram.geometry.Point;

import java.util.ArrayList;

public class ShapeDataPullParser {

    // xml element names
    private static final String SHAPE = "shape";
    private static final String COMPONENT = "component";
    private static final String POINT = "point";
    private static final String HINT = "hint";

    // shape attr names
    private static final String ATTR_ID = "id";
    private static final String ATTR_COMPONENT_NUM = "componentNum";
    private static final String ATTR_LEFT = "left";
    private static final String ATTR_RIGHT = "right";
    private static final String ATTR_TOP = "top";
    private static final String ATTR_BOTTOM = "bottom";

    // component attr names
    private static final String ATTR_POINT_NUM = "pointNum";

    // point attr names
    private static final String ATTR_X = "x";
    private static final String ATTR_Y = "y";

    // hint attr names
    private static final String ATTR_TRI_BIG_1_X = "tri_b_1_x";
    private static final String ATTR_TRI_BIG_1_Y = "tri_b_1_y";
    private static final String ATTR_TRI_BIG_1_DEGREE = "tri_b_1_degree";

    private static final String ATTR_TRI_BIG_2_X = "tri_b_2_x";
    private static final String ATTR_TRI_BIG_2_Y = "tri_b_2_y";
    private static final String ATTR_TRI_BIG_2_DEGREE = "tri_b_2_degree";

    private static final String ATTR_TRI_MED_X = "tri_m_x";
    private static final String ATTR_TRI_MED_Y = "tri_m_y";
    private static final String ATTR_TRI_MED_DEGREE = "tri_m_degree";

    private static final String ATTR_TRI_SMALL_1_X = "tri_s_1_x";
    private static final String ATTR_TRI_SMALL_1_Y = "tri_s_1_y";
    private static final String ATTR_TRI_SMALL_1_DEGREE = "tri_s_1_degree";

    private static final String ATTR_TRI_SMALL_2_X = "tri_s_2_x";
    private static final String ATTR_TRI_SMALL_2_Y = "tri_s_2_y";
    private static final String ATTR_TRI_SMALL_2_DEGREE = "tri_s_2_degree";

    private static final String ATTR_SQUARE_X = "square_x";
    private static final String ATTR_SQUARE_Y = "square_y";
    private static final String ATTR_SQUARE_DEGREE = "square_degree";

    private static final String ATTR_PARA_X = "para_x";
    private static final String ATTR_PARA_Y = "para_y";
    private static final String ATTR_PARA_DEGREE = "para_degree";
    /**
     * This flipped flag is the only boolean attribute, and it is read with
     * getAttributeBooleanValue.
     */
    private static final String ATTR_PARA_FLIPPED = "para_flipped";

    /**
     * The result list is replaced with a new, empty list whenever a START_DOCUMENT event is seen.
     */
    private ArrayList<Shape> shapes;
    /**
     * These fields hold the shape, component, point and hint under construction. Each is replaced
     * at its start tag and read at its end tag.
     */
    private Shape shape;
    private Component component;
    private Point point;
    private ShapeHint hint;

    private int rawDataResId;
    private Context context;

    public ShapeDataPullParser(Context context, int rawDataResId) {
        this.context = context;
        this.rawDataResId = rawDataResId;
    }

    public ArrayList<Shape> parseRawShapesData() {
        XmlResourceParser xpp = null;
        try {
            Resources res = context.getResources();
            // getXml reads a compiled XML resource, unlike the raw stream that DataController
            // opens.
            xpp = res.getXml(rawDataResId);

            int eventType;
            String elemName;
            while ((eventType = xpp.next()) != XmlResourceParser.END_DOCUMENT) {
                // The name is null for document and text events, so names are compared only inside
                // the tag branches.
                elemName = xpp.getName();
                if (eventType == XmlResourceParser.START_DOCUMENT) {
                    shapes = new ArrayList<Shape>();
                } else if (eventType == XmlResourceParser.START_TAG) {
                    if (elemName.equals(SHAPE)) {
                        // Each shape starts empty, and its bounds come from the left, top, right
                        // and bottom attributes. componentNum is stored as declared and is not
                        // checked against the components that follow.
                        shape = new Shape();
                        shape.setId(xpp.getAttributeIntValue(null, ATTR_ID, 0));
                        shape.setComponentNum(xpp.getAttributeIntValue(null, ATTR_COMPONENT_NUM, 0));
                        float left = xpp.getAttributeFloatValue(null, ATTR_LEFT, 0f);
                        float top = xpp.getAttributeFloatValue(null, ATTR_TOP, 0f);
                        float right = xpp.getAttributeFloatValue(null, ATTR_RIGHT, 0f);
                        float bottom = xpp.getAttributeFloatValue(null, ATTR_BOTTOM, 0f);
                        shape.setBounds(left, top, right, bottom);
                    } else if (elemName.equals(COMPONENT)) {
                        component = new Component();
                        int pointNum = xpp.getAttributeIntValue(null, ATTR_POINT_NUM, 0);
                        component.setPointNum(pointNum);
                    } else if (elemName.equals(POINT)) {
                        float x = xpp.getAttributeFloatValue(null, ATTR_X, 0);
                        float y = xpp.getAttributeFloatValue(null, ATTR_Y, 0);
                        // The point is only held here; it is added to the component when the point
                        // element closes.
                        point = new Point(x, y);
                    } else if (elemName.equals(HINT)) {
                        // The hint is read at its start tag, where the attributes are available,
                        // and attached to the shape at its end tag.
                        hint = new ShapeHint();

                        hint.setTriangle_b_1_x(xpp.getAttributeFloatValue(null, ATTR_TRI_BIG_1_X, 0));
                        hint.setTriangle_b_1_y(xpp.getAttributeFloatValue(null, ATTR_TRI_BIG_1_Y, 0));
                        hint.setTriangle_b_1_degree(xpp.getAttributeFloatValue(null,
                                ATTR_TRI_BIG_1_DEGREE, 0));

                        hint.setTriangle_b_2_x(xpp.getAttributeFloatValue(null, ATTR_TRI_BIG_2_X, 0));
                        hint.setTriangle_b_2_y(xpp.getAttributeFloatValue(null, ATTR_TRI_BIG_2_Y, 0));
                        hint.setTriangle_b_2_degree(xpp.getAttributeFloatValue(null,
                                ATTR_TRI_BIG_2_DEGREE, 0));

                        hint.setTriangle_m_x(xpp.getAttributeFloatValue(null, ATTR_TRI_MED_X, 0));
                        hint.setTriangle_m_y(xpp.getAttributeFloatValue(null, ATTR_TRI_MED_Y, 0));
                        hint.setTriangle_m_degree(xpp.getAttributeFloatValue(null,
                                ATTR_TRI_MED_DEGREE, 0));

                        hint.setTriangle_s_1_x(xpp.getAttributeFloatValue(null, ATTR_TRI_SMALL_1_X,
                                0));
                        hint.setTriangle_s_1_y(xpp.getAttributeFloatValue(null, ATTR_TRI_SMALL_1_Y,
                                0));
                        hint.setTriangle_s_1_degree(xpp.getAttributeFloatValue(null,
                                ATTR_TRI_SMALL_1_DEGREE, 0));

                        hint.setTriangle_s_2_x(xpp.getAttributeFloatValue(null, ATTR_TRI_SMALL_2_X,
                                0));
                        hint.setTriangle_s_2_y(xpp.getAttributeFloatValue(null, ATTR_TRI_SMALL_2_Y,
                                0));
                        hint.setTriangle_s_2_degree(xpp.getAttributeFloatValue(null,
                                ATTR_TRI_SMALL_2_DEGREE, 0));

                        hint.setSquare_x(xpp.getAttributeFloatValue(null, ATTR_SQUARE_X, 0));
                        hint.setSquare_y(xpp.getAttributeFloatValue(null, ATTR_SQUARE_Y, 0));
                        hint.setSquare_degree(xpp.getAttributeFloatValue(null, ATTR_SQUARE_DEGREE,
                                0));

                        hint.setPara_x(xpp.getAttributeFloatValue(null, ATTR_PARA_X, 0));
                        hint.setPara_y(xpp.getAttributeFloatValue(null, ATTR_PARA_Y, 0));
                        hint.setPara_degree(xpp.getAttributeFloatValue(null, ATTR_PARA_DEGREE, 0));
                        hint.setPara_flipped(xpp.getAttributeBooleanValue(null, ATTR_PARA_FLIPPED,
                                false));
                    }
                } else if (eventType == XmlResourceParser.END_TAG) {
                    // End tags perform the attachments innermost first, so a shape is added to the
                    // list only after all of its components and its hint have joined it.
                    if (elemName.equals(POINT)) {
                        component.addPoint(point);
                    } else if (elemName.equals(COMPONENT)) {
                        shape.addComponents(component);
                    } else if (elemName.equals(HINT)) {
                        shape.setHint(hint);
                    } else if (elemName.equals(SHAPE)) {
                        // Shapes are appended in document order, and a duplicate id adds a second
                        // entry rather than replacing the first.
                        shapes.add(shape);
                    }
                }

            }
        } catch (Exception e) {
            // Parsing stops at the first failure, and the shapes already closed stay in the
            // returned list. Their count is logged.
            e.printStackTrace();
            Log.e("ShapeDataPullParser", "====>parsed item num = " + shapes.size());
        } finally {
            if (xpp != null) {
                // The resource parser is closed on both the normal path and the failure path.
                xpp.close();
            }
        }
        return shapes;
    }
}
