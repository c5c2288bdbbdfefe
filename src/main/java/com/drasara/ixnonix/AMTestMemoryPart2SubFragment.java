/*
 * Shows up to four candidate shapes and checks which one the user picks as the memorized image.
 * init binds the views and click listeners and sizes shapes from the disc width. onActive shows
 * the root view, switches the header between tutorial and normal mode and prepares the shared
 * image loader, which loadTestItem then uses to fill the four slots. A tap colours the slot green
 * or red, reports through MemoryTestPart2Callback, and after 350 ms either resets the slot or, for
 * a correct tutorial answer, reveals the next button.
 */
package com.drasara.ixnonix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnonix.R;
import com.rennoza.serviceclasses.MemoryImage;
import com.rennoza.serviceclasses.MemoryTestItem;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.drasara.ixnonix.imageloader.ImageShapeLoader;
import com.drasara.ixnonix.util.AppUtils;
import com.renlevio.Component.BaseActivity;

public class AMTestMemoryPart2SubFragment extends AMTestBaseSubFragment {
    View bt_next;

    TextView select_memorized_image_text;
	TextView header_text;

	LoadNewTestPageResult mTestPageResult;
	
	ImageView select_shape_memorized_1;
	ImageView select_shape_memorized_2;
	ImageView select_shape_memorized_3;
	ImageView select_shape_memorized_4;
	

	AMTestActivity.TestItemHolder currentQuestion;
	MemoryTestItem memoryTestItem;

	/**
	 * Square pixel size of each shape, set by setShapeSize during init and passed to the loader in
	 * onActive.
	 */
	public int mshapeWidth, mshapeHeigth;
	int mdiscWidth;

    BaseActivity mBaseActivity;
	View mRootView;
    MemoryTestPart2Callback memoryTestPart2Callback;

	boolean forTutorial;
    
    /**
     * Static, so one loader is shared by every instance and re-initialised rather than recreated
     * on later activations.
     */
    static ImageShapeLoader mImageLoader;
    /**
     * Guards against a second tap while a result is pending; cleared on tap and set again after
     * the delayed reset or by stopTest.
     */
    boolean buttonEnabled = true;

    public AMTestMemoryPart2SubFragment(BaseActivity activity,View mRootView,int discWidth,boolean forTutorial) {
        super();
        this.mBaseActivity=activity;
        this.mdiscWidth=discWidth;
        this.mRootView=mRootView;
        this.forTutorial=forTutorial;
    }
    
    @Override
	public void loadTestItem(AMTestActivity.TestItemHolder testItem) {
		// Relies on onActive having created mImageLoader, since the slots are loaded through it.
		currentQuestion=testItem;
		memoryTestItem=currentQuestion.memoryTestItem;
        // Set distractors and answer image
        int count;
        count = memoryTestItem.images.size();
        // Only four image views exist, so extra images are ignored; with fewer than four, the
        // remaining slots keep whatever they showed before.
        if (count > 4) {
            count = 4;
        }
        for (int i = 0; i < count; i++) {
            MemoryImage shape = currentQuestion.memoryTestItem.images.get(i);
            String imageString = shape.family + shape.shape;

            // Pads short keys with a leading zero, e.g. family "1" and shape "2" give "12", which
            // becomes "012".
            if (imageString.length() <= 2)
                imageString = "0" + imageString;

            // Rotation is applied to the view itself, so the loaded bitmap stays unrotated.
            int rotateAngle = shape.rotateAngle;

            if (i == 0) {
                mImageLoader.loadImage(imageString, select_shape_memorized_1);
                select_shape_memorized_1.setRotation(rotateAngle);
            } else if (i == 1) {
                mImageLoader.loadImage(imageString, select_shape_memorized_2);
                select_shape_memorized_2.setRotation(rotateAngle);
            } else if (i == 2) {
                mImageLoader.loadImage(imageString, select_shape_memorized_3);
                select_shape_memorized_3.setRotation(rotateAngle);
            } else if (i == 3) {
                mImageLoader.loadImage(imageString, select_shape_memorized_4);
                select_shape_memorized_4.setRotation(rotateAngle);
            }
        }
	}

    @Override
    public void onActivityDestroy(Runnable run) {
        if(run!=null)run.run();
    }

	/**
	 * Picks 160, 240 or 320 px for widths below, equal to or above 720; a width of 0 falls back to
	 * the screen width.
	 */
	void setShapeSize() {
		if(mdiscWidth==0){
			mdiscWidth = AppUtils.getScreenWidth();
		}
		if (mdiscWidth == 720) {
			mshapeWidth = 240;
			mshapeHeigth = 240;
		} else if (mdiscWidth < 720) {
			mshapeWidth = 160;
			mshapeHeigth = 160;
		} else if (mdiscWidth > 720) {
			mshapeWidth = 320;
			mshapeHeigth = 320;
		}
	}
	
	/**
	 * Reads mshapeWidth and mshapeHeigth, so setShapeSize must have run first. The middle argument
	 * follows the same three width bands: 3, 4 or 5.
	 */
	void initImageLoader(){
		if(mImageLoader==null){
	        if (mdiscWidth < 720)
	        	mImageLoader = ImageShapeLoader.getInstance(mBaseActivity, 3,mshapeWidth,mshapeHeigth);
	        else if (mdiscWidth == 720)
	        	mImageLoader = ImageShapeLoader.getInstance(mBaseActivity, 4,mshapeWidth,mshapeHeigth);
	        else if (mdiscWidth > 720)
	        	mImageLoader = ImageShapeLoader.getInstance(mBaseActivity, 5,mshapeWidth,mshapeHeigth); 
		}else{
			 if (mdiscWidth < 720)
				 mImageLoader.init(mBaseActivity, 3,mshapeWidth,mshapeHeigth);
		        else if (mdiscWidth == 720)
		        	mImageLoader.init(mBaseActivity, 4,mshapeWidth,mshapeHeigth);
		        else if (mdiscWidth > 720)
		        	mImageLoader.init(mBaseActivity, 5,mshapeWidth,mshapeHeigth);
		}
    }

    /**
     * Compares the tapped slot index with imageToRememberIndex; the coloured view is the tapped
     * slot itself.
     */
    public void yes_buttonclicked(final View view, int pos) {
        if (!buttonEnabled) return;
        buttonEnabled = false;
        final boolean correct;
        if (memoryTestItem.imageToRememberIndex == pos) {
        	correct=true;
        	view.setBackgroundColor(mBaseActivity.getResources().getColor(R.color.am_green));
        } else {
        	correct=false;
        	view.setBackgroundColor(mBaseActivity.getResources().getColor(R.color.am_red));
        }
        updateHeaderText(correct);
        if(memoryTestPart2Callback!=null)memoryTestPart2Callback.onTestResult(correct, pos);
        // The delay leaves the green or red feedback visible for 350 ms before afterTestResult
        // fires and the slot is reset.
        MyApplication.runLater(new Runnable() {
            @Override
            public void run() {
            	if(memoryTestPart2Callback!=null)memoryTestPart2Callback.afterTestResult(correct);
                updateViewAfterOperation(view,correct);
            }
        }, 350);
    }
    
    void updateViewAfterOperation(View v,boolean correct){
    	 // A correct tutorial answer keeps taps blocked and the slot green until the user presses
    	 // next; every other case clears the colour and re-enables taps.
    	 if(correct&&forTutorial){
    		buttonEnabled = false;
 	    	v.setBackgroundColor(mBaseActivity.getResources().getColor(R.color.am_green));
 	    	bt_next.setVisibility(View.VISIBLE);
    	 }else{
    		v.setBackground(null);
         	buttonEnabled = true;
         	bt_next.setVisibility(View.INVISIBLE);
    	 }
    }
    
    /**
     * Only tutorial mode changes the header; in normal mode it stays hidden, as set by onActive.
     */
    void updateHeaderText(boolean correct){
    	if(forTutorial){
    		if(correct){
    			header_text.setTextColor(mBaseActivity.getResources().getColor(R.color.am_green));
    			header_text.setText(mBaseActivity.getString(R.string.am_memory_test_help_7));
    		}else{
    			header_text.setTextColor(mBaseActivity.getResources().getColor(R.color.basic_blue));
    			header_text.setText(mBaseActivity.getString(R.string.am_memory_test_help_5)
    					+"\n"+mBaseActivity.getString(R.string.am_memory_test_help_6));
    		}
    	}
    }
    
    public void setTestCallback(MemoryTestPart2Callback memoryTestPart2Callback) {
        this.memoryTestPart2Callback = memoryTestPart2Callback;
    }

	@Override
	public void init(LoadNewTestPageResult result) {
		// The next button only forwards to the callback; its visibility is controlled by
		// updateViewAfterOperation.
		bt_next=mRootView.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(memoryTestPart2Callback!=null)memoryTestPart2Callback.onMoveToNextView();
            }
        });
		
		select_memorized_image_text = (TextView) mRootView.findViewById(R.id.select_memorized_image_text);
		header_text = (TextView) mRootView.findViewById(R.id.header_text);
		

		select_shape_memorized_1 = (ImageView) mRootView.findViewById(R.id.select_shape_memorized_1);
		select_shape_memorized_2 = (ImageView) mRootView.findViewById(R.id.select_shape_memorized_2);
		select_shape_memorized_3 = (ImageView) mRootView.findViewById(R.id.select_shape_memorized_3);
		select_shape_memorized_4 = (ImageView) mRootView.findViewById(R.id.select_shape_memorized_4);
		// Each slot passes its fixed index 0 to 3, matching the order in which loadTestItem fills
		// them.
		select_shape_memorized_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes_buttonclicked(v, 0);
            }
        });
        select_shape_memorized_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes_buttonclicked(v, 1);
            }
        });
        select_shape_memorized_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes_buttonclicked(v, 2);
            }
        });
        select_shape_memorized_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes_buttonclicked(v, 3);
            }
        });
        setShapeSize();
	}

	@Override
	public void showDelayLayout() {
		onHide();
	}

	@Override
	public void stopTest() {
		// Re-enables taps so a stopped test does not leave the slots locked after a pending
		// answer.
		buttonEnabled=true;
	}

	@Override
	public void onActive() {
		mRootView.setVisibility(View.VISIBLE);
		// Resets the header colour that updateHeaderText may have changed to green or blue on an
		// earlier answer.
		header_text.setTextColor(mBaseActivity.getResources().getColor(R.color.white));
		if(forTutorial){
			select_memorized_image_text.setVisibility(View.GONE);
			header_text.setVisibility(View.VISIBLE);
		}else{
			select_memorized_image_text.setVisibility(View.VISIBLE);
			header_text.setVisibility(View.GONE);
		}
		initImageLoader();
	}
	
	@Override
	public void onHide() {
		mRootView.setVisibility(View.GONE);
	}


    /**
     * Every method is an empty default, so callers override only the events they need.
     */
    public static class MemoryTestPart2Callback{
        public void onTestResult(boolean correct,int pos){

        }

        public void onMoveToNextView(){

        }

        public void afterTestResult(boolean correct){

        }
    }
}
