/*
 * Stands in for the browser's applet host, which no package here provides. It hands
 * org.bm.shariks.Applet a stub whose code and document base are the working folder and whose
 * parameters come from name=value arguments, shows it in a frame whose inside is 780 x 546, then
 * calls init() and start(). Closing the window calls stop() and destroy().
 *
 * From the repo root: java -cp target/shariks-0.2.2.jar examples/AppletHost.java skin=skins/default.bin
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletHost {
    public static void main(String[] args) throws Exception {
        URL base = new File(".").toURI().toURL();
        Map<String, String> parameters = new HashMap<String, String>();
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            parameters.put(pair[0], pair[1]);
        }
        org.bm.shariks.Applet applet = new org.bm.shariks.Applet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return parameters.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        Frame frame = new Frame("Shariks Applet");
        frame.add(applet);
        frame.addNotify();
        Insets insets = frame.getInsets();
        frame.setSize(780 + insets.left + insets.right, 546 + insets.top + insets.bottom);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
        // The applet must be displayable and sized before init() builds its buffers.
        frame.setVisible(true);
        applet.init();
        applet.start();
    }
}
