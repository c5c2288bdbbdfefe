/*
 * Drives the memorize step of a memory test inside a supplied root view. init finds the next
 * button and the shape image, wires both to yes_buttonclicked (which notifies the optional
 * callback), and picks the shape size from the disc width. onActive shows the view, sets the
 * tutorial or normal header, and prepares a static ImageShapeLoader shared by all instances.
 * loadTestItem then draws and rotates the shape to remember, so it needs init and onActive to have
 * run first.
 */
package com.drasara.ixnonix;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnonix.R;
import com.rennoza.serviceclasses.MemoryImage;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.drasara.ixnonix.imageloader.ImageShapeLoader;
import com.drasara.ixnonix.util.AppUtils;
import com.renlevio.Component.BaseActivity;

import java.util.ArrayList;

public class AMTestMemoryPart1SubFragment extends AMTestBaseSubFragment {

    // Views
    ImageView shape_memorize;
    TextView headerTextView;
    Button bt_next;

    // Data
    MemoryImage memoryImage;
    AMTestActivity.TestItemHolder currentQuestion;
    LoadNewTestPageResult mTestPageResult;
    /**
     * Static, so every instance shares one loader; it is created on the first onActive and
     * re-initialised on later ones.
     */
    static ImageShapeLoader mImageLoader;
    int mdiscWidth;
    public int mshapeWidth, mshapeHeigth;
    MemoryTestPart1Callback memoryTestPart1Callback;
    boolean buttonEnabled = true;
    View mRootView;
    boolean forTutorial;
    BaseActivity mBaseActivity;

    public void setTestCallback(MemoryTestPart1Callback callback) {
        memoryTestPart1Callback = callback;
    }

    /**
     * Empty default so callers override only onTestResult; with no callback set, taps do nothing.
     */
    public static class MemoryTestPart1Callback {
        public void onTestResult() {}
    }

    /**
     * A discWidth of 0 is replaced by the screen width in setShapeSize.
     */
    public AMTestMemoryPart1SubFragment(BaseActivity activity, View inparentView, int discWidth, boolean for_tutorial){
        mBaseActivity = activity;
        mdiscWidth = discWidth;
        mRootView = inparentView;
        forTutorial = for_tutorial;
    }

    @Override
    public void loadTestItem(AMTestActivity.TestItemHolder testItem) {
        currentQuestion = testItem;

        int index = currentQuestion.memoryTestItem.imageToRememberIndex;

        ArrayList<MemoryImage> memoryImages = currentQuestion.memoryTestItem.images;

        // The shape loads only when images exists and the index is below its size; otherwise the
        // previously shown image stays.
        if (memoryImages != null && index < memoryImages.size()) {

            memoryImage = currentQuestion.memoryTestItem.images.get(index);
            // Concatenates family and shape, and pads a key of two characters or fewer with a
            // leading "0"; for example "15" becomes "015".
            String shape_file_key = memoryImage.family + memoryImage.shape;
            if (shape_file_key.length() <= 2) {
                shape_file_key = "0" + shape_file_key;
            }

            mImageLoader.loadImage(shape_file_key, shape_memorize);

            // The memorization angle is applied in degrees to the image view.
            shape_memorize.setRotation(currentQuestion.memoryTestItem.memorizationAngle);
        }
    }

    @Override
    public void onActivityDestroy(Runnable runnable) {

        // Runs the caller's runnable at once; there is nothing of its own to release.
        if (runnable != null) {
            runnable.run();
        }

    }

    /**
     * Three bands around 720: exactly 720 gives 320x320, below gives 240x240, above gives 640x640.
     * For example, a width of 1080 gives 640x640.
     */
    void setShapeSize() {
        if (mdiscWidth == 0) {
            mdiscWidth = AppUtils.getScreenWidth();
        }

        if (mdiscWidth == 720) {
            mshapeWidth = 320;
            mshapeHeigth = 320;
        } else if (mdiscWidth < 720) {
            mshapeWidth = 240;
            mshapeHeigth = 240;
        } else if (mdiscWidth > 720) {
            mshapeWidth = 640;
            mshapeHeigth = 640;
        }
    }

    /**
     * Uses the same three width bands as setShapeSize, so it must run after that method has set
     * the shape size passed to the loader.
     */
    void initImageLoader() {

        if (mImageLoader == null) {

            if (mdiscWidth < 720) {
                mImageLoader = ImageShapeLoader.getInstance(mBaseActivity,
                        4, mshapeWidth, mshapeHeigth);
            } else if (mdiscWidth == 720) {
                mImageLoader = ImageShapeLoader.getInstance(mBaseActivity,
                        5, mshapeWidth, mshapeHeigth);
            } else if (mdiscWidth > 720) {
                mImageLoader = ImageShapeLoader.getInstance(mBaseActivity,
                        6, mshapeWidth, mshapeHeigth);
            }

        } else {
            if (mdiscWidth < 720) {
                mImageLoader.init(mBaseActivity, 4,
                        mshapeWidth, mshapeHeigth);
            } else if (mdiscWidth == 720) {
                mImageLoader.init(mBaseActivity, 5,
                        mshapeWidth, mshapeHeigth);
            } else if (mdiscWidth > 720) {
                mImageLoader.init(mBaseActivity, 6,
                        mshapeWidth, mshapeHeigth);
            }
        }

    }

    public void init(LoadNewTestPageResult testPageResult) {

        bt_next = (Button) mRootView.findViewById(R.id.bt_next);
        // Both the next button and a tap on the shape itself report the step as done.
        bt_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                yes_buttonclicked();
            }
        });

        shape_memorize = (ImageView) mRootView.findViewById(R.id.shape_memorize);
        shape_memorize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                yes_buttonclicked();
            }
        });


        setShapeSize();
    }

    public void yes_buttonclicked() {

        if (memoryTestPart1Callback != null) {
            memoryTestPart1Callback.onTestResult();
        }
    }

    @Override
    public void showDelayLayout() {
        onHide();
    }

    @Override
    public void stopTest() {
        buttonEnabled = true;
    }

    @Override
    public void onActive() {
        mRootView.setVisibility(View.VISIBLE);

        headerTextView = (TextView)mRootView.findViewById(R.id.header_text);

        if(forTutorial) {
            // The tutorial header joins two help strings with a blank line between them and hides
            // the memorize caption; the normal test does the reverse.
            headerTextView.setText(mBaseActivity.getString(R.string.am_memory_test_help_1) + '\n' + '\n' + mBaseActivity.getString(R.string.am_memory_test_help_2));
            headerTextView.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.memorize_image_text).setVisibility(View.GONE);
        }
        else {
            headerTextView.setVisibility(View.GONE);
            mRootView.findViewById(R.id.memorize_image_text).setVisibility(View.VISIBLE);
        }

        initImageLoader();
    }

    @Override
    public void onHide() {
        mRootView.setVisibility(View.GONE);
    }
}
