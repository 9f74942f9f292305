// The start command (README): runs the app in Robolectric against the stubs on stubs/data, from the
// manifest's launcher activity to the selected home tab, printing each screen reached and writing
// target/start.png of the last one. Run with: mvn -B test -Dtest=stubs.AppStart
package stubs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHost host = AppHost.start(new File("stubs/data/gallery"), new File("stubs/data/ads/ads.json"));
		try {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
			Activity screen = AppHost.launch(main.setClassName(main.getPackage(), launchers.get(0).activityInfo.name));
			System.out.println(AppHost.screen(screen));
			AppHost.startServices();
			screen = AppHost.next(20000);
			System.out.println(AppHost.screen(screen));
			StringBuilder boards = new StringBuilder("boards:");
			for (com.brasanix.gallery.android.model.CategoryModel board : ((com.brasanix.gallery.android.application.GalleryApplication) screen.getApplication()).getCategoryList()) {
				boards.append(" [").append(board.getBoardName()).append(']');
			}
			System.out.println(boards);
			screen = AppHost.currentTab((TabActivity) screen);
			AppHost.settle(5000);
			AppHost.startServices();
			System.out.println(AppHost.screen(screen));
			AppHost.screenshot(screen, new File("target/start.png"));
			System.out.println("screenshot: target/start.png");
		} finally {
			host.stop();
		}
	}
}
