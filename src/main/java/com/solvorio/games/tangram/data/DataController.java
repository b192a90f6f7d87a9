package com.solvorio.games.tangram.data;

import android.content.Context;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Loads shape data from a raw resource with a SAX parser and ShapesDataHandler.
 */
public class DataController {

    private Context context;
    private int shapesDataResId;

    public DataController(Context context, int shapesDataResId) {
        this.context = context;
        this.shapesDataResId = shapesDataResId;
    }

    /**
     * parse the shapes data from xml data file
     * 
     * @return
     */
    public ArrayList<Shape> parseRawShapesData() {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        ShapesDataHandler dataHandler = new ShapesDataHandler();
        try {
            SAXParser parser = spf.newSAXParser();
            parser.parse(context.getResources().openRawResource(shapesDataResId), dataHandler);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dataHandler.getShapes();
    }
}
