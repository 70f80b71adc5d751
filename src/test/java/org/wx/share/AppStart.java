package org.wx.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.wx.share.ui.connect.ConnectActivity;

/**
 * The README's start command: the stand-ins, then the launcher's tap on the icon, the app's own
 * timers, and a PNG of each screen that comes to the front (target/screens/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int shot;

    @Test
    public void start() throws IOException {
        Phone.receiver();
        Phone.backend();
        Phone.wifi();
        Activity start = Phone.launch().get();
        Phone.pass(500);
        save(start);
        if (Phone.shows(org.wx.share.view.YszcPopup.class)) {
            Phone.tapInDialog(R.id.tv_confirm);
        }
        Activity connect = Phone.next(ConnectActivity.class, 5000);
        // The search is started every 2 s of real time, while drawing holds the looper's clock
        // back; the receiver may come a few searches later.
        RecyclerView list = connect.findViewById(R.id.recyclerView);
        Phone.waitFor("the receiver in the list", () -> list.getAdapter().getItemCount() > 0, 15000);
        Phone.pass(500);
        save(connect);
    }

    /** The screen with the dialog in front of it, as the user sees them. */
    private void save(Activity activity) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        View dialog = Phone.dialog();
        if (dialog != null) {
            canvas.drawARGB(96, 0, 0, 0);
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file);
    }
}
