package app.common.core.home.editor.panel;
public class DialogPanel extends androidx.fragment.app.Fragment {
    public static final int MODE_DEFAULT = 0;
    public void setShowHeader(boolean b) {} public void setShowFooter(boolean b) {} public void setAnimated(boolean b) {} public void setMode(int m) {}
    public void dismissPanel() {}
}
