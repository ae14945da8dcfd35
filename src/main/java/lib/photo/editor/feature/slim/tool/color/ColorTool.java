package lib.photo.editor.feature.slim.tool.color;
import android.graphics.Bitmap;
import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;
import com.evrabex.photo.main.slimbody.controls.ScaleImage;
public class ColorTool implements SlimBodyActivity.ToolPanel {
    public ColorTool(Bitmap b, SlimBodyActivity a, ScaleImage s) {}
    public void setPanelActive(boolean active) {}
    public void commitColor() {}
}
