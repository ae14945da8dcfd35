package app.common.core.home.camera;

import app.frame.editor.EditorActivity;

/**
 * Screen opened, without extras, after a camera capture, with StyleSettings.rotation set to
 * styleNormal: the single-photo editor, which edits the photo at StyleSettings.text.
 */
public class CameraResultActivity extends EditorActivity {
}
