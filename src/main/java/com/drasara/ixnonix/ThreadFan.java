/*
 * Background loop that advances a fan angle on the sub-fragment about once every fanDelay
 * milliseconds and asks it to redraw. All the state it reads and writes (the stop and destroy
 * flags, the delay, the step and the angle) lives in the sub-fragment, so the fragment controls
 * the thread by setting those fields.
 */
package com.drasara.ixnonix;

import android.util.Log;

public class ThreadFan extends Thread
{
	public boolean isRunning = false;
	
	AMTestNormalAnimationSubFragment subFragment;
	
	long timePrevFrame = 0;
	
	long timeNow, timeDelta;
	
	public ThreadFan(AMTestNormalAnimationSubFragment subFragment)
	{
		this.subFragment = subFragment;
	}
	
	public void setSubFragment(AMTestNormalAnimationSubFragment subFragment)
	{
		this.subFragment = subFragment;
	}
	
    @Override
    public void run()
    {
    	if (subFragment == null)
    		return;    		
    	
    	// The loop ends only when animationDestroyed is set; animationStopped only pauses it.
    	while (!subFragment.animationDestroyed)
    	{
    		
    		if (!subFragment.animationStopped)
    		{
    			isRunning = true;

    		timeNow = System.currentTimeMillis();
    		// On the first frame timePrevFrame is 0, so the delta is the full clock value and no
    		// sleep happens.
    		timeDelta = timeNow - timePrevFrame;

    		Log.d("fan", "fantime:" + timeDelta);
    		if (timeDelta < subFragment.fanDelay)
    		{
    			try{
    				Thread.sleep(subFragment.fanDelay - timeDelta);
    			}
    			catch (InterruptedException e)
    			{

    			}
    		}
    		timePrevFrame = System.currentTimeMillis();
    		
    		subFragment.fanRotatingAngle += subFragment.dFanRotation;
    		// For positive steps, the wrap keeps the angle within 0 to 360; for example, 355 plus
    		// a step of 10 gives 365, which becomes 5.
    		if (subFragment.fanRotatingAngle > 360)
    			subFragment.fanRotatingAngle -= 360;
    		
    			subFragment.updateFanView();
    		}
    		else
    		{
    			// While stopped, wait a frame instead of spinning.
    			try{
    				Thread.sleep(subFragment.fanDelay);
    			}
    			catch (InterruptedException e)
    			{

    			}
    		}
      		
    	}
    }
}
