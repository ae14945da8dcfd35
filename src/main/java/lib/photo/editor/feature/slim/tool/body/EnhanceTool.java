package lib.photo.editor.feature.slim.tool.body;
import android.graphics.Bitmap;
import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;
import com.evrabex.photo.main.slimbody.controls.ScaleImage;
public class EnhanceTool implements SlimBodyActivity.ToolPanel {
    public EnhanceTool(Bitmap b, SlimBodyActivity a, ScaleImage s) {}
    public void setPanelActive(boolean active) {}
    public void commitColor() {}
}
