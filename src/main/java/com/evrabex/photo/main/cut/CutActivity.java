package com.evrabex.photo.main.cut;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Cut-out screen. Its input is the app-private file temp.png and the int extra "from" (-5, -3,
 * -4 from the home screen, 999 from MotionFragment with crop_path, points, boundLeft and
 * boundTop); its result is written back to temp.png. Only its shape is here for now.
 */
public class CutActivity extends AppCompatActivity {
}
