package com.evrabex.photo.main.activity;
public class FrameEditorActivity extends androidx.appcompat.app.AppCompatActivity {
    public android.graphics.Matrix editorMatrix = new android.graphics.Matrix();
    public void showBlurFragment(String mode, android.graphics.Bitmap a, android.graphics.Bitmap b) {}
}
