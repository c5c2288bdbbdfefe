/*
 * Background loop that, about once per shapeDelay milliseconds, turns each shape's angle and moves
 * each disc position on the sub-fragment. It then posts a runnable to the sub-fragment's handler,
 * which applies the new rotations and positions to the shape views. Apart from the last frame
 * time, all state lives in the sub-fragment: the angles, orbit angles, coordinates, and stop and
 * destroy flags. The arrays computed here are read later by the posted runnable.
 */
package com.drasara.ixnonix;

import android.view.View;

public class ThreadShape extends Thread {

    AMTestNormalAnimationSubFragment subFragment;

    public ThreadShape(AMTestNormalAnimationSubFragment subFragment) {
        this.subFragment = subFragment;
    }

    public void setSubFragment(AMTestNormalAnimationSubFragment subFragment) {
        this.subFragment = subFragment;
    }

    @Override
    public void run() {
        if (subFragment == null)
            return;

        // Starting at 0 makes the first elapsed time huge, so the first frame is computed without
        // waiting.
        long t = 0;

        while (!subFragment.animationDestroyed) {

            if (!subFragment.animationStopped) {
                long tNow = System.currentTimeMillis();

                if (tNow - t < subFragment.shapeDelay) {
                    try {
                        Thread.sleep(subFragment.shapeDelay - (tNow - t));
                    } catch (InterruptedException e) {
                    }
                }
                t = System.currentTimeMillis();
                for (int i = 0; i < subFragment.shapeRotatingAngle.length; i++) {
                    // A positive direction entry turns that shape backwards by dShapeRotation, and
                    // any other value turns it forwards; after the step the angle is folded back
                    // into the range -360 to 360.
                    if (subFragment.shapeDirectionList[i] > 0)
                        subFragment.shapeRotatingAngle[i] -= subFragment.dShapeRotation;
                    else
                        subFragment.shapeRotatingAngle[i] += subFragment.dShapeRotation;

                    if (subFragment.shapeRotatingAngle[i] > 360)
                        subFragment.shapeRotatingAngle[i] -= 360;
                    else if (subFragment.shapeRotatingAngle[i] < -360)
                        subFragment.shapeRotatingAngle[i] += 360;
                }
                for (int i = 0; i < subFragment.discRotationList.length; i++) {

                    // Each disc angle is in radians and wraps at 2π. The position lies on a circle
                    // of radius R0 around the centre, with the angle multiplied by direction, and
                    // subtracting planetRadius turns the centre point into a top-left corner. For
                    // example, angle 0 gives x = centerX - planetRadius and y = centerY - R0 -
                    // planetRadius, which is the top of the circle.
                    subFragment.discRotationList[i] += subFragment.dDiscRotation;
                    if (subFragment.discRotationList[i] > 2 * Math.PI)
                        subFragment.discRotationList[i] -= 2 * Math.PI;

                    subFragment.xList[i] = subFragment.centerX + (float) (subFragment.R0 * Math.sin(subFragment.direction * subFragment.discRotationList[i])) - subFragment.planetRadius;
                    subFragment.yList[i] = subFragment.centerY - (float) (subFragment.R0 * Math.cos(subFragment.direction * subFragment.discRotationList[i])) - subFragment.planetRadius;
                }

                // Visibility is checked here to skip posting, and again inside the runnable,
                // because it can change before the handler runs it.
                if (subFragment.mivShape1.getVisibility() == View.VISIBLE) {

                    Runnable runnable = new Runnable() {
                        public void run() {
                            if (subFragment.mivShape1.getVisibility() == View.VISIBLE) {
                                // The loop runs over shapeViewArray but reads shapeRotatingAngle,
                                // xList and yList at the same index, so those arrays must be at
                                // least as long.
                                for (int i = 0; i < subFragment.shapeViewArray.length; i++) {
                                    View shape = subFragment.shapeViewArray[i];
                                    shape.setRotation((float) subFragment.shapeRotatingAngle[i]);
                                    shape.setX((int) subFragment.xList[i]);
                                    shape.setY((int) subFragment.yList[i]);
                                }
                            }
                        }
                    };
                    subFragment.handler.post(runnable);
                }
            } else {
                // While stopped, wait a frame instead of spinning.
                try {
                    Thread.sleep(subFragment.shapeDelay);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
