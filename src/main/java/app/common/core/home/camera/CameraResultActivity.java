package app.common.core.home.camera;
public class CameraResultActivity extends androidx.appcompat.app.AppCompatActivity {}
