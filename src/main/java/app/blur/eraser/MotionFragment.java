/*
 * Lets the user draw a crop outline over a bitmap, set an image count, and then apply the crop,
 * cancel, reset, or open CutActivity to erase parts of the cut-out. The bitmap is scaled to the
 * screen area between a header and a footer of equal height, and a CropView is placed with margins
 * that center it there. The eraser round trip writes the cropped bitmap to the app-private file
 * temp.png, starts CutActivity with request code 2312, and reads the same file back in
 * onActivityResult. Results and cancellations go to an ActionListener, which must be set before
 * apply is pressed with a crop region present.
 */
package app.blur.eraser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.evrabex.photo.main.cut.CutActivity;

import app.util.BitmapScaler;
import app.blur.eraser.util.CropView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import light.crown.face.camera.R;

public class MotionFragment extends Fragment implements View.OnClickListener, CropView.CropListener {

    public View rootView;
    public Bitmap bitmap;
    public CropView cropView;
    public ActionListener actionListener;

    public LinearLayout cropContainer, footerLayout, supportFooter;
    public LinearLayout.LayoutParams layoutParams;
    public AppCompatSeekBar countSeekBar;
    public TextView countText;
    /**
     * Clamps any progress of 1 or less to a count of 1, so 0 shows "1" and sets one image; larger
     * values pass through unchanged.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress <= 1) {
                countText.setText(String.valueOf(1));
                cropView.setImageCount(1);
            } else {
                countText.setText(String.valueOf(progress));
                cropView.setImageCount(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public static MotionFragment newInstance() {

        Bundle args = new Bundle();

        MotionFragment fragment = new MotionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * CropView calls this back to reveal the eraser button and the footer, which onCreateView and
     * the reset button keep hidden until then.
     */
    @Override
    public void showEraserControls() {
        rootView.findViewById(R.id.btnEraser).setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
    }

    public interface ActionListener {
        public void onApply(Bitmap bitmap);

        public void onCancel();
    }

    public void cancel() {
        actionListener.onCancel();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    public void setActionListener(MotionFragment.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 2312 matches the request code used when the eraser button starts CutActivity; the crop
        // view must still exist, which it no longer does after onDetach.
        if (requestCode == 2312 && resultCode == Activity.RESULT_OK && data != null && cropView != null) {
            Bitmap resultBitmap;
            try {
                // Reads the same temp.png the eraser button wrote, and the decoded result replaces
                // the cropped bitmap; a missing file is a FileNotFoundException and is only
                // printed.
                FileInputStream fis = getActivity().openFileInput("temp.png");
                resultBitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                cropView.setCroppedBitmap(resultBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_apply_action:
                if (cropView == null) {
                    return;
                }
                // Applies the crop when a region exists and otherwise treats apply as a cancel.
                if (cropView.hasCropRegion()) {
                    Bitmap resultBitmap = cropView.getCroppedResult();
                    actionListener.onApply(resultBitmap);
                } else {
                    if (actionListener != null) {
                        actionListener.onCancel();
                    }
                }
                break;
            case R.id.button_cancel_action:
                if (actionListener != null) {
                    actionListener.onCancel();
                }
                break;
            case R.id.btnReset:
                if (cropView != null) {
                    cropView.resetCrop();
                    // INVISIBLE hides the footer but keeps its space, so the crop view's layout
                    // does not shift.
                    rootView.findViewById(R.id.footer).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btnEraser:
                if (cropView != null) {
                    Bitmap bmp = cropView.getCroppedBitmap();
                    // Cast because the Intent extra needs an ArrayList of Parcelable Point
                    // objects.
                    ArrayList<Point> crop_path = (ArrayList<Point>) cropView.getPointsList();
                    try {
                        // The cropped bitmap is handed to CutActivity through this app-private
                        // file, since only the paths and bounds travel in the Intent. A write
                        // failure leaves the tool as it is and the activity is not started.
                        FileOutputStream fos = getActivity().openFileOutput("temp.png", Context.MODE_PRIVATE);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        break;
                    }

                    Intent intent = new Intent(getActivity(), CutActivity.class);
                    intent.putParcelableArrayListExtra("crop_path", crop_path);
                    // Marks the launch as coming from this tool so CutActivity can tell it apart.
                    intent.putExtra("from", 999);
                    intent.putParcelableArrayListExtra("points", cropView.getListPoint());
                    intent.putExtra("boundLeft", cropView.getBoundLeft());
                    intent.putExtra("boundTop", cropView.getBoundTop());
                    startActivityForResult(intent, 2312);
                }

                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so fields such as bitmap
        // survive a rotation.
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.fragment_motion, container, false);
        rootView.findViewById(R.id.button_apply_action).setOnClickListener(this);
        rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this);
        rootView.findViewById(R.id.btnEraser).setOnClickListener(this);

        cropContainer = rootView.findViewById(R.id.linear);
        FrameLayout header = rootView.findViewById(R.id.apply_header);
        footerLayout = rootView.findViewById(R.id.footer);
        supportFooter = rootView.findViewById(R.id.supportFooter);

        countSeekBar = rootView.findViewById(R.id.seekBar);
        countText = rootView.findViewById(R.id.tvCount);
        countSeekBar.setOnSeekBarChangeListener(seekListener);


        // Assumes the container's context is an Activity, which is needed for the toast and the
        // display size.
        Activity activity = (Activity) container.getContext();
        Toast.makeText(activity, getResources().getString(R.string.toast_draw), Toast.LENGTH_SHORT).show();
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        int headerHeight = (int) getResources().getDimension(R.dimen.header_height);
        // Reserves one header height above and one below, for example 1920 - 2 * 150 = 1620 px
        // when the header is 150 px.
        int height = (screenHeight - headerHeight * 2);
        bitmap = BitmapScaler.scale(bitmap, screenWidth, height);

        // Centers the scaled image: a 1080x1215 result in a 1080x1620 area gives a vertical gap of
        // 202 and a horizontal gap of 0.
        int verticalGap = (height - bitmap.getHeight()) / 2;
        int horizontalGap = (screenWidth - bitmap.getWidth()) / 2;

        cropView = new CropView(getContext(), bitmap, this);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The top and bottom margins add headerHeight so the crop view clears both the header and
        // the footer.
        layoutParams.setMargins(horizontalGap, verticalGap + headerHeight, horizontalGap, verticalGap + headerHeight);
        cropContainer.addView(cropView, layoutParams);

        // Brings the header above the crop view added just before it, so it is drawn on top.
        header.bringToFront();
        footerLayout.setVisibility(View.INVISIBLE);
        // If this changes the progress, the listener also sets the crop view's count to 5; the
        // text is set directly in case it does not.
        countSeekBar.setProgress(5);
        countText.setText("5");
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener, crop view and root view, so later clicks or results see a null
        // cropView and do nothing.
        actionListener = null;
        cropView = null;
        rootView = null;
    }
}
