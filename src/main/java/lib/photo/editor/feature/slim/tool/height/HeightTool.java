package lib.photo.editor.feature.slim.tool.height;
import android.graphics.Bitmap;
import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;
import com.evrabex.photo.main.slimbody.controls.ScaleImage;
public class HeightTool implements SlimBodyActivity.ToolPanel {
    public HeightTool(Bitmap b, SlimBodyActivity a, ScaleImage s) {}
    public void setPanelActive(boolean active) {}
    public void commitColor() {}
}
