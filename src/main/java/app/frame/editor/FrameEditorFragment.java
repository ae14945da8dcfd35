/*
 * Runs a photo-frame editor. A frame asset is sized to fit the screen, a layout with up to four
 * image slots is placed under it, and each slot is filled from a picked or passed-in image URI.
 * Each slot keeps its own gesture state, so the user can drag, pinch and turn its image, and a
 * broadcast receiver applies button actions such as rotate, flip, zoom, move, fill and delete to
 * the slot in currentSlot. Stickers and text stickers go on top, and saving draws the group view
 * into a JPEG and opens the share screen. uriList, indexed by slot minus one with Uri.EMPTY for
 * gaps, ties pickers, swaps and reloads together.
 */
package app.frame.editor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrabex.photo.main.activity.SaveAndShareActivity;
import com.evrabex.photo.widgets.imageview.ImageViewListenerOnmesure;
import com.evrabex.photo.widgets.sticker.StickerImageView;
import com.evrabex.photo.widgets.sticker.StickerTextView;
import com.evrabex.photo.widgets.sticker.StickerView;

import app.base.activity.BaseFragment;
import app.config.AppDirectory;
import app.config.ScreenDimens;
import app.config.StyleSettings;
import app.listener.OnBitmapReadyListener;
import app.listener.OnCompleteListener;
import app.listener.OnPositionChangedListener;
import app.listener.OnSizeChangedListener;
import app.permission.ActionCallback;
import app.permission.ads.AdManager;
import app.util.BitmapScaler;
import app.util.ToastUtils;

import light.crown.face.camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class FrameEditorFragment extends BaseFragment
        implements View.OnTouchListener, View.OnClickListener {

    /**
     * groupView is the area that is sized to the canvas and drawn into the saved JPEG. containView
     * holds the inflated slot layout, and selectedContainer holds the matching layout of selection
     * outlines.
     */
    public RelativeLayout groupView;
    public RelativeLayout containView;
    public RelativeLayout selectedContainer;


    /**
     * selectedImage is moved by the fragment-level matrix in onTouch. chooseImage only opens the
     * picker.
     */
    public ImageView selectedImage;
    public ImageView chooseImage;
    /**
     * Last view passed to onClick; onActivityResult compares it with chooseView1 to chooseView4 to
     * decide which slot the picked image fills.
     */
    public View clickedView;
    public ImageView frameImage;

    // slot
    public ImageView chooseView1;
    /**
     * For each slot N, chooseViewN is the picker shown while the slot has no image, slotImageN
     * shows the image, and selectedViewN is the outline shown when the slot is selected. Slots 2
     * to 4 stay null when the current layout lacks their ids.
     */
    public ImageView slotImage1;
    public View selectedView1;
    public ImageView chooseView2;
    public ImageView slotImage2;
    public View selectedView2;
    public ImageView chooseView3;
    public ImageView slotImage3;
    public View selectedView3;
    public ImageView chooseView4;
    public ImageView slotImage4;
    public View selectedView4;

    /**
     * One-based slot index (1 to 4) that the receiver's rotate, flip, zoom, move and delete
     * actions act on. It is set in selectSlot and, after a swap, to the swap's target slot; before
     * any slot has been selected it is 0, and the get*At lookups then return null.
     */
    public int currentSlot;
    /**
     * Slot image view that received the last touch-down; applyAlpha changes its transparency.
     */
    public ImageView activeImage;

    // event
    public OnSizeChangedListener frameCallback;
    /**
     * True while a slot outline and the image controls are shown; selectSlot uses it to tell a
     * second tap on the same slot (hide) from a first tap (show).
     */
    public boolean hasActiveControl = false;

    /**
     * Every sticker added to groupView, kept so their controls can be hidden together before
     * saving or when another sticker is touched.
     */
    public ArrayList<StickerView> stickerViews = new ArrayList<>();
    /**
     * File paths taken from EditorActivity.keyList in the styleBold case, turned one by one into
     * file URIs in uriList.
     */
    public ArrayList<String> pathList;

    public LayoutInflater layoutInflater;

    // drawing
    public Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix at the start of a gesture. Each move rebuilds matrix from it, so a drag
     * or pinch is measured from where the gesture began, not added up event by event.
     */
    public Matrix savedMatrix = new Matrix();

    /**
     * Gesture modes: NONE after a finger lifts, DRAG after the first finger goes down, ZOOM after
     * a second finger lands more than 10 px away.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * These match the MotionEvent action codes after masking, so the switch statements can compare
     * with them directly.
     */
    private static final int ACTION_DOWN = 0;
    private static final int ACTION_UP = 1;
    private static final int ACTION_MOVE = 2;
    private static final int ACTION_POINTER_DOWN = 5;
    private static final int ACTION_POINTER_UP = 6;
    /**
     * Used as a pointer count, not an action: with three fingers down, rotation is applied even
     * when touchCoords is null.
     */
    private static final int ACTION_POINTER_STATE = 3;

    public int touchMode = NONE;

    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    /**
     * Finger spacing when the second finger landed; the divisor for the pinch scale.
     */
    public float oldDist = 1f;
    /**
     * Angle between the two fingers when the second finger landed; each move turns by the current
     * angle minus this one.
     */
    public float oldRotation = 0;
    public float rotation = 0;
    /**
     * Non-null only from a second finger down until any finger lifts or a new gesture starts; only
     * its null state is checked later, to gate rotation.
     */
    public float[] touchCoords = null;

    /**
     * New RGB_565 snapshot of selectedImage, replaced after every touch event.
     */
    public Bitmap resultBitmap;

    // frame
    public int frameWidth = -1, frameHeight = -1;

    /**
     * Registered in registerActions and unregistered in onDestroy.
     */
    public ActionReceiver receiver;
    public IntentFilter intentFilter;

    // edit
    public float moveStepX = 20f;
    /**
     * Each move broadcast shifts the current slot by 20 px on one axis. Zoom broadcasts scale by
     * 1.2 or 0.8 about the view centre, so one zoom in followed by one zoom out leaves a scale of
     * 1.2 × 0.8 = 0.96, not 1.
     */
    public float moveStepY = 20f;
    public float zoomIn = 1.2f, zoomOut = 0.8f;


    /**
     * Receives text stickers when their edit control is tapped; while it is null, editing does
     * nothing.
     */
    public TextEditListener textEditListener;

    // for multi view
    public ArrayList<Uri> uriList;
    /**
     * The last URI picked for each slot. The URI actually shown is the one at index slot-1 in
     * uriList, which swaps and deletes can change.
     */
    public Uri pickedUri1, pickedUri2, pickedUri3, pickedUri4;


    // for view 1;
    public Matrix slotMatrix1 = new Matrix();
    /**
     * Per-slot copies of the fragment-level gesture fields, one set for each of slots 1 to 4, so
     * gestures on different slots never share state.
     */
    public Matrix slotSavedMatrix1 = new Matrix();
    public int slotTouchMode1 = NONE;
    public PointF slotStartPoint1 = new PointF();
    public PointF slotMidPoint1 = new PointF();
    public float slotOldDist1 = 1f;
    public float slotOldRotation1 = 0;
    public float slotRotation1 = 0;
    public float[] slotTouchCoords1 = null;
    /**
     * Snapshot of the slot's view after its last touch or refresh.
     */
    public Bitmap slotBitmap1;

    // for view2
    public Matrix slotMatrix2 = new Matrix();
    public Matrix slotSavedMatrix2 = new Matrix();
    public int slotTouchMode2 = NONE;
    public PointF slotStartPoint2 = new PointF();
    public PointF slotMidPoint2 = new PointF();
    public float slotOldDist2 = 1f;
    public float slotOldRotation2 = 0;
    public float slotRotation2 = 0;
    public float[] slotTouchCoords2 = null;
    public Bitmap slotBitmap2;

    // for view 3;
    public Matrix slotMatrix3 = new Matrix();
    public Matrix slotSavedMatrix3 = new Matrix();
    public int slotTouchMode3 = NONE;
    public PointF slotStartPoint3 = new PointF();
    public PointF slotMidPoint3 = new PointF();
    public float slotOldDist3 = 1f;
    public float slotOldRotation3 = 0;
    public float slotRotation3 = 0;
    public float[] slotTouchCoords3 = null;
    public Bitmap slotBitmap3;

    // for view 4
    public Matrix slotMatrix4 = new Matrix();
    public Matrix slotSavedMatrix4 = new Matrix();
    public int slotTouchMode4 = NONE;
    public PointF slotStartPoint4 = new PointF();
    public PointF slotMidPoint4 = new PointF();
    public float slotOldDist4 = 1f;
    public float slotOldRotation4 = 0;
    public float slotRotation4 = 0;
    public float[] slotTouchCoords4 = null;
    public Bitmap slotBitmap4;

    /**
     * Reads the field at call time, so it returns the new object after centerSlotBitmap replaces a
     * slot matrix. Any slot outside 1 to 4, including currentSlot's initial 0, gives null.
     */
    public final Matrix getSlotMatrixAt(int slot){
        if (slot == 1){
            return slotMatrix1;
        } else if (slot == 2){
            return slotMatrix2;
        } else if (slot == 3){
            return slotMatrix3;
        } else if (slot == 4){
            return slotMatrix4;
        } else {
            return null;
        }
    }

    /**
     * Null when the slot is outside 1 to 4 or when the current outline layout has no view for it.
     */
    public final View getSlotViewAt(int slot){
        if (slot == 1 && selectedView1 != null){
            return selectedView1;
        } else if (slot == 2 && selectedView2 != null){
            return selectedView2;
        } else if (slot == 3 && selectedView3 != null){
            return selectedView3;
        } else if (slot == 4 && selectedView4 != null){
            return selectedView4;
        } else {
            return null;
        }
    }




    /**
     * INTERFACE METHOD
     */

    public static FrameEditorFragment newInstance(OnSizeChangedListener frameCallback){
        // frameCallback must be set here, because loadFrameBitmap reports every new canvas size
        // through it.
        FrameEditorFragment fragment = new FrameEditorFragment();
        fragment.frameCallback = frameCallback;
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        // The layout must contain view_group, view_contain, view_selected, image_selected,
        // image_choose and frame for initFragmentViews.
        return R.layout.fragment_effect_photo;
    }

    @Override
    public void initArguments() {
        // The action receiver is registered here, before the views exist, so broadcasts can arrive
        // while the views are still null.
        registerActions();
    }

    @Override
    public void initFragmentViews(View fragmentView) {
        // Lets onCreateOptionsMenu add the save menu.
        setHasOptionsMenu(true);

        groupView = fragmentView.findViewById(R.id.view_group);
        containView = fragmentView.findViewById(R.id.view_contain);
        selectedContainer = fragmentView.findViewById(R.id.view_selected);

        // While frameWidth keeps its initial -1, the group takes its height and width from
        // ScreenDimens. Otherwise it uses the stored frame size.
        if (frameWidth < 0) {
            groupView.getLayoutParams().height = ScreenDimens.getSmallMargin();
            groupView.getLayoutParams().width = ScreenDimens.getBorderMargin();
        } else {
            groupView.getLayoutParams().height = frameHeight;
            groupView.getLayoutParams().width = frameWidth;
        }
        groupView.invalidate();

        selectedImage = fragmentView.findViewById(R.id.image_selected);
        chooseImage = fragmentView.findViewById(R.id.image_choose);
        frameImage = fragmentView.findViewById(R.id.frame);
        frameImage.setImageResource(StyleSettings.defaultImageRes);

        // Required by saveCompositeImage, which copies groupView.getDrawingCache().
        groupView.setDrawingCacheEnabled(true);

        selectedImage.setOnTouchListener(this);
        // An ImageView uses its image matrix only with ScaleType.MATRIX, so onTouch's
        // setImageMatrix would have no effect without this.
        selectedImage.setScaleType(ImageView.ScaleType.MATRIX);
        chooseImage.setOnClickListener(this);

        layoutInflater = LayoutInflater.from(context);

        // StyleSettings.rotation picks one of three start modes: one image from a file path,
        // several images from EditorActivity's path list, or the frame already named in
        // StyleSettings.defaultFileName.
        if (StyleSettings.rotation == StyleSettings.styleNormal) {
            // The file name has to be set first, because loadFrameBitmap opens frames/ plus this
            // name to size the canvas.
            StyleSettings.defaultFileName = "f1.png";
            loadFrameBitmap();
            StyleSettings.imageUri = Uri.fromFile(new File(StyleSettings.text));
            // The single image goes in at index 0, so later slot-1 lookups find it.
            uriList = new ArrayList<>();
            uriList.add(0, StyleSettings.imageUri);
            initSingleFrameView();
        } else if (StyleSettings.rotation == StyleSettings.styleBold) {

            // Assumes the host activity is an EditorActivity; any other host throws
            // ClassCastException here.
            pathList = ((EditorActivity) getActivity()).keyList;
            uriList = new ArrayList<>();
            for (int i = 0; i < pathList.size(); i++) {
                uriList.add(i, Uri.fromFile(new File(pathList.get(i))));
            }
            Log.e("frame", " img " + pathList.toString());
            // Must follow the loop, because updateFrameName picks the frame from uriList's size.
            updateFrameName();
            loadFrameLayout();

        } else if (StyleSettings.rotation == StyleSettings.styleItalic) {
            // uriList stays null in this mode until onActivityResult creates it.
            loadFrameLayout();
        }
    }

    @Override
    public void bindListeners() {

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used, and the request code is not checked, so the picker
        // result is matched to a slot by clickedView alone.
        if (resultCode == Activity.RESULT_OK) {

            // Created here for modes that never built a list, so the padding below can start from
            // size 0.
            if (uriList == null){
                uriList = new ArrayList<>();
            }
            // Slot 1 stores its URI at index 0, replacing the entry if there is one.
            if (clickedView == chooseView1) {
                chooseView1.setVisibility(View.GONE);

                pickedUri1 = data.getData();
                if (uriList.size() > 0) {
                    uriList.set(0, pickedUri1);
                } else {
                    uriList.add(0, pickedUri1);
                }
                // The picker hides while the scaled image loads into the slot at the view's
                // current size.
                BitmapScaler.loadScaled(slotImage1, uriList.get(0),
                        2, slotImage1.getWidth(), slotImage1.getHeight(), new OnCompleteListener() {
                            // This callback serves as the failure path: it shows the load-error
                            // message and brings the picker back, on the UI thread because it may
                            // be called from elsewhere.
                            @Override
                            public void onCompleted() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showImageLoadError();
                                        chooseView1.setVisibility(View.VISIBLE);

                                    }
                                });
                            }
                        });

            } else if (clickedView == chooseView2) {
                chooseView2.setVisibility(View.GONE);

                pickedUri2 = data.getData();
                // Pads with Uri.EMPTY so the URI lands at index 1. For example, an empty list
                // becomes [EMPTY, uri].
                if (uriList.size() > 1) {
                    uriList.set(1, pickedUri2);
                } else if (uriList.size() == 1) {
                    uriList.add(pickedUri2);
                } else if (uriList.size() == 0) {
                    uriList.add(Uri.EMPTY);
                    uriList.add(pickedUri2);
                }

                BitmapScaler.loadScaled(slotImage2, uriList.get(1),
                        2, slotImage2.getWidth(), slotImage2.getHeight(), new OnCompleteListener() {
                            @Override
                            public void onCompleted() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showImageLoadError();
                                        chooseView2.setVisibility(View.VISIBLE);

                                    }
                                });
                            }
                        });

            } else if (clickedView == chooseView3) {
                chooseView3.setVisibility(View.GONE);

                pickedUri3 = data.getData();
                // Pads up to index 2. For example, a one-entry list [a] becomes [a, EMPTY, uri].
                if (uriList.size() >= 3) {
                    uriList.set(2, pickedUri3);
                } else if (uriList.size() == 2) {
                    uriList.add(pickedUri3);
                } else if (uriList.size() == 1) {
                    uriList.add(Uri.EMPTY);
                    uriList.add(pickedUri3);
                } else if (uriList.size() == 0) {
                    uriList.add(Uri.EMPTY);
                    uriList.add(Uri.EMPTY);
                    uriList.add(pickedUri3);
                }

                BitmapScaler.loadScaled(slotImage3, uriList.get(2),
                        2, slotImage3.getWidth(), slotImage3.getHeight(), new OnCompleteListener() {
                            @Override
                            public void onCompleted() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showImageLoadError();
                                        chooseView3.setVisibility(View.VISIBLE);

                                    }
                                });
                            }
                        });


            } else if (clickedView == chooseView4) {
                chooseView4.setVisibility(View.GONE);

                pickedUri4 = data.getData();
                // Sizes 0 to 3 are padded so the URI ends up at index 3. For example, [a, b]
                // becomes [a, b, EMPTY, uri].
                if (uriList.size() == 4) {
                    uriList.set(3, pickedUri4);
                } else if (uriList.size() == 3) {
                    uriList.add(pickedUri4);
                } else if (uriList.size() == 2) {
                    uriList.add(Uri.EMPTY);
                    uriList.add(pickedUri4);
                } else if (uriList.size() == 1) {
                    uriList.add(Uri.EMPTY);
                    uriList.add(Uri.EMPTY);
                    uriList.add(pickedUri4);
                } else if (uriList.size() == 0) {
                    uriList.add(Uri.EMPTY);
                    uriList.add(Uri.EMPTY);
                    uriList.add(Uri.EMPTY);
                    uriList.add(pickedUri4);
                }

                BitmapScaler.loadScaled(slotImage4, uriList.get(3),
                        2, slotImage4.getWidth(), slotImage4.getHeight(), new OnCompleteListener() {
                            @Override
                            public void onCompleted() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showImageLoadError();
                                        chooseView4.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });

            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the save menu only when the menu has no item with id Menu.NONE (0).
        if (menu.findItem(Menu.NONE) == null)
            inflater.inflate(R.menu.menu_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * EVENT
     */


    @Override
    public void onStop() {
        // Adds nothing to the base behaviour.
        super.onStop();
    }

    /**
     * The action receiver registered in onCreate goes with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerActions from initArguments; without it the receiver would outlive the
        // fragment.
        context.unregisterReceiver(receiver);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Whatever view this listener is attached to becomes selectedImage; in this file that is
        // only image_selected.
        selectedImage = (ImageView) v;
        int action = event.getAction();
        // ACTION_MASK strips the pointer index, so second-finger down and up events match the
        // POINTER cases.
        switch (action & MotionEvent.ACTION_MASK) {

            case ACTION_DOWN:
                // Starts a drag from the current matrix and clears any rotation state left from an
                // earlier gesture.
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = DRAG;
                touchCoords = null;
                break;

            case ACTION_UP:
                touchMode = NONE;
                touchCoords = null;
                break;

            // Lifting any finger ends the gesture. If another finger stays down, moves do nothing
            // until a new first-finger down.
            case ACTION_POINTER_UP:
                touchMode = NONE;
                touchCoords = null;
                break;

            case ACTION_POINTER_DOWN:
                // Zoom starts only if the fingers are more than 10 px apart. Otherwise the mode
                // stays as it was, but the rotation state below is still recorded.
                oldDist = getFingerSpacing(event);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    computeMidpoint(midPoint, event);
                    touchMode = ZOOM;
                }

                touchCoords = new float[4];
                touchCoords[0] = event.getX(0);
                touchCoords[1] = event.getX(1);
                touchCoords[2] = event.getY(0);
                touchCoords[3] = event.getY(1);
                oldRotation = computeAngle(event);
                break;

            case ACTION_MOVE:
                if (touchMode == DRAG) {
                    // Drag example: start (100, 100) and finger now at (130, 90) gives
                    // postTranslate(30, -10) on the saved matrix.
                    matrix.set(savedMatrix);
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    matrix.postTranslate(dx, dy);
                } else if (touchMode == ZOOM) {
                    // Pinch example: oldDist 200 and newDist 300 give scale 1.5 about the
                    // midpoint. Spacings of 10 px or less are skipped, so the ratio never divides
                    // by a near-zero spacing.
                    float newDist = getFingerSpacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    // Rotation runs only in ZOOM mode, with two fingers after a second-finger
                    // down, or with three fingers.
                    if ((touchCoords != null && event.getPointerCount() == 2) || event.getPointerCount() == ACTION_POINTER_STATE) {
                        rotation = computeAngle(event);
                        float angle = rotation - oldRotation;

                        // The pivot is the translation plus half the view size times matrix value
                        // 0. For example, tx 10, width 400 and value 1.5 give pivot x 10 + 200 ×
                        // 1.5 = 310.
                        float[] values = new float[9];
                        matrix.getValues(values);
                        float tx = values[2];
                        float ty = values[5];
                        float sx = values[0];
                        float xc = (selectedImage.getWidth() / 2) * sx;
                        float yc = (selectedImage.getHeight() / 2) * sx;
                        matrix.postRotate(angle, tx + xc, ty + yc);
                    }
                }
                break;
        }

        // Applied after every event, including down and up, so the view always shows the current
        // matrix.
        selectedImage.setImageMatrix(matrix);


        // Allocates a new view-sized bitmap on each touch event and draws the view into it.
        resultBitmap = Bitmap.createBitmap(selectedImage.getWidth(), selectedImage.getHeight(),
                Bitmap.Config.RGB_565);

        Canvas c = new Canvas(resultBitmap);
        selectedImage.draw(c);

        return true;
    }

    @Override
    public void onClick(View v) {
        // Shared by chooseImage and every slot picker. Each click hides the outlines, asks other
        // receivers to leave swap mode, and opens the image picker with request code 123.
        clickedView = v;

        hideSelectedViews();
        context.sendBroadcast(new Intent("ACTION_HIDE_SWAP"));
        BitmapScaler.pickImage(this, 123);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item saves; the item itself is not checked.
        saveFrame();
        return true;
    }

    /**
     * SLOT TOUCH
     */

    public View.OnTouchListener touchListener1 = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The slot view is cast to ImageViewListenerOnmesure, so a plain ImageView here would
            // throw ClassCastException.
            slotImage1 = (ImageViewListenerOnmesure) v;

            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case ACTION_DOWN:
                    // Selection or swap is handled first, on each first-finger down, before the
                    // drag state is reset.
                    onSlotClick(1);
                    activeImage = (ImageView) v;
                    // The rest follows onTouch step for step, using slot 1's own fields.
                    slotSavedMatrix1.set(slotMatrix1);
                    slotStartPoint1.set(event.getX(), event.getY());
                    slotTouchMode1 = DRAG;
                    slotTouchCoords1 = null;
                    break;

                case ACTION_UP:
                    slotTouchMode1 = NONE;
                    slotTouchCoords1 = null;
                    break;

                case ACTION_POINTER_UP:
                    slotTouchMode1 = NONE;
                    slotTouchCoords1 = null;
                    break;

                case ACTION_POINTER_DOWN:
                    slotOldDist1 = getFingerSpacing(event);
                    if (slotOldDist1 > 10f) {
                        slotSavedMatrix1.set(slotMatrix1);
                        computeMidpoint(slotMidPoint1, event);
                        slotTouchMode1 = ZOOM;

                    }

                    slotTouchCoords1 = new float[4];
                    slotTouchCoords1[0] = event.getX(0);
                    slotTouchCoords1[1] = event.getX(1);
                    slotTouchCoords1[2] = event.getY(0);
                    slotTouchCoords1[3] = event.getY(1);
                    slotOldRotation1 = computeAngle(event);

                    Log.e("touch", "ACTION_POINTER_DOWN" + slotOldDist1);
                    break;

                case ACTION_MOVE:
                    if (slotTouchMode1 == DRAG) {
                        slotMatrix1.set(slotSavedMatrix1);
                        float dx = event.getX() - slotStartPoint1.x;
                        float dy = event.getY() - slotStartPoint1.y;
                        slotMatrix1.postTranslate(dx, dy);
                    } else if (slotTouchMode1 == ZOOM) {
                        float newDist = getFingerSpacing(event);
                        if (newDist > 10f) {
                            slotMatrix1.set(slotSavedMatrix1);
                            float scale = newDist / slotOldDist1;
                            slotMatrix1.postScale(scale, scale, slotMidPoint1.x, slotMidPoint1.y);
                            Log.e("touch", "newDist" + scale + " " + slotMidPoint1.x + " " + slotMidPoint1.y);

                        }

                        if ((slotTouchCoords1 != null && event.getPointerCount() == 2) || event.getPointerCount() == ACTION_POINTER_STATE) {
                            slotRotation1 = computeAngle(event);
                            float angle = slotRotation1 - slotOldRotation1;

                            float[] values = new float[9];
                            slotMatrix1.getValues(values);
                            float tx = values[2];
                            float ty = values[5];
                            float sx = values[0];
                            float xc = (slotImage1.getWidth() / 2) * sx;
                            float yc = (slotImage1.getHeight() / 2) * sx;
                            slotMatrix1.postRotate(angle, tx + xc, ty + yc);
                            Log.e("touch", "lastEvent1");
                        }
                    }
                    break;
            }


            slotImage1.setImageMatrix(slotMatrix1);

            slotBitmap1 = Bitmap.createBitmap(slotImage1.getWidth(), slotImage1.getHeight(),
                    Bitmap.Config.RGB_565);

            Canvas c = new Canvas(slotBitmap1);
            slotImage1.draw(c);

            return true;

        }
    };

    public View.OnTouchListener touchListener2 = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same steps as touchListener1, with slot 2's fields.
            slotImage2 = (ImageViewListenerOnmesure) v;

            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case ACTION_DOWN:
                    onSlotClick(2);
                    activeImage = (ImageView) v;
                    slotSavedMatrix2.set(slotMatrix2);
                    slotStartPoint2.set(event.getX(), event.getY());
                    slotTouchMode2 = DRAG;
                    slotTouchCoords2 = null;
                    break;

                case ACTION_UP:
                    slotTouchMode2 = NONE;
                    slotTouchCoords2 = null;
                    break;

                case ACTION_POINTER_UP:
                    slotTouchMode2 = NONE;
                    slotTouchCoords2 = null;
                    break;

                case ACTION_POINTER_DOWN:
                    slotOldDist2 = getFingerSpacing(event);
                    if (slotOldDist2 > 10f) {
                        slotSavedMatrix2.set(slotMatrix2);
                        computeMidpoint(slotMidPoint2, event);
                        slotTouchMode2 = ZOOM;

                    }

                    slotTouchCoords2 = new float[4];
                    slotTouchCoords2[0] = event.getX(0);
                    slotTouchCoords2[1] = event.getX(1);
                    slotTouchCoords2[2] = event.getY(0);
                    slotTouchCoords2[3] = event.getY(1);
                    slotOldRotation2 = computeAngle(event);

                    break;

                case ACTION_MOVE:
                    if (slotTouchMode2 == DRAG) {
                        slotMatrix2.set(slotSavedMatrix2);
                        float dx = event.getX() - slotStartPoint2.x;
                        float dy = event.getY() - slotStartPoint2.y;
                        slotMatrix2.postTranslate(dx, dy);
                    } else if (slotTouchMode2 == ZOOM) {
                        float newDist = getFingerSpacing(event);
                        if (newDist > 10f) {
                            slotMatrix2.set(slotSavedMatrix2);
                            float scale = newDist / slotOldDist2;
                            slotMatrix2.postScale(scale, scale, slotMidPoint2.x, slotMidPoint2.y);
                        }

                        if ((slotTouchCoords2 != null && event.getPointerCount() == 2) || event.getPointerCount() == ACTION_POINTER_STATE) {
                            slotRotation2 = computeAngle(event);
                            float angle = slotRotation2 - slotOldRotation2;

                            float[] values = new float[9];
                            slotMatrix2.getValues(values);
                            float tx = values[2];
                            float ty = values[5];
                            float sx = values[0];
                            float xc = (slotImage2.getWidth() / 2) * sx;
                            float yc = (slotImage2.getHeight() / 2) * sx;
                            slotMatrix2.postRotate(angle, tx + xc, ty + yc);
                        }
                    }

                    break;
            }

            slotImage2.setImageMatrix(slotMatrix2);

            slotBitmap2 = Bitmap.createBitmap(slotImage2.getWidth(), slotImage2.getHeight(),
                    Bitmap.Config.RGB_565);

            Canvas c = new Canvas(slotBitmap2);
            slotImage2.draw(c);


            return true;
        }
    };

    public View.OnTouchListener touchListener3 = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same steps as touchListener1, with slot 3's fields.
            slotImage3 = (ImageViewListenerOnmesure) v;

            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case ACTION_DOWN:
                    onSlotClick(3);
                    activeImage = (ImageView) v;
                    slotSavedMatrix3.set(slotMatrix3);
                    slotStartPoint3.set(event.getX(), event.getY());
                    slotTouchMode3 = DRAG;
                    slotTouchCoords3 = null;
                    break;

                case ACTION_UP:
                    slotTouchMode3 = NONE;
                    slotTouchCoords3 = null;
                    break;

                case ACTION_POINTER_UP:
                    slotTouchMode3 = NONE;
                    slotTouchCoords3 = null;
                    break;

                case ACTION_POINTER_DOWN:
                    slotOldDist3 = getFingerSpacing(event);
                    if (slotOldDist3 > 10f) {
                        slotSavedMatrix3.set(slotMatrix3);
                        computeMidpoint(slotMidPoint3, event);
                        slotTouchMode3 = ZOOM;

                    }

                    // Only whether this array is null is read later; its values are not used.
                    slotTouchCoords3 = new float[4];
                    slotTouchCoords3[0] = event.getX(0);
                    slotTouchCoords3[1] = event.getX(1);
                    slotTouchCoords3[3] = event.getY(0);
                    slotTouchCoords3[3] = event.getY(1);
                    slotOldRotation3 = computeAngle(event);
                    break;

                case ACTION_MOVE:
                    if (slotTouchMode3 == DRAG) {
                        slotMatrix3.set(slotSavedMatrix3);
                        float dx = event.getX() - slotStartPoint3.x;
                        float dy = event.getY() - slotStartPoint3.y;
                        slotMatrix3.postTranslate(dx, dy);
                    } else if (slotTouchMode3 == ZOOM) {
                        float newDist = getFingerSpacing(event);
                        if (newDist > 10f) {
                            slotMatrix3.set(slotSavedMatrix3);
                            float scale = newDist / slotOldDist3;
                            slotMatrix3.postScale(scale, scale, slotMidPoint3.x, slotMidPoint3.y);
                        }

                        // Two fingers turn the slot, as on slots 1 and 2.
                        if ((slotTouchCoords3 != null && event.getPointerCount() == 2) || event.getPointerCount() == ACTION_POINTER_STATE) {
                            slotRotation3 = computeAngle(event);
                            float angle = slotRotation3 - slotOldRotation3;

                            float[] values = new float[9];
                            slotMatrix3.getValues(values);
                            float tx = values[2];
                            float ty = values[5];
                            float sx = values[0];
                            float xc = (slotImage3.getWidth() / 2) * sx;
                            float yc = (slotImage3.getHeight() / 2) * sx;
                            slotMatrix3.postRotate(angle, tx + xc, ty + yc);
                        }
                    }
                    break;
            }


            slotImage3.setImageMatrix(slotMatrix3);

            slotBitmap3 = Bitmap.createBitmap(slotImage3.getWidth(), slotImage3.getHeight(),
                    Bitmap.Config.RGB_565);

            Canvas c = new Canvas(slotBitmap3);
            slotImage3.draw(c);

            return true;
        }
    };

    public View.OnTouchListener touchListener4 = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same steps as touchListener1, with slot 4's fields.
            slotImage4 = (ImageViewListenerOnmesure) v;

            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {

                case ACTION_DOWN:
                    onSlotClick(4);
                    activeImage = (ImageView) v;
                    slotSavedMatrix4.set(slotMatrix4);
                    slotStartPoint4.set(event.getX(), event.getY());
                    slotTouchMode4 = DRAG;
                    slotTouchCoords4 = null;
                    break;

                case ACTION_UP:
                    slotTouchMode4 = NONE;
                    slotTouchCoords4 = null;
                    break;

                case ACTION_POINTER_UP:
                    slotTouchMode4 = NONE;
                    slotTouchCoords4 = null;
                    break;

                case ACTION_POINTER_DOWN:
                    slotOldDist4 = getFingerSpacing(event);
                    if (slotOldDist4 > 10f) {
                        slotSavedMatrix4.set(slotMatrix4);
                        computeMidpoint(slotMidPoint4, event);
                        slotTouchMode4 = ZOOM;

                    }

                    slotTouchCoords4 = new float[4];
                    slotTouchCoords4[0] = event.getX(0);
                    slotTouchCoords4[1] = event.getX(1);
                    slotTouchCoords4[3] = event.getY(0);
                    slotTouchCoords4[3] = event.getY(1);
                    slotOldRotation4 = computeAngle(event);
                    break;

                case ACTION_MOVE:
                    if (slotTouchMode4 == DRAG) {
                        slotMatrix4.set(slotSavedMatrix4);
                        float dx = event.getX() - slotStartPoint4.x;
                        float dy = event.getY() - slotStartPoint4.y;
                        slotMatrix4.postTranslate(dx, dy);
                    } else if (slotTouchMode4 == ZOOM) {
                        float newDist = getFingerSpacing(event);
                        if (newDist > 10f) {
                            slotMatrix4.set(slotSavedMatrix4);
                            float scale = newDist / slotOldDist4;
                            slotMatrix4.postScale(scale, scale, slotMidPoint4.x, slotMidPoint4.y);
                        }

                        if ((slotTouchCoords4 != null && event.getPointerCount() == 2) || event.getPointerCount() == ACTION_POINTER_STATE) {
                            slotRotation4 = computeAngle(event);
                            float angle = slotRotation4 - slotOldRotation4;

                            float[] values = new float[9];
                            slotMatrix4.getValues(values);
                            float tx = values[2];
                            float ty = values[5];
                            float sx = values[0];
                            float xc = (slotImage4.getWidth() / 2) * sx;
                            float yc = (slotImage4.getHeight() / 2) * sx;
                            slotMatrix4.postRotate(angle, tx + xc, ty + yc);
                        }
                    }
                    break;
            }

            slotImage4.setImageMatrix(slotMatrix4);

            slotBitmap4 = Bitmap.createBitmap(slotImage4.getWidth(), slotImage4.getHeight(),
                    Bitmap.Config.RGB_565);

            Canvas c = new Canvas(slotBitmap4);
            slotImage4.draw(c);

            return true;
        }
    };



    /**
     * Midpoint of pointers 0 and 1. For example, (0, 0) and (100, 50) give (50, 25). Needs at
     * least two pointers.
     */
    public final void computeMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    // add sticker
    public final void addStickerImage() {
        // the StickerImageView
        StickerImageView sticker = new StickerImageView(this.context);
        // Assumes the host activity is an EditorActivity; the sticker content comes from its
        // stickerItem.
        sticker.init();
        sticker.setSticker(((EditorActivity) getActivity()).stickerItem);

        centerView(sticker);

        // Touching the sticker hides the controls of every other sticker.
        sticker.setmTouchListener(new StickerView.OnStickerTouchListener() {
            @Override
            public void onStickerTouch(View view) {
                onStickerClicked(view);
            }
        });

        // Added to groupView, so the sticker is drawn into the saved image; the list entry lets
        // its controls be hidden later.
        groupView.addView(sticker);
        stickerViews.add(sticker);
    }

    public final void addStickerText() {
        // Font, size, colour and alignment come from the current StyleSettings values. The init
        // calls follow the style settings.
        final StickerTextView textView = new StickerTextView(context, true);
        textView.setText(StyleSettings.defaultText);
        textView.setTypeface(StyleSettings.typeface);
        textView.setTextSize(StyleSettings.defaultTextSize);
        textView.setTextColor(StyleSettings.textColors);
        textView.setGravity(StyleSettings.textGravity);
        textView.init();
        textView.initText();
        textView.initTextControls();

        textView.setListenerScaleText(new StickerTextView.OnScaleTextListener() {
            @Override
            public void onScaleText(int widthText, int heightText) {
                // The text size follows the sticker's new height. For example, a height of 120
                // gives a size of 20.
                int textSize = heightText / 6;
                Log.e("scale", "" + textSize);
                textView.setTextSize(textSize);
            }
        });

        textView.setiListenerEditText(new StickerView.OnEditTextListener() {
            @Override
            public void onEditText() {
                // The control hides only when a listener takes the edit.
                if (textEditListener != null) {
                    textEditListener.onTextEdit(textView);

                    textView.hideControl();
                }
            }
        });

        centerView(textView);

        textView.setmTouchListener(new StickerView.OnStickerTouchListener() {
            @Override
            public void onStickerTouch(View view) {
                onStickerClicked(view);
            }
        });

        groupView.addView(textView);
        stickerViews.add(textView);
    }

    public void setTextEditListener(TextEditListener textEditListener) {
        this.textEditListener = textEditListener;
    }

    public final void onStickerClicked(View view) {
        // Only StickerView instances are expected; the touched one is found with equals, and its
        // controls are left as they are.
        StickerView movingView = (StickerView) view;

        for (int i = 0; i < stickerViews.size(); i++) {
            if (stickerViews.get(i).equals(movingView)) {
                Log.e("onClick", "onShowControl " + i);
            } else {
                stickerViews.get(i).hideControl();
                Log.e("onClick", "onHideControl " + i);
            }
        }
    }

    public final void saveFrame() {
        // The save runs only in the callback AdManager.runAfterAd invokes.
        AdManager.runAfterAd(context, new ActionCallback() {
            @Override
            public void onAction() {
                // Sticker controls and slot outlines are hidden before the draw, so they do not
                // appear in the JPEG.
                hideAllStickerControls();
                hideSelectedViews();
                saveCompositeImage();
            }
        });
    }


    public final void centerView(View view) {
        // set origin position
        if (StyleSettings.canvasWidth > 0) {
            // Once a canvas size exists, the view is centred in it. For example, an 800×600 canvas
            // and a 200×100 view give (300, 250). Before that, the two ScreenDimens values stand
            // in as width and height.
            view.setX(StyleSettings.canvasWidth / 2 - view.getWidth() / 2);
            view.setY(StyleSettings.canvasHeight / 2 - view.getHeight() / 2);
        } else {
            view.setX(ScreenDimens.getBorderMargin() / 2 - view.getWidth() / 2);
            view.setY(ScreenDimens.getSmallMargin() / 2 - view.getHeight() / 2);
        }
    }

    public final void hideAllStickerControls() {
        // Uses setControlItemsHidden(true) on every sticker, not the hideControl used by
        // onStickerClicked.
        for (int i = 0; i < stickerViews.size(); i++) {
            stickerViews.get(i).setControlItemsHidden(true);
        }
    }


    /**
     * INVISIBLE keeps each outline's place in the layout; missing outlines are skipped.
     */
    public final void hideSelectedViews() {
        if (selectedView1 != null){
            selectedView1.setVisibility(View.INVISIBLE);
        }
        if (selectedView2 != null) {
            selectedView2.setVisibility(View.INVISIBLE);
        }
        if (selectedView3 != null) {
            selectedView3.setVisibility(View.INVISIBLE);
        }
        if (selectedView4 != null) {
            selectedView4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null for a slot outside 1 to 4 or one the current layout lacks.
     */
    public final ImageView getSlotImageAt(int slot){
        if (slot == 1){
            return slotImage1;
        } else if (slot == 2){
            return slotImage2;
        } else if (slot == 3){
            return slotImage3;
        } else if (slot == 4){
            return slotImage4;
        } else {
            return null;
        }
    }

    /**
     * Must run after the frame and outline layouts are attached, because it looks up ids inside
     * containView and selectedContainer.
     */
    public final void initSlotViews() {

        slotImage1 = containView.findViewById(R.id.img1);
        slotImage2 = containView.findViewById(R.id.img2);
        slotImage3 = containView.findViewById(R.id.img3);
        slotImage4 = containView.findViewById(R.id.img4);

        chooseView1 = containView.findViewById(R.id.image_choose1);
        chooseView2 = containView.findViewById(R.id.image_choose2);
        chooseView3 = containView.findViewById(R.id.image_choose3);
        chooseView4 = containView.findViewById(R.id.image_choose4);

        selectedView1 = selectedContainer.findViewById(R.id.v_selected_1);
        selectedView2 = selectedContainer.findViewById(R.id.v_selected_2);
        selectedView3 = selectedContainer.findViewById(R.id.v_selected_3);
        selectedView4 = selectedContainer.findViewById(R.id.v_selected_4);

        // Slot 1 is used without a null check, so every frame layout must contain image_choose1
        // and img1.
        chooseView1.setOnClickListener(this);

        // Slots 2 to 4 are wired only when the layout has them.
        if (chooseView2 != null){
            chooseView2.setOnClickListener(this);
        }

        if (chooseView3 != null){
            chooseView3.setOnClickListener(this);
        }

        if (chooseView4 != null){
            chooseView4.setOnClickListener(this);
        }




        // bindSlotTouch adds a size listener that loads the slot's URI once the view reports its
        // size.
        slotImage1.setOnTouchListener(touchListener1);
        bindSlotTouch(1);

        if (slotImage2 != null){
            slotImage2.setOnTouchListener(touchListener2);
            bindSlotTouch(2);
        }

        if (slotImage3 != null){
            slotImage3.setOnTouchListener(touchListener3);
            bindSlotTouch(3);
        }

        if (slotImage4 != null){
            slotImage4.setOnTouchListener(touchListener4);
            bindSlotTouch(4);
        }

    }

    public final void bindSlotTouch(int slot) {
        // Sets MATRIX scale type so later setImageMatrix calls take effect, then attaches a
        // SlotSizeListener for this slot number.
        getSlotImageAt(slot).setScaleType(ImageView.ScaleType.MATRIX);

        if (getSlotImageAt(slot) != null) {
            ((ImageViewListenerOnmesure) getSlotImageAt(slot)).setSizeListener(new SlotSizeListener(this, slot));

        }
    }


    public final void initSingleFrameView() {
        // Inflates the single-slot layout straight into containView. It does not clear the
        // container or call initSlotViews; slot 1 gets its own size listener that loads
        // StyleSettings.imageUri.
        containView.addView(layoutInflater.inflate(R.layout.f1, null), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        chooseView1 = containView.findViewById(R.id.image_choose1);
        slotImage1 = containView.findViewById(R.id.img1);
        chooseView1.setOnClickListener(this);
        slotImage1.setOnTouchListener(touchListener1);

        ((ImageViewListenerOnmesure) slotImage1).setSizeListener(new OnPositionChangedListener() {
            @Override
            public void onPositionChanged (int width, int height){
                Log.e("camera", "size " + width + " h " + height);
                chooseView1.setVisibility(View.GONE);
                Log.e("camera", "image " + StyleSettings.text);

                // Loads at the reported view size. As in onActivityResult, the callback restores
                // the picker, here without an error message.
                if (StyleSettings.imageUri != null) {
                    BitmapScaler.loadScaled(slotImage1, StyleSettings.imageUri,
                            2, width, height, new OnCompleteListener() {
                                @Override
                                public void onCompleted() {
                                    chooseView1.setVisibility(View.VISIBLE);
                                }
                            });

                } else {
                    chooseView1.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(context, "Không thể load ảnh từ Camera");

                }
            }
        }

        )

        ;

        // The outline layout for slot 1 goes in after the slot layout, so selectedView1 can be
        // found.
        selectedContainer.addView(layoutInflater.inflate(R.layout.f1_choose, null), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        selectedView1 = selectedContainer.findViewById(R.id.v_selected_1);

    }

    public final void loadFrameLayout() {
        // Puts the frame asset image into frameImage, then clears both containers so the previous
        // slot and outline views are removed.
        BitmapScaler.loadAssetImage(frameImage, StyleSettings.defaultFileName);
        containView.removeAllViews();
        selectedContainer.removeAllViews();

        View frameView = null;
        View chooseLayout = null;
        // Each frame file name selects a matching slot layout and outline layout. Any other name
        // leaves both as null.
        switch (StyleSettings.defaultFileName) {
            case "f1.png":
                frameView = layoutInflater.inflate(R.layout.f1, null);
                chooseLayout = layoutInflater.inflate(R.layout.f1_choose, null);
                break;
            case "f2.png":
                frameView = layoutInflater.inflate(R.layout.f2, null);
                chooseLayout = layoutInflater.inflate(R.layout.f2_choose, null);
                break;
            case "f3.png":
                frameView = layoutInflater.inflate(R.layout.f3, null);
                chooseLayout = layoutInflater.inflate(R.layout.f3_choose, null);
                break;
            case "f4.png":
                frameView = layoutInflater.inflate(R.layout.f4, null);
                chooseLayout = layoutInflater.inflate(R.layout.f4_choose, null);
                break;
            case "f5.png":
                frameView = layoutInflater.inflate(R.layout.f5, null);
                chooseLayout = layoutInflater.inflate(R.layout.f5_choose, null);
                break;
            case "f6.png":
                frameView = layoutInflater.inflate(R.layout.f6, null);
                chooseLayout = layoutInflater.inflate(R.layout.f6_choose, null);
                break;
            case "f7.png":
                frameView = layoutInflater.inflate(R.layout.f7, null);
                chooseLayout = layoutInflater.inflate(R.layout.f7_choose, null);
                break;
            case "f8.png":
                frameView = layoutInflater.inflate(R.layout.f8, null);
                chooseLayout = layoutInflater.inflate(R.layout.f8_choose, null);
                break;
        }

        // The canvas size is recomputed before the new views are attached, so the size listeners
        // fire with the new frame's size. The layouts were inflated without a parent, so they are
        // given the canvas size here.
        loadFrameBitmap();
        containView.addView(frameView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        selectedContainer.addView(chooseLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Rebinds all four slot fields, pickers and size listeners to the newly attached views.
        initSlotViews();
    }


    public final void swapUris() {
        // Exchanges the entries for the selected slot (shadowColor) and the swap target
        // (outlineColor). For example, shadowColor 1 and outlineColor 3 swap indices 0 and 2. Both
        // must be valid indices in uriList.
        Uri tempUri = uriList.get(StyleSettings.shadowColor - 1);

        uriList.set(StyleSettings.shadowColor - 1, uriList.get(StyleSettings.outlineColor - 1));
        uriList.set(StyleSettings.outlineColor - 1, tempUri);

    }

    public final void updateFrameName() {
        // Picks a frame by image count: 1→f1, 2→f4, 3→f5, 4→f7. Any other count leaves
        // defaultFileName unchanged.
        int numImage = uriList.size();
        switch (numImage) {

            case 1:
                StyleSettings.defaultFileName = "f1.png";
                break;
            case 2:
                StyleSettings.defaultFileName = "f4.png";
                break;
            case 3:
                StyleSettings.defaultFileName = "f5.png";
                break;
            case 4:
                StyleSettings.defaultFileName = "f7.png";
                break;
        }
    }

    /**
     * Saves groupView as a JPEG at quality 40, named by the current time in milliseconds, and then
     * opens the share screen. A failure is caught, logged and shown to the user as an error
     * message.
     */
    public final void saveCompositeImage() {
        try {
            Bitmap btm;
            Canvas canvas;
            String path;

            File file = new File(AppDirectory.appDataPath);

            // If the directory neither exists nor can be created, nothing is saved and no message
            // is shown.
            if (file.exists() || file.mkdirs()) {
                path = file.getPath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg";

                // Copies the drawing cache, relays out groupView at its layout-param size, and
                // redraws it into the copy.
                btm = Bitmap.createBitmap(groupView.getDrawingCache());
                canvas = new Canvas(btm);
                groupView.layout(0, 0, groupView.getLayoutParams().width, groupView.getLayoutParams().height);

                groupView.draw(canvas);

                File imgFile = new File(path);
                FileOutputStream out = new FileOutputStream(imgFile);

                // JPEG has no alpha channel.
                btm.compress(Bitmap.CompressFormat.JPEG, 40, out);

                out.flush();
                out.close();
                // The share screen opens only after the stream is flushed and closed.
                openSaveAndShare(imgFile);
            }

        } catch (Throwable t) {
            t.printStackTrace();
            ToastUtils.showToast(context, R.string.error);
        }
    }

    public final void openSaveAndShare(File file) {
        Bundle bundle = new Bundle();
        // The share screen reads the saved file's path under "KEY_CHOOSE".
        bundle.putString("KEY_CHOOSE", file.getPath());
        ToastUtils.launchActivityWithExtras(context, SaveAndShareActivity.class, bundle);
    }


    public final float getFingerSpacing(MotionEvent event) {
        // Distance between pointers 0 and 1. For example, (0, 0) and (30, 40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public final float computeAngle(MotionEvent event) {
        // atan2 of pointer 0 minus pointer 1, in degrees from -180 to 180. For example, pointer 0
        // at (10, 10) and pointer 1 at (0, 0) give 45.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public final void refreshSlot(int slot) {
        // Applies the slot's matrix to its view, then replaces that slot's snapshot with a new
        // view-sized RGB_565 bitmap and draws the view into it.
        getSlotImageAt(slot).setImageMatrix(getSlotMatrixAt(slot));

        if (slot == 1) {
            slotBitmap1 = Bitmap.createBitmap(getSlotImageAt(slot).getWidth(), getSlotImageAt(slot).getHeight(),
                    Bitmap.Config.RGB_565);
        } else if (slot == 2){
            slotBitmap2 = Bitmap.createBitmap(getSlotImageAt(slot).getWidth(), getSlotImageAt(slot).getHeight(),
                    Bitmap.Config.RGB_565);
        } else if (slot == 3){
            slotBitmap3 = Bitmap.createBitmap(getSlotImageAt(slot).getWidth(), getSlotImageAt(slot).getHeight(),
                    Bitmap.Config.RGB_565);
        } else if (slot == 4){
            slotBitmap4 = Bitmap.createBitmap(getSlotImageAt(slot).getWidth(), getSlotImageAt(slot).getHeight(),
                    Bitmap.Config.RGB_565);

        }


        Canvas c = new Canvas(getSlotBitmapAt(slot));
        getSlotImageAt(slot).draw(c);

    }

    /**
     * Null for slots outside 1 to 4 or before the slot's first snapshot.
     */
    public final Bitmap getSlotBitmapAt(int slot){
        if (slot == 1){
            return slotBitmap1;
        } else if (slot == 2){
            return slotBitmap2;
        } else if (slot == 3){
            return slotBitmap3;
        } else if (slot == 4){
            return slotBitmap4;
        } else {
            return null;
        }
    }

    public void loadFrameBitmap() {
        // try-with-resources closes the asset stream. On IOException the stack trace is printed
        // and frameBtm stays null.
        Bitmap frameBtm = null;
        try (InputStream in = context.getAssets().open("frames/" + StyleSettings.defaultFileName)) {
            frameBtm = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        computeFrameSize(frameBtm);
        // Reports the new canvas size to the host through frameCallback.
        frameCallback.onSizeChanged(StyleSettings.canvasWidth, StyleSettings.canvasHeight);
        Log.e("frame", "h = " + StyleSettings.canvasHeight + " w = " + StyleSettings.canvasWidth);
    }

    public final void computeFrameSize(Bitmap frameBtm) {
        // Fits the frame's aspect ratio into a pw × ph box taken from ScreenDimens, shrinking one
        // side of the box. Only the dimension that needs adjusting is recomputed.
        int wb = frameBtm.getWidth();
        int hb = frameBtm.getHeight();

        int pw = ScreenDimens.getBottomLimit();
        int ph = ScreenDimens.getRightLimit();
        Log.e("changeSize", "calculatorSizeFrame" + " pw " + pw + " ph " + ph + " wb" + wb + " hb " + hb);
        // Both sides too large: divide by the larger ratio. For example, a 2000×3000 frame and a
        // 1000×1200 box give sw 2 and sh 2.5, so pw = 2000 / 2.5 = 800 and the canvas is 800×1200.
        if (wb > pw && hb > ph) {
            Log.e("changeSize", "cả hai đều lớn");

            float sw = (float) wb / pw;
            float sh = (float) hb / ph;

            if (sw < sh) {
                Log.e("changeSize", "cả hai đều lớn sh lớn hơn");

                pw = (int) ((float) wb / sh);

            } else {
                Log.e("changeSize", "cả hai đều lớn sw lớn hơn");
                ph = (int) ((float) hb / sw);

            }
        } else if (wb <= pw && hb > ph) {
            Log.e("changeSize", "w nhỏ hơn" + " wb" + wb + " hb " + hb);
            float sh = (float) hb / ph;
            pw = (int) ((float) wb / sh);

        } else if (wb > pw && hb <= ph) {
            Log.e("changeSize", "h nhở hơn" + " wb" + wb + " hb " + hb);
            float sw = (float) wb / pw;
            ph = (int) ((float) hb / sw);
        } else {
            // Frame fits in both directions, so it is scaled up. For example, 500×400 in 1000×1200
            // gives sw 0.5 and sh 0.333, so ph = 400 / 0.5 = 800 and the canvas is 1000×800.
            float sw = (float) wb / pw;
            float sh = (float) hb / ph;

            if (sw < sh) {
                Log.e("changeSize", "cả hai đều nhỏ sh lớn hơn");

                pw = (int) ((float) wb / sh);

            } else {
                Log.e("changeSize", "cả hai đều nhỏ sw lớn hơn");

                ph = (int) ((float) hb / sw);
            }
            Log.e("changeSize", "cả hai đều nhỏ" + " wb" + wb + " hb " + hb);

        }

        // Stored globally; centerView, applyFrameSize and frameCallback read these values.
        StyleSettings.canvasWidth = pw;
        StyleSettings.canvasHeight = ph;
        Log.e("changeSize", " Global" + " widthFrame " + StyleSettings.canvasWidth + " heightFrame " + StyleSettings.canvasHeight);
    }

    public final void registerActions() {

        // A new receiver and filter are built on each call. The fragment itself sends
        // ACTION_HIDE_SWAP, ACTION_SHOW_CONTROL_IMAGE and ACTION_HIDE_CONTROL_IMAGE, but they are
        // not in this filter, so they reach other receivers only.
        receiver = new ActionReceiver();
        intentFilter = new IntentFilter();

        intentFilter.addAction("ACTION_ADD_TEXT");
        intentFilter.addAction("ACTION_SAVE_IMAGE");
        intentFilter.addAction("ACTION_ADD_STICKER");
        intentFilter.addAction("ACTION_CHANGE_FRAME");
        intentFilter.addAction("ACTION_CHANGE_TRANSPARENT");
        intentFilter.addAction("ACTION_IMAGE_DELETE");
        intentFilter.addAction("ACTION_IMAGE_ROTATE");
        intentFilter.addAction("ACTION_IMAGE_FILL");
        intentFilter.addAction("ACTION_IMAGE_INSIDE");

        intentFilter.addAction("ACTION_IMAGE_FLIP_HOR");
        intentFilter.addAction("ACTION_IMAGE_FLIP_VER");

        intentFilter.addAction("ACTION_IMAGE_ZOOM_IN");
        intentFilter.addAction("ACTION_IMAGE_ZOOM_OUT");

        intentFilter.addAction("ACTION_IMAGE_MOVE_RIGHT");
        intentFilter.addAction("ACTION_IMAGE_MOVE_LEFT");
        intentFilter.addAction("ACTION_IMAGE_MOVE_UP");
        intentFilter.addAction("ACTION_IMAGE_MOVE_DOWN");

        intentFilter.addAction("ACTION_HIDE_CONTROL");


        // From Android 13 (TIRAMISU), a receiver registered at runtime must declare an export
        // flag. NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public final void clearSlot() {
        // Empties the current slot: no image, picker shown, and its uriList entry set to Uri.EMPTY
        // so later loads and swaps treat it as empty. currentSlot must be 1 to 4 and present in
        // uriList.
        getSlotImageAt(currentSlot).setImageBitmap(null);
        getChooseViewAt(currentSlot).setVisibility(View.VISIBLE);
        uriList.set(currentSlot - 1, Uri.EMPTY);
    }

    public final ImageView getChooseViewAt(int currentSlot) {
        if (currentSlot == 1){
            return chooseView1;
        } else if (currentSlot == 2){
            return chooseView2;
        } else if (currentSlot == 3){
            return chooseView3;
        } else if (currentSlot == 4){
            return chooseView4;
        }else {
            return null;
        }
    }

    public final void fillSlot(final int slot) {

        // Hides the picker and reloads the slot's URI in mode 2 at the view's size. The bitmap
        // callback then resets the slot matrix; the completion callback brings the picker back.
        getChooseViewAt(slot).setVisibility(View.GONE);
        BitmapScaler.loadScaledBitmap(getSlotImageAt(slot), uriList.get(slot - 1),
                2, getSlotImageAt(slot).getWidth(), getSlotImageAt(slot).getHeight(),
                new OnCompleteListener() {
                    @Override
                    public void onCompleted() {
                        getChooseViewAt(slot).setVisibility(View.VISIBLE);
                    }
                }, new OnBitmapReadyListener() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        centerSlotBitmap(2, bitmap, slot);
                    }
                });

    }

    /**
     * Same as fillSlot, but loads with mode 3.
     */
    public final void fitSlotInside(final int slot) {
        getChooseViewAt(slot).setVisibility(View.GONE);
        BitmapScaler.loadScaledBitmap(getSlotImageAt(slot), uriList.get(slot - 1),
                3, getSlotImageAt(slot).getWidth(), getSlotImageAt(slot).getHeight(),
                new OnCompleteListener() {
                    @Override
                    public void onCompleted() {
                        getChooseViewAt(slot).setVisibility(View.VISIBLE);
                    }
                }, new OnBitmapReadyListener() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        centerSlotBitmap(3, bitmap, slot);
                    }
                });
    }

    /**
     * Replaces the slot's matrix with a new one, so any gesture or broadcast transforms are
     * discarded. The bitmap's centre is placed at the view centre plus the view's offset. The
     * mode is not used.
     */
    public final void centerSlotBitmap(int mode, Bitmap bitmap, int slot) {
        // A new Matrix object replaces the slot's matrix field. Touch listeners read the field, so
        // they pick up the new one.
        if (slot == 1) {
            slotMatrix1 = new Matrix();
        } else if (slot == 2) {
            slotMatrix2 = new Matrix();
        } else if (slot == 3){
            slotMatrix3 = new Matrix();
        } else if (slot == 4) {
            slotMatrix4 = new Matrix();
        }
        // Centring example: a view at (0, 0) sized 400×300 and a 200×100 bitmap give
        // postTranslate(100, 100). The halves use integer division.
        getSlotMatrixAt(slot).postTranslate(getSlotImageAt(slot).getX() + (getSlotImageAt(slot).getWidth() / 2
                - bitmap.getWidth() / 2), getSlotImageAt(slot).getY() + (getSlotImageAt(slot).getHeight() / 2 - bitmap.getHeight() / 2));
        Log.e("scale", "postTranslate x" + (getSlotImageAt(slot).getWidth() / 2 - bitmap.getWidth() / 2)
                + " y" + (getSlotImageAt(slot).getHeight() / 2 - bitmap.getHeight() / 2));
        getSlotImageAt(slot).setImageMatrix(getSlotMatrixAt(slot));
        getSlotImageAt(slot).invalidate();
    }

    public final void applyAlpha() {
        if (activeImage != null) {
            // StyleSettings.strokeWidth is read as a percentage. For example, 50 gives alpha 0.5
            // on the last touched slot. Nothing happens before any slot has been touched.
            activeImage.setAlpha(StyleSettings.strokeWidth / 100f);
        }
    }

    public final void selectSlot(int selectedSlot) {

        // StyleSettings.shadowColor is set to the tapped slot before the toggle check, so it
        // changes even when the tap hides the controls.
        StyleSettings.shadowColor = selectedSlot;
        if (hasActiveControl) {
            // A second tap on the current slot hides the outline and the image controls. A tap on
            // another slot moves the outline there and keeps the controls shown.
            if (currentSlot == selectedSlot){
                hasActiveControl = false;
                context.sendBroadcast(new Intent("ACTION_HIDE_CONTROL_IMAGE"));
                hideSelectedViews();
            } else {
                hideSelectedViews();
                getSlotViewAt(StyleSettings.shadowColor).setVisibility(View.VISIBLE);
                context.sendBroadcast(new Intent("ACTION_SHOW_CONTROL_IMAGE"));
                hasActiveControl = true;
            }
        } else {
            hideSelectedViews();
            getSlotViewAt(StyleSettings.shadowColor).setVisibility(View.VISIBLE);
            context.sendBroadcast(new Intent("ACTION_SHOW_CONTROL_IMAGE"));
            hasActiveControl = true;
        }
        // currentSlot is updated last, so the comparison above sees the previous slot.
        currentSlot = selectedSlot;
    }

    public final void onSlotClick(int selectedSlot) {
        // an empty slot still shows its picker
        if (getChooseViewAt(selectedSlot).getVisibility() == View.VISIBLE){
            return;
        }

        // swap mode: exchange the images of the selected slot and this one
        if (StyleSettings.shadowEnabled){
            // In swap mode, the tapped slot becomes the target (outlineColor). Tapping the already
            // selected slot does nothing.
            StyleSettings.outlineColor = selectedSlot;
            if (StyleSettings.outlineColor == StyleSettings.shadowColor){
                return;
            } else {
                // For example, slot 1 selected and slot 3 tapped: entries 0 and 2 are exchanged,
                // both slots reload, slot 3 becomes selected with its outline, and swap mode is
                // ended by broadcast.
                swapUris();
                refreshSlotImages();

                StyleSettings.shadowColor = StyleSettings.outlineColor;
                currentSlot = StyleSettings.outlineColor;
                hideSelectedViews();
                getSlotViewAt(StyleSettings.shadowColor).setVisibility(View.VISIBLE);
                context.sendBroadcast(new Intent("ACTION_HIDE_SWAP"));
                return;
            }
        }

        selectSlot(selectedSlot);
    }


    public final void refreshSlotImages() {
        // Empty entries are marked with the Uri.EMPTY instance itself and compared by reference. A
        // filled entry reloads in mode 2 at the view's size; an empty one clears the view and
        // shows its picker.
        if (uriList.get(StyleSettings.shadowColor - 1) != Uri.EMPTY){
            getChooseViewAt(StyleSettings.shadowColor).setVisibility(View.GONE);

            BitmapScaler.loadScaled(getSlotImageAt(StyleSettings.shadowColor), uriList.get(StyleSettings.shadowColor - 1), 2, getSlotImageAt(StyleSettings.shadowColor).getWidth(), getSlotImageAt(StyleSettings.shadowColor).getHeight(), new OnCompleteListener() {
                @Override
                public void onCompleted() {
                    getChooseViewAt(StyleSettings.shadowColor).setVisibility(View.VISIBLE);
                }
            });
        } else {
            getSlotImageAt(StyleSettings.shadowColor).setImageBitmap(null);
            getChooseViewAt(StyleSettings.shadowColor).setVisibility(View.VISIBLE);
        }

        // Same handling for the swap target slot.
        if (uriList.get(StyleSettings.outlineColor-1) != Uri.EMPTY){
            getChooseViewAt(StyleSettings.outlineColor).setVisibility(View.GONE);

            BitmapScaler.loadScaled(getSlotImageAt(StyleSettings.outlineColor), uriList.get(StyleSettings.outlineColor-1), 2, getSlotImageAt(StyleSettings.outlineColor).getWidth(), getSlotImageAt(StyleSettings.outlineColor).getHeight(), new OnCompleteListener() {
                @Override
                public void onCompleted() {
                    getChooseViewAt(StyleSettings.outlineColor).setVisibility(View.VISIBLE);
                }
            });
        } else {
            getSlotImageAt(StyleSettings.outlineColor).setImageBitmap(null);
            getChooseViewAt(StyleSettings.outlineColor).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refits the canvas to the crop size that EditorActivity has just stored in StyleSettings.
     * Before the fragment's views exist there is nothing to fit.
     */
    public void updateLayout() {
        if (groupView != null) {
            loadFrameBitmap();
        }
    }

    public void applyFrameSize() {
        // Sizes groupView to the canvas computed by computeFrameSize. requestLayout makes the new
        // size take effect.
        groupView.getLayoutParams().height = StyleSettings.canvasHeight;
        groupView.getLayoutParams().width = StyleSettings.canvasWidth;
        groupView.requestLayout();
    }

    public interface TextEditListener {
        void onTextEdit(StickerTextView textView);
    }

    public final void showImageLoadError(){
        ToastUtils.showToast(context, R.string.msg_error_load_image);
    }


    /**
     * Inner class, so each case acts on the enclosing fragment's current state. Cases that change
     * the current slot's matrix break out of the switch to the refreshSlot call; all other cases
     * return.
     */
    public class ActionReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // switch on a String throws NullPointerException for a null action. Only actions in
            // the filter arrive here.
            String action = intent.getAction();

            switch (action) {
                case "ACTION_ADD_STICKER":
                    addStickerImage();
                    return;

                case "ACTION_ADD_TEXT":
                    addStickerText();
                    return;

                case "ACTION_CHANGE_FRAME":
                    loadFrameLayout();
                    return;

                case "ACTION_SAVE_IMAGE":
                    saveFrame();
                    return;

                case "ACTION_CHANGE_TRANSPARENT":
                    applyAlpha();
                    return;

                case "ACTION_IMAGE_DELETE":
                    // Deletes the current slot's image, then clears the selection and resets the
                    // selected slot to -1.
                    clearSlot();
                    hideSelectedViews();
                    hasActiveControl = false;
                    StyleSettings.shadowColor = -1;
                    FrameEditorFragment.this.context.sendBroadcast(new Intent("ACTION_HIDE_CONTROL_IMAGE"));
                    return;

                case "ACTION_HIDE_CONTROL":
                    hideSelectedViews();
                    hideAllStickerControls();
                    hasActiveControl = false;
                    StyleSettings.shadowColor = -1;
                    // Leaves swap mode too, so the next slot tap selects instead of swapping with
                    // slot -1.
                    FrameEditorFragment.this.context.sendBroadcast(new Intent("ACTION_HIDE_SWAP"));
                    FrameEditorFragment.this.context.sendBroadcast(new Intent("ACTION_HIDE_CONTROL_IMAGE"));
                    return;

                case "ACTION_IMAGE_ROTATE":
                    // Turns the image 90° counter-clockwise about the view centre, not the image
                    // centre as the two-finger turn does.
                    getSlotMatrixAt(currentSlot).postRotate(-90, (getSlotImageAt(currentSlot).getWidth() / 2), (getSlotImageAt(currentSlot).getHeight() / 2));
                    break;

                case "ACTION_IMAGE_FILL":
                    // Returns without refreshSlot, because fillSlot and fitSlotInside load in the
                    // background and reset the matrix themselves.
                    fillSlot(currentSlot);
                    return;

                case "ACTION_IMAGE_INSIDE":
                    fitSlotInside(currentSlot);
                    return;

                case "ACTION_IMAGE_FLIP_VER":
                    // A scale of -1 on one axis about the view centre mirrors the image; two flips
                    // in a row restore it.
                    getSlotMatrixAt(currentSlot).postScale(1f, -1f, getSlotImageAt(currentSlot).getWidth() / 2, getSlotImageAt(currentSlot).getHeight() / 2);
                    break;

                case "ACTION_IMAGE_FLIP_HOR":
                    getSlotMatrixAt(currentSlot).postScale(-1f, 1f, getSlotImageAt(currentSlot).getWidth() / 2, getSlotImageAt(currentSlot).getHeight() / 2);
                    break;

                case "ACTION_IMAGE_ZOOM_IN":
                    // Scales about the view centre by zoomIn or zoomOut.
                    getSlotMatrixAt(currentSlot).postScale(zoomIn, zoomIn, getSlotImageAt(currentSlot).getWidth() / 2, getSlotImageAt(currentSlot).getHeight() / 2);
                    break;

                case "ACTION_IMAGE_ZOOM_OUT":
                    getSlotMatrixAt(currentSlot).postScale(zoomOut, zoomOut, getSlotImageAt(currentSlot).getWidth() / 2, getSlotImageAt(currentSlot).getHeight() / 2);
                    break;

                case "ACTION_IMAGE_MOVE_RIGHT":
                    // Shifts by moveStepX or moveStepY in view pixels, after any earlier
                    // transforms.
                    getSlotMatrixAt(currentSlot).postTranslate(moveStepX, 0);
                    break;

                case "ACTION_IMAGE_MOVE_LEFT":
                    getSlotMatrixAt(currentSlot).postTranslate(-moveStepX, 0);
                    break;

                case "ACTION_IMAGE_MOVE_DOWN":
                    getSlotMatrixAt(currentSlot).postTranslate(0, moveStepY);
                    break;

                case "ACTION_IMAGE_MOVE_UP":
                    getSlotMatrixAt(currentSlot).postTranslate(0, -moveStepY);
                    break;

                default:
                    return;
            }
            // Shows the changed matrix and snapshots the slot; currentSlot must be 1 to 4.
            refreshSlot(currentSlot);
        }
    }


}
