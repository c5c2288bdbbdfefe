/*
 * Runs the disc screen of a shape test: it finds five shape ImageViews, sizes them from the disc
 * width, and places them evenly on a circle around the gray disc's center. It then shares this
 * instance with static ThreadShape and ThreadFan workers, which get the per-tick rotation steps.
 * init must run before onActive: it reads the speeds, finds the views and, while the disc size is
 * unknown, waits for the first layout to size things and reload images. loadTestItem sets the
 * question. A tap on a shape or yes_buttonclicked flashes a green or red disc for 350 ms and then
 * reports through the callback, with shapeClickEnable letting only one tap through at a time.
 */
package com.drasara.ixnonix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnonix.R;
import com.rennoza.serviceclasses.results.LoadNewTestPageResult;
import com.drasara.ixnonix.coordinateshelper.CoordinatesHelper;
import com.drasara.ixnonix.coordinateshelper.ViewCoordinates;
import com.drasara.ixnonix.imageloader.ImageShapeLoader;
import com.drasara.ixnonix.util.AppConstants;
import com.renlevio.Component.BaseActivity;
import com.renlevio.Component.BaseSubFragment;

import java.util.Random;

public class AMTestNormalAnimationSubFragment extends BaseSubFragment{
	/**
	 * Speeds come from the test info in init; initAnimationParameter turns them into per-tick
	 * steps.
	 */
	public float propeller_speed;
	public float shape_speed;

	View rl_disc;
	public ImageView mivShape1,mivShape2,mivShape3,mivShape4,mivShape5;
	public int mshapeWidth; 
	public int mshapeHeigth;
	public int mdiscHeigth = 0;
	public int mdiscWidth = 0 ;
	public RotateAnimation mRotateAnimation;
	View pattern_layout;
	public View gray_round_bg;
	View dis_bg_green;
	View dis_bg_red;
	private static ImageShapeLoader mImageLoader;
	public ViewCoordinates[] calculatedCoordinates;
	AMTestActivity.TestItemHolder mCurrentQuestion;
	/**
	 * Empty until initTestViews, so loops over it do nothing before then.
	 */
	View[] shapeViewArray = new View[0];
	/**
	 * Static, so one worker of each kind outlives a fragment instance; a later start only points
	 * it at the newest fragment.
	 */
	public static ThreadShape animatorShape;
	public static ThreadFan animatorFan;
	public static final double RAD_CIRCLE = 2 * Math.PI;
	public float planetRadius = 7;
	public double direction = 1;
	/**
	 * Decoded or built once in startAnimationForImages and shared by every instance.
	 */
	static Bitmap bgBmp;
	static Bitmap maskBmp;
	static Paint drawPaint;
	public double R0;
	public boolean hasDifferentShape;
	/**
	 * Per-shape arrays share their indexes with shapeViewArray and are resized in
	 * resetShapeParameter.
	 */
	public double[] shapeRotatingAngle = new double[0];
	public double dShapeRotation = 5;
	public double fanRotatingAngle = 0;
	public double dFanRotation = 5;
	public int disc_speed;
	double dDiscRotation = 1;
	double[] discRotationList = new double[0];
	float[] xList = new float[0];
	float[] yList = new float[0];
	int[] shapeDirectionList = new int[0];
	public float centerX;
	public float centerY;
	public Handler handler;
	AMTestNormalAnimationCallBack amTestNormalAnimationCallBack;
	View mRootView;
	FanView fan_bg_surface;

	/**
	 * Tick intervals in milliseconds, set in initAnimationParameter.
	 */
	long shapeDelay,discDelay,fanDelay;

	Matrix transformation = new Matrix();
	Matrix matrix = new Matrix();

	boolean shapeClickEnable = true;

	public AMTestNormalAnimationSubFragment(BaseActivity activity, View rootView, AMTestNormalAnimationCallBack amTestNormalAnimationCallBack) {
		super(activity);
		this.amTestNormalAnimationCallBack = amTestNormalAnimationCallBack;
		mRootView = rootView;
	}

	/**
	 * Set here and cleared again in startAnimationForImages.
	 */
	boolean animationStopped = false;
	private void stopAnimation(){
		animationStopped = true;
		mivShape1.clearAnimation();
		mivShape2.clearAnimation();
		mivShape3.clearAnimation();
		mivShape4.clearAnimation();
		mivShape5.clearAnimation();
	}
	
	/**
	 * The view is matched by identity; an unknown view or a missing question is ignored.
	 */
	private void onClickShape(View v){
		int index = -1;
		for(int i=0;i<shapeViewArray.length; i++){
			if(shapeViewArray[i] == v){
				index = i;
				break;
			}
		}
		if(index < 0)
			return;
		if(mCurrentQuestion == null)
			return;
		no_buttonclicked(v, index);
		
	}
	

	/**
	 * Shape size depends on disc width: 720 or more gives 240, 640 to 719 gives 120 and anything
	 * smaller gives 80, so a 700-wide disc gets 120.
	 */
	private void setDimensions() {
		if (mdiscWidth >= 720) {
			mshapeWidth = 240;
			mshapeHeigth = 240;
		} else if (mdiscWidth >= 640) {
			
			mshapeWidth = 120;
			mshapeHeigth = 120;
		}else{
			mshapeWidth = 80;
			mshapeHeigth = 80;
			
		}

		calculatedCoordinates = CoordinatesHelper.getInstance().calculateViewCoordinates(mdiscWidth, mshapeWidth);
		
		mivShape1.setLayoutParams(new RelativeLayout.LayoutParams(mshapeWidth, mshapeHeigth));

		mivShape2.setLayoutParams(new RelativeLayout.LayoutParams(mshapeWidth, mshapeHeigth));


		mivShape3.setLayoutParams(new RelativeLayout.LayoutParams(mshapeWidth, mshapeHeigth));

		mivShape4.setLayoutParams(new RelativeLayout.LayoutParams(mshapeWidth, mshapeHeigth));

		mivShape5.setLayoutParams(new RelativeLayout.LayoutParams(mshapeWidth, mshapeHeigth));
	}
	
	/**
	 * The thread is created and started only once; later calls just rebind it to this fragment.
	 */
	private void startShapeAnimation(){
		if(animatorShape == null){
			animatorShape = new ThreadShape(this);
			animatorShape.start();
		}else{
			animatorShape.setSubFragment(this);
		}
	}
	
	private void startFanAnimation(){
		if(animatorFan == null){
			animatorFan = new ThreadFan(this);
			animatorFan.start();
		}else{
			animatorFan.setSubFragment(this);
		}
	}
	
	/**
	 * nextInt(1000) % 2 gives each shape a random 0 or 1 as its direction. The position loop reads
	 * xList and yList, so resetShapeParameter must already have sized them.
	 */
	private void resetShapeDirection(){
		shapeDirectionList = new int[shapeViewArray.length];
		for(int i=0; i< shapeDirectionList.length; i++){
			int n = new Random().nextInt(1000);
			shapeDirectionList[i] = n % 2;
		}
		
		for(int i=0; i< shapeViewArray.length; i++){
			View v = shapeViewArray[i];
			v.setRotation(0);
			int x = (int) xList[i];
			int y = (int) yList[i];
			v.setX(x);
			v.setY(y);
		}
	}

	/**
	 * Steps are per tick. Disc: delay*rpm/60000 turns in radians, so 30 rpm at 40 ms gives 0.02
	 * turns, about 0.1257 rad. Shape: the same in degrees, scaled by 15/16, so 60 gives 14.4 then
	 * 13.5 degrees. Fan: 100 at 30 ms gives 18 degrees.
	 */
	private void initAnimationParameter() {
		discDelay = 40;
		shapeDelay = 40;
		fanDelay = 30;

		dDiscRotation = discDelay * 1.0 * disc_speed / 60000 * (RAD_CIRCLE);
		dShapeRotation = shapeDelay * 1.0 * shape_speed / 60000 * 360;
		dShapeRotation *= 15.0/16;
		dFanRotation = fanDelay * 1.0 * propeller_speed / 60000 * 360;
		
		float left = gray_round_bg.getX();
		float top = gray_round_bg.getY();
		centerX = left + gray_round_bg.getWidth() / 2f;
		centerY = top + gray_round_bg.getHeight() / 2f;
		
		// R0 is half the shorter disc side minus one shape width; a 720x700 disc with 240 shapes
		// gives 350 - 240 = 110.
		planetRadius = mshapeWidth * 0.5f;
		double shorterSide = mdiscWidth >= mdiscHeigth ? mdiscHeigth : mdiscWidth;
		R0 = shorterSide / 2 - mshapeWidth;
		resetShapeParameter();
	}
	
	/**
	 * Shape i sits at angle i*2π/SHAPE_COUNT. x uses sin and y subtracts cos, so angle 0 is
	 * straight above the center and, with y growing downward, larger angles go clockwise;
	 * direction flips that sense. Subtracting planetRadius turns the center point into the view's
	 * top-left corner.
	 */
	void resetShapeParameter(){
		shapeRotatingAngle = new double[shapeViewArray.length];
		for(int i=0; i<shapeRotatingAngle.length; i++){
			shapeRotatingAngle[i] = 0;
		}
		fanRotatingAngle = 0;
		
		discRotationList = new double[shapeViewArray.length];
		double step = (2 * Math.PI / AppConstants.SHAPE_COUNT);
		
    	
    	xList = new float[shapeViewArray.length];
    	yList = new float[shapeViewArray.length];
    	for(int i=0; i<discRotationList.length; i++){
			// The array is fresh and all zero, so += here acts as a plain assignment.
			discRotationList[i] += i * step;
			if(discRotationList[i] > RAD_CIRCLE){
				discRotationList[i] -= RAD_CIRCLE;
			}
			xList[i] = centerX + (float) (R0 * Math.sin(this.direction * discRotationList[i])) - planetRadius;
			yList[i] = centerY - (float) (R0 * Math.cos(this.direction * discRotationList[i])) - planetRadius;
		}
		resetShapeDirection();
	}
	
	/**
	 * Clears both flags, shows the pattern and binds the FanView on first use. It then builds the
	 * shared paint and bitmaps if they don't exist yet, and only after that starts the fan worker.
	 */
	private void startAnimationForImages() {
		animationDestroyed = false;
		animationStopped = false;
		startShapeAnimation();
		pattern_layout.setVisibility(View.VISIBLE);
		if(fan_bg_surface == null){
			fan_bg_surface = (FanView) mRootView.findViewById(R.id.fan_bg_surface);
		}
		fan_bg_surface.setAlpha(0.81f);
		fan_bg_surface.setSubFragment(AMTestNormalAnimationSubFragment.this);

		if(drawPaint == null){
			drawPaint = new Paint();
			drawPaint.setAntiAlias(true);
			// DST_IN keeps the destination pixels only where the drawn source is opaque.
			drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		}


		if(bgBmp == null){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Unscaled RGB_565 decoding keeps the bitmap at its resource pixel size with 2 bytes
			// per pixel.
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			bgBmp = BitmapFactory.decodeResource(mBaseActivity.getResources(), R.drawable.propeller_pattern, opts);
		}

		if(maskBmp == null){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			maskBmp = BitmapFactory.decodeResource(mBaseActivity.getResources(), R.drawable.fan, opts);
		}
		
		startFanAnimation();

	}

	
	
	/**
	 * A negative rpm reverses the turn and uses its magnitude. One full turn lasts 60000/rpm ms,
	 * so 120 rpm gives 500 ms, repeated forever at constant speed.
	 */
	private Animation getAnimationForPropeller(int rpm){
		float rotation = 360;
		if(rpm <= 0){
			rpm = Math.abs(rpm);
			rotation = -360;
		}
		mRotateAnimation = new RotateAnimation(0, rotation, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

		mRotateAnimation.setDuration((long)(60 * 1000 / rpm));
		mRotateAnimation.setRepeatCount(Animation.INFINITE);

		mRotateAnimation.setInterpolator(new LinearInterpolator());
		return mRotateAnimation;
	}

	/**
	 * setDimensions goes first because the image loader and the radius math both read mshapeWidth.
	 */
	private void initViewParameters(){
		setDimensions();
		initImageLoader();
		initAnimationParameter();
	}

	private void initTestViews(){
		dis_bg_green = mRootView.findViewById(R.id.dis_bg_green);
		dis_bg_red = mRootView.findViewById(R.id.dis_bg_red);
		pattern_layout = mRootView.findViewById(R.id.pattern_layout);

		gray_round_bg = mRootView.findViewById(R.id.gray_round_bg);
		rl_disc = mRootView.findViewById(R.id.rl_disc);
		mivShape1 = (ImageView) mRootView.findViewById(R.id.iv_shape1);
		mivShape2 = (ImageView) mRootView.findViewById(R.id.iv_shape2);
		mivShape3 = (ImageView) mRootView.findViewById(R.id.iv_shape3);
		mivShape4 = (ImageView) mRootView.findViewById(R.id.iv_shape4);
		mivShape5 = (ImageView) mRootView.findViewById(R.id.iv_shape5);


		// This order fixes each shape's index, which is used both for loading images and for
		// checking answers.
		shapeViewArray = new View[]{mivShape1, mivShape2,mivShape3,mivShape4,mivShape5};
		for(int i=0; i<shapeViewArray.length; i++){
			shapeViewArray[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickShape(v);
				}
			});
		}

	}

	/**
	 * Called once the real disc size is known from layout, to redo the sizes and reload the images
	 * at the new shape size.
	 */
	private void onViewParameterChanged(){
		initViewParameters();
		loadImageForShapes();
	}
	
	/**
	 * A disc exactly 720 wide uses level 2, narrower uses 1 and wider uses 3. An existing static
	 * loader is re-initialised instead of being replaced.
	 */
	private void initImageLoader() {
		if (mImageLoader == null) {
			if (mdiscWidth == 720) {
				mImageLoader = ImageShapeLoader.getInstance(mBaseActivity,
						2, mshapeWidth,
						mshapeHeigth);
			} else if (mdiscWidth < 720) {
				mImageLoader = ImageShapeLoader.getInstance(mBaseActivity,
						1, mshapeWidth,
						mshapeHeigth);
			} else if (mdiscWidth > 720) {
				mImageLoader = ImageShapeLoader.getInstance(mBaseActivity,
						3, mshapeWidth,
						mshapeHeigth);
			}
		} else {
			if (mdiscWidth == 720) {
				mImageLoader.init(mBaseActivity,
						2, mshapeWidth,
						mshapeHeigth);
			} else if (mdiscWidth < 720) {
				mImageLoader.init(mBaseActivity,
						1, mshapeWidth,
						mshapeHeigth);
			} else if (mdiscWidth > 720) {
				mImageLoader.init(mBaseActivity,
						3, mshapeWidth,
						mshapeHeigth);
			}
		}
	}

	public void enableTapShape(boolean b) {
		shapeClickEnable = b;
	}

	/**
	 * Zeroing the per-tick steps freezes the disc and shapes, and with includeFan the fan too,
	 * which is then dimmed from 0.81 to 0.4 alpha.
	 */
	public void stopTestForTutorial(boolean includeFan) {
		dDiscRotation = 0;
		dShapeRotation = 0;
		if(includeFan)
			dFanRotation = 0;
		// Tumble angles go back to zero, and the shapes return to their home positions with new
		// random directions.
		shapeRotatingAngle = new double[shapeViewArray.length];
		for(int i=0; i<shapeRotatingAngle.length; i++){
			shapeRotatingAngle[i] = 0;
		}
		resetShapeDirection();
		if(includeFan)
			fan_bg_surface.setAlpha(0.4f);
	}

	/**
	 * invalidate must run on the UI thread, so this can be called from a worker thread.
	 */
	public void updateFanView(){
		mBaseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(fan_bg_surface != null){
					fan_bg_surface.invalidate();
				}
			}
		});
	}

	/**
	 * hasDifferentShape is true when the dominant and different shape codes differ. The shapes are
	 * made visible again after showDelayLayout hid them.
	 */
	public void loadTestItem(AMTestActivity.TestItemHolder question){
		mCurrentQuestion = question;

		hasDifferentShape = mCurrentQuestion.testItem.dominantShape != mCurrentQuestion.testItem.differentShape;
		resetShapeDirection();
		loadImageForShapes();

		mivShape1.setVisibility(View.VISIBLE);
		mivShape2.setVisibility(View.VISIBLE);
		mivShape3.setVisibility(View.VISIBLE);
		mivShape4.setVisibility(View.VISIBLE);
		mivShape5.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Image i goes to mivShape i+1, and images past the fifth are skipped. Ids of one or two
	 * characters get a single leading zero: 7 becomes "07", 12 becomes "012", and 123 stays as it
	 * is.
	 */
	void loadImageForShapes() {
		if(mCurrentQuestion == null)
			return;
		
		for (int i = 0; i < mCurrentQuestion.testItem.images.size(); i++) {
			String shapeId = mCurrentQuestion.testItem.images.get(i).useDominant?
					String.valueOf(mCurrentQuestion.testItem.dominantShape):String.valueOf(mCurrentQuestion.testItem.differentShape);
			if(shapeId.length() <= 2){
				shapeId = "0" + shapeId;
			}
			switch (i) {
			case 0:
				mImageLoader.loadImage(shapeId, mivShape1);
				break;
			case 1:
				mImageLoader.loadImage(shapeId, mivShape2);
				break;
			case 2:
				mImageLoader.loadImage(shapeId, mivShape3);
				break;
			case 3:
				mImageLoader.loadImage(shapeId, mivShape4);
				break;
			case 4:
				mImageLoader.loadImage(shapeId, mivShape5);
				break;
			default:
				break;
			}
		}
	}

	boolean animationDestroyed;
	/**
	 * Stops the animations and hides the shapes, the same as onHidden.
	 */
	public void onActivityDestroy() {
		stopAnimation();
		onHidden();
	}

	/**
	 * A zero width or height is allowed here; init then waits for layout to supply the size.
	 */
	public void init(int width, int height, LoadNewTestPageResult startTestInfo){
		mdiscWidth = width;
		mdiscHeigth = height;
		init(startTestInfo);
	}
	public void init(LoadNewTestPageResult startTestInfo) {
		handler = new Handler();
        disc_speed = startTestInfo.discRotationSpeed;
        propeller_speed = startTestInfo.propellorRotationSpeed;
        shape_speed = startTestInfo.shapeTumbleSpeed;
		initTestViews();
		initViewParameters();
		// The listener acts only while mdiscWidth is still 0 and the disc has been laid out with a
		// width, and then removes itself, so it runs at most once.
		if (!(mdiscWidth > 0 && mdiscHeigth > 0)) {
			ViewTreeObserver vto = gray_round_bg.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mdiscWidth == 0 && gray_round_bg.getWidth() > 0) {
						mdiscWidth = gray_round_bg.getWidth();
						mdiscHeigth = gray_round_bg.getHeight();
						onViewParameterChanged();
						gray_round_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}


	/**
	 * Taps stay off until enableTapShape(true) or the end of a pending tap result turns them back
	 * on.
	 */
	public void showDelayLayout(){
		shapeClickEnable = false;
		mivShape1.setVisibility(View.INVISIBLE);
		mivShape2.setVisibility(View.INVISIBLE);
		mivShape3.setVisibility(View.INVISIBLE);
		mivShape4.setVisibility(View.INVISIBLE);
		mivShape5.setVisibility(View.INVISIBLE);
	}


	/**
	 * The answer counts as correct only when all shapes match. The flash is cleared after 350 ms,
	 * and the callback then gets the result.
	 */
	public void yes_buttonclicked() {
		final boolean correct;
		if(hasDifferentShape){
			showDiscBackground(1);
			correct = false;
		}else{
			showDiscBackground(0);
			correct = true;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showDiscBackground(-1);
				if(amTestNormalAnimationCallBack != null){
					amTestNormalAnimationCallBack.afterYesButtonClicked(correct);
				}
			}
		}, 350);
	}


	/**
	 * 0 shows green, 1 shows red, and any other value hides both.
	 */
	public void showDiscBackground(int correct) {
		dis_bg_green.setVisibility(View.INVISIBLE);
		dis_bg_red.setVisibility(View.INVISIBLE);
		if (0 == correct){
			dis_bg_green.setVisibility(View.VISIBLE);
		} else if (1 == correct){
			dis_bg_red.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns the index of the first image that does not use the dominant shape, or -1 if there is
	 * none or the data is missing.
	 */
	int getDiffShapeIndex(){
		if(mCurrentQuestion == null || mCurrentQuestion.testItem == null || mCurrentQuestion.testItem.images == null){
			return -1;
		}
		for(int i=0; i<mCurrentQuestion.testItem.images.size(); i++){
			if(mCurrentQuestion.testItem.images.get(i).useDominant == false){
				return i;
			}
		}
		return -1;
	}

	/**
	 * The tap counts as correct only when a different shape exists and its index is the one
	 * tapped. onShapeClicked fires at once; 350 ms later the flash clears, taps are re-enabled and
	 * afterShapeClicked fires.
	 */
	public void no_buttonclicked(final View shapeView, final int shapeIndex) {
		if(shapeClickEnable == false)
			return;

		shapeClickEnable = false;

		final boolean correct;
		if(hasDifferentShape && getDiffShapeIndex() == shapeIndex){
			correct = true;
		}else{
			correct = false;
		}
		if(amTestNormalAnimationCallBack != null){
			if(correct){
				showDiscBackground(0);
			}else{
				showDiscBackground(1);
			}
			amTestNormalAnimationCallBack.onShapeClicked(shapeView, shapeIndex, correct);
			mBaseActivity.runLater(new Runnable() {
				@Override
				public void run() {
					showDiscBackground(-1);
					shapeClickEnable = true;
					if(amTestNormalAnimationCallBack != null){
						amTestNormalAnimationCallBack.afterShapeClicked(shapeView, shapeIndex, correct);
					}
				}
			}, 350);
		}
	}

	public void stopTest(){
		stopAnimation();
	}

	@Override
	public void onActive() {
		startAnimationForImages();
	}

	@Override
	public void onHidden() {
		showDelayLayout();
		stopAnimation();
	}
}
