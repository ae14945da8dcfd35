/*
 * Hosts a blur editor with three modes (focal, motion and radial), all rendered by one
 * BlurEffectView built from the supplied bitmap. The host calls setBitmap and setCallback first.
 * onCreateView then finds the widgets, wires listeners, builds the blur view, posts the rendering
 * of three small preview tiles and pushes starting slider values into the view. Tapping a tile
 * switches the view's mode and toggles that mode's options panel, and each slider maps its 0..100
 * progress onto the range the view takes. Slider updates are throttled through the shared
 * currentTime field, and each slider applies its final value when a drag ends.
 */
package app.effect.blur;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrabex.photo.main.activity.FrameEditorActivity;
import com.evrabex.photo.main.effectblur.BlurEffectView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.blur.eraser.MotionFragment;

import app.blur.eraser.util.MatrixUtils;
import app.ui.font.FontManager;

import light.crown.face.camera.R;

public class EffectBlurFragment extends Fragment{

	public Bitmap bitmap;
	/**
	 * Created in setupBlurView and added to layout; every slider writes its mapped value here, and
	 * its getBitmap is what the save and eraser buttons pass on.
	 */
	public BlurEffectView blurView;
	public FragmentActivity activity;
	/**
	 * Tile overlays marking the selected mode; hideMasks clears all three before one is shown, so
	 * at most one is visible after a tap.
	 */
	public RoundedImageView mFocalMask, mMotionMask, mRadialMask;
	public RoundedImageView mFocalImage, mMotionImage, mRadialImage;
	public SeekBar focalDistanceSeekBar, focalFadeSeekBar, focalSizeSeekBar, focalHardnessSeekBar;
	public SeekBar motionSeekBar, motionFadeSeekBar, motionAngleSeekBar;
	public SeekBar radialSeekBar, radialFadeSeekBar;
	public TextView fadeValueText;
	public TextView motionValueText;
	public TextView motionAngleValueText;
	public TextView motionFadeValueText;
	public TextView radialValueText;
	public TextView radialFadeValueText;
	public TextView focalDistanceText;
	public TextView focalSizeText;
	public TextView focalHardnessText;

	public RelativeLayout layout;
	public ImageButton backButton;
	public ImageButton saveButton;
	public ImageButton eraserButton;
	/**
	 * Per-mode control panels; hideOptions hides all three before a tap may show one again.
	 */
	public LinearLayout focalOptions;
	public LinearLayout motionOptions;
	public LinearLayout radialOptions;

	public Handler handler;
	public MotionFragment.ActionListener callback;
	// time of the last applied seek bar change, used to throttle blur updates
	public long currentTime = 0L;

	public static EffectBlurFragment newInstance(){
		EffectBlurFragment fragment = new EffectBlurFragment();
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Captured once here and used by onCreateView, setupBlurView and the eraser button, so
		// view creation relies on onCreate having run first.
		activity = getActivity();
	}

	/**
	 * Needs setCallback to have run first; the back button routes here, and cancelEdit does the
	 * same.
	 */
	public void goBack() {
		callback.onCancel();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflates through the activity's inflater rather than the one passed in, with
		// attachToRoot false so the caller adds the view.
		View view = LayoutInflater.from(activity).inflate(R.layout.fragment_effect_blur, container, false);

		layout = view.findViewById(R.id.layout);

		focalDistanceSeekBar = view.findViewById(R.id.DistanceFocal);

		focalFadeSeekBar = view.findViewById(R.id.fadeFocal);

		focalSizeSeekBar = view.findViewById(R.id.sizeFocal);
		focalHardnessSeekBar = view.findViewById(R.id.hardnessFocal);

		motionSeekBar = view.findViewById(R.id.seekBarMotion);

		motionFadeSeekBar = view.findViewById(R.id.seekBarMotionFade);

		motionAngleSeekBar = view.findViewById(R.id.seekBarMotionAngle);

		radialSeekBar = view.findViewById(R.id.seekBarRadial);

		radialFadeSeekBar = view.findViewById(R.id.fadeRadial);

		mFocalImage = view.findViewById(R.id.imvFocal);

		mMotionImage = view.findViewById(R.id.imvMotion);

		mRadialImage = view.findViewById(R.id.imvRadius);

		mFocalMask = view.findViewById(R.id.maskFocal);

		mMotionMask = view.findViewById(R.id.maskMotion);

		mRadialMask = view.findViewById(R.id.maskRadial);

		focalOptions = view.findViewById(R.id.optionFocal);

		motionOptions = view.findViewById(R.id.optionMotion);

		radialOptions = view.findViewById(R.id.optionRadial);

		focalDistanceText = view.findViewById(R.id.textValueDistanceFocal);

		focalSizeText = view.findViewById(R.id.textValuesizeFocal);
		focalHardnessText = view.findViewById(R.id.textValuehardnessFocal);

		fadeValueText = view.findViewById(R.id.textValueFade);

		motionValueText = view.findViewById(R.id.textValueseekBarMotion);

		motionAngleValueText = view.findViewById(R.id.textValueseekBarMotionAngle);
		motionFadeValueText = view.findViewById(R.id.textValueseekBarMotionFade);

		radialValueText = view.findViewById(R.id.textValueseekBarRadial);

		radialFadeValueText = view.findViewById(R.id.textValuefadeRadial);

		backButton = view.findViewById(R.id.btnBack);
		saveButton = view.findViewById(R.id.btnSave);
		eraserButton = view.findViewById(R.id.btnEraser);

		TextView textView_header = view.findViewById(R.id.textView_header);
		textView_header.setTypeface(FontManager.getInstance().typeface);

		// Bound to the thread running onCreateView, so the work showPreviews posts runs on that
		// thread's looper after this method has returned.
		handler = new Handler();

		// Listeners are bound before blurView exists, which works because their lambdas read
		// blurView only when fired; setupBlurView must still precede initDefaultValues, which
		// calls blurView directly.
		bindListeners();
		setupBlurView();

		showPreviews();
		initDefaultValues();

		return view;
	}

	public final void initDefaultValues(){
		//motion
		int seekMotion = 25;
		// setProgress fires the listener with fromUser false, so for most bars the listener only
		// updates text and the value is pushed explicitly on the next line.
		motionSeekBar.setProgress(seekMotion);
		// Motion strength 25 maps to 0.25 through mapProgressUnit, and the raw 25 is passed along
		// too.
		blurView.setMotionBlur(mapProgressUnit(seekMotion, 0, 1.0f), seekMotion);
		motionValueText.setText("" + seekMotion);

		int seekMotionFade = 70;
		motionFadeSeekBar.setProgress(seekMotionFade);
		motionFadeValueText.setText("" + seekMotionFade);

		int seekBarAngle = 0;
		motionAngleSeekBar.setProgress(seekBarAngle);
		// Progress 0 gives an angle of 0 whatever getDistanceMotion returns, since the range
		// starts at 0.
		blurView.setAngleMotion(mapProgress(seekBarAngle, 0, blurView.getDistanceMotion() / 2.0f));
		motionAngleValueText.setText("" + seekBarAngle);

		//radial
		int seekBarRadius = 50;
		radialSeekBar.setProgress(seekBarRadius);
		// 50 maps to 0.05 on the 0..0.1 radius scale.
		blurView.setValueBlurRadius(mapProgress(seekBarRadius, 0, 0.1f));
		radialValueText.setText("" + seekBarRadius);

		int seekBarRadialFade = 70;
		radialFadeSeekBar.setProgress(seekBarRadialFade);
		radialFadeValueText.setText("" + seekBarRadialFade);

		//focal
		int seekBarDistanceFocal = 25;
		focalDistanceSeekBar.setProgress(seekBarDistanceFocal);
		// 25 maps to 0.0005 on the 0..0.002 scale.
		blurView.setBlurFocal(mapProgress(seekBarDistanceFocal, 0, 0.002f));
		focalDistanceText.setText("" + seekBarDistanceFocal);

		int seekBarFadeFocal = 70;
		focalFadeSeekBar.setProgress(seekBarFadeFocal);
		// 70 of 100 maps to 178.5 on the 0..255 scale.
		blurView.setFadeFocal(mapProgress(seekBarFadeFocal, 0, 255.0f));
		fadeValueText.setText("" + seekBarFadeFocal);

		int seekBarSizeFocal = 25;
		focalSizeSeekBar.setProgress(seekBarSizeFocal);
		// Size starts at 1, not 0: progress 25 gives 1 + 299 * 0.25 = 75.75.
		blurView.setSizeFocal(mapProgress(seekBarSizeFocal, 1.0f, 300.0f));
		focalSizeText.setText("" + seekBarSizeFocal);

		int seekBarHardnessFocal = 25;
		focalHardnessSeekBar.setProgress(seekBarHardnessFocal);
		blurView.setHardness(mapProgress(seekBarHardnessFocal, 0, 100.0f));
		focalHardnessText.setText("" + seekBarHardnessFocal);
	}

	/**
	 * Must be called before the fragment builds its view; scaling to the same width and height
	 * with filtering off leaves the pixel size unchanged.
	 */
	public void setBitmap(Bitmap bitmap){
		this.bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
	}

	/**
	 * Required before any back, save or cancel action, each of which calls the callback without a
	 * null check.
	 */
	public void setCallback(MotionFragment.ActionListener callback){
		this.callback = callback;
	}

	public final void setupBlurView(){
		// Reads the bitmap field, so setBitmap must have been called before view creation or this
		// throws a NullPointerException.
		blurView = new BlurEffectView(getContext(), bitmap, bitmap.getWidth(), bitmap.getHeight());

		int heightScreen = getResources().getDisplayMetrics().heightPixels;
		// Available height is the screen height minus 156dp: for example, 2000px at density 3
		// leaves 2000 - 468 = 1532px, and the cast drops any fraction.
		int height = (int) (heightScreen - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 156.0F, getResources().getDisplayMetrics()));
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// The reduced height and the full screen width go to computeMatrix in that order, and the
		// resulting matrix is handed to blurView.
		Matrix matrix = MatrixUtils.computeMatrix(bitmap, height, width);

		blurView.setMatrixSetup(matrix);
		layout.addView(blurView);
	}

	public void cancelEdit(){
		callback.onCancel();
	}

	public final void bindListeners(){
		// Assumes the host activity is a FrameEditorActivity, otherwise the cast throws; it passes
		// both the source bitmap and the current blurred bitmap.
		eraserButton.setOnClickListener(v -> ((FrameEditorActivity) activity).showBlurFragment("effect", bitmap, blurView.getBitmap()));

		backButton.setOnClickListener(v -> goBack());

		saveButton.setOnClickListener(v -> callback.onApply(blurView.getBitmap()));

		mFocalImage.setOnClickListener(v -> {
			hideMasks();
			// Visibility is read before hideOptions, so a second tap on the same tile leaves its
			// panel hidden while the mode and mask are still set.
			int checkFocal = focalOptions.getVisibility();
			hideOptions();
			if(checkFocal == View.INVISIBLE) focalOptions.setVisibility(View.VISIBLE);

			// Mode numbers used here and in showPreviews: 0 is focal, 1 is motion and 2 is radial.
			blurView.setModeView(0);
			mFocalMask.setVisibility(View.VISIBLE);
		});

		mRadialImage.setOnClickListener(v -> {
			hideMasks();
			// Same toggle as the focal tile: an already visible radial panel stays hidden after
			// this tap.
			int checkRadial = radialOptions.getVisibility();
			hideOptions();
			if(checkRadial == View.INVISIBLE) radialOptions.setVisibility(View.VISIBLE);

			blurView.setModeView(2);
			mRadialMask.setVisibility(View.VISIBLE);
		});

		mMotionImage.setOnClickListener(v -> {
			hideMasks();
			// Same toggle for the motion panel; the mask is shown before the mode is set here,
			// which has no effect on the outcome.
			int checkMotion = motionOptions.getVisibility();
			hideOptions();
			if(checkMotion == View.INVISIBLE) motionOptions.setVisibility(View.VISIBLE);

			mMotionMask.setVisibility(View.VISIBLE);
			blurView.setModeView(1);
		});

		focalFadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				fadeValueText.setText("" + progress);
				// currentTime is shared by every bar, and a change is applied only if more than
				// 250 ms passed since the last applied change or touch start; for example, changes
				// at 100 ms and 200 ms after touching are dropped and one at 260 ms is applied.
				if(System.currentTimeMillis() - currentTime > 250L){
					currentTime = System.currentTimeMillis();
					if(fromUser) blurView.setFadeFocal(mapProgress(progress, 0, 255.0f));
				}
			}

			// Restarting the clock on touch means changes in the first 250 ms of a drag never
			// reach blurView.
			@Override public void onStartTrackingTouch(SeekBar seekBar){
				currentTime = System.currentTimeMillis();
			}

			// Applies the final position unconditionally, so a value skipped by the throttle is
			// not lost.
			@Override public void onStopTrackingTouch(SeekBar seekBar){
				int progress = seekBar.getProgress();
				blurView.setFadeFocal(mapProgress(progress, 0, 255.0f));
				fadeValueText.setText("" + progress);
			}
		});

		radialFadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				radialFadeValueText.setText("" + progress);
				if(System.currentTimeMillis() - currentTime > 250L){
					currentTime = System.currentTimeMillis();
					if(fromUser) blurView.setFadeFocal(mapProgress(progress, 0, 255.0f));
				}
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar){
				currentTime = System.currentTimeMillis();
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar){
				int progress = seekBar.getProgress();
				blurView.setFadeFocal(mapProgress(progress, 0, 255.0f));
				radialFadeValueText.setText("" + progress);
			}
		});

		focalSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				focalSizeText.setText("" + progress);
				if(System.currentTimeMillis() - currentTime > 250L){
					currentTime = System.currentTimeMillis();
					// Progress 40 gives a size of 1 + 299 * 0.4 = 120.6.
					if(fromUser) blurView.setSizeFocal(mapProgress(progress, 1.0f, 300.0f));
				}
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar){
				currentTime = System.currentTimeMillis();
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar){
				int progress = seekBar.getProgress();
				blurView.setSizeFocal(mapProgress(progress, 1.0f, 300.0f));
				focalSizeText.setText("" + progress);
			}
		});

		focalHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				focalHardnessText.setText("" + progress);
				if(System.currentTimeMillis() - currentTime > 250L){
					currentTime = System.currentTimeMillis();
					if(fromUser) blurView.setHardness(mapProgress(progress, 0, 100.0f));
				}
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar){
				currentTime = System.currentTimeMillis();
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar){
				int progress = seekBar.getProgress();
				blurView.setHardness(mapProgress(progress, 0, 100.0f));
				focalHardnessText.setText("" + progress);
			}
		});

		focalDistanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				focalDistanceText.setText("" + progress);
				if(System.currentTimeMillis() - currentTime > 250L){
					currentTime = System.currentTimeMillis();
					// Progress 60 gives 0.0012 on the 0..0.002 scale.
					if(fromUser) blurView.setBlurFocal(mapProgress(progress, 0, 0.002f));
				}
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar){
				currentTime = System.currentTimeMillis();
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar){
				int progress = seekBar.getProgress();
				blurView.setBlurFocal(mapProgress(progress, 0, 0.002f));
				focalDistanceText.setText("" + progress);
			}
		});

		motionFadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				motionFadeValueText.setText("" + progress);
				if(System.currentTimeMillis() - currentTime > 250L){
					currentTime = System.currentTimeMillis();
					// Unlike the other bars, this one applies on programmatic changes too.
					blurView.setFadeFocal(mapProgress(progress, 0, 255.0f));
				}
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar){
				currentTime = System.currentTimeMillis();
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar){
				int progress = seekBar.getProgress();
				blurView.setFadeFocal(mapProgress(progress, 0, 255.0f));
			}
		});

		motionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				motionValueText.setText("" + progress);
				if(System.currentTimeMillis() - currentTime > 250L){
					currentTime = System.currentTimeMillis();
					// Passes both the 0..1 strength and the raw progress; progress 60 gives 0.6
					// and 60.
					if(fromUser) blurView.setMotionBlur(mapProgressUnit(progress, 0, 1.0f), progress);
				}
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar){
				currentTime = System.currentTimeMillis();
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar){
				int progress = seekBar.getProgress();
				blurView.setMotionBlur(mapProgressUnit(progress, 0, 1.0f), progress);
				motionValueText.setText("" + progress);
			}
		});

		radialSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				radialValueText.setText("" + progress);
				if(System.currentTimeMillis() - currentTime > 250L){
					currentTime = System.currentTimeMillis();
					// Progress 20 gives a radius value of 0.02.
					if(fromUser) blurView.setValueBlurRadius(mapProgress(progress, 0, 0.1f));
				}
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar){
				currentTime = System.currentTimeMillis();
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar){
				int progress = seekBar.getProgress();
				blurView.setValueBlurRadius(mapProgress(progress, 0, 0.1f));
				radialValueText.setText("" + progress);
			}
		});

		// The angle listener is bound in its own method but still called from here, so it is in
		// place before initDefaultValues sets the angle bar.
		bindAngleListener();
	}

	public final void bindAngleListener(){
		motionAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				motionAngleValueText.setText("" + progress);
				if(System.currentTimeMillis() - currentTime > 250L){
					currentTime = System.currentTimeMillis();
					// The upper bound is read from the view on each change, so the same progress
					// gives a different angle if getDistanceMotion returns a different value.
					if(fromUser) blurView.setAngleMotion(mapProgress(progress, 0.0f, blurView.getDistanceMotion() / 2.0f));
				}
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar){
				currentTime = System.currentTimeMillis();
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar){
				int progress = seekBar.getProgress();
				blurView.setAngleMotion(mapProgress(progress, 0.0f, blurView.getDistanceMotion() / 2.0f));
				motionAngleValueText.setText("" + progress);
			}
		});
	}

	public final void hideMasks(){
		mFocalMask.setVisibility(View.INVISIBLE);
		mRadialMask.setVisibility(View.INVISIBLE);
		mMotionMask.setVisibility(View.INVISIBLE);
	}

	public final void hideOptions(){
		focalOptions.setVisibility(View.INVISIBLE);
		motionOptions.setVisibility(View.INVISIBLE);
		radialOptions.setVisibility(View.INVISIBLE);
	}

	/**
	 * The tile previews render later on the handler's thread, after the view is returned, while
	 * the focal mask is shown right away to mark focal as the starting selection.
	 */
	public final void showPreviews(){
		handler.post(new Runnable(){
			@Override public void run(){

				// Quarter-size source for the tiles with integer division and no filtering:
				// 1200x800 becomes 300x200.
				Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, false);
				// One view serves all three tiles, each tile taking getBitmap right after its mode
				// and value are set at progress 50.
				BlurEffectView blurEffect = new BlurEffectView(getContext(), bitmap1, bitmap1.getWidth(), bitmap1.getHeight());
				// An identity matrix carries no scaling or offset, unlike the one setupBlurView
				// computes for the screen.
				blurEffect.setMatrixSetup(new Matrix());
				blurEffect.setModeView(0);
				blurEffect.setBlurFocal(mapProgress(50, 0, 0.002f));
				blurEffect.invalidate();
				mFocalImage.setImageBitmap(blurEffect.getBitmap());

				blurEffect.setModeView(1);
				blurEffect.setMotionBlur(mapProgressUnit(50, 0, 1.0f), 50);
				blurEffect.invalidate();
				mMotionImage.setImageBitmap(blurEffect.getBitmap());

				blurEffect.setModeView(2);
				blurEffect.setValueBlurRadius(mapProgress(50, 0, 0.1f));
				blurEffect.invalidate();
				mRadialImage.setImageBitmap(blurEffect.getBitmap());
			}
		});

		hideMasks();
		mFocalMask.setVisibility(View.VISIBLE);
	}

	// maps a 0..100 progress linearly onto the range [min, max]
	public float mapProgress(int progress, float min, float max){
		// With progress outside 0..100 the result falls outside [min, max]; nothing here
		// clamps it.
		return min + (max - min) * progress / 100.0f;
	}

	/**
	 * Same linear formula as mapProgress, used wherever the motion strength is derived: 25 on 0..1
	 * gives 0.25.
	 */
	public float mapProgressUnit(int progress, float min, float max){
		return min + (max - min) * progress / 100.0f;
	}
}
