/*
 * Places five views by scaling fixed reference points, defined on a 720-unit square, to the
 * screen's width. Each point is then shifted by half the view size so the view is centred on it.
 * One lazily created shared instance keeps the result, so the first call's sizes fix the layout
 * for all later calls.
 */
package com.drasara.ixnonix.coordinateshelper;

import com.drasara.ixnonix.util.AppConstants;

public class CoordinatesHelper {

    private static CoordinatesHelper mCoordinatesHelperInstance;

    private ViewCoordinates[] calculatedCoordinates;


    /**
     * Side of the reference square that the five points below are measured in.
     */
    private int viewDiemn = 720;
    private ViewCoordinates view1 = new ViewCoordinates(360, 150);
    private ViewCoordinates view2 = new ViewCoordinates(170, 300);
    private ViewCoordinates view3 = new ViewCoordinates(250, 520);
    private ViewCoordinates view4 = new ViewCoordinates(470, 520);
    private ViewCoordinates view5 = new ViewCoordinates(550, 300);


    private CoordinatesHelper() {

    }

    public static final CoordinatesHelper getInstance() {
        if (mCoordinatesHelperInstance == null) {
            mCoordinatesHelperInstance = new CoordinatesHelper();
        }
        return mCoordinatesHelperInstance;
    }


    /**
     * to show position of each view, calculate the position, and apply to setX and setY for each view
     * @param smallWidth The screen width
     * @param viewWidth the view width
     * @return the top-left coordinates of the five views, cached after the first call
     */
    public ViewCoordinates[] calculateViewCoordinates(int smallWidth, int viewWidth){

        if (calculatedCoordinates != null){
            return calculatedCoordinates;
        }

        // AppConstants.SHAPE_COUNT must be at least five, since indices 0 to 4 are filled below.
        calculatedCoordinates = new ViewCoordinates[AppConstants.SHAPE_COUNT];

        // This uses integer arithmetic: with smallWidth 1080 and viewWidth 200, view1 gives x =
        // 1080*360/720 - 100 = 440 and y = 1080*150/720 - 100 = 125.
        calculatedCoordinates[0] = new ViewCoordinates(smallWidth * view1.getX() / viewDiemn - viewWidth / 2, smallWidth *view1.getY() / viewDiemn - viewWidth / 2);
        calculatedCoordinates[1] = new ViewCoordinates(smallWidth * view2.getX() / viewDiemn - viewWidth / 2, smallWidth *view2.getY() / viewDiemn - viewWidth / 2);
        calculatedCoordinates[2] = new ViewCoordinates(smallWidth * view3.getX() / viewDiemn - viewWidth / 2, smallWidth *view3.getY() / viewDiemn - viewWidth / 2);
        calculatedCoordinates[3] = new ViewCoordinates(smallWidth * view4.getX() / viewDiemn - viewWidth / 2, smallWidth *view4.getY() / viewDiemn - viewWidth / 2);
        calculatedCoordinates[4] = new ViewCoordinates(smallWidth * view5.getX() / viewDiemn - viewWidth / 2, smallWidth *view5.getY() / viewDiemn - viewWidth / 2);

        return  calculatedCoordinates;
    }




}
