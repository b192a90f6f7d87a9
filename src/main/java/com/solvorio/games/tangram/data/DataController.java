/*
 * Parses a raw resource of shape data with a SAX parser and returns the list that the
 * ShapesDataHandler builds from the parse events. The context and the resource id are fixed at
 * construction.
 */
package com.solvorio.games.tangram.data;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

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
        InputStream in = null;
        try {
            SAXParser parser = spf.newSAXParser();
            in = context.getResources().openRawResource(shapesDataResId);
            parser.parse(in, dataHandler);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while creating the parser, opening the resource or parsing gives null
            // rather than a partial list, so callers must check for null.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dataHandler.getShapes();
    }
}
